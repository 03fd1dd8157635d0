/*
 * Robolectric tests of the order detail screen, reached by opening the orders screen, selecting
 * one of its tab fragments and clicking the first row of that tab's list. openRow waits for rows
 * and then returns the activity the click started, and unpaidDetail uses it on tab 0. The tests
 * compare the detail fields with the test server's data and press cancel and pay on the unpaid
 * group. They also check that rows from the other three tabs hide those buttons. Order states are
 * read back from the server through ConfirmOrderTest.orders.
 */
package com.alnedex.gzgw;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.alnedex.gzgw.activity.MyOrderActivity;
import com.alnedex.gzgw.activity.OrderOrderActivity;
import com.alnedex.gzgw.activity.PayMentListActivity;
import com.alnedex.gzgw.fragment.ComplementOrderFragment;
import com.alnedex.gzgw.fragment.UnPayOrderFragment;
import com.alnedex.gzgw.fragment.WaitCOFragment;
import com.alnedex.gzgw.fragment.WaitRceviceGoodsFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

import static com.alnedex.gzgw.ConfirmOrderTest.orders;
import static com.alnedex.gzgw.MyOrdersTest.openOrders;
import static com.alnedex.gzgw.MyOrdersTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order detail (OrderOrderActivity), opened from a row of each orders tab. */
@Config(qualifiers = "h1000dp")
public class OrderDetailTest extends AppTestBase {

    private static OrderOrderActivity openRow(MyOrderActivity orders, ListView list) {
        // Waits until at least one row view is laid out, so that performItemClick has a row at
        // position 0 to click.
        waitFor(() -> list.getChildCount() > 0);
        shadowOf(list).performItemClick(0);
        // The detail activity is the one the row click started from the orders screen.
        return next(orders);
    }

    /** The unpaid group of orders 1 and 2: three goods at 1718200000 s. */
    private static OrderOrderActivity unpaidDetail() {
        MyOrderActivity orders = openOrders(R.id.img_me_daijiedan);
        UnPayOrderFragment unpaid = tab(orders, 0);
        // The list field can still be null right after the tab is selected, so the wait keeps
        // openRow from receiving null.
        waitFor(() -> unpaid.lv_weizhifu != null);
        return openRow(orders, unpaid.lv_weizhifu);
    }

    @Test
    public void unpaidDetailShowsTheGroupAndCancelCancelsItsOrders() throws Exception {
        OrderOrderActivity detail = unpaidDetail();
        assertEquals("订单号：830000000000000001", detail.ooder_paySN.getText().toString());
        // The expected text applies the same pattern to 1718200000 s times 1000 in the default
        // time zone, so it follows whatever zone the test machine uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1718200000000L), detail.oo_paytime.getText().toString());
        assertEquals("张小明", detail.oo_payname.getText().toString());
        assertEquals("13800000000", detail.oo_payphone.getText().toString());
        for (View img : new View[]{detail.img_oo_ima1, detail.img_oo_ima2, detail.img_oo_ima3, detail.img_oo_ima4}) {
            assertEquals(View.VISIBLE, img.getVisibility());
        }
        assertEquals("天河区体育西路101号", detail.oo_payadress.getText().toString());
        assertEquals("27.90元", detail.oo_payhowmuch.getText().toString());
        click(detail, R.id.layout_cancelOrder);
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForToast("取消订单成功");
        // Both orders of the group share this pay SN, so the lookup returns two rows, and each
        // must now be in state 0.
        JSONArray cancelled = orders(server, "830000000000000001");
        assertEquals(2, cancelled.length());
        for (int i = 0; i < 2; i++) assertEquals("0", cancelled.getJSONObject(i).getString("order_state"));
        // Pressing cancel again while the orders are in state 0 makes the server refuse, because
        // only unpaid orders can be cancelled.
        click(detail, R.id.layout_cancelOrder);                        // the screen stays: cancel again
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForToast("只能取消未付款的订单");
    }

    @Test
    public void payNowOpensPaymentForThePaySn() {
        OrderOrderActivity detail = unpaidDetail();
        click(detail, R.id.layout_payrightnow);
        // Pressing pay finishes the detail screen before the payment list is taken from what it
        // started.
        assertTrue(detail.isFinishing());
        PayMentListActivity pay = next(detail);
        assertEquals("830000000000000001", pay.getIntent().getStringExtra("pay_sn"));
        // The payment screen receives the group's pay SN and shows the same 27.90 that the detail
        // screen showed.
        assertEquals("27.90元", pay.tv_Number.getText().toString());   // this order's amount
    }

    @Test
    public void theOtherTabsOpenTheTappedOrderWithoutCancelOrPay() {
        MyOrderActivity orders = openOrders(R.id.img_me_daijiedan);
        // Tab indices 1, 2 and 3 select the waiting, to-receive and done fragments, and each is
        // selected before its list is read.
        WaitCOFragment waitCo = tab(orders, 1);
        waitFor(() -> waitCo.lv_waitco != null);
        OrderOrderActivity detail = openRow(orders, waitCo.lv_waitco);
        assertEquals("订单号：3", detail.ooder_paySN.getText().toString());
        assertEquals(View.GONE, detail.layout_cancelOrder.getVisibility());
        assertEquals(View.GONE, detail.layout_payrightnow.getVisibility());

        WaitRceviceGoodsFragment toReceive = tab(orders, 2);
        detail = openRow(orders, toReceive.lv_wReGoods);
        assertEquals("订单号：4", detail.ooder_paySN.getText().toString());
        assertEquals(View.VISIBLE, detail.img_oo_ima2.getVisibility());
        assertEquals(View.GONE, detail.layout_payrightnow.getVisibility());

        ComplementOrderFragment done = tab(orders, 3);
        waitFor(() -> done.lv_waitco != null);
        detail = openRow(orders, done.lv_waitco);
        assertEquals("订单号：6", detail.ooder_paySN.getText().toString());
        // 25.00 differs from the unpaid group's 27.90, which shows that the amount follows the
        // tapped order.
        assertEquals("25.00元", detail.oo_payhowmuch.getText().toString());
        assertEquals(View.GONE, detail.layout_cancelOrder.getVisibility());
        assertEquals(View.GONE, detail.layout_payrightnow.getVisibility());
    }
}
