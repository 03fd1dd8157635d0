/*
 * Logs a member in with account and password, then stores the returned profile as the one local
 * User row. onClick sends the login button to login and the register text to RegisterActivity.
 * login checks the fields in order, then POSTs the account and the MD5.MD5 form of the password. A
 * code-1 reply builds a User from the result, opens MainActivity, finishes this screen and
 * replaces any stored User. The token saved here is what InfoCenterAcivity sends with its
 * requests.
 */
package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.MainActivity;
import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.MD5;
import com.alnedex.gzgw.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity2 extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_register_regitser)
    public TextView tv_register_regitser;
    @ViewInject(R.id.btn_login)
    public Button btn_login;
    @ViewInject(R.id.tv_forgetPassword)
    public TextView tv_forgetPassword;
    @ViewInject(R.id.et_loginAccount)
    public EditText et_loginAccount;
    @ViewInject(R.id.et_loginPassword)
    public EditText et_loginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        // Injection must follow setContentView so the @ViewInject fields are bound before
        // listeners are set on them.
        x.view().inject(this);
        btn_login.setOnClickListener(this);
        tv_register_regitser.setOnClickListener(this);
        tv_forgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login button and the register text have cases here; a click from any other view
        // matches no case and does nothing.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register_regitser:
                Intent intent = new Intent(LoginActivity2.this, RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 登录
     */
    public void login() {
        // The checks stop at the first failure, so at most one toast shows. The length check
        // counts characters, so "12345" is rejected and "123456" passes.
        if (TextUtils.isEmpty(et_loginAccount.getText())) {
            Toast.makeText(LoginActivity2.this, "请输入登录帐号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_loginPassword.getText())) {
            Toast.makeText(LoginActivity2.this, "请输入登录密码", Toast.LENGTH_SHORT).show();
        } else if (et_loginPassword.getText().length() < 6) {
            Toast.makeText(LoginActivity2.this, "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        }else {
            RequestParams requestParams = NetUtils.getRequestParams("mk.user.userlogin.post");
            requestParams.addBodyParameter("member_name", et_loginAccount.getText().toString());
            // Only the MD5.MD5 form of the password is sent, never the typed text.
            requestParams.addBodyParameter("password", MD5.MD5(et_loginPassword.getText().toString()));
            Log.d("zhanghao", et_loginAccount.getText().toString());
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("loginsuccess", result);
                    JSONObject jsob = null;
                    try {
                        jsob = new JSONObject(result);
                        // The result object must contain every field read below as a string.
                        // member_id must parse as an integer because it also becomes the User's
                        // id, so "42" gives id 42 and member_id "42".
                        if (jsob.getInt("code") == 1) {
                            JSONObject memberInfo = jsob.getJSONObject("result");
                            User user = new User();
                            user.setToken(memberInfo.getString("token"));
                            user.setId(Integer.valueOf(memberInfo.getString("member_id")));
                            user.setMember_id(memberInfo.getString("member_id"));
                            user.setMember_name(memberInfo.getString("member_name"));
                            user.setMember_avatar(memberInfo.getString("member_avatar"));
                            user.setMember_mobile(memberInfo.getString("member_mobile"));
                            user.setMember_qq(memberInfo.getString("member_qq"));
                            user.setMember_ww(memberInfo.getString("member_ww"));

                            // MainActivity is started and this screen finished before the database
                            // write; the write still runs, since finish only schedules the close.
                            Intent intent = new Intent(LoginActivity2.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            try {
                                Log.d("wwww", App.dbManager + "");
                                User userdb = App.dbManager.findFirst(User.class);
                                if (userdb == null) {
                                    App.dbManager.save(user);
                                } else {
                                    // Deleting all User rows before saving keeps at most one
                                    // stored user.
                                    App.dbManager.delete(User.class);
                                    App.dbManager.save(user);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        // These are separate checks after the code-1 branch, so code 1 matches
                        // none of them. Any code other than 1, 105, 106 or 111 shows nothing.
                        if (jsob.getInt("code") == 105) {
                            Toast.makeText(LoginActivity2.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                        }else if(jsob.getInt("code") == 106){
                            Toast.makeText(LoginActivity2.this, "您的帐号已被请用，请联系管理员进行处理", Toast.LENGTH_SHORT).show();
                        }else if(jsob.getInt("code") == 111){
                            Toast.makeText(LoginActivity2.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network errors and cancellation are ignored, so the user gets no message for
                // them.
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

    }
}
