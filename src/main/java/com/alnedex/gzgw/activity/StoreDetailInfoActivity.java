/*
 * Shows one store's goods, with categories in a side list and goods in a grid. On create it reads
 * the store name, store id, coordinates and a "flag" extra from the launching intent. It then
 * starts two independent requests: one for the category tree and one for the store's goods. The
 * flag decides whether the side list shows flattened child categories or top-level categories, and
 * the list's click listener checks the same flag so a row position indexes the same list. Tapping
 * a category refetches goods filtered by that id, tapping a good opens its detail screen, and each
 * successful response replaces the cached Category or Good rows in the local database.
 */
package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.apapter.CGdFragmentAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Category;
import com.alnedex.gzgw.domain.Category_child;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商铺的详情
 */

public class StoreDetailInfoActivity extends AppCompatActivity {

    /**
     * Set by x.view().inject(this) in onCreate, like the other annotated views, and null before
     * that call.
     */
    @ViewInject(R.id.list_Sdcate)
    public ListView list_Sdcate;//侧边栏listview

    @ViewInject(R.id.gd_SD_right)
    public MGridView gd_SD_right;//右边gridview

    @ViewInject(R.id.tv_storName)
    public TextView tv_storName;//商铺名字

    @ViewInject(R.id.img_store_back)
    public ImageView img_store_back;//返回键

    /**
     * Replaced by a fresh adapter on each successful goods response rather than reused.
     */
    public CGdFragmentAdapter gd_adpater;  //gridview适配器
    /**
     * Stays null if the database lookup throws or no User row exists.
     */
    User user = null;     //用户信息
    /**
     * Top-level categories from the latest category response; the side list indexes it by row
     * position when flag is "shopList".
     */
    List<Category> categoryList = new ArrayList<>();  //分类
    /**
     * Children of every top-level category, flattened in response order; indexed by row when flag
     * is "bianlidian". Example: roots with 3 and 2 children give 5 entries, and row 3 is the
     * second root's first child.
     */
    List<Category_child> ccList = new ArrayList<>();  //二级分类
    List<Good> goodsList = new ArrayList<>(); //商品list
    /**
     * Kept as a field so the callbacks and listeners read the same extras: storeName, storeId,
     * Longitude, Latitude and flag.
     */
    Intent intent;   //启动参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail_info);
        // Must run before any view field is touched, or those fields are still null.
        x.view().inject(this);

