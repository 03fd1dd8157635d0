/*
 * Lists the payment methods the server offers for an order and starts an Alipay payment when that
 * row is tapped. onCreate reads the stored User, whose token both requests need, shows the
 * "order_amount" extra and fetches the method list into payInfoList and a PayListAdapter. A tap on
 * an "alipay" row calls readyPay, which posts the "pay_sn" extra and hands the returned order
 * string, together with mHandler, to PayUtils.alipay. mHandler turns an SDK_PAY_FLAG message into
 * a toast chosen by result status and, on success, moves on to MyOrderActivity.
 */
package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.alipay.PayResult;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.PayInfo;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.alnedex.gzgw.utils.PayUtils;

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

public class PayMentListActivity extends AppCompatActivity {


    public PayListAdapter adapter;
    @ViewInject(R.id.lv_payWayList)
    public ListView lv_payWayList;
    @ViewInject(R.id.tv_Number)
    public TextView tv_Number;
    @ViewInject(R.id.img_oc_back)
    public ImageView img_oc_back;
    Intent intent;
    /**
     * Stays null when no User row exists or the query fails; getPayWayList and readyPay then throw
     * NullPointerException at user.getToken().
     */
    User user = null;
    /**
     * Copied from each "alipay" entry in the payment list reply, so with several such entries the
     * last one wins.
     */
    public String alipay_account;
    public String alipay_partner;
    public String alipay_key;
    public String wxpay_mch_id;
    public String wxpay_appid;
    public String wxpay_appsecret;
    List<PayInfo> payInfoList = new ArrayList<PayInfo>();

    /**
     * Values of Message.what that handleMessage switches on.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Created without a Looper argument while the activity is constructed, so it is bound to the
     * main thread and may show toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj must be the raw result String; any other type makes this cast throw
                    // ClassCastException.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayMentListActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // currentId 1 goes to MyOrderActivity, and finish removes this screen so
                        // Back does not lead back to the payment list of a paid order.
                        Intent intent = new Intent(PayMentListActivity.this,MyOrderActivity.class);
                        intent.putExtra("currentId",1);
                        startActivity(intent);
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayMentListActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayMentListActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows msg.obj through its string form.
                    Toast.makeText(PayMentListActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ment_list);
        x.view().inject(this);
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        intent = getIntent();
        // Listeners are set before the list is filled; a tap is only possible once a reply has set
        // the adapter.
        lv_payWayList.setOnItemClickListener(new PayListClickListener());
        img_oc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra is shown as "null元", because string concatenation turns null into
        // "null".
        tv_Number.setText(intent.getStringExtra("order_amount")+"元");
        getPayWayList();

    }
    /**
     * Fetches the payment methods with the user's token; on code 1 it rebuilds payInfoList from
     * result and sets a new PayListAdapter on it. Other codes, JSON errors and network failures
     * show nothing.
     */
    public void getPayWayList(){
        //添加请求参数
        RequestParams requestParams = NetUtils.getRequestParams("mk.payment.paymentList.get");
        requestParams.addBodyParameter("token", user.getToken());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // the response carries payment keys and secrets, so only its size is logged
                Log.d("ListSuccess", "length=" + (result == null ? 0 : result.length()));
                // Cleared first, so after a reply the list holds only that reply's entries.
                payInfoList.clear();
                try {
                    JSONObject jsob = new JSONObject(result);
                    int code = jsob.getInt("code");
                    if (code == 1){
                        JSONArray array = jsob.getJSONArray("result");
                        for(int i=0;i<array.length();i++){
                            PayInfo payInfo = new PayInfo();
                            payInfo.setPayment_id(array.getJSONObject(i).getString("payment_id"));
                            payInfo.setPayment_code(array.getJSONObject(i).getString("payment_code"));
                            payInfo.setPayment_name(array.getJSONObject(i).getString("payment_name"));
                            payInfo.setPayment_state(array.getJSONObject(i).getString("payment_state"));
                            payInfo.setPayment_state_text(array.getJSONObject(i).getString("payment_state"));
                            // Every entry must carry a payment_config object. If one lacks it,
                            // getJSONObject throws, the loop stops and no adapter is set for this
                            // reply.
                            JSONObject jsobConfig = array.getJSONObject(i).getJSONObject("payment_config");
                            // Only the config keys for the entry's own code are read, so each
                            // PayInfo has its alipay fields filled, its wxpay fields filled, or
                            // neither.
                            if ("alipay".equals(array.getJSONObject(i).getString("payment_code"))){
                                payInfo.setAlipay_account(jsobConfig.getString("alipay_account"));
                                payInfo.setAlipay_key(jsobConfig.getString("alipay_key"));
                                payInfo.setAlipay_partner(jsobConfig.getString("alipay_partner"));
                                alipay_account = jsobConfig.getString("alipay_account");
                                alipay_key = jsobConfig.getString("alipay_key");
                                alipay_partner = jsobConfig.getString("alipay_partner");
                            }else if("wxpay".equals(array.getJSONObject(i).getString("payment_code"))) {
                                payInfo.setWxpay_appid(jsobConfig.getString("wxpay_appid"));
                                payInfo.setWxpay_appsecret(jsobConfig.getString("wxpay_appsecret"));
                                payInfo.setWxpay_mch_id(jsobConfig.getString("wxpay_mch_id"));
                            }
                            // Entries are added in reply order, which is the row order the click
                            // handler relies on.
                            payInfoList.add(payInfo);

                        }
                        adapter = new PayListAdapter(PayMentListActivity.this,payInfoList);
                        lv_payWayList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Asks the server to prepare payment for the "pay_sn" extra. On code 1 the result string is
     * passed as order info to PayUtils.alipay together with mHandler.
     */
    public void readyPay(){
        //添加请求参数
        RequestParams requestParams = NetUtils.getRequestParams("mk.orders.nowOrderPay.post");
        requestParams.addBodyParameter("token",user.getToken());
        requestParams.addBodyParameter("pay_sn",intent.getStringExtra("pay_sn"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getReadPay",result);
                try {
                    JSONObject jsob = new JSONObject(result);
                    int code = jsob.getInt("code");
                    if (code == 1){
                        String orderInfo = jsob.getString("result");
                        Log.d("PayInfo",orderInfo);
                        PayUtils.alipay(PayMentListActivity.this,orderInfo,mHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only this request reports network errors to the user; a reply with a code other
                // than 1 is dropped without a message.
                Toast.makeText(PayMentListActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Picks the action by the tapped entry's payment_code. position indexes payInfoList directly,
     * which holds because the adapter shows that list in the same order.
     */
    class PayListClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if("alipay".equals(payInfoList.get(position).getPayment_code())){
                readyPay();
            }else if ("wxpay".equals(payInfoList.get(position).getPayment_code())){

            }
        }
    }
}
