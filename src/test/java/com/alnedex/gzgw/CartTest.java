package com.alnedex.gzgw;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.activity.AddressManager;
import com.alnedex.gzgw.activity.ConfirmOrderActivity;
import com.alnedex.gzgw.fragment.ShopCarFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab: goods by store, the check boxes and the total, delete, and checkout's branches. */
@Config(qualifiers = "h1000dp")
public class CartTest extends AppTestBase {

    @Test
    public void cartTabListsGoodsByStoreAndTheBoxesKeepTheTotal() {
        // Totals: 6.00×3 + 2.00×1 + 6.50×2 = 18 + 2 + 13 = 33.0.
        ShopCarFragment cart = cartTab(login());
        // seeded cart: 原味薯片 6.00 x3 and 矿泉水 2.00 x1 (社区便利店), 海南香蕉 6.50 x2 (鲜果坊)
        assertEquals(2, cart.lv_shopCar.getAdapter().getCount());
        View chips = good(cart, "原味薯片");
        assertEquals("￥6.00", text(chips, R.id.tv_shopcar_howmuch));
        // This field shows the quantity.
        assertEquals("3", text(chips, R.id.tv_shopcar_guige));
        assertEquals("商家：社区便利店(天河店)", text(store(cart, "原味薯片"), R.id.tv_shopCar_storeName));
        assertEquals("商家：鲜果坊", text(store(cart, "海南香蕉"), R.id.tv_shopCar_storeName));
        assertEquals(33.0, total(cart), 0.001);

        box(chips).performClick();
        // Unticking the chips gives 33 − 18 = 15.
        assertEquals(15.0, total(cart), 0.001);
        box(chips).performClick();
        assertEquals(33.0, total(cart), 0.001);

        CheckBox shop = store(cart, "原味薯片").findViewById(R.id.cbx_chooseAll);
        shop.performClick();
        // Unticking the store drops chips and water together: 33 − 20 = 13.
        assertEquals(13.0, total(cart), 0.001);
        assertFalse(box(chips).isChecked());
        shop.performClick();
        assertEquals(33.0, total(cart), 0.001);

        // a good unticked first, then its whole store
        box(chips).performClick();
        // With one good already unticked, the store box still unticks the rest (13.0 = bananas
        // alone), then ticks everything back (33.0).
        shop.performClick();
        assertEquals(13.0, total(cart), 0.001);
        shop.performClick();
        assertEquals(33.0, total(cart), 0.001);

        // nothing ticked: checkout asks for a good
        shop.performClick();
        ((CheckBox) store(cart, "海南香蕉").findViewById(R.id.cbx_chooseAll)).performClick();
        assertEquals(0.0, total(cart), 0.001);
        cart.btn_jiesuanRN.performClick();
        assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart.getActivity()).getNextStartedActivity());
    }

    @Test
    public void longPressDeleteRemovesTheGoodOnTheServer() throws Exception {
        MainActivity main = login();
        ShopCarFragment cart = cartTab(main);
        // The chips are unticked before the delete. The reload must keep them unticked, leaving
        // only the water's 2.0.
        box(good(cart, "原味薯片")).performClick();
        good(cart, "海南香蕉").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定删除此商品吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("购物车商品删除成功");
        waitFor(() -> good(cart, "海南香蕉") == null);
        assertEquals(1, cart.lv_shopCar.getAdapter().getCount());
        assertFalse(box(good(cart, "原味薯片")).isChecked());
        assertEquals(2.0, total(cart), 0.001);
        // The server still holds the chips and water rows.
        JSONObject left = api(server, "mk.carts.cartList.get", "token", server.tokenFor(DEMO_PHONE)).getJSONObject("result");
        assertEquals(2, left.getJSONArray("items").length());
        assertFalse(left.toString().contains("海南香蕉"));

        // checkout then takes only the ticked good that is left
        checkout(cart);
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("3|1", confirm.getStringExtra("cart_ids"));
    }

    @Test
    public void emptyCartAndMemberWithoutAddress() throws Exception {
        // 13900000001 has no cart rows and no address
        MainActivity main = loginAs("13900000001");
        click(main, R.id.btn_chat);
        ShopCarFragment cart = (ShopCarFragment) main.adapter.getItem(2);
        waitForToast("购物车还没有商品，快去添加吧！");
        // An empty cart shows its total as "0.0".
        assertEquals("0.0", cart.tv_hejiMoney.getText().toString());
        cart.btn_jiesuanRN.performClick();
        assertEquals("您的购物车还是空的，快去添加喜欢的商品吧！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // with a good put in the cart on the server, checkout asks for an address
        api(server, "mk.carts.cartAdd.post", "token", server.tokenFor("13900000001"), "goods_id", "9", "quantity", "1");
        // The cast expects the launcher to open the tabs directly now that this member has logged
        // in.
        MainActivity tabs = (MainActivity) launchApp();
        click(tabs, R.id.btn_chat);
        // ShadowLog keeps the first tab's two getShopCarList lines, so the second tab's two loads
        // bring the count to 4.
        ShopCarFragment cart2 = shown((ShopCarFragment) tabs.adapter.getItem(2), 4);
        checkout(cart2);
        waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        assertEquals("您还没有收获地址，请填写收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(next(tabs) instanceof AddressManager);
    }

    // ---- helpers, also used by ConfirmOrderTest and PaymentTest ----

    /**
     * Opens the cart tab and waits until its goods are shown. The tab loads its cart twice on
     * first display (onCreateView and onResume), each answer making a new adapter, so this waits
     * for both answers before anything is tapped.
     */
    static ShopCarFragment cartTab(MainActivity main) {
        click(main, R.id.btn_chat);
        return shown((ShopCarFragment) main.adapter.getItem(2), 2);
    }

    static ShopCarFragment shown(ShopCarFragment cart, int loads) {
        // Waits until the expected number of loads is logged and every adapter row is laid out,
        // because good() searches only laid-out children.
        waitFor(() -> ShadowLog.getLogsForTag("getShopCarList").size() >= loads && cart.adapter != null
                && cart.lv_shopCar.getChildCount() == cart.adapter.getCount());
        return cart;
    }

    /** Taps checkout and waits for the next screen. */
    static void checkout(ShopCarFragment cart) {
        cart.btn_jiesuanRN.performClick();
        waitFor(() -> shadowOf(cart.getActivity()).peekNextStartedActivity() != null);
    }

    /** The row of the named good in the cart list, or null. */
    static View good(ShopCarFragment cart, String name) {
        // Only laid-out rows are searched. The h1000dp screen is tall enough for the whole cart to
        // be laid out.
        ListView list = cart.lv_shopCar;
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup goods = list.getChildAt(i).findViewById(R.id.layout_shopCar_context);
            for (int k = 0; k < goods.getChildCount(); k++) {
                if (name.equals(text(goods.getChildAt(k), R.id.tv_shopcar_goodsName))) {
                    return goods.getChildAt(k);
                }
            }
        }
        return null;
    }

    static View store(ShopCarFragment cart, String goodName) {
        // The good's row sits in layout_shopCar_context, whose parent is the store's row.
        return (View) good(cart, goodName).getParent().getParent();
    }

    static CheckBox box(View goodRow) {
        return goodRow.findViewById(R.id.rb_shopcar_choosegoods);
    }

    static double total(ShopCarFragment cart) {
        // The total text must parse as a number, such as "33.0".
        return Double.parseDouble(cart.tv_hejiMoney.getText().toString());
    }
}
