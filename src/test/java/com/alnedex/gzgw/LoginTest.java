/*
 * Login screen tests. A good login stores exactly one User row through App.dbManager and opens the
 * tab screen. Missing or short fields, and logins the server refuses, each show their toast, start
 * no screen and store no row.
 */
package com.alnedex.gzgw;

import android.app.Activity;

import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class LoginTest extends AppTestBase {

    @Test
    public void goodLoginStoresTheMemberRowAndOpensTheTabs() throws Exception {
        MainActivity main = login();
        // The tab screen's pager holds four tabs.
        assertEquals(4, main.adapter.getCount());
        assertEquals(1, App.dbManager.selector(User.class).count());
        User user = App.dbManager.findFirst(User.class);
        assertEquals("1", user.member_id);
        assertEquals("小明", user.member_name);
        assertEquals(DEMO_PHONE, user.member_mobile);
        assertEquals("avatar_1.png", user.member_avatar);
        // The stored token must be non-empty, because later requests send it.
        assertFalse(user.token.isEmpty());
    }

    @Test
    public void fieldChecksAndRefusedLogins() throws Exception {
        // With no stored member, the launched app starts the login screen, which next returns.
        Activity login = next(launchApp());
        click(login, R.id.btn_login);
        // The field checks toast at once, without a request, so the latest toast is read directly
        // rather than awaited.
        assertEquals("请输入登录帐号", getTextOfLatestToast());
        type(login, R.id.et_loginAccount, DEMO_PHONE);
        click(login, R.id.btn_login);
        assertEquals("请输入登录密码", getTextOfLatestToast());
        // A five-character password fails the local length check of six.
        type(login, R.id.et_loginPassword, "12345");
        click(login, R.id.btn_login);
        assertEquals("密码长度不能小于6位", getTextOfLatestToast());

        type(login, R.id.et_loginPassword, "654321");
        click(login, R.id.btn_login);
        // A wrong password does reach the server, so its toast is awaited.
        waitForToast("用户名或密码错误");

        // 13700000000 is a disabled member in the server's data.
        type(login, R.id.et_loginAccount, "13700000000");
        type(login, R.id.et_loginPassword, DEMO_PASSWORD);
        click(login, R.id.btn_login);
        waitForToast("您的帐号已被请用，请联系管理员进行处理");

        // None of the failed attempts started a screen or stored a member.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(App.dbManager.findFirst(User.class));
    }
}
