/*
 * Runs checkout from the cart tab to the confirm screen and then to submit, and checks the result
 * on the stub server through api. A first checkout has no address yet, so pickAddress goes through
 * the address list before the confirm screen is read. Submit closes the confirm screen and opens
 * the payment list. Each store in the cart gets its own order, and the orders share one pay_sn, so
 * orders filters the member's list by that value. The tall h1000dp screen lets the cart list lay
 * out its rows, which good() searches among the list's children.
 */
package com.alnedex.gzgw;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.alnedex.gzgw.activity.AddressManager;
import com.alnedex.gzgw.activity.ConfirmOrderActivity;
import com.alnedex.gzgw.activity.PayMentListActivity;
import com.alnedex.gzgw.fragment.ShopCarFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

import static com.alnedex.gzgw.CartTest.box;
import static com.alnedex.gzgw.CartTest.cartTab;
import static com.alnedex.gzgw.CartTest.checkout;
import static com.alnedex.gzgw.CartTest.good;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order confirmation: address, thumbnails, count, total, note, change of address, submit. */
@Config(qualifiers = "h1000dp")
public class ConfirmOrderTest extends AppTestBase {

    @Test
    public void checkoutShowsTheOrderAndSubmitCreatesTheOrders() throws Exception {
        ConfirmOrderActivity confirm = checkoutToConfirm(login());
        assertEquals("天河区体育西路101号", text(confirm.layout_chooseaddress, R.id.right_text));
        for (View img : new View[]{confirm.img_co_ima1, confirm.img_co_ima2, confirm.img_co_ima3, confirm.img_co_ima4}) {
            assertEquals(View.VISIBLE, img.getVisibility());
        }
        // The count is 3 kinds of goods, not the 6 units.
        assertEquals("3", confirm.tv_allNumber.getText().toString());
        // 6.00 x 3 + 2.00 x 1 + 6.50 x 2 = 18 + 2 + 13 = 33.
        assertEquals("33.0元", confirm.tv_co_hejiMoney.getText().toString());
        assertEquals("33.0元", text(confirm.layout_co_allmount, R.id.right_text));

        PayMentListActivity pay = submit(confirm);
        // The amount passed to payment has two decimals, while the screen shows "33.0元".
        assertEquals("33.00", pay.getIntent().getStringExtra("order_amount"));
        // one unpaid order per store, sharing the pay_sn; the cart is empty
        JSONArray orders = orders(server, pay.getIntent().getStringExtra("pay_sn"));
        // The goods come from two stores, so there are two orders.
        assertEquals(2, orders.length());
        assertEquals("10", orders.getJSONObject(0).getString("order_state"));
        // After submit the cart list has a null items value, meaning the cart is empty.
        assertTrue(api(server, "mk.carts.cartList.get", "token", server.tokenFor(DEMO_PHONE))
                .getJSONObject("result").isNull("items"));
    }

    @Test
    public void changedAddressAndNoteGoWithTheOrder() throws Exception {
        MainActivity main = login();
        ShopCarFragment cart = cartTab(main);
        // Unticking the water leaves 18 + 13 = 31.00.
        box(good(cart, "矿泉水550ml")).performClick();
        checkout(cart);
        ConfirmOrderActivity first = pickAddress(next(main), 0);
        // two goods: two thumbnails and no "more" mark
        assertEquals(View.GONE, first.img_co_ima3.getVisibility());
        assertEquals(View.GONE, first.img_co_ima4.getVisibility());
        assertEquals("2", first.tv_allNumber.getText().toString());
        assertEquals("31.00元", first.tv_co_hejiMoney.getText().toString());

        first.layout_chooseaddress.performClick();
        AddressManager picker = next(first);
        // The extra tells the address list that it was opened from the confirm screen to pick an
        // address.
        assertEquals("confirmOrder", picker.getIntent().getStringExtra("chooseNow"));
        ConfirmOrderActivity confirm = pickAddress(picker, 1);
        assertEquals("天河区天河路208号", text(confirm.layout_chooseaddress, R.id.right_text));

        note(confirm, "请放门口", DialogInterface.BUTTON_POSITIVE);
        // Cancelling the dialog keeps the note saved before.
        note(confirm, "不要了", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("请放门口", text(confirm.layout_co_liuyan, R.id.right_text));

        JSONArray orders = orders(server, submit(confirm).getIntent().getStringExtra("pay_sn"));
        assertEquals(2, orders.length());
        for (int i = 0; i < orders.length(); i++) {
            // Both orders carry the note and the receiver chosen on the address list.
            assertEquals("请放门口", orders.getJSONObject(i).getString("order_message"));
            assertEquals("李华", orders.getJSONObject(i).getJSONObject("reciver_info").getString("reciver_name"));
        }
    }

    private static void note(ConfirmOrderActivity confirm, String text, int button) {
        confirm.layout_co_liuyan.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_score_edit)).setText(text);
        dialog.getButton(button).performClick();
        // Waiting until the dialog closes means the next call reads a new dialog, not this one.
        waitFor(() -> !dialog.isShowing());
    }

    // ---- helpers, also used by PaymentTest ----

    /** Cart tab, checkout, and the address list the first checkout asks to pick from. */
    static ConfirmOrderActivity checkoutToConfirm(MainActivity main) {
        checkout(cartTab(main));
        return pickAddress(next(main), 0);
    }

    /** On a first checkout the app has no copy of the address yet and sends the member to pick one. */
    static ConfirmOrderActivity pickAddress(android.app.Activity from, int row) {
        AddressManager picker;
        // When called from the confirm screen, the helper expects the no-address toast and follows
        // to the list that screen opened. When given the list directly, it uses that list.
        if (from instanceof ConfirmOrderActivity) {
            assertEquals("您还没有选择收货地址，快去添加吧！", ShadowToast.getTextOfLatestToast());
            picker = next(from);
        } else {
            picker = (AddressManager) from;
        }
        waitFor(() -> picker.adapter != null);
        // Tapping an address row on the picker opens a new confirm screen, which next returns.
        shadowOf(picker.lv_addressManager).performItemClick(row);
        return next(picker);
    }

    static PayMentListActivity submit(ConfirmOrderActivity confirm) {
        click(confirm, R.id.btn_co_jiesuanRN);
        // Submit waits on a server reply, so the test polls until the payment screen has been
        // started.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertTrue(confirm.isFinishing());
        return next(confirm);
    }

    /** The member's orders with this pay_sn, as the server has them. */
    static JSONArray orders(ShopServer server, String paySn) throws Exception {
        // A page size of 100 puts every order from one test on a single page.
        JSONObject page = api(server, "mk.orders.memberOrderList.get", "token", server.tokenFor(DEMO_PHONE),
                "pagesize", "100").getJSONObject("result");
        JSONArray all = page.getJSONArray("items"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("pay_sn").equals(paySn)) out.put(all.getJSONObject(i));
        }
        return out;
    }
}
