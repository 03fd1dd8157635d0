/*
 * Tests of the Me tab: the member's name, signature and avatar, the order buttons, and an expired
 * login. Legacy graphics mode lets shows() learn the file a bitmap was decoded from, and compare
 * that file's bytes with the avatar fetched straight from the stub server. The second test swaps
 * in a fresh server so the stored token is no longer valid.
 */
package com.alnedex.gzgw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.activity.MyOrderActivity;
import com.alnedex.gzgw.fragment.MeFreagment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Legacy graphics: the decoded avatar remembers the file it came from. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MeTabTest extends AppTestBase {

    private byte[] serverAvatar(String name) throws Exception {
        // The avatar is fetched from the stub server's upload path on its current port.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port()
                + "/data/upload/shop/avatar/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Whether the head icon shows a picture decoded from a file holding these bytes. */
    private static boolean shows(MeFreagment me, byte[] expected) {
        Drawable d = me.headIcon.getDrawable();
        // Any drawable other than a bitmap, such as a placeholder, counts as not showing the
        // avatar.
        if (!(d instanceof BitmapDrawable)) return false;
        String path = shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath();
        try {
            // A bitmap not decoded from a file has no path and fails the check.
            return path != null && Arrays.equals(expected, Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void showsTheMemberAndPassesTheOrderStateCodesOn() throws Exception {
        MainActivity main = login();
        MeFreagment me = meTab(main);
        waitFor(() -> "小明".equals(me.tv_me_userName.getText().toString()));
        assertEquals("生活简单就好", me.tv_me_userSign.getText().toString());
        byte[] avatar = serverAvatar("avatar_1.png");
        waitFor(() -> shows(me, avatar));

        // OrderS_ywc is set once the order state codes arrive, so the buttons are only tapped
        // after that.
        waitFor(() -> me.OrderS_ywc != null);
        int[] buttons = {R.id.img_me_daijiedan, R.id.img_me_daishouhuo, R.id.img_me_yiwancheng};
        String[] codes = {"20", "30", "40"};
        Set<Integer> pictures = new HashSet<>();
        for (int i = 0; i < buttons.length; i++) {
            ImageView button = me.getView().findViewById(buttons[i]);
            // The placeholder resource of each button is collected before it is clicked.
            pictures.add(shadowOf(button.getDrawable()).getCreatedFromResId());
            button.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(codes[i], intent.getStringExtra("orderState"));
            // The buttons open tabs 1, 2 and 3 with codes 20, 30 and 40.
            assertEquals(i + 1, intent.getIntExtra("currentId", -1));
        }
        assertEquals(3, pictures.size());          // each button has a placeholder of its own
        // Code 10 belongs to the unpaid tab, which none of these three buttons opens.
        assertEquals("10", me.OrderS_wfk);
    }

    @Test
    public void anExpiredLoginGoesBackToLogin() throws Exception {
        login();
        // A restarted server knows none of the old tokens.
        server.stop();
        server = ShopServer.start(0);
        pointAppAt(server);
        // The stored member and stale token stay in place, so the launch tries them and is sent
        // back to login.
        Activity main = launchApp();
        waitForToast("登录超时，请重新登录");
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof LoginActivity2);
    }
}
