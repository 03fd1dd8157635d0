/*
 * Tests of the home tab's list. Row 0 is the banner, row 1 holds the themes, and every later row
 * shows two goods. Load more is a synthetic upward drag on the list's parent, and pull-down
 * refresh is a downward drag followed by a direct call to the SwipeRefreshLayout listener.
 * restartServer builds an edited copy of the server's JSON data, with no sliders, three themes and
 * a chosen number of goods on sale, and starts a new server on it. assertOpensGood consumes the
 * next started intent and checks its target and good id.
 */
package com.alnedex.gzgw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.fragment.FirstFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab: banner, four themes, goods two per row, refresh and load more, taps. */
public class HomeTabTest extends AppTestBase {

    @Test
    public void homeTabShowsBannerThemesAndGoodsAndOpensWhatIsTapped() {
        MainActivity main = login();
        FirstFragment home = (FirstFragment) main.adapter.getItem(0);
        ListView list = home.lv_firstGoodList;
        // Page 1 holds ten goods: banner row, themes row, then five rows of two.
        waitFor(() -> list.getAdapter().getCount() == 7);
        View bannerRow = list.getChildAt(0), themeRow = list.getChildAt(1);
        ViewPager banner = bannerRow.findViewById(R.id.first_position1_banner);
        // The banner's pages exist only after its adapter is set, so the click below waits for a
        // first child.
        waitFor(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        assertOpensGood(main, "3");   // first slider: adv_url 3
        // Jumping through pages 1 to 6 without smooth scrolling makes the pager drop the pages it
        // leaves.
        for (int i = 1; i <= 6; i++) banner.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, banner.getChildCount());   // pages left behind are removed

        // The theme images are listed in row order, and each is paired with the good id at the
        // same index below.
        int[] themes = {R.id.img_zttj_position2, R.id.img_fkcx_positon, R.id.img_hhs_position2, R.id.img_hhdb_position2};
        String[] themeGoods = {"1", "9", "15", "20"};
        for (int i = 0; i < 4; i++) {
            ImageView image = themeRow.findViewById(themes[i]);
            // The server's 96 px image replaces the 48 px placeholder.
            waitFor(() -> image.getDrawable().getIntrinsicWidth() != 48);
            image.performClick();
            assertOpensGood(main, themeGoods[i]);
        }

        // Selecting position 2 puts the first goods row at the top, so getChildAt(0) is that row.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("全麦三明治套餐", text(row, R.id.tv_p3_name_left));
        assertEquals("12.00/份", text(row, R.id.tv_p3_price1_left));
        assertEquals("市场价：￥15.00", text(row, R.id.tv_p3_price2_left));
        assertEquals("豆浆油条早餐", text(row, R.id.tv_p3_name_right));
        assertEquals("8.00/份", text(row, R.id.tv_p3_price1_right));
        assertEquals("市场价：￥10.00", text(row, R.id.tv_p3_price2_right));
        // The left half of row 2 is good 1, the first good on page 1.
        row.findViewById(R.id.layout_position3_left).performClick();
        assertOpensGood(main, "1");
        row.findViewById(R.id.layout_position3_right).performClick();
        // The right half is followed into the started screen, which must load the good's name.
        GoodInfoDetailActivity detail = next(main);
        waitFor(() -> "豆浆油条早餐".equals(detail.tv_goodsDetail_goodName.getText().toString()));
    }

    @Test
    public void pullDownReloadsPageOneAndLoadMoreAppendsUntilAllLoaded() throws Exception {
        MainActivity main = login();
        FirstFragment home = (FirstFragment) main.adapter.getItem(0);
        ListView list = home.lv_firstGoodList;
        waitFor(() -> list.getAdapter().getCount() == 7);

        loadMore(list);
        // Two pages give 2 + 20 / 2 = 12 rows.
        waitFor(() -> list.getAdapter().getCount() == 12);   // page 2 appended: 20 goods
        assertEquals("抽纸三包装", goodName(list, 11));      // goods 19 and 20 on the last row

        pullDown(list);
        waitFor(() -> list.getAdapter().getCount() == 7);    // back to page 1 only
        // The refresh resets the fragment's page counter, so the next load more fetches page 2
        // again.
        assertEquals(1, home.pageNumber);

        loadMore(list);
        waitFor(() -> list.getAdapter().getCount() == 12);   // page 2 again after the reload
        ShadowToast.reset();
        loadMore(list);
        // Page 3 adds goods 21 and 22 as one more row, giving 13, and the screen reports that
        // everything is loaded.
        waitForToast("已加载全部商品");                         // page 3 is the last: goods 21-22 shown
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("清新牙膏", goodName(list, 12));
    }

