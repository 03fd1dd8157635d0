/*
 * Tests of the favourite goods list opened from the Me tab, covering listing, deleting and opening
 * a good. Rows are read through adapter.getView with no view to reuse, so each check builds fresh
 * row views from the adapter's current data instead of relying on what the list has laid out. The
 * second test orders two deletes around a server-side wait to check that each tap removes its own
 * good.
 */
package com.alnedex.gzgw;

import android.view.View;
import android.widget.TextView;

import com.alnedex.gzgw.activity.GoodFavoriteListActivity;
import com.alnedex.gzgw.activity.GoodInfoDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GoodsFavouritesTest extends AppTestBase {

    private static GoodFavoriteListActivity open(MainActivity main) {
        meTab(main).layout_goodsFavoriteList.performClick();
        GoodFavoriteListActivity list = next(main);
        // The list loads from the server, so the adapter is awaited before any row is read.
        waitFor(() -> list.adapter != null);
        return list;
    }

    private static View row(GoodFavoriteListActivity list, int i) {
        // A null convertView makes the adapter inflate a new row each call, with its delete button
        // wired to that position.
        return list.adapter.getView(i, null, list.lv_goodFavorite);
    }

    /** Each row's name and price, newest favourite first. */
    private static String rows(GoodFavoriteListActivity list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            View v = row(list, i);
            sb.append(((TextView) v.findViewById(R.id.goodf_goodName)).getText()).append(' ')
                    .append(((TextView) v.findViewById(R.id.goodf_goodDescribe)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void favouritesAreListedDeletedAndOpened() {
        MainActivity main = login();
        GoodFavoriteListActivity list = open(main);
        assertEquals("每日坚果 39.00;红富士苹果 9.90;鸡胸肉能量沙拉 22.00;", rows(list));

        // Row 1 is the apples, so the nuts and the salad should remain.
        row(list, 1).findViewById(R.id.goodImgBtn_delete).performClick();
        waitForToast("商品删除成功");
        assertEquals("每日坚果 39.00;鸡胸肉能量沙拉 22.00;", rows(list));
        // Opening the list again reloads from the server, which proves the delete was stored.
        assertEquals("每日坚果 39.00;鸡胸肉能量沙拉 22.00;", rows(open(main)));

        shadowOf(list.lv_goodFavorite).performItemClick(1);
        GoodInfoDetailActivity good = next(list);
        // After the delete, position 1 holds the salad, whose good id is 3.
        assertEquals("3", good.getIntent().getStringExtra("goodId"));
        waitFor(() -> "鸡胸肉能量沙拉".equals(good.tv_goodsDetail_goodName.getText().toString()));
    }

    @Test
    public void twoDeletesBeforeTheFirstAnswerEachRemoveTheirOwnGood() throws Exception {
        GoodFavoriteListActivity list = open(login());
        // Both rows are built before the first delete, so the second tap uses a view made for the
        // apples' old position.
        View nuts = row(list, 0), apples = row(list, 1);
        String token = server.tokenFor(DEMO_PHONE);
        nuts.findViewById(R.id.goodImgBtn_delete).performClick();
        // the first answer is on its way before the second tap is handled
        waitForServer(() -> !api(server, "mk.member_favorites.myGoodsFavorites.get", "token", token).toString().contains("每日坚果"));
        apples.findViewById(R.id.goodImgBtn_delete).performClick();
        waitFor(() -> list.adapter.getCount() == 1);
        assertEquals("鸡胸肉能量沙拉 22.00;", rows(list));
    }
}
