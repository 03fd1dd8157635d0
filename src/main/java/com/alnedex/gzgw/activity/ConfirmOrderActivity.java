/*
 * Shows the order summary before checkout and submits the second purchase step to the server.
 * onCreate loads the User, the address whose id is stored under "addressId" in App.sp, and every
 * GSI row. If no address matches, it opens the address list in picking mode and closes. Otherwise
 * it shows the address, up to three item thumbnails, the item count and the total text read from
 * "allPrice" in App.sp. A message typed in a dialog is kept in liuyan. The pay button posts the
 * cart ids, address id, vat hash and message, and a code-1 reply opens the payment list with the
 * order's name, amount and pay_sn.
 */
package com.alnedex.gzgw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.AddressInfo;
import com.alnedex.gzgw.domain.GSI;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.alnedex.gzgw.widget.SettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConfirmOrderActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.layout_chooseaddress)
    public SettingItem layout_chooseaddress;
    @ViewInject(R.id.tv_allNumber)
    public TextView tv_allNumber;
    @ViewInject(R.id.layout_co_allmount)
    public SettingItem layout_co_allmount;
    @ViewInject(R.id.layout_co_liuyan)
    public SettingItem layout_co_liuyan;
    @ViewInject(R.id.img_co_back)
    public ImageView img_co_back;
    @ViewInject(R.id.btn_co_jiesuanRN)
    public Button btn_co_jiesuanRN;
    @ViewInject(R.id.img_co_ima1)
    public ImageView img_co_ima1;
    @ViewInject(R.id.img_co_ima2)
    public ImageView img_co_ima2;
    @ViewInject(R.id.img_co_ima3)
    public ImageView img_co_ima3;
    @ViewInject(R.id.img_co_ima4)
    public ImageView img_co_ima4;
    @ViewInject(R.id.tv_co_hejiMoney)
    public TextView tv_co_hejiMoney;
    Intent intent;
    List<GSI> goodIndoList = new ArrayList<>();
    /**
     * Looked up in onCreate from the local table that AddressManager fills. It stays null when no
     * row matches or the query throws.
     */
    AddressInfo adress = null;
    /**
     * Holds the order message from the dialog until the pay button sends it; it starts empty.
     */
    String liuyan ="";
    User user = null;
    /**
     * Running sums filled in onCreate over all GSI rows: num totals the quantities, and allprice
     * totals quantity times price.
     */
    Double num = 0.0,allprice=0.0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        x.view().inject(this);
        layout_chooseaddress.setOnClickListener(this);
        layout_co_allmount.setOnClickListener(this);
        layout_co_liuyan.setOnClickListener(this);
        img_co_back.setOnClickListener(this);
        btn_co_jiesuanRN.setOnClickListener(this);
        try {
           user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        intent = getIntent();
        try {
            // With no id stored, the default "0" is looked up. If no row has that address_id,
            // adress stays null and the screen redirects.
            adress = App.dbManager.selector(AddressInfo.class).where("address_id","=",App.sp.getString("addressId","0")).findFirst();
            goodIndoList = App.dbManager.findAll(GSI.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (adress == null){
            Toast.makeText(this,"您还没有选择收货地址，快去添加吧！",Toast.LENGTH_SHORT).show();
            // The list opens in picking mode, so a tap on an address comes back here with it.
            startActivity(new Intent(this,AddressManager.class).putExtra("chooseNow","confirmOrder"));
            // finish() does not return, so the totals loop and text setting below still run on
            // this closing screen.
            finish();
        }else {
            layout_chooseaddress.setRightText(adress.getAddress());
            Log.d("wwwwwww",goodIndoList.size()+"");
            // There are only three thumbnail slots. With 5 items, the first three images are bound
            // and img_co_ima4 is shown; with 2 items, slots one and two are filled and img_co_ima4
            // is hidden.
            ImageView[] imgs = {img_co_ima1,img_co_ima2,img_co_ima3};
            if (goodIndoList.size()>=3){
                for (int i = 0; i < 3; i++) {
                    imgs[i].setVisibility(View.VISIBLE);
                    x.image().bind(imgs[i],goodIndoList.get(i).getGoods_image_url());
                    img_co_ima4.setVisibility(View.VISIBLE);
                }
            }else {
                for (int i = 0; i < goodIndoList.size(); i++) {
                    imgs[i].setVisibility(View.VISIBLE);
                    x.image().bind(imgs[i],goodIndoList.get(i).getGoods_image_url());
                    img_co_ima4.setVisibility(View.GONE);
                }
            }
        }
        for (int i=0;i<goodIndoList.size();i++){
            // Both fields are parsed from strings: goods_num "2" with goods_price "9.5" adds 2 to
            // num and 19.0 to allprice.
            num += Double.valueOf(goodIndoList.get(i).getGoods_num());
            allprice+=Double.valueOf(goodIndoList.get(i).getGoods_num())*Double.valueOf(goodIndoList.get(i).getGoods_price());
        }
        Log.d("allPricewww",App.sp.getString("allPrice","0"));
        // Counts rows, not quantity, so two rows of three units each show 2.
        tv_allNumber.setText(String.valueOf(goodIndoList.size()));
        // The shown total comes from the "allPrice" value in App.sp, with "0" when none is stored.
        tv_co_hejiMoney.setText(App.sp.getString("allPrice","0")+"元");
        layout_co_allmount.setRightText(App.sp.getString("allPrice","0")+"元");

    }

    @Override
    public void onClick(View v) {
            // One listener serves all five clickable views and dispatches on the view id.
            switch (v.getId()){
                case R.id.img_co_back:
                    finish();
                    break;
                case R.id.layout_chooseaddress:
                    Intent intent = new Intent(this,AddressManager.class);
                    intent.putExtra("chooseNow","confirmOrder");
                    startActivity(intent);
                    // Closing here means that picking an address starts a new instance, which
                    // reads "addressId" again in onCreate.
                    finish();
                    break;
                case R.id.layout_co_liuyan:
                    LayoutInflater inflater = LayoutInflater.from(this);
                    // Inflated with no parent, because the dialog hosts the view through setView.
                    View textEntryView = inflater.inflate(R.layout.alert_dialog_text_entry, null);
                    final EditText score_edit = (EditText)textEntryView.findViewById(R.id.user_score_edit);
                    AlertDialog c =   new AlertDialog.Builder(this)
                            .setTitle("输入留言")
                            .setView(textEntryView)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Toast.makeText(ConfirmOrderActivity.this,score_edit.getText(),Toast.LENGTH_SHORT).show();
                                            // A confirmed empty entry clears the message, and
                                            // Cancel leaves the earlier one in place.
                                            liuyan=score_edit.getText().toString();
                                            layout_co_liuyan.setRightText(liuyan);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                            .create();      //创建AlertDialog对象
                    c.show();
                    break;
                case R.id.btn_co_jiesuanRN:
                    downOrderSecond();
                    break;
                default:
                    break;
        }
    }
    /**
     * Builds the second purchase step request from the token, the values stored in App.sp under
     * "cart_ids", "addressId" and "vat_hash" (each defaulting to "0"), a fixed pay_name of
     * "online", and the order message.
     */
    public void downOrderSecond(){
        RequestParams requestParams = NetUtils.getRequestParams("mk.orders.buyStep2.post");
        requestParams.addBodyParameter("token",user.getToken());
        requestParams.addBodyParameter("cart_ids",App.sp.getString("cart_ids","0"));
        requestParams.addBodyParameter("address_id",App.sp.getString("addressId","0"));
        requestParams.addBodyParameter("vat_hash",App.sp.getString("vat_hash","0"));
        requestParams.addBodyParameter("pay_name","online");
        // A null or empty message is sent as an empty string, so the parameter is always present.
        if (TextUtils.isEmpty(liuyan)){
            requestParams.addBodyParameter("order_message","");
        }else {
            requestParams.addBodyParameter("order_message",liuyan);
        }

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("secondStep",result);
                try {
                    JSONObject jsob = new JSONObject(result);
                    // Any code other than 1 shows the server's message, a network error shows a
                    // toast, and the user stays on this screen.
                    if (jsob.getInt("code") == 1){
                        // The order details sit under result.order_info; a missing key throws
                        // JSONException, which is only logged, and the user stays here.
                        JSONObject orderInfo = jsob.getJSONObject("result").getJSONObject("order_info");
                        Intent intent = new Intent(ConfirmOrderActivity.this,PayMentListActivity.class);
                        intent.putExtra("goods_name",orderInfo.getString("goods_name"));
                        intent.putExtra("order_amount",orderInfo.getString("order_amount"));
                        intent.putExtra("pay_sn",orderInfo.getString("pay_sn"));
                        // The payment screen receives the goods name, order amount and pay_sn as
                        // string extras, and this screen then closes.
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(ConfirmOrderActivity.this, jsob.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error shows a toast and keeps the screen open, so the user can press
                // pay again.
                Toast.makeText(ConfirmOrderActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
