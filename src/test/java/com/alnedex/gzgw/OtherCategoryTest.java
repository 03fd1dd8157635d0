/*
 * Opens the category screen directly with a categoryName extra and checks both outcomes. A name
 * with no category shows its title and a toast and leaves the goods list without an adapter. A
 * known name fills the list with its child classes' goods, and clicking a row opens that good's
 * detail. The unknown case runs first and waits for the six root categories in the local database
 * before the known name is opened.
 */
package com.alnedex.gzgw;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.activity.OtherActivity;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Category;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Category page: the goods of a category the server knows; an unknown name gives its message. */
public class OtherCategoryTest extends AppTestBase {

    /**
     * Starts OtherActivity without going through the home screen, with the category name as its
     * only extra.
     */
    static OtherActivity openCategory(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherActivity.class);
        intent.putExtra("categoryName", name);
        return start(intent);
    }

    @Test
    public void knownCategoryShowsItsGoodsAndUnknownGivesItsMessage() throws Exception {
        login();
        OtherActivity unknown = openCategory("更多");
        assertEquals("更多", unknown.tv_nameTitle.getText().toString());
        assertEquals("暂无此分类，更多精彩，敬请期待！", ShadowToast.getTextOfLatestToast());
        // The page's own request caches the root classes its name lookup reads.
        waitFor(() -> {
            try {
                // count() declares a checked exception, so it is rethrown unchecked inside the
                // lambda given to waitFor.
                return App.dbManager.selector(Category.class).count() == 6;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Checked only after the cache is filled, so a late response has had its chance to set an
        // adapter on the unknown page.
        assertNull(unknown.lv_goodList.getAdapter());

        // Clears the unknown page's toast so that the null check below proves the known page
        // showed none.
        ShadowToast.reset();
        OtherActivity fruit = openCategory("鲜花水果");
        ListView list = fruit.lv_goodList;
        waitFor(() -> list.getAdapter() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(6, list.getAdapter().getCount()); // its child classes' goods
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_gName);
        TextView price = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_gPrice);
        assertEquals("海南香蕉", name.getText().toString());
        assertEquals("单价：￥6.50 元", price.getText().toString());

        // Row 5 is the last of the six goods; peekNextStartedActivity reads its goodId without
        // consuming the intent that next() takes afterwards.
        shadowOf(list).performItemClick(5);
        assertEquals("14", shadowOf(fruit).peekNextStartedActivity().getStringExtra("goodId"));
        assertTrue(next(fruit) instanceof GoodInfoDetailActivity);
    }
}
