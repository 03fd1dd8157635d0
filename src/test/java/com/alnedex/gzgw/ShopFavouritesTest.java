/*
 * Covers the favourite-stores screen. Without a stored member it toasts a login request and starts
 * login. With a member it lists two favourites, opens a tapped store's detail with its flag, id
 * and name, and deletes through each row's delete button until the empty message shows. The
 * helpers open the screen by intent, wait for an adapter of a given size, and click the delete
 * button in a row built from the adapter.
 */
package com.alnedex.gzgw;

import android.content.Intent;
import android.widget.ListView;

import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.activity.ShopFavoriteListActivity;
import com.alnedex.gzgw.activity.StoreDetailInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop favourites: the list, delete, and a tap opens the store. */
public class ShopFavouritesTest extends AppTestBase {

    static ShopFavoriteListActivity openFavourites() {
        return start(new Intent(RuntimeEnvironment.getApplication(), ShopFavoriteListActivity.class));
    }

    static ListView waitForList(ShopFavoriteListActivity favs, int count) {
        ListView list = favs.lv_shopFavorite;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static void delete(ListView list, int i) {
        // Clears earlier toasts, so the latest toast afterwards can only come from this delete.
        ShadowToast.reset();
        // getView with a null convertView builds a fresh row, so the button can be clicked even
        // when the row is not laid out on screen.
        list.getAdapter().getView(i, null, list).findViewById(R.id.imgBtn_delete).performClick();
    }

    @Test
    public void favouriteStoresAreListedAndATapOpensTheStore() {
        ShopFavoriteListActivity noMember = openFavourites();
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(next(noMember) instanceof LoginActivity2);

        login();
        ShopFavoriteListActivity favs = openFavourites();
        ListView list = waitForList(favs, 2);
        assertEquals("鲜果坊", row(list, 0, R.id.shopf_shopName));
        assertEquals("每日新鲜水果，满30元送货上门", row(list, 0, R.id.shopf_shopDescribe));
        assertEquals("社区便利店(天河店)", row(list, 1, R.id.shopf_shopName));

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(favs).getNextStartedActivity();
        assertEquals(StoreDetailInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("shopList", opened.getStringExtra("flag"));
        assertEquals("2", opened.getStringExtra("storeId"));
        assertEquals("鲜果坊", opened.getStringExtra("storeName"));
    }

    @Test
    public void deleteRemovesOneUntilNoneAreLeft() {
        login();
        ShopFavoriteListActivity favs = openFavourites();
        ListView list = waitForList(favs, 2);
        delete(list, 0);
        waitForToast("成功删除店铺");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("社区便利店(天河店)", row(list, 0, R.id.shopf_shopName));

        ListView again = waitForList(openFavourites(), 1); // gone on the server too
        assertEquals("社区便利店(天河店)", row(again, 0, R.id.shopf_shopName));
        delete(again, 0);
        waitForToast("成功删除店铺");
        assertEquals(0, again.getAdapter().getCount());

        // With no favourites left, opening the screen shows the empty-list message.
        openFavourites();
        waitForToast("您还没有关注的店铺，快去添加吧！");
    }

    @Test
    public void twoDeletesBeforeTheFirstAnswerRemoveBothStores() throws Exception {
        login();
        ListView list = waitForList(openFavourites(), 2);
        // The token lets the test query the server for this member's favourites directly, without
        // going through the app.
        String token = server.tokenFor(DEMO_PHONE);
        delete(list, 0);
        // the first answer is on its way before the second tap is handled
        waitForServer(() -> !api(server, "mk.member_favorites.myStoresFavorites.get", "token", token).toString().contains("鲜果坊"));
        // Index 1 still refers to the second store in the list as first loaded. Both deletes must
        // take effect for the count to reach 0.
        delete(list, 1);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
