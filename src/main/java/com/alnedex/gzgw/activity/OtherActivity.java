/*
 * Shows the goods of one category, named by the "categoryName" extra, in a list whose rows open a
 * detail screen. onCreate starts an asynchronous refresh of the root categories into the local
 * Category table. It then looks that name up in the same table right away, so the lookup sees what
 * an earlier refresh stored, not this request's reply. A match triggers a goods request for the
 * category's id with the caller's "Longitude" and "Latitude" extras; no match only shows a toast.
 * goodsList is shared by the goods reply, the adapter it builds and the row click handler.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.apapter.OtherAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Category;
import com.alnedex.gzgw.domain.Good;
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

public class OtherActivity extends AppCompatActivity {

    @ViewInject(R.id.tv_nameTitle)
    public TextView tv_nameTitle;
    @ViewInject(R.id.lv_goodList)
    public ListView lv_goodList;
    Intent intent;
    /**
     * Rebuilt from scratch by every successful category reply before it is written to the
     * database.
     */
    List<Category> categoryList = new ArrayList<Category>();
    /**
     * Filled by each goods reply; the adapter and the click handler both read this same list, so
     * its order is the row order.
     */
    List<Good> goodsList = new ArrayList<Good>();
    public OtherAdapter adpater;
    @ViewInject(R.id.img_other_back)
    public ImageView img_other_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        // Fills the @ViewInject fields; it must come after setContentView and before any of those
        // views is touched, or they stay null.
        x.view().inject(this);
        intent = getIntent();
        // The reply arrives only after onCreate returns, so it cannot change the lookup just
        // below.
        getFisrCategory();/*获取一级分类*/
        tv_nameTitle.setText(intent.getStringExtra("categoryName"));
        Category category = null;
        try {
            // Matches the title text exactly against categoryName. findFirst yields null when no
            // row matches, and a DbException also leaves category null, so both cases end in the
            // toast.
            category = App.dbManager.selector(Category.class).where("categoryName","=",intent.getStringExtra("categoryName")).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (category == null){
            Toast.makeText(OtherActivity.this,"暂无此分类，更多精彩，敬请期待！",Toast.LENGTH_SHORT).show();
        }else {
            showGoodsOnRight(category.getCategoryId(),intent.getStringExtra("Longitude"),intent.getStringExtra("Latitude"));
            // Attached only in this branch, since rows can exist only after a goods request.
            lv_goodList.setOnItemClickListener(new LVOnClickLis());
        }
        img_other_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the root categories and, on a reply whose code is 1, replaces the whole local
     * Category table with them. Any other code or a JSON error leaves the table as it was.
     */
    public void getFisrCategory(){
        User user = null;
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        //添加请求参数
        RequestParams requestParams = NetUtils.getRequestParams("mk.goods_class.getRootClass.get");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getcateSuccess",result);
                // Cleared before parsing, so after this callback the list holds only this reply's
                // entries, or none if parsing failed.
                categoryList.clear();
                try {
                    JSONObject jsob = new JSONObject(result);
                    int code = jsob.getInt("code");
                    if (code == 1){
                        JSONArray array = jsob.getJSONArray("result");
                        for(int i=0;i<array.length();i++){
                            Category category = new Category();
                            // The row id is gc_id read as an int, e.g. "12" gives id 12; a
                            // non-numeric gc_id throws NumberFormatException, which the
                            // JSONException handler does not catch.
                            category.setId(Integer.valueOf(array.getJSONObject(i).getString("gc_id")));
                            category.setCategoryId(array.getJSONObject(i).getString("gc_id"));
                            category.setCategoryName(array.getJSONObject(i).getString("gc_name"));
                            categoryList.add(category);
                        }
                        try {
                            Category cal = App.dbManager.findFirst(Category.class);
                            // Deleting every row before saving keeps categories the server no
                            // longer returns out of the table; on an empty table the delete is
                            // skipped and the same list is saved.
                            if (cal == null){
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

            // Network errors and cancels are ignored, so a failed refresh leaves the table
            // untouched and tells the user nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }
    /**
     * Requests the goods of category gc_id near the given coordinates and, on code 1, shows the
     * result.items array in a new OtherAdapter.
     */
    public void showGoodsOnRight(String gc_id,String Longitude ,String Latitude){
        //添加请求参数
        RequestParams requestParams = NetUtils.getRequestParams("mk.goods.goodsList.get");
        requestParams.addBodyParameter("gc_id", gc_id);
        // Only this one page of up to 1000 items is ever requested, so goods beyond it are not
        // listed.
        requestParams.addBodyParameter("pagesize", "1000");
        requestParams.addBodyParameter("key", "4");
        requestParams.addBodyParameter("longitude",Longitude);
        requestParams.addBodyParameter("latitude",Latitude);
        Log.d("testaddress",Longitude+"||"+Latitude);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getGoodsSuccess",result);
                // Emptied before parsing; on code 1 it is refilled in reply order.
                goodsList.clear();
                try {
                    JSONObject jsob = new JSONObject(result);
                    int code = jsob.getInt("code");
                    if (code == 1){
                        JSONObject jsonObject = jsob.getJSONObject("result");
                        JSONArray array = jsonObject.getJSONArray("items");
                        for(int i=0;i<array.length();i++){
                            Good good = new Good();
                            // As with categories, goods_id must parse as an int to become the row
                            // id.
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
                            goodsList.add(good);
                        }
                        // A fresh adapter is set on every successful reply instead of updating the
                        // old one.
                        adpater = new OtherAdapter(OtherActivity.this,goodsList);
                        lv_goodList.setAdapter(adpater);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures leave the list as it was and show no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            @Override
            public void onFinished() {}
        });
    }

    //实现接口
    class LVOnClickLis implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes goodsList directly, which matches the rows because the adapter was
            // built from that same list; the chosen goods_id goes to the detail screen as
            // "goodId".
            Intent intent = new Intent(OtherActivity.this,GoodInfoDetailActivity.class);
            intent.putExtra("goodId",goodsList.get(position).getGoods_id());
            startActivity(intent);
        }
    }
}
