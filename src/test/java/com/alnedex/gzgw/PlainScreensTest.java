/*
 * Checks two activities that only set a layout, and the SettingItemAll custom row. open asserts
 * that the package manager resolves the intent, so a screen missing from the manifest fails there
 * rather than at start. The row test builds SettingItemAll from attribute sets with and without
 * isShowSplitter set to false.
 */
package com.alnedex.gzgw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.gzgw.activity.MehtedOfPayActivity;
import com.alnedex.gzgw.activity.ReciveGoodsAddress;
import com.alnedex.gzgw.widget.SettingItemAll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The screens that only show their layouts, and the SettingItemAll row. */
public class PlainScreensTest extends AppTestBase {

    static Activity open(Class<? extends Activity> cls) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // resolveActivity returns null for an activity that the manifest does not declare.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return start(intent);
    }

    @Test
    public void plainScreensOpenWithTheirLayouts() {
        // Each declared in the manifest, started, and showing the one layout its code sets.
        for (Class<? extends Activity> cls : Arrays.asList(MehtedOfPayActivity.class, ReciveGoodsAddress.class)) {
            // android.R.id.content is the window's content frame, so one child means a single
            // layout was set.
            assertEquals(1, ((ViewGroup) open(cls).findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void settingItemAllShowsItsTextsAndHidesTheSplitterWhenTold() {
        Activity host = open(MehtedOfPayActivity.class);
        // The attributes are given as strings, so isShowSplitter is read from the text false.
        SettingItemAll row = new SettingItemAll(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftTextAll, "清除缓存")
                .addAttribute(R.attr.rightText, "2.5MB")
                .addAttribute(R.attr.isShowSplitter, "false")
                .build());
        assertEquals("清除缓存", ((TextView) row.findViewById(R.id.left_text_all)).getText().toString());
        assertEquals("2.5MB", ((TextView) row.findViewById(R.id.right_text_all)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.spliter).getVisibility());

        // Only the left text is set here, so the splitter stays visible when isShowSplitter is
        // absent.
        SettingItemAll plain = new SettingItemAll(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftTextAll, "关于我们").build());
        assertEquals("关于我们", ((TextView) plain.findViewById(R.id.left_text_all)).getText().toString());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.spliter).getVisibility());
    }
}
