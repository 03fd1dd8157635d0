/*
 * Checks the store list screen. Each row shows the store's distance from the device's last known
 * GPS fix. A tapped row starts store detail with the store's id and name and the fix's coordinates
 * as strings. The helpers set or clear that fix on the shadowed LocationManager before the screen
 * opens. A login is needed first, since without a member the screen toasts a login request and
 * starts login.
 */
package com.alnedex.gzgw;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.activity.ShopListActivity;
import com.alnedex.gzgw.activity.StoreDetailInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop list: the stores with their distance from the device's fix; a tap opens the store. */
public class ShopListTest extends AppTestBase {

    /** The device's last known fix (null: none), as the Baidu location stand-in reads it. */
    static void setFix(Location fix) {
        // The GPS provider is enabled so that its last known location can be read. Passing null
        // leaves it with no fix.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    static ShopListActivity openShopList() {
        return start(new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class));
    }

    @Test
    public void storesShowTheirDistanceFromTheFixAndATapOpensTheStore() {
        login();
        setFix(fix(23.1291, 113.3245)); // at store 1
        ShopListActivity shops = openShopList();
        ListView list = shops.lv_shopList;
        // The wait also requires row 0's 0.00 km, not only the count, because the rows can be
        // filled before distances are computed from the fix.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && row(list, 0, R.id.tv_shopDitance).equals("0.00 km"));
        assertEquals("社区便利店(天河店)", row(list, 0, R.id.tv_shopName));
        assertEquals("鲜果坊", row(list, 1, R.id.tv_shopName));
        assertEquals("1.58 km", row(list, 1, R.id.tv_shopDitance));
        assertEquals("花间集花店", row(list, 3, R.id.tv_shopName));
        assertEquals("6.44 km", row(list, 3, R.id.tv_shopDitance));

        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(shops).getNextStartedActivity();
        assertEquals(StoreDetailInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("shopList", opened.getStringExtra("flag"));
        assertEquals("2", opened.getStringExtra("storeId"));
        assertEquals("鲜果坊", opened.getStringExtra("storeName"));
        // Store 2 lies 1.58 km away, so these coordinates are the device fix passed through as
        // strings, not the store's position.
        assertEquals("23.1291", opened.getStringExtra("Latitude"));
        assertEquals("113.3245", opened.getStringExtra("Longitude"));
    }

    @Test
    public void withoutMemberItAsksForLoginAndWithoutFixTheStoresHaveNoDistance() {
        setFix(fix(23.1291, 113.3245));
        ShopListActivity noMember = openShopList();
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(next(noMember) instanceof LoginActivity2);

        setFix(null);
        login();
        ShopListActivity shops = openShopList();
        ListView list = shops.lv_shopList;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("社区便利店(天河店)", row(list, 0, R.id.tv_shopName));
        // With no fix the number is empty, leaving only the space and the unit, and Latitude stays
        // null.
        assertEquals(" km", row(list, 0, R.id.tv_shopDitance));
        assertEquals(null, shops.Latitude);
    }
}
