/*
 * Drives a two-pane category screen, with root categories in a list on the left and goods in a
 * grid on the right. onCreateView starts a location client and, alongside it, requests the
 * categories and a first goods list with an empty gc_id and whatever coordinates the fields hold
 * then. Once a fix with an address arrives, the goods are requested again with those coordinates
 * and the client stops. Picking a category reloads the grid for its gc_id with the last
 * coordinates, and picking a goods item opens its detail screen. Each successful response also
 * replaces the matching Category or Good table in the local database.
 */
package com.alnedex.gzgw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.apapter.CGdFragmentAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Category;
import com.alnedex.gzgw.domain.Good;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.alnedex.gzgw.widget.MGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FenLeiFragment extends Fragment {
    public ListView list_cateFragment_left;
    public MGridView gd_category_right;
    /**
     * Filled by getFisrCategory in server order, so index i matches row i of the left list.
     */
    List<Category> categoryList=new ArrayList<>();
    /**
     * Backs both the grid adapter and the goods click listener, and showGoodsOnRight clears and
     * refills it on each successful response.
     */
    List<Good> goodsList=new ArrayList<>();
    /**
     * Null until the first goods response reaches the adapter code, then replaced by a new adapter
     * on every such response.
     */
    public CGdFragmentAdapter gd_adpater;
    public LocationClient locationClient=null;
    /**
     * Both coordinates are kept as strings for the request parameters. They stay null until the
     * location listener accepts a fix with an address.
     */
    public String Longitude;
    public String  Latitude;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fenlei_fragemt,container,false);
         // A new client is created for each view, and onDestroyView stops it.
         locationClient=new LocationClient(getActivity());
        LocationClientOption option=locationClient.getLocOption();
        // The listener below treats a null address string as not yet located, so address lookup
        // has to be on here for it ever to accept a fix.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates come back in the gcj02 system and are sent to the server unchanged.
        option.setCoorType("gcj02");
        option.setIgnoreKillProcess(false);
        locationClient.setLocOption(option);
        locationClient.start();

        // While the address is missing, this listener asks for another fix. The first fix with an
        // address stores both coordinates, reloads the goods with gc_id "" and stops the client,
        // which replaces any category the user picked before the fix arrived.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation.getAddrStr()==null){
                    locationClient.requestLocation();
                    Log.d("11111","未获取到,正在定位");
                }else {
                    Log.d("22222","成功定位");
                    Log.d("jignweidu",bdLocation.getLatitude()+"\\"+bdLocation.getLongitude());
                    Longitude=String.valueOf(bdLocation.getLongitude());
                    Latitude=String.valueOf(bdLocation.getLatitude());
                    showGoodsOnRight("",Longitude,Latitude);
                    locationClient.stop();
                }

            }
        });


        list_cateFragment_left= (ListView) view.findViewById(R.id.list_cateFragment);
        gd_category_right= (MGridView) view.findViewById(R.id.gd_category_right);
        gd_category_right.setOnItemClickListener(new LeftGDItemClickListener());
        list_cateFragment_left.setOnItemClickListener(new RightListIremClickListener());
        getFisrCategory();
        // The coordinates passed here are whatever the fields hold at this moment, which is null
        // if no fix has been stored yet. The location listener repeats the call once a fix is
        // accepted.
        showGoodsOnRight("",Longitude,Latitude);
        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        locationClient.stop();// 每个新视图会重新创建并启动定位
    }

    /**
     * Maps each category to its name in the same order, so ArrayAdapter row i and categoryList
     * index i refer to the same category.
     */
    public List<String> getListDate(List<Category> calist){
        List<String> category_name=new ArrayList<>();
        for (int i = 0; i <calist.size() ; i++) {
            category_name.add(calist.get(i).getCategoryName());
        }
        return category_name;
    }

    /**
     * Requests the root categories asynchronously. On code 1 it rebuilds categoryList, shows the
     * names in the left list and rewrites the Category table. The error, cancel and finish
     * callbacks are empty.
     */
    public void getFisrCategory(){
        try {
             User user=App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        RequestParams requestParams=NetUtils.getRequestParams("mk.goods_class.getRootClass.get");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity()==null) return;// 已离开界面
                Log.d("getcateSuccess",result);
                categoryList.clear();
                JSONObject jsob;
                try {
                    jsob = new JSONObject(result);
                    if (jsob.getInt("code")==1){
                        JSONArray array=jsob.getJSONArray("result");
                        for (int i = 0; i <array.length() ; i++) {
                            Category category=new Category();
                            // gc_id fills both the integer id and the string category id, and that
                            // string is sent back as gc_id when the category is picked.
                            category.setId(Integer.valueOf(array.getJSONObject(i).getString("gc_id")));
                            category.setCategoryId(array.getJSONObject(i).getString("gc_id"));
                            category.setCategoryName(array.getJSONObject(i).getString("gc_name"));
                            categoryList.add(category);
                        }
                        list_cateFragment_left.setAdapter(new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,
                                getListDate(categoryList)));
                        // The Category table ends up holding only this response's categories,
                        // because any existing rows are deleted before the save.
                        try {
                            Category cal=App.dbManager.findFirst(Category.class);
                            if (cal==null){
                                App.dbManager.save(categoryList);
                            }else {
                                App.dbManager.delete(Category.class);
                                App.dbManager.save(categoryList);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Sends gc_id, a page size of 1000, key "4" and both coordinates as parameters. An empty gc_id
     * is what onCreateView and the location listener send. On code 1 it refills goodsList, sets a
     * new grid adapter and rewrites the Good table, while the error, cancel and finish callbacks
     * are empty.
     */
    public void showGoodsOnRight(String gc_id,String Longitude,String Latitude){
        RequestParams requestParams=NetUtils.getRequestParams("mk.goods.goodsList.get");
        requestParams.addBodyParameter("gc_id", gc_id);
        requestParams.addBodyParameter("pagesize","1000");
        requestParams.addBodyParameter("key","4");
        requestParams.addBodyParameter("longitude",Longitude);
        requestParams.addBodyParameter("latitude",Latitude);
        Log.d("testaddress",Longitude+"||"+Latitude);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity()==null) return;// 已离开界面
                Log.d("getGoodsSuccess",result);
                // The list is cleared before parsing and the grid is told at once, so a failed or
                // malformed response after this point leaves the grid empty.
                goodsList.clear();
                // No adapter exists before the first goods response, so the notify is skipped
                // then.
                if (gd_adpater!=null) gd_adpater.notifyDataSetChanged();
                JSONObject jsob;
                try {
                    jsob = new JSONObject(result);
                    if (jsob.getInt("code")==1){
                        // Each item must have every key read below. A missing key throws
                        // JSONException and stops parsing, so no new adapter is set and the
                        // database is not touched.
                        JSONArray array=jsob.getJSONObject("result").getJSONArray("items");
                        for (int i = 0; i <array.length() ; i++) {
                          Good good=new Good();
                            good.setId(Integer.valueOf(array.getJSONObject(i).getString("goods_id")));
                            good.setGoods_id(array.getJSONObject(i).getString("goods_id"));
                            good.setGc_id(array.getJSONObject(i).getString("gc_id"));
                            good.setGoods_commonid(array.getJSONObject(i).getString("goods_commonid"));
                            good.setGoods_name(array.getJSONObject(i).getString("goods_name"));
                            good.setGoods_price(array.getJSONObject(i).getString("goods_price"));
                            good.setGoods_image_url(array.getJSONObject(i).getString("goods_image_url"));
                            good.setGoods_atr(array.getJSONObject(i).getString("goods_atr"));
                            good.setGoods_unit(array.getJSONObject(i).getString("goods_unit"));
                            good.setEvaluation_good_star(array.getJSONObject(i).getString("evaluation_good_star"));
                            good.setStore_id(array.getJSONObject(i).getString("store_id"));
                            good.setGoods_jingle(array.getJSONObject(i).getString("goods_jingle"));
                            goodsList.add(good);
                        }

                                // Both branches set the same new adapter, and an empty result only
                                // adds a toast, so the grid is still reset to show no goods.
                                if (goodsList.size()==0){
                                 Toast.makeText(getActivity(),"此分类下暂无商品，请查看其他分类",Toast.LENGTH_SHORT).show();
                                 gd_adpater=new CGdFragmentAdapter(getActivity(),goodsList);
                                 gd_category_right.setAdapter(gd_adpater);
                                  gd_adpater.notifyDataSetChanged();
                                }else {
                                    gd_adpater = new CGdFragmentAdapter(getActivity(), goodsList);
                                    gd_category_right.setAdapter(gd_adpater);
                                    gd_adpater.notifyDataSetChanged();
                                }

                            /***
                             *存储信息到数据库
                             */
                            try {
                                // This is the same replace-all as for categories, so the Good
                                // table ends up holding only this response's goods.
                                Good gd=App.dbManager.findFirst(Good.class);
                                if (gd==null){
                                    App.dbManager.save(goodsList);
                                }else {
                                    App.dbManager.delete(Good.class);
                                    App.dbManager.save(goodsList);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Set on the left category list. The position indexes categoryList, which matches the row
     * order from getListDate, and the grid is reloaded for that category with the last stored
     * coordinates.
     */
    class RightListIremClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showGoodsOnRight(categoryList.get(position).getCategoryId(),Longitude,Latitude);
        }
    }

    /**
     * Set on the right goods grid. The position indexes goodsList, the same list the grid adapter
     * was built from, and that item's goods and store ids are passed to GoodInfoDetailActivity.
     */
    class LeftGDItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(getActivity(),GoodInfoDetailActivity.class);
            intent.putExtra("goodId",goodsList.get(position).getGoods_id());
            intent.putExtra("storeId",goodsList.get(position).getStore_id());
            startActivity(intent);
        }
    }
}
