/*
 * Robolectric tests for the good detail screen and its review list, run against the stub shop
 * server through the AppTestBase helpers. Each test logs in, then reaches a detail screen either
 * by tapping the category tab or through open(), which starts the screen with a "goodId" extra and
 * waits until the good's name arrives. The tests check the shown views, the toasts, the intents
 * started by the screen and the server's own state, which cartNumber reads back over the API.
 * setStored rewrites one column of the stored User row, so later requests carry a changed token or
 * QQ number.
 */
package com.alnedex.gzgw;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.activity.GoodsCommentListActivity;
import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.fragment.FenLeiFragment;
import com.alnedex.gzgw.fragment.ShopCarFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Good detail (GoodInfoDetailActivity) and its reviews (GoodsCommentListActivity). */
public class GoodDetailTest extends AppTestBase {

    @Test
    public void detailShowsTheGoodCountsAndAddsToTheCartAndListsReviews() throws Exception {
        MainActivity main = login();
        // Adapter item 1 of the main pager is the category tab, as the cast shows.
        FenLeiFragment tab = (FenLeiFragment) main.adapter.getItem(1);
        // The right-hand grid fills in asynchronously, so tapping a position before its adapter
        // exists would open nothing.
        waitFor(() -> tab.gd_category_right.getAdapter() != null);
        // next(main) picks up the activity this tap started and returns it as the detail screen.
        shadowOf(tab.gd_category_right).performItemClick(2);
        GoodInfoDetailActivity detail = next(main);
        // The detail data arrives from the server after start, so the asserts below wait for a
        // non-empty name.
        waitFor(() -> detail.tv_goodsDetail_goodName.getText().length() > 0);
        assertEquals("鸡胸肉能量沙拉", detail.tv_goodsDetail_goodName.getText().toString());
        assertEquals("￥22.00", detail.tv_goodDtail_price.getText().toString());
        assertEquals("低脂高蛋白，搭配时蔬", detail.tv_jianjie.getText().toString());
        // The dot indicator group and the banner adapter must agree: three images give three dots
        // and three pages.
        assertEquals(3, detail.group.getChildCount());                 // one dot per image
        assertEquals(3, detail.vp_banner.getAdapter().getCount());

        // The quantity starts at 1 and subtracting does not go below it. The sequence below goes
        // 1, then 2 and 3 after two adds, then 2 after one subtract, so the cart must hold 2 of
        // good 3.
        click(detail, R.id.ivSub);
        assertEquals("1", detail.tvNumbers.getText().toString());      // stops at 1
        click(detail, R.id.ivAdd);
        click(detail, R.id.ivAdd);
        assertEquals("3", detail.tvNumbers.getText().toString());
        click(detail, R.id.ivSub);
        assertEquals("2", detail.tvNumbers.getText().toString());
        click(detail, R.id.layout_add2shopcar);
        waitForToast("添加成功");
        // cartNumber asks the server directly, so this checks what was stored, not what the screen
        // claims.
        assertEquals("2", cartNumber("3"));

        click(detail, R.id.goodDtatil_pingjia);
        GoodsCommentListActivity reviews = next(detail);
        waitFor(() -> reviews.lv_goodComment.getAdapter() != null);
        // Idling the main looper lets the ListView lay out its rows, so getChildAt(0) is not null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = reviews.lv_goodComment.getChildAt(0);
        assertEquals(1, reviews.lv_goodComment.getAdapter().getCount());
        assertEquals("13900000002", ((TextView) row.findViewById(R.id.tv_gc_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_gc_context)).getText().toString().endsWith("沙拉很新鲜，酱汁好吃。"));
        // The time cell is formatted in the JVM's default zone. The zone is set before getView
        // builds a fresh row and is restored in finally, so later tests keep the original zone
        // even if the assert fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));   // written there at 13:13
        try {
            assertEquals("2024-06-05 13:13:20", text(reviews.lv_goodComment.getAdapter().getView(0, null, reviews.lv_goodComment), R.id.tv_gc_time));
        } finally {
            TimeZone.setDefault(zone);
        }

        // Good 1 has no reviews.
        GoodInfoDetailActivity other = open("1");
        click(other, R.id.goodDtatil_pingjia);
        // The review screen still starts for a good with no reviews. It reports the empty result
        // with a toast instead of showing an empty list.
        next(other);
        waitForToast("此商品暂无评价");
    }

