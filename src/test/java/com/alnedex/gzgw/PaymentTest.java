/*
 * Goes through checkout to the payment list with ConfirmOrderTest's helpers, then clicks the first
 * payment method. With PayTask's default unpaid answer, the failure toast appears, no screen
 * starts and both new orders stay in state 10 on the server. The second test switches PayTask to
 * paid for the click and expects the orders screen to open on its second page.
 */
package com.alnedex.gzgw;

import android.support.v4.view.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.alnedex.gzgw.activity.MyOrderActivity;
import com.alnedex.gzgw.activity.PayMentListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static com.alnedex.gzgw.ConfirmOrderTest.checkoutToConfirm;
import static com.alnedex.gzgw.ConfirmOrderTest.orders;
import static com.alnedex.gzgw.ConfirmOrderTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Payment: the list, paying through PayUtils and the Alipay stand-in. */
@Config(qualifiers = "h1000dp")
public class PaymentTest extends AppTestBase {

    private PayMentListActivity toPayment() {
        PayMentListActivity pay = submit(checkoutToConfirm(login()));
        // Waits until the server's payment methods are shown as rows, so that each test can click
        // row 0.
        waitFor(() -> pay.lv_payWayList.getChildCount() > 0);
        return pay;
    }

    @Test
    public void unpaidGivesTheFailureMessageAndTheOrderStaysUnpaid() throws Exception {
        PayMentListActivity pay = toPayment();
        assertEquals("33.00元", pay.tv_Number.getText().toString());   // the order_amount that buyStep2 sends
        assertEquals(2, pay.lv_payWayList.getChildCount());            // both methods the server offers
        assertEquals("支付宝", text(pay.lv_payWayList.getChildAt(0), R.id.tv_payWayName));
        assertEquals("微信支付", text(pay.lv_payWayList.getChildAt(1), R.id.tv_payWayName));
        shadowOf(pay.lv_payWayList).performItemClick(0);
        waitForToast("支付失败");
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        JSONArray orders = orders(server, pay.getIntent().getStringExtra("pay_sn"));
        assertEquals(2, orders.length());
        for (int i = 0; i < orders.length(); i++) {
            assertEquals("10", orders.getJSONObject(i).getString("order_state"));
        }
    }

    @Test
    public void paidGivesTheSuccessMessageAndTheOrdersOnTheirSecondTab() {
        PayMentListActivity pay = toPayment();
        // The paid answer is a static switch on PayTask. The finally block restores the unpaid
        // default so later tests in the same JVM still see it.
        PayTask.setAnswerPaidForTests(true);
        try {
            shadowOf(pay.lv_payWayList).performItemClick(0);
            waitForToast("支付成功");
        } finally {
            PayTask.setAnswerPaidForTests(false);
        }
        MyOrderActivity orders = next(pay);
        // Page index 1 of the orders screen's ViewPager is its second tab.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
