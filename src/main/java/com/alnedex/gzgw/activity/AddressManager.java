/*
 * Shows the user's delivery addresses from the server, copies them into the local AddressInfo
 * table, and lets the user add, edit, delete or pick one. onCreate loads the first stored User,
 * whose token every request carries, then starts the fetch. getAddressInfo fills the shared
 * addressInfoList, which the adapter and all three item listeners index by list position. The
 * launching Intent's extras decide the tap handler: "chooseNow" equal to "confirmOrder" picks an
 * address for an order, "me" equal to "me" edits one, and any other case leaves taps unhandled.
 * Long press always offers delete, and a confirmed delete posts to the server and then runs the
 * fetch again.
 */
package com.alnedex.gzgw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.apapter.AddressManagerAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.AddressInfo;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddressManager extends AppCompatActivity {
    @ViewInject(R.id.lv_addressManager)
    public ListView lv_addressManager;
    @ViewInject(R.id.tv_saveNewAddress)
    public TextView tv_saveNewAddress;
    @ViewInject(R.id.img_adManager_back)
    public ImageView img_adManager_back;
    /**
     * Set once in onCreate and stays null when no User row exists or the query throws; both
     * requests read its token.
     */
    User user=null;
    /**
     * Created once and never replaced: clear() empties it in place, so an adapter holding this
     * same reference sees every change.
     */
    List<AddressInfo> addressInfoList = new ArrayList<>();
    public AddressManagerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        x.view().inject(this);
        try {
            user= App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The request is asynchronous, so the list fills in onSuccess later, after the listeners
        // below are already attached.
        getAddressInfo();
        tv_saveNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressManager.this,AddNewAddress.class);
                intent.putExtra("flag","new");
                startActivity(intent);
                // This screen is finished here, so it is not left in the back stack under the add
                // screen.
                finish();
            }
        });
        Intent intent = getIntent();
        // Calling equals on the literal means a missing extra (null) just fails the test instead
        // of throwing.
        if ("confirmOrder".equals(intent.getStringExtra("chooseNow"))){
            lv_addressManager.setOnItemClickListener(new ChooseAddressListtener());
        }else if ("me".equals(intent.getStringExtra("me"))){
            lv_addressManager.setOnItemClickListener(new ListViewOnClickListener());
        }
        // Set in every mode, unlike the tap handler chosen above.
        lv_addressManager.setOnItemLongClickListener(new setLongClickListener());
        img_adManager_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Fetches the address list with the user's token, rebuilds the list and adapter when the
     * server returns code 1, and then replaces the local AddressInfo rows with the new list.
     */
    public void getAddressInfo(){
        RequestParams requestParams = NetUtils.getRequestParams("mk.address.addressList.get");
        requestParams.addBodyParameter("token",user.getToken());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getAddress",result);
                // The list is cleared before parsing. If the JSON is malformed partway through,
                // the rows parsed so far stay in memory, no new adapter is set and the local table
                // is left unchanged; the old adapter is notified after the parse.
                addressInfoList.clear();
                try {
                    JSONObject jsob = new JSONObject(result);
                    // Only code 1 counts as success. Any other code leaves the list cleared, and
                    // the old adapter, which holds the same list object, shows it empty.
                    if (jsob.getInt("code") == 1){
                        JSONArray arry = jsob.getJSONArray("result");
                        for (int i =0;i<arry.length();i++){
                            AddressInfo address = new AddressInfo();
                            // The numeric id and the string address_id come from the same field,
                            // so an address_id of "15" gives a local id of 15 that matches the
                            // server id.
                            address.setId(Integer.valueOf(arry.getJSONObject(i).getString("address_id")));
                            address.setAddress_id(arry.getJSONObject(i).getString("address_id"));
                            address.setAddress(arry.getJSONObject(i).getString("address"));
                            address.setArea_id(arry.getJSONObject(i).getString("area_id"));
                            address.setCity_id(arry.getJSONObject(i).getString("city_id"));
                            address.setMember_id(arry.getJSONObject(i).getString("member_id"));
                            address.setTrue_name(arry.getJSONObject(i).getString("true_name"));
                            address.setMob_phone(arry.getJSONObject(i).getString("mob_phone"));
                            address.setIs_default(arry.getJSONObject(i).getString("is_default"));
                            address.setArea_info(arry.getJSONObject(i).getString("area_info"));
                            addressInfoList.add(address);
                        }
                        // A new adapter is built on each successful fetch, including the one that
                        // runs after a delete.
                        adapter = new AddressManagerAdapter(AddressManager.this,addressInfoList);
                        lv_addressManager.setAdapter(adapter);
                        // The local table is replaced as a whole: if any row exists, every
                        // AddressInfo row is deleted before the new list is saved.
                        // ConfirmOrderActivity later looks up the chosen address here by
                        // address_id.
                        try {
                            AddressInfo address = App.dbManager.findFirst(AddressInfo.class);
                            if (address==null){
                                App.dbManager.save(addressInfoList);
                            }else {
                                App.dbManager.delete(AddressInfo.class);
                                App.dbManager.save(addressInfoList);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a first load whose parse failed, no adapter exists yet, so nothing is
                // notified.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Posts the delete with the token and address id. Only a code-1 reply refreshes the list.
     */
    public void deleteAddress(String address_id){
        RequestParams requestParams =NetUtils.getRequestParams("mk.address.addressDel.post");
        requestParams.addBodyParameter("token",user.getToken());
        requestParams.addBodyParameter("address_id",address_id);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsob = new JSONObject(result);
                    // Code 100 sends the user to the login screen and closes this one. Code 108
                    // shows only a toast, and any other code gives no feedback at all.
                    if (jsob.getInt("code") == 1){
                        Toast.makeText(AddressManager.this,"地址删除成功",Toast.LENGTH_SHORT).show();
                        getAddressInfo();
                    }else if (jsob.getInt("code")==100){
                        Toast.makeText(AddressManager.this,"用户未登录",Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(AddressManager.this,LoginActivity2.class));
                        finish();
                    }else if (jsob.getInt("code") == 108){
                        Toast.makeText(AddressManager.this,"未发现对应的收获地址",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Edit mode: opens the form with the tapped row's address_id and flag "edit", then closes this
     * list.
     */
    class ListViewOnClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(AddressManager.this,AddNewAddress.class);
            intent.putExtra("address_id",addressInfoList.get(position).getAddress_id());
            intent.putExtra("flag","edit");
            startActivity(intent);
            finish();

        }
    }
    /**
     * Returning true consumes the long press, so the item click handler does not also fire for it.
     */
    class setLongClickListener implements AdapterView.OnItemLongClickListener{
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddressManager.this);
            builder.setMessage("确认删除此地址吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Position is captured when the dialog opens, and the list is read at the
                    // moment the user confirms.
                    deleteAddress(addressInfoList.get(position).getAddress_id());
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return true;
        }
    }
    /**
     * Picking mode: stores the tapped row's address_id under "addressId" in App.sp, which
     * ConfirmOrderActivity reads in onCreate, then reopens that screen.
     */
    class ChooseAddressListtener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(AddressManager.this,addressInfoList.get(position).getAddress_id(),Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor edit = App.sp.edit();
            edit.putString("addressId",addressInfoList.get(position).getAddress_id());
            // commit writes synchronously, so the id is stored before the order screen starts and
            // reads it.
            edit.commit();
            startActivity(new Intent(AddressManager.this,ConfirmOrderActivity.class));
            finish();
        }
    }
}