    @Test
    public void afterLoggingOutTheTabsStillListGoodsAndADetailAsksForLogin() {
        // The category tab is fetched before logging out, so the same fragment instance is tapped
        // afterwards.
        MainActivity main = login();
        FenLeiFragment tab = (FenLeiFragment) main.adapter.getItem(1);
        waitFor(() -> tab.gd_category_right.getAdapter() != null);
        meTab(main).img_me_setting.performClick();
        // next(main) is the settings screen opened by the Me tab's setting icon, and its logout
        // button clears the login.
        click(next(main), R.id.btn_logout);           // back from the login screen shows the tabs
        shadowOf(tab.gd_category_right).performItemClick(2);
        GoodInfoDetailActivity detail = next(main);
        waitForToast("您还没有登录，请先登录");
        // Without a login, the detail screen finishes itself and starts LoginActivity2.
        assertTrue(detail.isFinishing());
        assertEquals(LoginActivity2.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyNowAddsAndOpensTheTabsOnTheCart() throws Exception {
        login();
        GoodInfoDetailActivity detail = open("1");
        click(detail, R.id.layout_buyRightNow);
        waitForToast("添加成功");
        // Buy now adds the default quantity of 1 to the server cart before leaving the screen.
        assertEquals("1", cartNumber("1"));
        assertTrue(detail.isFinishing());
        MainActivity main = next(detail);
        // The started MainActivity opens on pager position 2, the cart tab.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        ShopCarFragment cart = (ShopCarFragment) main.adapter.getItem(2);
        waitFor(() -> cart.lv_shopCar.getAdapter() != null);
        // The cart rows need a layout pass before shows() can find the good's name among them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(cart.lv_shopCar, "全麦三明治套餐"));
    }

    @Test
    public void addToCartAnswersEachServerCode() throws Exception {
        login();
        // Three adds raise the quantity from 1 to 4, which is more than the 3 in stock, so the
        // server refuses.
        GoodInfoDetailActivity melon = open("11");                    // 3 in stock
        for (int i = 0; i < 3; i++) click(melon, R.id.ivAdd);
        click(melon, R.id.layout_add2shopcar);
        waitForToast("库存不足");
        click(open("23"), R.id.layout_add2shopcar);                   // taken off sale
        waitForToast("商品已经下架或已不存在");

        // With the token of the store's owner, adding the store's own good is refused.
        setStored("token", server.tokenFor("13900000001"));            // owner of store 1
        click(open("1"), R.id.layout_add2shopcar);
        waitForToast("不能购买自己发布的商品");

        // A token the server does not know is answered with the login toast, and the screen starts
        // LoginActivity2.
        setStored("token", "expired");
        GoodInfoDetailActivity detail = open("1");
        click(detail, R.id.layout_add2shopcar);
        waitForToast("您还没有登录，请先登录");
        assertEquals(LoginActivity2.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteAddsOnceAFavouredGoodSaysSoWithoutARequestAndTheStoreIsListed() throws Exception {
        login();
        // Item 0 of the favourite dialog favourites the good itself.
        chooseFavourite(open("1"));
        waitForToast("商品收藏成功");
        GoodInfoDetailActivity again = open("1");                      // now flagged by the server
        // Resetting the toast record makes the count below cover only the second choice.
        ShadowToast.reset();
        chooseFavourite(again);
        // A request would answer with a second toast, "您已经收藏过该商品".
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("已经收藏该商品", ShadowToast.getTextOfLatestToast());

        // The second item favourites the good's store, which the shop favourites then list first.
        click(open("3"), R.id.img_goodsDetail_shoucang);
        // Item 1 of the same dialog favourites the store that sells the good.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitForToast("店铺收藏成功");
        // The favourites list is awaited until it holds 3 rows, including the store just added.
        ListView stores = ShopFavouritesTest.waitForList(ShopFavouritesTest.openFavourites(), 3);
        assertEquals("好味熟食馆", row(stores, 0, R.id.shopf_shopName));
    }

    @Test
    public void contactDialogOffersCallAndQqByTheMembersQq() throws Exception {
        login();
        GoodInfoDetailActivity detail = open("1");                     // store 1, owner 13900000001
        click(detail, R.id.img_kefu);
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        // With a QQ number stored for the member, the dialog offers both a call and a QQ chat.
        assertArrayEquals(new CharSequence[]{"拨打电话", "QQ联系"}, dialog.getItems());
        dialog.clickOnItem(0);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the store owner's phone number, 13900000001 for store 1.
        assertEquals("tel:13900000001", call.getDataString());
        click(detail, R.id.img_kefu);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent qq = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800100001", qq.getDataString());

        // An empty stored QQ number leaves only the call item.
        setStored("member_qq", "");
        // The detail screen is opened again so the dialog is built after the stored value has
        // changed.
        detail = open("1");
        click(detail, R.id.img_kefu);
        dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertArrayEquals(new CharSequence[]{"拨打电话"}, dialog.getItems());
        dialog.clickOnItem(0);
        call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    /** The detail screen for a good, as the lists open it, once its data has arrived. */
    private static GoodInfoDetailActivity open(String goodId) {
        // The intent carries only the good id, so the screen has to fetch everything else itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodInfoDetailActivity.class);
        intent.putExtra("goodId", goodId);
        GoodInfoDetailActivity detail = start(intent);
        waitFor(() -> detail.tv_goodsDetail_goodName.getText().length() > 0);
        return detail;
    }

    private static void chooseFavourite(GoodInfoDetailActivity detail) {
        click(detail, R.id.img_goodsDetail_shoucang);
        // The favourite dialog is taken as the latest shown dialog, and item 0 is the good itself.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    }

    private static void setStored(String column, String value) throws Exception {
        // The first stored User row is the logged-in member, since login stores one row.
        User user = App.dbManager.findFirst(User.class);
        // Reflection sets the public field named like the column. A column with no such field
        // throws NoSuchFieldException.
        User.class.getField(column).set(user, value);
        // Only the named column is written back, so the rest of the row keeps its stored values.
        App.dbManager.update(user, column);
    }

    /** The stored member's quantity of the good in the server's cart, or null. */
    private String cartNumber(String goodId) throws Exception {
        // The cart is listed with the stored member's current token, so a changed token changes
        // whose cart is read.
        JSONArray items = api(server, "mk.carts.cartList.get", "token", App.dbManager.findFirst(User.class).getToken())
                .getJSONObject("result").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // goods_id is compared as a string, and the quantity of the first matching item is
            // returned.
            if (items.getJSONObject(i).getString("goods_id").equals(goodId)) {
                return items.getJSONObject(i).getString("goods_num");
            }
        }
        // A good that is not in the cart yields null, not "0".
        return null;
    }
}
