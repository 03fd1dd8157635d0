/*
 * Taps share on the me tab and checks the chooser intent that results. The wrapped ACTION_SEND has
 * to carry the app's text and link, joined by a newline, in EXTRA_TEXT. Its OnekeyShare image path
 * has to name ic_msd.png in external storage, whose bytes must equal the launcher image asset, so
 * the asset must be copied there before sharing.
 */
package com.alnedex.gzgw;

import android.content.Intent;
import android.os.Environment;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    @Test
    public void theMeTabSharesTheAppWithItsLauncherImage() throws Exception {
        MainActivity main = login();
        meTab(main).img_me_shareApp.performClick();
        // The chooser may be started after the click returns, so the test polls with peek, which
        // does not consume the intent. getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("示例网络便利店！\nhttp://app.example/download", send.getStringExtra(Intent.EXTRA_TEXT));
        File copy = new File(Environment.getExternalStorageDirectory(), "ic_msd.png");
        assertEquals(copy.getPath(), send.getStringExtra(OnekeyShare.IMAGE_PATH));
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("ic_launcher.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }
}
