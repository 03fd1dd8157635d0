/*
 * Checks launch routing. With no stored member, the main activity starts the login screen and
 * finishes itself, and login shows its account, password, login and register views. After a login,
 * the main activity starts nothing and shows a four-page pager with the home tab button checked.
 */
package com.alnedex.gzgw;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.alnedex.gzgw.activity.LoginActivity2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void withoutStoredMemberTheLauncherOpensLogin() {
        Activity main = launchApp();
        assertTrue(main instanceof MainActivity);
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity2);
        assertTrue(main.isFinishing()); // back from login leaves the app, not an empty home screen
        assertNotNull(login.findViewById(R.id.et_loginAccount));
        assertNotNull(login.findViewById(R.id.et_loginPassword));
        assertNotNull(login.findViewById(R.id.btn_login));
        assertNotNull(login.findViewById(R.id.tv_register_regitser));
    }

    @Test
    public void withStoredMemberTheLauncherOpensTheFourTabs() {
        login();
        Activity main = launchApp();
        // peek does not consume the intent; null means the main activity started no other screen,
        // such as login.
        assertNull(shadowOf(main).peekNextStartedActivity());
        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(((android.widget.CheckedTextView) main.findViewById(R.id.btn_index)).isChecked());
    }
}
