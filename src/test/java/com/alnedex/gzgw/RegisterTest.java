/*
 * Drives registration from the launcher through the login screen's register link. sendCode types a
 * phone, presses the code button and reads back the code the test server recorded. The first test
 * runs the 60-second countdown on the main looper's clock, registers, and logs in with the new
 * account. The second test checks each field message in order, then a wrong code, then an already
 * registered phone.
 */
package com.alnedex.gzgw;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.activity.RegisterActivity;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class RegisterTest extends AppTestBase {
    /**
     * A phone other than DEMO_PHONE, which the server already has registered.
     */
    private static final String PHONE = "13912345678";

    private static RegisterActivity openRegister() {
        // The first activity launchApp starts is the login screen, and its register link starts
        // the register screen.
        Activity login = next(launchApp());
        click(login, R.id.tv_register_regitser);
        return next(login);
    }

    /** Sends the SMS code for the phone typed; the button's countdown starts. */
    private String sendCode(RegisterActivity reg, String phone) {
        type(reg, R.id.et_regoster_phoneNumber, phone);
        click(reg, R.id.btn_regoster_getConfirmNumber);
        // The code request is asynchronous, and the server records the code for each phone once
        // the request arrives.
        waitFor(() -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    @Test
    public void theSmsCodeRegistersThePhoneWhichThenLogsIn() throws Exception {
        RegisterActivity reg = openRegister();
        String code = sendCode(reg, PHONE);
        Button button = (Button) reg.findViewById(R.id.btn_regoster_getConfirmNumber);
        // Right after sending, the button shows 60 seconds and stops taking clicks until the
        // countdown ends.
        assertEquals("60秒后重新获取", button.getText().toString());
        assertFalse(button.isClickable());
        // Advancing the looper clock by 1 s ticks the countdown to 59. Another 60 s takes it past
        // 0 and restores the label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
        type(reg, R.id.et_regoster_confirmNumber, code);
        type(reg, R.id.et_regoster_Password, "654321");
        click(reg, R.id.btn_rigister_register);
        waitForToast("注册成功，请使用新帐号登录");
        assertTrue(reg.isFinishing());
        Activity login = next(reg);
        assertTrue(login instanceof LoginActivity2);

        assertTrue(logIn(login, PHONE, "654321") instanceof MainActivity);
        // The logged-in user stored in the local database carries the registered mobile.
        assertEquals(PHONE, App.dbManager.findFirst(User.class).member_mobile);
    }

    @Test
    public void fieldChecksWrongCodeAndRegisteredPhone() {
        RegisterActivity reg = openRegister();
        // With an empty phone field the code button only shows a toast and sends nothing, as the
        // null lastSmsCode below confirms.
        click(reg, R.id.btn_regoster_getConfirmNumber);
        assertEquals("请先填入手机号码！", getTextOfLatestToast());
        // Each press of register stops at the first failing check: empty phone, empty password, a
        // password under 6 characters (12345 has 5), then a missing code.
        click(reg, R.id.btn_rigister_register);
        assertEquals("手机号码不能为空", getTextOfLatestToast());
        type(reg, R.id.et_regoster_phoneNumber, PHONE);
        click(reg, R.id.btn_rigister_register);
        assertEquals("密码不能为空", getTextOfLatestToast());
        type(reg, R.id.et_regoster_Password, "12345");
        click(reg, R.id.btn_rigister_register);
        assertEquals("密码长度不能小于6位", getTextOfLatestToast());
        type(reg, R.id.et_regoster_Password, "123456");
        click(reg, R.id.btn_rigister_register);
        assertEquals("请输入验证码", getTextOfLatestToast());
        assertNull(server.lastSmsCode(PHONE));

        String code = sendCode(reg, PHONE);
        // The countdown keeps its seconds in a static field: it runs out here, not in a later test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Picks a code that differs from the one sent: 1111 if the sent code is 0000, otherwise
        // 0000.
        type(reg, R.id.et_regoster_confirmNumber, code.equals("0000") ? "1111" : "0000");
        click(reg, R.id.btn_rigister_register);
        waitForToast("验证码错误，请重新获取");
        assertNull(shadowOf(reg).peekNextStartedActivity());
        // The server has no token for the phone, so it did not register it.
        assertNull(server.tokenFor(PHONE));

        // With the demo phone the server gives its already-registered answer even though the typed
        // code is still wrong, and the screen moves on to login.
        type(reg, R.id.et_regoster_phoneNumber, DEMO_PHONE);
        click(reg, R.id.btn_rigister_register);
        waitForToast("帐号已被注册，请直接登录");
        assertTrue(next(reg) instanceof LoginActivity2);
    }
}
