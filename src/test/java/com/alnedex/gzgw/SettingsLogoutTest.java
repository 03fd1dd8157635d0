/*
 * Checks logout from the settings screen. Settings is opened from the me tab with the member's id
 * "1" as its userId extra. Logging out finishes settings and starts the login screen, and a fresh
 * launch also lands on login because no member is stored.
 */
package com.alnedex.gzgw;

import android.app.Activity;

import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.activity.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsLogoutTest extends AppTestBase {

    @Test
    public void logOutFromSettingsReturnsToLogin() {
        MainActivity main = login();
        meTab(main).img_me_setting.performClick();
        Activity settings = next(main);
        assertTrue(settings instanceof SettingActivity);
        assertEquals("1", settings.getIntent().getStringExtra("userId"));
        click(settings, R.id.btn_logout);
        assertTrue(settings.isFinishing());
        assertTrue(next(settings) instanceof LoginActivity2);
        // The stored member is gone: the next launch opens the login screen again.
        assertTrue(next(launchApp()) instanceof LoginActivity2);
    }
}
