package com.alnedex.gzgw;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.gzgw.activity.AboutUsActivity;
import com.alnedex.gzgw.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void settingsOpenAboutAndClearTheCache() {
        MainActivity main = login();
        meTab(main).img_me_setting.performClick();
        SettingActivity settings = next(main);

        click(settings, R.id.layout_clearCash);
        assertEquals("成功清理缓存", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.layout_aboutUs);
        AboutUsActivity about = next(settings);
        assertTrue(texts(about.getWindow().getDecorView()).contains("关于我们\n社区便利店网上购物"));
    }
}
