/*
 * Drives the store detail screen, opened by intent with flag, storeId and storeName extras. With
 * flag shopList and store 1, it lists six root categories and the store's ten goods, filters by
 * category, and toasts for an empty category. A tapped good starts good detail with the good and
 * store ids. With flag bianlidian and an empty store id, it lists eleven categories and 22 goods,
 * and a failed goods request clears the grid.
 */
package com.alnedex.gzgw;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.TextView;

import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.activity.StoreDetailInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store detail: name, category list, the store's goods, a category's goods, a good's page. */
public class StoreDetailTest extends AppTestBase {

    static StoreDetailInfoActivity openStore(String flag, String storeId, String storeName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailInfoActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("storeId", storeId);
        intent.putExtra("storeName", storeName);
        return start(intent);
    }

    static String goodName(StoreDetailInfoActivity store, int i) {
        // The row is built with a null convertView, so a name can be read whether or not the grid
        // has laid that row out.
        return ((TextView) store.gd_SD_right.getAdapter().getView(i, null, store.gd_SD_right)
                .findViewById(R.id.tv_sh_name)).getText().toString();
    }

    static void waitForGoods(StoreDetailInfoActivity store, int count) {
        waitFor(() -> store.gd_SD_right.getAdapter() != null && store.gd_SD_right.getAdapter().getCount() == count);
    }

    @Test
    public void storeShowsRootClassesItsGoodsAndACategorysGoods() {
        login();
        StoreDetailInfoActivity store = openStore("shopList", "1", "社区便利店(天河店)");
        assertEquals("社区便利店(天河店)", store.tv_storName.getText().toString());
        waitFor(() -> store.list_Sdcate.getAdapter() != null);
        Adapter classes = store.list_Sdcate.getAdapter();
        assertEquals(6, classes.getCount());
        assertEquals("营养套餐", classes.getItem(0));
        assertEquals("日用百货", classes.getItem(4));
        waitForGoods(store, 10); // store 1's goods on sale, none of other stores

        // Position 4 is the category checked above as classes.getItem(4), and its three goods
        // replace the ten.
        shadowOf(store.list_Sdcate).performItemClick(4);
        waitForGoods(store, 3);
        assertEquals("抽纸三包装", goodName(store, 0));
        assertEquals("清新牙膏", goodName(store, 2));

        shadowOf(store.list_Sdcate).performItemClick(2); // 鲜花水果: none in this store
        waitForToast("此分类下暂无商品，请查看其他分类");
        assertEquals(0, store.gd_SD_right.getAdapter().getCount());

        // Position 0's category holds two goods here, and grid item 1 must pass good id 2 with
        // store id 1.
        shadowOf(store.list_Sdcate).performItemClick(0);
        waitForGoods(store, 2);
        shadowOf(store.gd_SD_right).performItemClick(1);
        // peek leaves the intent queued, so next(store) can still return the activity it started.
        Intent good = shadowOf(store).peekNextStartedActivity();
        assertEquals("2", good.getStringExtra("goodId"));
        assertEquals("1", good.getStringExtra("storeId"));
        assertTrue(next(store) instanceof GoodInfoDetailActivity);
    }

    @Test
    public void convenienceStoreListsChildClassesAndAllGoods() {
        login();
        StoreDetailInfoActivity store = openStore("bianlidian", "", "便利店");
        waitFor(() -> store.list_Sdcate.getAdapter() != null);
        Adapter classes = store.list_Sdcate.getAdapter();
        assertEquals(11, classes.getCount());
        assertEquals("健康早餐", classes.getItem(0));
        assertEquals("时令水果", classes.getItem(4));
        waitForGoods(store, 22);

        shadowOf(store.list_Sdcate).performItemClick(4);
        waitForGoods(store, 4);
        assertEquals("海南香蕉", goodName(store, 0));

        server.failing = "mk.goods.goodsList.get";
        shadowOf(store.list_Sdcate).performItemClick(0);
        waitFor(() -> store.gd_SD_right.getChildCount() == 0); // no stale goods left to tap
    }
}
