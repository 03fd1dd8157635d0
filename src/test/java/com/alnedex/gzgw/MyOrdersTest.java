/*
 * Tests of the orders screen, whose four tabs are reached from the Me tab's buttons. The h1000dp
 * qualifier makes the screen tall enough for several order rows to be laid out as children.
 * openOrders logs in and taps a button, and tab() moves the pager and returns the adapter's
 * fragment for that position. Some tests first build server state through direct API calls and
 * read orders back with ConfirmOrderTest.orders.
 */
package com.alnedex.gzgw;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alnedex.gzgw.activity.MyOrderActivity;
import com.alnedex.gzgw.fragment.ComplementOrderFragment;
import com.alnedex.gzgw.fragment.MeFreagment;
import com.alnedex.gzgw.fragment.UnPayOrderFragment;
import com.alnedex.gzgw.fragment.WaitCOFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.alnedex.gzgw.ConfirmOrderTest.orders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the four tabs from the Me tab's buttons, and each tab's own action. */
@Config(qualifiers = "h1000dp")
public class MyOrdersTest extends AppTestBase {

    /** The orders screen as the Me tab's button with this id opens it. */
    static MyOrderActivity openOrders(int button) {
        // Every call logs in again, so each use starts from a fresh main screen.
        MainActivity main = login();
        MeFreagment me = meTab(main);
        me.getView().findViewById(button).performClick();
        return next(main);
    }

    static ViewPager pager(MyOrderActivity orders) {
        return (ViewPager) orders.findViewById(R.id.viewPager);
    }

