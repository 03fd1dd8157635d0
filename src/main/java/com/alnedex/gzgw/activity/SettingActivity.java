/*
 * Settings screen whose items go back, open the about page, clear the image cache or log out. The
 * connection and version rows share the click listener, but no case in onClick matches them, so
 * tapping them does nothing.
 */
package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;
import com.zhy.android.percent.support.PercentRelativeLayout;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.layout_connUser)
    public PercentRelativeLayout layout_connUser;
    @ViewInject(R.id.layout_banben)
    public PercentRelativeLayout layout_banben;
    @ViewInject(R.id.layout_aboutUs)
    public PercentRelativeLayout layout_aboutUs;
    @ViewInject(R.id.layout_clearCash)
    public PercentRelativeLayout layout_clearCash;
    @ViewInject(R.id.btn_logout)
    public Button btn_logout;
    @ViewInject(R.id.img_set_back)
    public ImageView img_set_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        x.view().inject(this);
        layout_connUser.setOnClickListener(this);
        layout_banben.setOnClickListener(this);
        layout_aboutUs.setOnClickListener(this);
        layout_clearCash.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        img_set_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_set_back:
                finish();//返回按钮
                break;
            case R.id.layout_aboutUs://跳转关于我们页面
                Intent intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_clearCash:
                // Deletes xUtils' cached image files and toasts success right after the call,
                // without checking any result.
                x.image().clearCacheFiles();
                Toast.makeText(SettingActivity.this, "成功清理缓存", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_logout://退出，跳转登录界面
                try {
                    // Deleting every stored User row is what logs out, since the shop list screens
                    // treat a missing User in App.dbManager as not logged in. A DbException is
                    // only printed, and the jump to LoginActivity2 still happens.
                    App.dbManager.delete(User.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(this, LoginActivity2.class);
                startActivity(i);
                // Finishing keeps this settings screen off the back stack behind the login screen.
                finish();
                break;
        }
    }
}
