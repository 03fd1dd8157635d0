/*
 * Adds a new delivery address or edits a stored one, chosen by the flag extra. In new mode the
 * save button posts the form to the add endpoint. In edit mode the form is prefilled from the
 * locally stored AddressInfo whose address_id matches the extra, and save posts to the edit
 * endpoint with that id. Both modes load the first stored User for its token and share is_default,
 * which the default-address row can switch to 1 through a confirm dialog. On a reply with code 1,
 * each save shows a toast and opens the address list.
 */
package com.alnedex.gzgw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.AddressInfo;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddNewAddress extends AppCompatActivity implements View.OnClickListener{

    @ViewInject(R.id.tv_activityName)
    public TextView tv_activityName;
    @ViewInject(R.id.img_addnewaddress_back)
    public ImageView img_addnewaddress_back;
    @ViewInject(R.id.et_rname)
    public EditText et_rname;
    @ViewInject(R.id.et_phoneNumber)
    public EditText et_phoneNumber;
    @ViewInject(R.id.et_address)
    public EditText et_address;
    @ViewInject(R.id.layout_setMRAddress)
    public PercentRelativeLayout layout_setMRAddress;
    Intent i;
    @ViewInject(R.id.tv_saveNewAddress)
    public TextView tv_saveNewAddress;
    User user = null;
    /**
     * Sent as is_default by either save. It starts at "0" and becomes "1" when the dialog is
     * confirmed. It is never set back, so cancelling the dialog later does not undo an earlier
     * confirm.
     */
    public String is_default = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);
        x.view().inject(this);
        // The Intent is kept in a field so saveEditAddress can read the address_id extra again
        // when it posts.
        i = getIntent();
        // A switch on a String throws NullPointerException when the flag extra is missing, and any
        // value other than new or edit wires no listeners at all.
        switch (i.getStringExtra("flag")){
            case "new":
                // Only new mode routes the save button through onClick, which calls
                // saveNewAddress; edit mode sets its own listener below.
                tv_saveNewAddress.setOnClickListener(this);
                layout_setMRAddress.setOnClickListener(this);
                img_addnewaddress_back.setOnClickListener(this);
                try {
                    user = App.dbManager.findFirst(User.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case "edit":
                layout_setMRAddress.setOnClickListener(this);
                img_addnewaddress_back.setOnClickListener(this);
                try {
                    user = App.dbManager.findFirst(User.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                try {
                    // Looks up the address in the local database by the address_id extra. If none
                    // is found the method returns before the title, fields and save listener are
                    // set, so the save button then does nothing.
                    AddressInfo addressInfo = App.dbManager.selector(AddressInfo.class).where("address_id","=",i.getStringExtra("address_id")).findFirst();
                    if(addressInfo==null)return;
                    tv_activityName.setText("编辑收货地址");
                    et_rname.setText(addressInfo.getTrue_name());
                    et_phoneNumber.setText(addressInfo.getMob_phone());
                    et_address.setText(addressInfo.getAddress());
                    // This listener takes the place of onClick for the save button, so the
                    // tv_saveNewAddress case in onClick only runs in new mode.
                    tv_saveNewAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveEditAddress();
                        }
                    });

                } catch (DbException e) {
                    e.printStackTrace();
                }


                break;
        }



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_addnewaddress_back:
                finish();
                break;

            case R.id.tv_saveNewAddress:
                saveNewAddress();
                break;

            case R.id.layout_setMRAddress:
                // The dialog only sets the flag locally. Nothing is sent until one of the save
                // methods posts the form.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认将此地址设为默认地址吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        is_default = "1";

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();


                break;

        }
    }

    /**
     * Checks the three fields in order and reports only the first empty one. equals("") rejects
     * only zero-length text, so spaces pass. The token comes from the user read in onCreate.
     */
    public void saveNewAddress(){
        if(et_rname.getText().toString().equals("")){
            Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
        }else if(et_phoneNumber.getText().toString().equals("")){
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if(et_address.getText().toString().equals("")){
            Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
        }else {
            RequestParams p = NetUtils.getRequestParams("mk.address.addressAdd.post");
            p.addBodyParameter("token",user.getToken());
            p.addBodyParameter("true_name", et_rname.getText().toString());
            p.addBodyParameter("address", et_address.getText().toString());
            p.addBodyParameter("mob_phone", et_phoneNumber.getText().toString());
            p.addBodyParameter("is_default", is_default);
            // area_id and city_id are sent as the fixed value 1, and area_info repeats the
            // detailed address text.
            p.addBodyParameter("area_id", "1");
            p.addBodyParameter("city_id", "1");
            p.addBodyParameter("area_info", et_address.getText().toString());
            x.http().post(p, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("saveAddress",result);
                    JSONObject jsob = null;
                    try {
                        jsob = new JSONObject(result);
                        // Only code 1 counts as success; other codes, parse failures and network
                        // errors show the user no message. Unlike saveEditAddress, this method
                        // opens the address list without finishing.
                        if(jsob.getInt("code")==1){
                            Toast.makeText(AddNewAddress.this, "地址保存成功", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AddNewAddress.this,AddressManager.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Uses the same validation and body as saveNewAddress, plus the address_id from the launching
     * Intent so the server knows which address to change.
     */
    public void saveEditAddress(){
        if(et_rname.getText().toString().equals("")){
            Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
        }else if(et_phoneNumber.getText().toString().equals("")){
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if(et_address.getText().toString().equals("")){
            Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
        }else {
            RequestParams p = NetUtils.getRequestParams("mk.address.addressEdit.post");
            p.addBodyParameter("token",user.getToken());
            p.addBodyParameter("true_name", et_rname.getText().toString());
            p.addBodyParameter("address", et_address.getText().toString());
            p.addBodyParameter("mob_phone", et_phoneNumber.getText().toString());
            p.addBodyParameter("is_default", is_default);
            p.addBodyParameter("area_id", "1");
            p.addBodyParameter("city_id", "1");
            p.addBodyParameter("area_info", et_address.getText().toString());
            p.addBodyParameter("address_id", i.getStringExtra("address_id"));
            x.http().post(p, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsob = null;
                    try {
                        jsob = new JSONObject(result);
                        if(jsob.getInt("code")==1){
                            Toast.makeText(AddNewAddress.this, "地址修改成功", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AddNewAddress.this,AddressManager.class));
                            // finish removes this form from the back stack after the address list
                            // opens.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
