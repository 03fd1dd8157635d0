/*
 * Shows the user's favourite goods and opens a good's detail page when one is tapped. onCreate
 * loads the first stored User, then getFavoriteGood requests a single page of up to 1000
 * favourites with that user's token. On a code-1 reply it rebuilds favoriteGoodsList from
 * result.items and attaches a new GoodFavoriteListAdapter. The item listener reads the same list
 * by position and passes goods_id and store_id as the "goodId" and "storeId" extras to
 * GoodInfoDetailActivity.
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

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.apapter.GoodFavoriteListAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.FavoriteGoods;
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

public class GoodFavoriteListActivity extends AppCompatActivity {

    /*收藏商品管理*/
    @ViewInject(R.id.lv_goodFavorite)
    public ListView lv_goodFavorite;
    public GoodFavoriteListAdapter adapter;
    /**
     * Shared by the response callback and the click listener; tap positions match list indices
     * because the adapter is built from this list.
     */
    List<FavoriteGoods> favoriteGoodsList=new ArrayList<>();
    @ViewInject(R.id.img_goodFavList_back)
    public ImageView img_goodFavList_back;
    User user=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_favorite_list);
        x.view().inject(this);

        try {
            // Must run before getFavoriteGood, which reads the token from user.
            user= App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }


        //请求服务端商品列表,填充信息
        getFavoriteGood();


        //后退一级
        img_goodFavList_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //跳转,传递goodid，store_id进行定位
        lv_goodFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(GoodFavoriteListActivity.this,GoodInfoDetailActivity.class);
                intent.putExtra("goodId",favoriteGoodsList.get(i).getGoods_id());
                intent.putExtra("storeId",favoriteGoodsList.get(i).getStore_id());
                startActivity(intent);
            }
        });
    }



    public void getFavoriteGood() {
        RequestParams requestParams= NetUtils.getRequestParams("mk.member_favorites.myGoodsFavorites.get");
        requestParams.addBodyParameter("token",user.getToken());
        // Only page 1 with a page size of 1000 is requested, so a single call covers at most 1000
        // favourites and no further pages are fetched.
        requestParams.addBodyParameter("curpage","1");
        requestParams.addBodyParameter("pagesize","1000");

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Log.d("getgoodsInfo", s);

                // Cleared before parsing so a repeated call does not append the same goods twice.
                favoriteGoodsList.clear();//初始化

                try {
                    JSONObject jsob=new JSONObject(s);
                    if(jsob.getInt("code")==1){
                        // getJSONArray and each getString throw JSONException when a key is
                        // missing, which ends parsing and shows the toast below; goods parsed
                        // before that stay in the list, but no adapter is set.
                        JSONArray array=jsob.getJSONObject("result").getJSONArray("items");
                        for(int i=0;i<array.length();i++){
                            FavoriteGoods fg=new FavoriteGoods();
                            fg.setGoods_id(array.getJSONObject(i).getString("goods_id"));
                            fg.setGoods_name(array.getJSONObject(i).getString("goods_name"));
                            fg.setGoods_image(array.getJSONObject(i).getString("goods_image"));
                            fg.setGoods_price(array.getJSONObject(i).getString("goods_price"));
                            fg.setFav_id(array.getJSONObject(i).getString("fav_id"));
                            fg.setGoods_image_url(array.getJSONObject(i).getString("goods_image_url"));
                            fg.setStore_id(array.getJSONObject(i).getString("store_id"));

                            favoriteGoodsList.add(fg);
                        }
                        // A new adapter is created for every successful reply rather than
                        // notifying an existing one.
                        adapter=new GoodFavoriteListAdapter(GoodFavoriteListActivity.this,favoriteGoodsList);
                        lv_goodFavorite.setAdapter(adapter);//填充数据
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shown for any parse failure, for example a reply with no items array; a
                    // reply whose code is not 1 shows nothing and leaves the list empty.
                    Toast.makeText(GoodFavoriteListActivity.this,"您还没有收藏的商品，快去添加吧！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
