/*
 * Shows the stores the logged-in user follows and opens a store's detail page on tap. onCreate
 * starts a Baidu location client whose listener fills Longitude and Latitude once a fix with an
 * address arrives. It then reads the first User from App.dbManager and either sends the user to
 * log in or fetches the list with the user's token. The fetched stores are kept in storeList,
 * which the adapter shows and the item listener indexes, passing the last known coordinates along.
 */
package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alnedex.gzgw.R;
import com.alnedex.gzgw.apapter.ShopFavoritListAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Store;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShopFavoriteListActivity extends AppCompatActivity {
    @ViewInject(R.id.lv_shopFavorite)
    public ListView lv_shopFavorite;
    @ViewInject(R.id.img_shopfavlist_back)
    public ImageView img_shopfavlist_back;
    /**
     * Stays null when no user row exists or the read fails. getShopFavoriteList is only called
     * once it is set, because it reads the token.
     */
    User user = null;
    List<Store> storeList = new ArrayList<Store>();
    public ShopFavoritListAdapter adapter;
    //获取定位功能相关
    public LocationClient locationClient = null;
    /**
     * Coordinates as strings, null until the listener gets a fix with an address; a tap before
     * then passes null extras.
     */
    public String Longitude;
    public String Latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_favorite_list);
        x.view().inject(this);


        locationClient = new LocationClient(this);
        // Options are read from the client, changed and set back before start. Address lookup is
        // needed because the listener treats a missing address as no fix, and gcj02 selects the
        // coordinate system of the returned values.
        LocationClientOption locOption = locationClient.getLocOption();
        locOption.setIsNeedAddress(true);
        locOption.setOpenGps(true);
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locOption.setCoorType("gcj02");
        locOption.setIgnoreKillProcess(false);
        locationClient.setLocOption(locOption);
        locationClient.start();


        // A location without an address asks for another one. The first usable one is stored, and
        // the client is stopped so no further updates arrive.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation.getAddrStr() == null) {
                    locationClient.requestLocation();
                } else {
                    Longitude = String.valueOf(bdLocation.getLongitude());
                    Latitude = String.valueOf(bdLocation.getLatitude());
                    locationClient.stop();
                }
            }
        });


        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (user == null) {
            Toast.makeText(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
            // Login is started without finishing this screen, so going back returns here with an
            // empty list.
            startActivity(new Intent(this, LoginActivity2.class));
        } else {
            getShopFavoriteList();
        }

        img_shopfavlist_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_shopFavorite.setOnItemClickListener(new LVOnClickListener());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client in case no usable fix arrived and the listener never stopped it.
        locationClient.stop();
    }

    public void getShopFavoriteList() {
        RequestParams requestParams = NetUtils.getRequestParams("mk.member_favorites.myStoresFavorites.get");
        requestParams.addBodyParameter("token", user.getToken());
        // Only page 1 of up to 1000 stores is requested, so favourites beyond that are not shown.
        requestParams.addBodyParameter("pagesize", "1000");
        requestParams.addBodyParameter("curpage", "1");

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("haha", result);
                try {
                    // Cleared before parsing, so a code other than 1 or a parse failure leaves
                    // storeList empty.
                    storeList.clear();
                    JSONObject jsob = new JSONObject(result);
                    if (jsob.getInt("code") == 1) {
                        JSONArray array = jsob.getJSONObject("result").getJSONArray("items");
                        // An empty items array only toasts; no adapter is set for it.
                        if (array.length() < 1) {
                            Toast.makeText(ShopFavoriteListActivity.this, "您还没有关注的店铺，快去添加吧！", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                Store store = new Store();
                                store.setStore_id(array.getJSONObject(i).getString("store_id"));
                                store.setStore_name(array.getJSONObject(i).getString("store_name"));
                                store.setStore_description(array.getJSONObject(i).getString("store_description"));
                                store.setStore_collect(array.getJSONObject(i).getString("store_collect"));

                                store.setStore_banner(array.getJSONObject(i).getString("store_banner"));
                                storeList.add(store);
                            }
                            // A new adapter is built for each successful non-empty response
                            // instead of refreshing the old one.
                            adapter = new ShopFavoritListAdapter(ShopFavoriteListActivity.this, storeList);
                            lv_shopFavorite.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(ShopFavoriteListActivity.this, "系统错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are ignored, so a failed request leaves the
            // screen as it was with no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    class LVOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ShopFavoriteListActivity.this, StoreDetailInfoActivity.class);
            intent.putExtra("flag", "shopList");
            // position is used directly as an index into storeList, the list the adapter was built
            // from.
            intent.putExtra("storeId", storeList.get(position).getStore_id());
            intent.putExtra("storeName", storeList.get(position).getStore_name());
            intent.putExtra("Longitude", Longitude);
            intent.putExtra("Latitude", Latitude);
            startActivity(intent);


        }
    }
}
