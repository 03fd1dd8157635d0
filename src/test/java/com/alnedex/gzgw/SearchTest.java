/*
 * Drives the goods search screen, which is reached from the home tab. A keyword search fills the
 * result list, and a tapped row starts the goods detail screen with that good's id. A failed
 * request empties the list, and an empty keyword only shows a message. Each test logs in and
 * clicks the home fragment's search box, then reads the list through its adapter and its laid-out
 * rows.
 */
package com.alnedex.gzgw;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.fragment.FirstFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Search (FindGoodActivity), opened from the home tab's search box. */
public class SearchTest extends AppTestBase {

    /**
     * Clicks the search box on page 0 of the main activity's adapter and returns the activity that
     * this click started. The cast throws if that page is not a FirstFragment.
     */
    private static FindGoodActivity openSearch() {
        MainActivity main = login();
        ((FirstFragment) main.adapter.getItem(0)).first_findGoods.performClick();
        return next(main);
    }

    @Test
    public void keywordListsMatchingGoodsAndATapOpensOne() {
        FindGoodActivity search = openSearch();
        ListView list = search.lv_searchGoodList;

        type(search, R.id.et_ser_findgood, "饭");
        click(search, R.id.tv_startSearch);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getChildAt reads only rows that have been laid out, and layout can lag behind the
        // adapter count, so pending main-looper work is run first.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);
        assertEquals("台式卤肉饭", ((TextView) row.findViewById(R.id.tv__sg_name)).getText().toString());
        assertEquals("单价：16.00 元", ((TextView) row.findViewById(R.id.tv_sg_price)).getText().toString());
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodInfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("goodId"));

        // From here the server fails the goods-list call, so the second search has to clear the
        // two rows rather than leave them in place.
        server.failing = "mk.goods.goodsList.get";
        click(search, R.id.tv_startSearch);
        waitFor(() -> list.getChildCount() == 0); // no stale rows left to tap
    }

    @Test
    public void emptyKeywordGivesItsMessageAndSendsNothing() {
        FindGoodActivity search = openSearch();
        ListView list = search.lv_searchGoodList;
        type(search, R.id.et_ser_findgood, "苹果");
        click(search, R.id.tv_startSearch);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // This adapter is kept for an identity check below, because any new search would install a
        // different adapter.
        Object shown = list.getAdapter();

        type(search, R.id.et_ser_findgood, "");
        click(search, R.id.tv_startSearch);
        assertEquals("请输入要查找的内容！", ShadowToast.getTextOfLatestToast());
        // A request (an empty keyword matches every good) would replace the list's adapter.
        settle();
        assertSame(shown, list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
    }
}
