/*
 * Opens settings from the me tab and waits until image loading has put files into xUtils' image
 * disk cache. It then checks that clearing the cache shows its success toast and deletes each
 * listed file, and that the about entry starts the about screen.
 */
package com.alnedex.gzgw;

import com.alnedex.gzgw.activity.AboutUsActivity;
import com.alnedex.gzgw.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.cache.LruDiskCache;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsOpenAboutAndClearTheCache() throws Exception {
        MainActivity main = login();
        meTab(main).img_me_setting.performClick();
        SettingActivity settings = next(main);

        // The images that the app loads fill xUtils' image cache, whose folder outlives a test;
        // clearing the cache deletes the files that it holds.
        Field dir = LruDiskCache.class.getDeclaredField("cacheDir");
        // The folder of the xUtils_img cache is read through reflection on its cacheDir field.
        dir.setAccessible(true);
        File images = (File) dir.get(LruDiskCache.getDiskCache("xUtils_img"));
        waitFor(() -> images.list() != null && images.list().length > 0);
        // The file names are captured before the click, because listing the folder after clearing
        // would show nothing to check.
        String[] cached = images.list();
        click(settings, R.id.layout_clearCash);
        assertEquals("成功清理缓存", ShadowToast.getTextOfLatestToast());
        for (String file : cached) assertFalse(new File(images, file).exists());

        click(settings, R.id.layout_aboutUs);
        assertTrue(next(settings) instanceof AboutUsActivity);
    }
}
