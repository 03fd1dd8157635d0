/*
 * Drives the address screens through the stub server. The demo member logs in, opens the address
 * list from the Me tab, adds a new default address, edits one address and deletes others by long
 * press. Each read of the list first waits for its adapter. A row is flattened to one string that
 * ends in "*" when the row shows the default mark, so one assert checks both the fields and which
 * row is the default.
 */
package com.alnedex.gzgw;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.activity.AddNewAddress;
import com.alnedex.gzgw.activity.AddressManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTestBase {

    /**
     * Taps the address entry on the Me tab and takes the activity it starts as the address list.
     */
    private static AddressManager fromMeTab(MainActivity main) {
        meTab(main).layout_addressManager.performClick();
        return loaded(next(main));
    }

    private static AddressManager loaded(AddressManager list) {
        // Reading rows before the adapter exists would fail, so this runs the main looper until
        // the adapter is set, for up to ten seconds.
        waitFor(() -> list.adapter != null);
        return list;
    }

    /** Row texts: name, phone, address, and "*" when the default mark shows. */
    private static String row(AddressManager list, int i) {
        // A null convertView makes the adapter build a fresh row from its data, so no row the
        // ListView laid out earlier is reused.
        View v = list.adapter.getView(i, null, list.lv_addressManager);
        return text(v, R.id.adsm_rec_name) + "," + text(v, R.id.adsm_rec_phonenumber) + ","
                + text(v, R.id.adsm_rec_address)
                + (v.findViewById(R.id.adsm_img_moren).getVisibility() == View.VISIBLE ? "*" : "");
    }

    private static void saveExpecting(Activity a, String message) {
        // Clearing old toasts means the wait can only match a toast this save shows, not one left
        // from an earlier save.
        ShadowToast.reset();
        click(a, R.id.tv_saveNewAddress);
        waitForToast(message);
    }

    @Test
    public void addressesAreListedAndANewDefaultOneIsAdded() {
        AddressManager list = fromMeTab(login());
        assertEquals(2, list.adapter.getCount());
        assertEquals("张小明,13800000000,天河区体育西路101号*", row(list, 0));
        assertEquals("李华,13800000001,天河区天河路208号", row(list, 1));

        click(list, R.id.tv_saveNewAddress);
        AddNewAddress add = next(list);
        // The list closes when it opens the add screen, so the test later takes the new list from
        // the add screen.
        assertTrue(list.isFinishing());
        // Each save fails on the first empty field, checked in this order: name, then phone, then
        // detailed address.
        saveExpecting(add, "收货人不能为空");
        type(add, R.id.et_rname, "王五");
        saveExpecting(add, "手机号不能为空");
        type(add, R.id.et_phoneNumber, "13800000002");
        saveExpecting(add, "详细地址不能为空");
        type(add, R.id.et_address, "越秀区中山五路3号");
        click(add, R.id.layout_setMRAddress);
        confirm(DialogInterface.BUTTON_POSITIVE);
        saveExpecting(add, "地址保存成功");

        // The new default moves to row 0 and the old default loses its "*".
        AddressManager after = loaded(next(add));
        assertEquals(3, after.adapter.getCount());
        assertEquals("王五,13800000002,越秀区中山五路3号*", row(after, 0));
        assertEquals("张小明,13800000000,天河区体育西路101号", row(after, 1));
    }

    @Test
    public void anAddressIsEditedFromTheMeTabAndDeletedByLongPress() {
        AddressManager list = fromMeTab(login());
        shadowOf(list.lv_addressManager).performItemClick(1);
        AddNewAddress edit = next(list);
        assertEquals("编辑收货地址", ((TextView) edit.findViewById(R.id.tv_activityName)).getText().toString());
        assertEquals("李华", edit.et_rname.getText().toString());
        assertEquals("天河区天河路208号", edit.et_address.getText().toString());
        // Editing runs the same empty-field check as adding.
        type(edit, R.id.et_phoneNumber, "");
        saveExpecting(edit, "手机号不能为空");
        type(edit, R.id.et_phoneNumber, "13800000009");
        type(edit, R.id.et_address, "天河区天河路999号");
        saveExpecting(edit, "地址修改成功");
        assertTrue(edit.isFinishing());

        AddressManager after = loaded(next(edit));
        assertEquals("李华,13800000009,天河区天河路999号", row(after, 1));

        ListView lv = after.lv_addressManager;
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("确认删除此地址吗？", question.getText().toString());
        // The delete is checked on this same activity: its adapter count drops from 2 to 1 without
        // a new screen.
        AddressManager old = after;
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitForToast("地址删除成功");
        waitFor(() -> old.adapter.getCount() == 1);
        // The one left becomes the default.
        assertEquals("李华,13800000009,天河区天河路999号*", row(old, 0));

        // The server fails the list reload after the next delete, and the wait below expects the
        // list to show no rows.
        server.failing = "mk.address.addressList.get"; // the reload after the next delete fails
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> lv.getChildCount() == 0);
    }
}
