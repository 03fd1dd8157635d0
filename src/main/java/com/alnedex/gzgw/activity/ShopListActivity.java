/*
 * Lists stores for the logged-in user and opens a store's detail page on tap. The list is fetched
 * as soon as a User row is found, with no coordinates yet. It is fetched again when the Baidu
 * location listener gets a fix with an address, this time with latitude and longitude, so the
 * server can return a distance for each store. shopListRequest holds the request in flight so the
 * second fetch cancels the first. Each successful response refills storeList, which the adapter
 * shows and the item listener indexes.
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
import com.alnedex.gzgw.apapter.ShopListAdapter;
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

public class ShopListActivity extends AppCompatActivity   {
    public ShopListAdapter adapter;
    @ViewInject(R.id.img_shoplist_back)
    public ImageView img_shoplist_back;
    @ViewInject(R.id.lv_shopList)
    public ListView lv_shopList;
    //获取定位功能相关
    public LocationClient locationClient = null;
    public String Longitude;
    public String Latitude;

    /**
     * Read once in onCreate. Both fetch paths check it first because getShopList reads its token.
     */
    public User user = null;
    public List<Store> storeList = new ArrayList<Store>();
    /**
     * Holds the latest request from x.http().get; getShopList cancels it before sending a new one.
     */
    Callback.Cancelable shopListRequest;//进行中的商铺列表请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        x.view().inject(this);

        //定位功能添加
        locationClient = new LocationClient(this);
        LocationClientOption locOption = locationClient.getLocOption();
        locOption.setIsNeedAddress(true);
        locOption.setOpenGps(true);
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locOption.setCoorType("gcj02");
        locOption.setIgnoreKillProcess(false);
        locationClient.setLocOption(locOption);
        locationClient.start();

        // A fix without an address triggers another request. The first fix with one stores the
        // coordinates, stops the client and, if a user is logged in, fetches the list again with
        // them.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation.getAddrStr() == null) {
                    locationClient.requestLocation();
                } else {
                    Longitude = String.valueOf(bdLocation.getLongitude());
                    Latitude = String.valueOf(bdLocation.getLatitude());
                    locationClient.stop();
                    if (user != null) {
                        getShopList();//定位成功后重新获取商铺列表（带距离）
                    }
                }
            }
        });
        //获取user表信息
        try {
            // The DbException catch wraps the whole branch, so a failed read neither prompts login
            // nor loads the list.
            user = App.dbManager.findFirst(User.class);
            if (user == null) {
                Toast.makeText(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, LoginActivity2.class);
                // Login is started without finishing this screen, and the later location fix will
                // not fetch because user is still null.
                startActivity(intent);
            } else {
                getShopList();//获取商铺列表
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        //为ListView设置监听
        lv_shopList.setOnItemClickListener(new ShopListOnClickListener());
        //返回按钮点击监听
        img_shoplist_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates in case the listener never received a usable fix.
        locationClient.stop();
    }

    //获取商铺列表
    public void getShopList() {
        RequestParams requestParams = NetUtils.getRequestParams("mk.store.storeList.get");
        requestParams.addBodyParameter("token", user.getToken());
        // Before the first fix these are still null, as in the fetch made from onCreate.
        requestParams.addBodyParameter("latitude", Latitude);
        requestParams.addBodyParameter("longitude", Longitude);
        // Only page 1 is requested, so stores beyond the first 1000 are not listed.
        requestParams.addBodyParameter("pagesize", "1000");//最多请求1000条数据
        requestParams.addBodyParameter("curpage", "1");

        if (shopListRequest != null) {
            // Cancelling the earlier request keeps a slow first response without distances from
            // overwriting the list built after the fix.
            shopListRequest.cancel();//定位后的新请求取代之前不带距离的请求
        }
        shopListRequest = x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getShopList", result);
                // Cleared before parsing, so a code other than 1 or a parse failure leaves
                // storeList empty.
                storeList.clear();
                try {
                    JSONObject jsob = new JSONObject(result);
                    if (jsob.getInt("code") == 1) {
                        JSONArray array = jsob.getJSONObject("result").getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            Store store = new Store();
                            store.setStore_id(array.getJSONObject(i).getString("store_id"));
                            store.setStore_banner(array.getJSONObject(i).getString("store_banner"));
                            store.setStore_name(array.getJSONObject(i).getString("store_name"));
                            // An item missing the distance key throws JSONException, which ends
                            // the loop before a new adapter is set and shows the error toast.
                            store.setStore_distance(array.getJSONObject(i).getString("distance"));
                            storeList.add(store);
                        }
                        adapter = new ShopListAdapter(ShopListActivity.this, storeList);
                        lv_shopList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    Toast.makeText(ShopListActivity.this, "系统错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Also runs after a failed parse or a code other than 1, refreshing the adapter
                // left from an earlier response.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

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

    class ShopListOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes flag shopList, the store's id and name, and the coordinates as strings, which
            // are null if no location fix has arrived yet.
            Intent intent = new Intent(ShopListActivity.this, StoreDetailInfoActivity.class);
            intent.putExtra("flag", "shopList");
            intent.putExtra("storeId", storeList.get(position).getStore_id());//添加商铺ID
            intent.putExtra("storeName", storeList.get(position).getStore_name());//添加店铺名称
            intent.putExtra("Longitude", Longitude);//添加当前经度
            intent.putExtra("Latitude", Latitude);//添加当前纬度
            startActivity(intent);
        }
    }
}