        intent = getIntent();
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        tv_storName.setText(intent.getStringExtra("storeName"));
        // Both requests are asynchronous and neither waits for the other, so the grid may fill
        // before the side list does.
        getFisrCategory();      //获取分类
        list_Sdcate.setOnItemClickListener(new LVOncilckListener());   //listview的条目监听
        gd_SD_right.setOnItemClickListener(new LeftGDItemClickListener());   //gridview的条目监听
        showGoodsOnRight("", intent.getStringExtra("Longitude"), intent.getStringExtra("Latitude"), intent.getStringExtra("storeId"));  //显示所有商品
        img_store_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
    获取分类
     */
    public void getFisrCategory() {
        User user = null;
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Builds the request from a method name; the reply is JSON with an integer "code" and a
        // "result" payload.
        RequestParams params = NetUtils.getRequestParams("mk.goods_class.getRootClass.get");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Log.d("getcateSuccess", result);
                // Cleared first so that a repeated response replaces the lists instead of
                // appending to them.
                categoryList.clear();
                ccList.clear();
                try {

                    JSONObject jsob = new JSONObject(result);
                    // Only code 1 is handled; any other code leaves both lists empty and the side
                    // list without an adapter.
                    if (jsob.getInt("code") == 1) {
                        JSONArray array = jsob.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            Category category = new Category();
                            // gc_id is parsed into the integer id and also kept as a string; a
                            // non-numeric gc_id throws NumberFormatException, which the
                            // JSONException handler below does not catch.
                            category.setId(Integer.valueOf(array.getJSONObject(i).getString("gc_id")));
                            category.setCategoryId((array.getJSONObject(i).getString("gc_id")));
                            category.setCategoryName(array.getJSONObject(i).getString("gc_name"));
                            // A root without a child_class array throws JSONException, which ends
                            // parsing with the lists only partly filled.
                            JSONArray array_child = array.getJSONObject(i).getJSONArray("child_class");
                            for (int j = 0; j < array_child.length(); j++) {
                                Category_child cc = new Category_child();
                                cc.setId(Integer.valueOf(array_child.getJSONObject(j).getString("gc_id")));
                                cc.setChild_id(array_child.getJSONObject(j).getString("gc_id"));
                                cc.setChild_name(array_child.getJSONObject(j).getString("gc_name"));
                                // Records the root's id on each child so the flattened list still
                                // knows its parent.
                                cc.setParent_id(array.getJSONObject(i).getString("gc_id"));
                                ccList.add(cc);
                            }
                            categoryList.add(category);

                        }
                        // A flag matching neither value leaves the side list without an adapter.
                        if (intent.getStringExtra("flag").equals("bianlidian")) {
                            list_Sdcate.setAdapter(new ArrayAdapter<>(StoreDetailInfoActivity.this, android.R.layout.simple_list_item_1, getListDate(ccList)));
                        } else if (intent.getStringExtra("flag").equals("shopList")) {
                            list_Sdcate.setAdapter(new ArrayAdapter<>(StoreDetailInfoActivity.this, android.R.layout.simple_list_item_1, getListDate2(categoryList)));
                        }
                        // Empties the Category table before saving, so the cache holds exactly the
                        // latest response; when the table is already empty it saves directly.
                        try {
                            Category cal = App.dbManager.findFirst(Category.class);
                            if (cal == null) {
                                App.dbManager.save(categoryList);
                            } else {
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //返回listview的分类
    public List<String> getListDate(List<Category_child> calist) {
        // Names keep the list's order, so ListView row i shows element i and the click listener
        // can index the source list by position.
        List<String> categoryChild_name = new ArrayList<>();
        for (int i = 0; i < calist.size(); i++) {
            String childName = calist.get(i).getChild_name();
            categoryChild_name.add(childName);
        }
        return categoryChild_name;
    }

    //返回listview分类
    public List<String> getListDate2(List<Category> calist) {
        // Same order-preserving mapping as getListDate, but over top-level category names.
        List<String> categoryChild_name = new ArrayList<>();
        for (int i = 0; i < calist.size(); i++) {
            String categoryName = calist.get(i).getCategoryName();
            categoryChild_name.add(categoryName);
        }
        return categoryChild_name;
    }

    /*
    显示商品
     */
    public void showGoodsOnRight(String gc_id, String Longitude, String Latitude, String storeId) {
        // Unlike the category request, this one carries store, location and category filters.
        RequestParams params = NetUtils.getRequestParams("mk.goods.goodsList.get");
        params.addBodyParameter("gc_id", gc_id);
        // Asks for up to 1000 goods in one page, and no further pages are requested.
        params.addBodyParameter("pagesize", "1000");
        params.addBodyParameter("key", "4");
        params.addBodyParameter("longitude", Longitude);
        params.addBodyParameter("latitude", Latitude);
        params.addBodyParameter("store_id", storeId);
        Log.d("testaddress", Longitude + "||" + Latitude);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Log.d("getGoodsSuccess", result);
                // Cleared before parsing, so the grid only ever shows the latest category's goods.
                goodsList.clear();

                try {

                    JSONObject jsob = new JSONObject(result);
                    if (jsob.getInt("code") == 1) {
                        // Goods sit under result.items, while categories sit directly under
                        // result.
                        JSONArray array = jsob.getJSONObject("result").getJSONArray("items");

                        for (int i = 0; i < array.length(); i++) {

                            Good good = new Good();
                            // As with categories, goods_id must be numeric to fill the integer id.
                            good.setId(Integer.valueOf(array.getJSONObject(i).getString("goods_id")));
                            good.setGoods_id((array.getJSONObject(i).getString("goods_id")));
                            good.setGc_id((array.getJSONObject(i).getString("gc_id")));
                            good.setGoods_commonid((array.getJSONObject(i).getString("goods_commonid")));
                            good.setGoods_name((array.getJSONObject(i).getString("goods_name")));
                            good.setGoods_price((array.getJSONObject(i).getString("goods_price")));
                            good.setGoods_image_url((array.getJSONObject(i).getString("goods_image_url")));
                            good.setGoods_atr((array.getJSONObject(i).getString("goods_atr")));
                            good.setGoods_unit((array.getJSONObject(i).getString("goods_unit")));
                            good.setEvaluation_good_star((array.getJSONObject(i).getString("evaluation_good_star")));
                            good.setStore_id(array.getJSONObject(i).getString("store_id"));
                            goodsList.add(good);
                        }

                        // Both branches install the same adapter; the empty case also shows a
                        // toast asking the user to try another category, and installing an adapter
                        // over an empty list clears goods left from the previous category.
                        if (goodsList.size() == 0) {
                            Toast.makeText(StoreDetailInfoActivity.this, "此分类下暂无商品，请查看其他分类", Toast.LENGTH_SHORT).show();
                            gd_adpater = new CGdFragmentAdapter(StoreDetailInfoActivity.this, goodsList);
                            gd_SD_right.setAdapter(gd_adpater);
                            gd_adpater.notifyDataSetChanged();
                        } else {
                            gd_adpater = new CGdFragmentAdapter(StoreDetailInfoActivity.this, goodsList);
                            gd_SD_right.setAdapter(gd_adpater);
                            gd_adpater.notifyDataSetChanged();
                        }
                        Good gd = null;

                        // Same replace-the-table pattern as the category cache, so only the goods
                        // from the latest request stay stored.
                        try {
                            gd = App.dbManager.findFirst(Good.class);
                            if (gd == null) {
                                App.dbManager.save(goodsList);
                            } else {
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
                // A code other than 1 or a parse error leaves the list empty or partly filled, so
                // the grid's adapter is told in every case.
                if (gd_adpater != null) {
                    gd_adpater.notifyDataSetChanged();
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

    //右边gridview的点击监听
    class LeftGDItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes goodsList, which matches the grid because the current adapter was
            // built from this same list.
            Intent intent = new Intent(StoreDetailInfoActivity.this, GoodInfoDetailActivity.class);
            intent.putExtra("goodId", goodsList.get(position).getGoods_id());
            intent.putExtra("storeId", goodsList.get(position).getStore_id());
            startActivity(intent);
        }
    }

    //listview 的点击监听
    class LVOncilckListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Mirrors the flag check that filled the side list, so position picks from ccList or
            // categoryList accordingly; the chosen id becomes the gc_id filter for a new goods
            // request.
            if (intent.getStringExtra("flag").equals("bianlidian")) {
                showGoodsOnRight(ccList.get(position).getChild_id(), intent.getStringExtra("Longitude"), intent.getStringExtra("Latitude"), intent.getStringExtra("storeId"));
            } else if (intent.getStringExtra("flag").equals("shopList")) {
                showGoodsOnRight(categoryList.get(position).getCategoryId(), intent.getStringExtra("Longitude"), intent.getStringExtra("Latitude"), intent.getStringExtra("storeId"));
            }
        }
    }
}