    @Test
    public void noBannersThreeThemesAndAnOddNumberOfGoodsShowWhatThereIs() throws Exception {
        restartServer(9);   // goods 1 to 9 on sale
        MainActivity main = login();
        ListView list = ((FirstFragment) main.adapter.getItem(0)).lv_firstGoodList;
        // With nine goods the count is 2 + 5 = 7, where the fifth goods row holds only good 9.
        waitFor(() -> list.getAdapter().getCount() == 7);    // the ninth good alone on the last row
        // The third theme's image is awaited so that the theme data has arrived before the missing
        // fourth is tapped.
        ImageView third = list.getChildAt(1).findViewById(R.id.img_hhs_position2);
        waitFor(() -> third.getDrawable().getIntrinsicWidth() != 48);
        list.getChildAt(1).findViewById(R.id.img_hhdb_position2).performClick();   // no fourth theme
        assertNull(shadowOf(main).getNextStartedActivity());
        list.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        // Child indices count from the first visible row, so the adapter position is converted
        // first.
        View last = list.getChildAt(6 - list.getFirstVisiblePosition());
        assertEquals("海南香蕉", text(last, R.id.tv_p3_name_left));
        // With an odd count, the last row hides its right half.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.layout_position3_right).getVisibility());

        restartServer(0);   // nothing on sale any more: a refresh empties the list
        ShadowToast.reset();
        pullDown(list);
        waitForToast("已加载全部商品");
        // Only the two rows that do not hold goods remain after the empty refresh.
        assertEquals(2, list.getCount());
    }

    /** A new server whose data has no banners, three themes and only the first goods on sale. */
    private void restartServer(int onSale) throws Exception {
        // The base data is read from a path relative to the working directory.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/shop-data.json")), "UTF-8"));
        data.put("sliders", new JSONArray());
        data.getJSONObject("recommend").getJSONArray("theme").remove(3);
        JSONArray goods = data.getJSONArray("goods");
        // on counts the goods that are on sale, and && makes ++on run only for those. With onSale
        // 9, the tenth on-sale good and every one after it get state 0.
        for (int i = 0, on = 0; i < goods.length(); i++) {
            if (goods.getJSONObject(i).getInt("goods_state") == 1 && ++on > onSale) goods.getJSONObject(i).put("goods_state", 0);
        }
        File file = File.createTempFile("shop-data", ".json");
        // The temporary copy is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server.stop();
        // Port 0 lets the new server take any free port, and pointAppAt then sends the app's
        // requests to it.
        server = ShopServer.start(0, file.getPath());
        pointAppAt(server);
    }

    /** Scrolls to the top, pulls down and lets the refresh run. */
    private static void pullDown(ListView list) throws Exception {
        // The list is assumed to sit directly inside the SwipeRefreshLayout, so the drag goes to
        // its parent.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The layout only starts a refresh when the list cannot scroll up, so the top must be
        // shown first.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A 400 px downward drag starts the refresh, which the assert below checks.
        drag(refresh, 50, 450);
        assertTrue(refresh.isRefreshing());
        // The spinner's end calls the listener; Robolectric's animations do not reach that call.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // A renamed field would make getDeclaredField throw, failing the test.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The second of idle time lets the reload request answer and the list rebuild.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void assertOpensGood(Activity from, String goodId) {
        // getNextStartedActivity removes the intent it returns, so repeated calls see successive
        // taps.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(GoodInfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(goodId, intent.getStringExtra("goodId"));
    }

    /** The right-hand good's name on the given row. */
    private static String goodName(ListView list, int position) {
        // The position is an adapter row, so 11 is the last row after page 2.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return text(list.getChildAt(position - list.getFirstVisiblePosition()), R.id.tv_p3_name_right);
    }

    /** Scrolls to the last row and pulls up: RefreshLayout's load-more gesture. */
    private static void loadMore(ListView list) {
        // The last row is shown first so the upward drag counts as load more, not as scrolling.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag((View) list.getParent(), 300, 100);
        // The 1.5 s of idle time covers the page request and the append.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static void drag(View v, float fromY, float toY) {
        // All events share the down time t, and each event gets its own event time.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves cover the distance in equal steps 10 ms apart. For 50 to 450 they land at
            // y 130, 210, 290, 370 and 450, and the up follows at t + 60.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
