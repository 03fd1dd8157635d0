package com.alnedex.gzgw;

import com.alnedex.gzgw.activity.AboutUsActivity;
import com.alnedex.gzgw.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsOpenAboutAndClearTheCache() {
        MainActivity main = login();
        meTab(main).img_me_setting.performClick();
        SettingActivity settings = next(main);

        click(settings, R.id.layout_clearCash);
        assertEquals("成功清理缓存", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.layout_aboutUs);
        assertTrue(next(settings) instanceof AboutUsActivity);
    }
}
