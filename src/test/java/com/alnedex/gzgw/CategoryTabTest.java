/*
 * Checks the category tab after login: root categories in the left list, their goods in the right
 * grid, and the extras a tapped good sends. The grid is first filled with every good on sale and
 * then refilled when a category is chosen. For that reason the waits test counts, not just whether
 * an adapter exists.
 */
package com.alnedex.gzgw;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.fragment.FenLeiFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Category tab (FenLeiFragment): root categories left, the chosen one's goods right. */
public class CategoryTabTest extends AppTestBase {

    @Test
    public void choosingACategoryShowsItsGoodsAndATapOpensOne() {
        MainActivity main = login();
        click(main, R.id.btn_ebuy);
        // The tab button selects page 1 of the pager, the same index that is used to fetch the
        // fragment.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        FenLeiFragment tab = (FenLeiFragment) main.adapter.getItem(1);
        ListView left = tab.list_cateFragment_left;
        GridView goods = tab.gd_category_right;
        waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 6);
        assertEquals("营养套餐", left.getAdapter().getItem(0));
        assertEquals("中医按摩", left.getAdapter().getItem(5));
        // Before any category is chosen the grid holds all 22 goods.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 22);  // all goods on sale

        // A root category lists the goods of its child categories (101, 102): goods 1 to 4.
        shadowOf(left).performItemClick(0);
        waitFor(() -> goods.getAdapter().getCount() == 4);
        // One more idle lets the grid lay out its children, so getChildAt(2) exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("鸡胸肉能量沙拉", ((TextView) goods.getChildAt(2).findViewById(R.id.tv_sh_name)).getText().toString());
        assertEquals("低脂高蛋白，搭配时蔬", ((TextView) goods.getChildAt(2).findViewById(R.id.tv_sh_intro)).getText().toString());
        assertEquals("￥22.00/份", ((TextView) goods.getChildAt(2).findViewById(R.id.tv_sh_prcie)).getText().toString());
        shadowOf(goods).performItemClick(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodInfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Both ids are passed as string extras; good 3 belongs to store 3.
        assertEquals("3", intent.getStringExtra("goodId"));
        assertEquals("3", intent.getStringExtra("storeId"));
    }

    @Test
    public void anEmptyCategoryGivesItsMessageAndClearsTheGoods() {
        MainActivity main = login();
        FenLeiFragment tab = (FenLeiFragment) main.adapter.getItem(1);
        // Waiting for both adapters means the tap hits a loaded list, and the empty grid that
        // follows cannot be mistaken for one that never loaded.
        waitFor(() -> tab.list_cateFragment_left.getAdapter() != null && tab.gd_category_right.getAdapter() != null);
        shadowOf(tab.list_cateFragment_left).performItemClick(5);   // 中医按摩 has no goods
        waitForToast("此分类下暂无商品，请查看其他分类");
        // The grid keeps an adapter, but the adapter has no items.
        assertEquals(0, tab.gd_category_right.getAdapter().getCount());
    }
}
