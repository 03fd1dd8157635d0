/*
 * Lets the user search goods by keyword near their current position and open the detail screen of
 * a result. onCreate binds the views with xUtils injection, starts a Baidu location client and
 * stores the first fix that carries an address string into Longitude and Latitude as text. The
 * search button passes the typed keyword to searchGoods, which sends a GET with that keyword and
 * the stored coordinates, fills goodList from the JSON reply and binds it to the list. Item taps
 * read goods_id from goodList by position, so the list and the adapter must stay the same object.
 */
package com.alnedex.gzgw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.apapter.FindGoodAdapter;
import com.alnedex.gzgw.domain.Good;
import com.alnedex.gzgw.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FindGoodActivity extends AppCompatActivity {

    @ViewInject(R.id.btn_findgood_back)

    public ImageView btn_findgood_back;
    @ViewInject(R.id.lv_searchGoodList)

    public ListView lv_searchGoodList;
    @ViewInject(R.id.et_ser_findgood)

    public EditText et_ser_findgood;
    @ViewInject(R.id.tv_startSearch)

    public TextView tv_startSearch;
    /**
     * Kept as strings because they are only sent as request parameters; both stay null until the
     * location listener receives a fix with an address.
     */
    public String Longitude ;
    public String Latitude ;
    public LocationClient locationClient = null;
    public List<Good> goodList = new ArrayList<Good>();
    public FindGoodAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_good);
        x.view().inject(this);

        // The options are read, changed and written back before start, so the first fix already
        // uses high accuracy, GPS, address lookup and gcj02 coordinates.
        locationClient = new LocationClient(this);
        LocationClientOption locOption = locationClient.getLocOption();

        locOption.setIsNeedAddress(true);// 需要地址
        locOption.setOpenGps(true); // 打开gps
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locOption.setCoorType("gcj02");
        locOption.setIgnoreKillProcess(false);
        locationClient.setLocOption(locOption);
        locationClient.start();
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A fix without an address string is treated as not ready: another request is made
                // and the coordinates keep their old values. The first fix with an address is
                // stored and the client is stopped, so every later search reuses that one
                // position.
                if (bdLocation.getAddrStr( ) == null) {
                    locationClient.requestLocation( );
                    Log.d("11111", "未获取到,正在定位");
                } else {
                    Log.d("22222", "成功定位");
                    Log.d("jignweidu", bdLocation.getLatitude( ) + "\\" + bdLocation.getLongitude( ));
                    Longitude = String.valueOf(bdLocation.getLongitude());
                    Latitude = String.valueOf(bdLocation.getLatitude());
                    locationClient.stop();
                }
            }
        });
        tv_startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // TextUtils.isEmpty only rejects zero-length text, so a keyword made of spaces is
                // sent as is.
                if(TextUtils.isEmpty(et_ser_findgood.getText().toString())){
                    Toast.makeText(FindGoodActivity.this, "请输入要查找的内容！", Toast.LENGTH_SHORT).show();
                }else {
                    searchGoods(et_ser_findgood.getText().toString());
                }
            }
        });

        btn_findgood_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lv_searchGoodList.setOnItemClickListener(new LVOncilckListener());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here covers the case where no fix with an address arrived, since the listener
        // only stops the client after a usable fix.
        locationClient.stop();
    }

    /**
     * Requests page 1 with a page size of 1000, so one call returns the matches the server gives
     * up to that count; the results replace goodList rather than adding to it.
     */
    public void searchGoods(String keyword){
        RequestParams p = NetUtils.getRequestParams("mk.goods.goodsList.get");
        p.addBodyParameter("keyword", keyword);
        p.addBodyParameter("key", "4");
        p.addBodyParameter("curpage", "1");
        p.addBodyParameter("pagesize", "1000");
        p.addBodyParameter("order", "1");
        // These are still null if the search starts before the first usable location fix.
        p.addBodyParameter("longitude", Longitude);
        p.addBodyParameter("latitude", Latitude);
        x.http().get(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("findgoods",result);
                // The list is cleared before the parse. If the response is not valid JSON, or code
                // is not 1, the list stays empty or partly filled, and the old adapter that still
                // points at it is notified after the parse.
                goodList.clear();
                JSONObject jsob = null;
                try {
                    jsob = new JSONObject(result);
                    // Only code 1 is parsed, and any other code leaves goodList empty after the
                    // clear above. getString throws JSONException when an item lacks one of the
                    // four fields, which ends the loop with the items read so far.
                    if(jsob.getInt("code") == 1){
                        JSONArray array = jsob.getJSONObject("result").getJSONArray("items");
                        Good good;
                        for(int i = 0 ; i < array.length() ; i++){
                            good = new Good();
                            good.setGoods_id(array.getJSONObject(i).getString("goods_id"));
                            good.setGoods_name(array.getJSONObject(i).getString("goods_name"));
                            good.setGoods_price(array.getJSONObject(i).getString("goods_price"));
                            good.setGoods_image_url(array.getJSONObject(i).getString("goods_image_url"));
                            goodList.add(good);
                        }

                        // A new adapter is made on each successful parse, but it wraps the same
                        // goodList instance, so ListView positions match indices in goodList.
                        adapter = new FindGoodAdapter(FindGoodActivity.this,goodList);
                        lv_searchGoodList.setAdapter(adapter);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs on every success, including a failed parse, so a view bound to an
                // earlier adapter shows the cleared list.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Opens the detail screen for the tapped row and passes its goods_id under the goodId extra;
     * position i indexes goodList directly.
     */
    class LVOncilckListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent intent = new Intent(FindGoodActivity.this, GoodInfoDetailActivity.class);
            intent.putExtra("goodId",goodList.get(i).getGoods_id());
            startActivity(intent);
        }
    }

}