    @SuppressWarnings("unchecked")
    static <T> T tab(MyOrderActivity orders, int position) {
        ViewPager pager = pager(orders);
        // Idling after the page change lets the fragment's view and data loading start before its
        // fields are read.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked, so the caller's variable type picks T. A wrong type fails at the
        // caller's assignment.
        return (T) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    @Test
    public void tabsOpenOnTheChosenStateAndListTheirOrders() throws Exception {
        MyOrderActivity orders = openOrders(R.id.img_me_daijiedan);
        // The order-taking button opens tab 1, not tab 0.
        assertEquals(1, pager(orders).getCurrentItem());
        TabLayout tabs = (TabLayout) orders.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"未付款", "待接单", "待收货", "已完成"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        WaitCOFragment waitCo = tab(orders, 1);
        // The list field itself is null until the fragment's view exists, so both are checked.
        waitFor(() -> waitCo.lv_waitco != null && waitCo.lv_waitco.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, waitCo.lv_waitco.getAdapter().getCount());

        UnPayOrderFragment unpaid = tab(orders, 0);
        waitFor(() -> unpaid.adapter != null && unpaid.lv_weizhifu.getChildCount() > 0);
        ListView list = unpaid.lv_weizhifu;
        assertEquals(1, list.getAdapter().getCount());      // orders 1 and 2 share one pay_sn
        assertEquals("支付单号:830000000000000001", text(list.getChildAt(0), R.id.tv_unor_staoreName));
        assertEquals("27.90元", text(list.getChildAt(0), R.id.tv_unor_amount));   // 2 × 6.00 + 3 × 2.00 + 9.90
    }

    @Test
    public void deletingAnUnpaidRowCancelsItsOrdersAndTheOtherRowStays() throws Exception {
        // The buy steps run against the server before the screen opens, placing a second unpaid
        // order from the first cart item. Step 1 returns the vat_hash that step 2 needs, and
        // address 1 is used.
        String token = server.tokenFor(DEMO_PHONE);
        String cartId = api(server, "mk.carts.cartList.get", "token", token).getJSONObject("result")
                .getJSONArray("items").getJSONObject(0).getString("cart_id");
        String hash = api(server, "mk.orders.buyStep1.post", "token", token, "cart_ids", cartId)
                .getJSONObject("result").getString("vat_hash");
        api(server, "mk.orders.buyStep2.post", "token", token, "cart_ids", cartId, "vat_hash", hash, "address_id", "1");
        UnPayOrderFragment unpaid = tab(openOrders(R.id.img_me_daijiedan), 0);
        // The existing unpaid row plus the new order give two rows.
        waitFor(() -> unpaid.adapter != null && unpaid.lv_weizhifu.getChildCount() == 2);
        ListView list = unpaid.lv_weizhifu;
        // The pay number is the text after the colon of the row's label.
        String deleted = text(list.getChildAt(0), R.id.tv_unor_staoreName).split(":")[1];
        String kept = text(list.getChildAt(1), R.id.tv_unor_staoreName);
        list.getChildAt(0).findViewById(R.id.img_unor_delete).performClick();
        // The delete only runs once the confirm dialog's positive button is pressed.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForToast("删除成功");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, text(list.getChildAt(0), R.id.tv_unor_staoreName));
        // Every order under the deleted pay number must be cancelled with state 0, while the kept
        // one stays at 10.
        JSONArray cancelled = orders(server, deleted);
        for (int i = 0; i < cancelled.length(); i++) {
            assertEquals("0", cancelled.getJSONObject(i).getString("order_state"));
        }
        assertEquals("10", orders(server, kept.split(":")[1]).getJSONObject(0).getString("order_state"));
    }

    @Test
    public void afterLogOutTheOrderTabsAskToLogInInsteadOfCrashing() {
        MainActivity main = login();
        MeFreagment me = meTab(main);
        me.img_me_setting.performClick();
        // Logging out happens through the settings screen opened from the Me tab.
        click(next(main), R.id.btn_logout);
        // Back from the login screen, the tabs still show and the orders button still opens.
        me.img_me_daijiedan.performClick();
        MyOrderActivity orders = next(main);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ComplementOrderFragment done = tab(orders, 3);
        // settle lets any pending work run, and the null adapters show that no order list was
        // loaded without a login.
        settle();
        assertNull(done.adapter);
        assertNull(((UnPayOrderFragment) tab(orders, 0)).adapter);
    }

    @Test
    public void doneOrdersShowTheReviewButtonAndDeleteRemovesThem() throws Exception {
        MyOrderActivity orders = openOrders(R.id.img_me_yiwancheng);
        ComplementOrderFragment done = tab(orders, 3);
        // Two finished orders give two laid-out rows.
        waitFor(() -> done.lv_waitco != null && done.lv_waitco.getChildCount() == 2);
        ListView list = done.lv_waitco;
        // Order 6 is reviewed; order 5 is not, so its row offers the review screen.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_goComment).getVisibility());
        // Row 1 is order 5, so its button starts the review screen with that order id.
        list.getChildAt(1).findViewById(R.id.btn_goComment).performClick();
        assertEquals("5", shadowOf(orders).getNextStartedActivity().getStringExtra("orderId"));
        // Row 0 is deleted after confirming, leaving one row.
        list.getChildAt(0).findViewById(R.id.img_unor_delete).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForToast("删除成功");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void twoDoneOrdersConfirmedBeforeTheFirstAnswerAreBothRemoved() throws Exception {
        ComplementOrderFragment done = tab(openOrders(R.id.img_me_yiwancheng), 3);
        waitFor(() -> done.lv_waitco != null && done.lv_waitco.getChildCount() == 2);
        View first = done.lv_waitco.getChildAt(0), second = done.lv_waitco.getChildAt(1);
        first.findViewById(R.id.img_unor_delete).performClick();
        // Idling shows the first confirm dialog before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second delete and its confirm are tapped before the looper runs the first confirm's
        // work.
        second.findViewById(R.id.img_unor_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();   // only the first confirm runs: its request goes
        String token = server.tokenFor(DEMO_PHONE);
        // The server is polled until it no longer lists two finished orders, so the first delete
        // has landed.
        waitForServer(() -> api(server, "mk.orders.memberOrderList.get", "token", token, "order_state", "40")
                .getJSONObject("result").getJSONArray("items").length() != 2);
        // Both rows must go, so the second confirm is not lost behind the first answer.
        waitFor(() -> done.lv_waitco.getAdapter().getCount() == 0);
    }
}
