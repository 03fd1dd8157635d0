/*
 * Drives phone-number sign-up. The user asks for an SMS verification code, which SMSSDK sends for
 * country code 86 while a Handler counts down 60 seconds on the request button. The user then
 * submits phone, password and code to the server. The Handler shares the static second counter
 * between its tick message 0 and its reset message GET_VALIDNUM. rigister checks the fields, posts
 * them with the password MD5-hashed, and turns the server's code field into toasts, going on to
 * LoginActivity2 when the account was created or already exists.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.utils.MD5;
import com.alnedex.gzgw.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.et_regoster_phoneNumber)
    public EditText et_regoster_phoneNumber;
    @ViewInject(R.id.et_regoster_confirmNumber)
    public EditText et_regoster_confirmNumber;
    @ViewInject(R.id.btn_regoster_getConfirmNumber)
    public Button btn_regoster_getConfirmNumber;
    @ViewInject(R.id.et_regoster_Password)
    public EditText et_regoster_Password;
    @ViewInject(R.id.btn_rigister_register)
    public Button btn_rigister_register;
    @ViewInject(R.id.img_register_back)
    public ImageView img_register_back;

    /**
     * Seconds left on the countdown. It is static, so it outlives one activity instance, and both
     * onDestroy and the GET_VALIDNUM case put it back to 60.
     */
    private static int second = 60;
    /**
     * Message code that ends the countdown; it must differ from the tick code 0 and the status
     * codes 1 to 5.
     */
    public final int GET_VALIDNUM = 300;
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Checked on every message before the switch. Once second reaches 0, a GET_VALIDNUM is
            // queued with no delay, so it is handled before the tick that the current message 0
            // schedules one second later.
            if (second <= 0) {
                sendEmptyMessage(GET_VALIDNUM);
            }
            switch (msg.what) {
                case 0:
                    btn_regoster_getConfirmNumber.setClickable(false);
                    // Shows the value, then decrements it. The first tick shows 60, the next 59,
                    // and the tick that shows 0 leaves second at -1.
                    btn_regoster_getConfirmNumber.setText((second--) + "秒后重新获取");
                    // Reschedules itself every second; the chain only ends when GET_VALIDNUM
                    // removes the pending tick.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    break;

                case GET_VALIDNUM:
                    // Drops the tick already queued by the last message 0; otherwise it would fire
                    // after the reset and start the countdown over from 60.
                    handler.removeMessages(0);
                    btn_regoster_getConfirmNumber.setClickable(true);
                    btn_regoster_getConfirmNumber.setText("获取验证码");
                    second = 60;
                    break;
                case 1:
                    Log.d("注册返回", "注册返回");
                    break;
                case 2:
                    Toast.makeText(RegisterActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    Log.d("网络连接错误", "网络连接错误");
                    break;
                case 3:
                    Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                    Log.d("验证码错误", "验证码错误");
                    break;
                case 4:
                    Log.d("手机号已注册", "手机号已注册");
                    break;
                case 5:
                    Log.d("交互数据错误", "交互数据错误");
                    break;

            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Fills the @ViewInject fields from the inflated layout, so it must come after
        // setContentView and before the listeners are set.
        x.view().inject(this);
        btn_regoster_getConfirmNumber.setOnClickListener(this);
        btn_rigister_register.setOnClickListener(this);
        img_register_back.setOnClickListener(this);
        Log.d("TEST0", "YOURTESTQ");

        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        Log.d("TEST1", "MYTESTQ");
        //回调完成注册，
        EventHandler eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {

                // Only completed results are logged, one line per event type; every other result
                // has no effect.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        Log.v("little", "提交验证码成功 " + event + " " + result + " " + data.toString());
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        Log.v("little", "获取验证码成功  " + event + " " + result + " " + data.toString());
                    } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        Log.v("little", event + " " + result + " " + data.toString());
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(eh);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all handler messages stops a running countdown from touching this destroyed
        // screen's button. Resetting second matters because the field is static and would
        // otherwise carry over into the next RegisterActivity.
        SMSSDK.unregisterAllEventHandler();
        handler.removeCallbacksAndMessages(null);
        second = 60;
    }


    /**
     * The checks run in a fixed order and only the first failure is toasted. For example, an empty
     * phone with a 3-character password reports only the phone. A password of exactly 6 characters
     * passes the length rule.
     */
    public void rigister() {
        if (TextUtils.isEmpty(et_regoster_phoneNumber.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_regoster_Password.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (et_regoster_Password.getText().toString().length() < 6) {
            Toast.makeText(RegisterActivity.this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_regoster_confirmNumber.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            // The password is sent as its MD5 digest, and the SMS code goes to the server as
            // vcode.
            RequestParams requestParams = NetUtils.getRequestParams("mk.user.userregister.post");
            requestParams.addBodyParameter("member_mobile", et_regoster_phoneNumber.getText().toString());
            requestParams.addBodyParameter("password", MD5.MD5(et_regoster_Password.getText().toString()));
            requestParams.addBodyParameter("vcode", et_regoster_confirmNumber.getText().toString());

            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("rigister_success", result);
                    try {
                        JSONObject jsob = new JSONObject(result);
                        // Code 1 means registered and 112 means the phone already has an account;
                        // both open LoginActivity2 and finish this screen. Codes 110 and 117 only
                        // toast, and any other code leaves the screen unchanged with no message.
                        if (jsob.getInt("code") == 1) {
                            Toast.makeText(RegisterActivity.this, "注册成功，请使用新帐号登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity2.class);
                            startActivity(intent);
                            finish();
                        } else if (jsob.getInt("code") == 112) {
                            Toast.makeText(RegisterActivity.this, "帐号已被注册，请直接登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity2.class);
                            startActivity(intent);
                            finish();
                        } else if (jsob.getInt("code") == 110) {
                            Toast.makeText(RegisterActivity.this, "系统错误，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else if (jsob.getInt("code") == 117) {
                            Toast.makeText(RegisterActivity.this, "验证码错误，请重新获取", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.d("onError", "onError");
                    Toast.makeText(RegisterActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    Log.d("onCancelled", "onCancelled");
                    Toast.makeText(RegisterActivity.this, "系统错误，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {
                    Log.d("onFinished", "onFinished");
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_register_back:
                finish();
                break;
            case R.id.btn_regoster_getConfirmNumber:
                String phoneNumber = et_regoster_phoneNumber.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(RegisterActivity.this, "请先填入手机号码！", Toast.LENGTH_SHORT).show();
                } else {
                    // Always uses country code 86, and starts the countdown right away without
                    // waiting for SMSSDK's result.
                    SMSSDK.getVerificationCode("86", phoneNumber);
                    handler.sendEmptyMessage(0);
                }
                break;
            case R.id.btn_rigister_register:
                Log.d("clickme", "please");
                // SMS callbacks are unregistered before validation, so later SMSSDK results are no
                // longer logged, even if validation fails and the user stays on this screen.
                SMSSDK.unregisterAllEventHandler();
                rigister();
                break;
        }
    }
}
