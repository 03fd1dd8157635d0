package com.alnedex.gzgw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnedex.gzgw.activity.MehtedOfPayActivity;
import com.alnedex.gzgw.activity.ReciveGoodsAddress;
import com.alnedex.gzgw.widget.SettingItemAll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that only show their layouts, and the SettingItemAll row. */
public class PlainScreensTest extends AppTestBase {

    static Activity open(Class<? extends Activity> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return start(intent);
    }

    static boolean shows(Activity activity, String text) {
        return shadowOf(activity.getWindow().getDecorView()).innerText().contains(text);
    }

    @Test
    public void plainScreensOpenWithTheirLayouts() {
        Activity pay = open(MehtedOfPayActivity.class);
        assertTrue(shows(pay, "支付方式"));
        assertTrue(shows(pay, "支付宝"));
        assertTrue(shows(open(ReciveGoodsAddress.class), "收货地址"));
    }

    @Test
    public void settingItemAllShowsItsTextsAndHidesTheSplitterWhenTold() {
        Activity host = open(MehtedOfPayActivity.class);
        SettingItemAll row = new SettingItemAll(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftTextAll, "清除缓存")
                .addAttribute(R.attr.rightText, "2.5MB")
                .addAttribute(R.attr.isShowSplitter, "false")
                .build());
        assertEquals("清除缓存", ((TextView) row.findViewById(R.id.left_text_all)).getText().toString());
        assertEquals("2.5MB", ((TextView) row.findViewById(R.id.right_text_all)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.spliter).getVisibility());

        SettingItemAll plain = new SettingItemAll(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftTextAll, "关于我们").build());
        assertEquals("关于我们", ((TextView) plain.findViewById(R.id.left_text_all)).getText().toString());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.spliter).getVisibility());
    }
}
