/*
 * Shows one product's detail page and lets the logged-in user contact the store, favourite the
 * product or its store, pick a quantity and add it to the cart. onCreate loads the user from the
 * local database, then getGoodsDetailInfo fetches product and store data for the "goodId" extra
 * and fills the banner, dot indicators, text fields, store contact fields and favourite flags.
 * Those fields, and the "storeId" extra the response writes into this activity's own intent, are
 * read later by onClick and favoriteShop, so contact and store actions have data only after that
 * response arrives. Every request carries the user's token, and a code 100 reply to the cart or
 * store-favourite request sends the user back to login.
 */
package com.alnedex.gzgw.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.gzgw.MainActivity;
import com.alnedex.gzgw.R;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.utils.NetUtils;
import com.alnedex.gzgw.widget.SettingItem;
import com.zhy.android.percent.support.PercentRelativeLayout;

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
 * Acts as its own click listener for the eight clickable views registered in onCreate, and onClick
 * dispatches on the view id.
 */
public class GoodInfoDetailActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.vp_banner)
    public ViewPager vp_banner;
    @ViewInject(R.id.img_kefu)
    public ImageView img_kefu;
    @ViewInject(R.id.tv_goodDtail_price)
    public TextView tv_goodDtail_price;
    @ViewInject(R.id.img_goodsDetail_shoucang)
    public ImageView img_goodsDetail_shoucang;//收藏
    @ViewInject(R.id.tv_jianjie)
    public TextView tv_jianjie;//简介
    /**
     * Stays null if the database lookup fails or holds no row; onCreate then sends the user to
     * login and closes this screen, as every request below calls user.getToken().
     */
    User user=null;
    @ViewInject(R.id.img_ginfo_back)
    public ImageView img_ginfo_back;
    @ViewInject(R.id.tv_goodsDetail_goodName)
    public TextView tv_goodsDetail_goodName;//商品名称
    @ViewInject(R.id.layout_buyRightNow)
    public PercentRelativeLayout layout_buyRightNow;//立即购买布局
    @ViewInject(R.id.layout_add2shopcar)
    public PercentRelativeLayout layout_add2shopcar;//加入购物车
    @ViewInject(R.id.ivSub)
    public ImageView ivSub;
    @ViewInject(R.id.ivAdd)
    public ImageView ivAdd;
    @ViewInject(R.id.tvNumbers)
    public TextView tvNumbers;
    ImageView imageView;
    @ViewInject(R.id.viewGroup)
    public LinearLayout group;
    private ImageView[] mImageViews;
    /**
     * One indicator dot per banner image, built in the detail callback; setImageBackground walks
     * this array, so it stays null until the first successful load.
     */
    private ImageView[] tips;
    @ViewInject(R.id.goodDtatil_pingjia)
    public SettingItem goodDtatil_pingjia;
    /**
     * Set from store_info's member_name by the detail load and dialled as a tel: URI by the
     * contact dialog; null until that response arrives.
     */
    public  String store_phone;
    public  String store_qq;
    /**
     * "1" means already favourited; both flags are replaced by the server's is_favorites strings
     * on a successful load, and only the goods flag is checked before sending a request.
     */
    public String  is_favorites_good="0";
    public String  is_favorites_shop="0";
    /**
     * Banner image URLs, cleared and refilled from each detail response; MyAdapter's page count is
     * this list's size.
     */
    List<String> imagesList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_info_detail);
        // Must run before any injected view is touched, including the listener calls below.
        x.view().inject(this);
        try {
            user= App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(user==null){
            Toast.makeText(this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this,LoginActivity2.class));
            finish();
            return;
        }
        // Listeners are attached while the request is still in flight, so an early tap sees null
        // store_phone, store_qq and storeId and the favourite flags still at "0".
        getGoodsDetailInfo();
        img_goodsDetail_shoucang.setOnClickListener(this);
        goodDtatil_pingjia.setOnClickListener(this);
        layout_add2shopcar.setOnClickListener(this);
        layout_buyRightNow.setOnClickListener(this);
        img_ginfo_back.setOnClickListener(this);
        ivSub.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        img_kefu.setOnClickListener(this);
    }
    /**
     * Sends a GET with goods_id from the "goodId" extra and the token. Code 1 fills the screen,
     * code 122 shows a not-found message, and any other code or a network error (onError is empty)
     * leaves the screen unchanged.
     */
    public void getGoodsDetailInfo(){
        Intent i=getIntent();
        RequestParams requestParams = NetUtils.getRequestParams("mk.goods.goodsInfo.get");
        requestParams.addParameter("goods_id",i.getStringExtra("goodId"));
        requestParams.addParameter("token",user.getToken());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getGoodInfo", result);
                // Cleared before refilling so a repeated load does not append the same URLs twice.
                imagesList.clear();
                try {
                    JSONObject json=new JSONObject(result);
                    // Any missing key below throws JSONException into the catch, which only logs
                    // it, so the fields set before that key keep their new values and the rest
                    // stay as they were.
                    if(json.getInt("code")==1){
                        JSONObject jsob2=json.getJSONObject("result");
                        JSONObject goodsInfo=jsob2.getJSONObject("goods_info");
                        JSONObject storeInfo=jsob2.getJSONObject("store_info");
                        JSONArray arry_img=jsob2.getJSONArray("goods_image");
                        Log.d("shuzuchangdu",arry_img.length()+"");
                        store_phone=storeInfo.getString("member_name");
                        store_qq=storeInfo.getString("store_qq");
                        // Stored on this activity's own intent so favoriteShop can read it later
                        // with getStringExtra("storeId").
                        getIntent().putExtra("storeId",storeInfo.getString("store_id"));
                        for (int i = 0; i < arry_img.length(); i++) {
                            String img_address=arry_img.getJSONObject(i).getString("goods_url");
                            imagesList.add(img_address);
                        }
                        // One dot per image: with 3 images, dots 0, 1 and 2 are made and only dot
                        // 0 starts with the focused drawable.
                        tips = new ImageView[arry_img.length()];
                        for (int i = 0; i < tips.length; i++) {
                            ImageView imageView = new ImageView(GoodInfoDetailActivity.this);
                            // addView below gives the dot the wrap-content params instead, so its
                            // drawn size comes from the background drawable.
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                            tips[i] = imageView;
                            if (i == 0) {
                                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
                            } else {
                                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                            }
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            layoutParams.leftMargin = 5;
                            layoutParams.rightMargin = 5;
                            // Dots are appended to group on each successful load.
                            group.addView(imageView, layoutParams);
                        }
                        // Set only after imagesList is filled, because getCount reads its size.
                        vp_banner.setAdapter(new MyAdapter());
                        vp_banner.setCurrentItem(0);
                        vp_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                Log.d("positionHowMuch",""+position);
                                setImageBackground(position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        x.image().bind(imageView,arry_img.getJSONObject(0).getString("goods_url"));
                        tv_goodsDetail_goodName.setText(goodsInfo.getString("goods_name"));
                        // The price string is shown as sent, prefixed with a fullwidth yen sign.
                        tv_goodDtail_price.setText("￥"+goodsInfo.getString("goods_price"));
                        tv_jianjie.setText(goodsInfo.getString("goods_jingle"));
                        // Kept as strings because the favourite dialog compares them with "1".
                        is_favorites_good=goodsInfo.getString("is_favorites");
                        is_favorites_shop=storeInfo.getString("is_favorites");
                    }else if (json.getInt("code")==122){
                        Toast.makeText(GoodInfoDetailActivity.this, "您搜索的商品不存在", Toast.LENGTH_SHORT).show();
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
    /**
     * Makes one pass over all dots, setting the focused drawable at selectItems and the unfocused
     * one everywhere else. With 4 dots and selectItems 2, dots 0, 1 and 3 become unfocused and dot
     * 2 focused; an index outside the range leaves every dot unfocused.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_ginfo_back :
                finish();
                break;
            case  R.id.img_kefu:
                // The choice of dialog depends on the logged-in user's own member QQ, not on the
                // store's QQ.
                if (TextUtils.isEmpty(user.getMember_qq())) {
                    // With no member QQ the dialog lists R.array.phone, whose only item dials the
                    // store.
                    String[] phone = getResources().getStringArray(R.array.phone);
                    AlertDialog dialog = new AlertDialog.Builder(this).
                            setTitle("选择联系方式").setItems(phone,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_CALL places the call directly and needs the
                                    // CALL_PHONE permission; which item was tapped is ignored.
                                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + store_phone)));
                                }
                            }).create();
                    dialog.show();
                }else {
                    String[] phone = getResources().getStringArray(R.array.phoneAndqq);
                    AlertDialog dialog = new AlertDialog.Builder(this).
                            setTitle("选择联系方式").setItems(phone,
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 1 opens a QQ chat through the mqqwpa scheme with
                                    // store_qq as the uin, item 0 dials store_phone, and any other
                                    // index does nothing.
                                    if (which==1){
                                        String url = "mqqwpa://im/chat?chat_type=wpa&uin="+store_qq;
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    }else if (which==0){
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                                + store_phone));
                                        startActivity(intent);
                                    }
                                }
                            }).create();
                    dialog.show();
                }
                break;
           // Favourite dialog: item 0 is the product, item 1 the store.
           case  R.id.img_goodsDetail_shoucang:
               final String[] store_state = {"收藏该商品", "收藏该店铺"};
               AlertDialog dialog_unit = new AlertDialog.Builder(this).
                       setTitle("收藏").setItems(store_state,
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               if (which==0){
                                   // Only the product has a local "already favourited" check; the
                                   // store request is always sent and its outcome is left to the
                                   // server's reply code.
                                   if (is_favorites_good.equals("1")){
                                       Toast.makeText(GoodInfoDetailActivity.this, "已经收藏该商品", Toast.LENGTH_SHORT).show();
                                   }
                                   else {
                                       favoriteGood();
                                   }
                               } else if (which==1){
                                   favoriteShop();
                               }
                           }
                       }).create();
               dialog_unit.show();
               break;
           case R.id.ivSub:
               // Parses the counter text, so non-numeric text would throw NumberFormatException.
               // The floor is 1: 3 becomes 2, and 1 stays 1.
               int quantity=Integer.valueOf(tvNumbers.getText().toString());
               if(quantity==1){
               }
               else{
                   quantity--;
                   tvNumbers.setText(String.valueOf(quantity));
               }
                break;
           case R.id.ivAdd:
               // The client sets no upper bound; a quantity above stock is reported by the cart
               // request's code 120.
               int newQuantity=Integer.valueOf(tvNumbers.getText().toString());
               newQuantity++;
               Log.d("NumberN",""+newQuantity);
               tvNumbers.setText(String.valueOf(newQuantity));
               break;
           case R.id.goodDtatil_pingjia:{
               Intent i=getIntent();
               Intent intent=new Intent(this,GoodsCommentListActivity.class);
               Log.d("wocaoidbujianle",i.getStringExtra("goodId"));
               // The key changes from "goodId" to "goodsId" here, which is the key
               // GoodsCommentListActivity reads.
               intent.putExtra("goodsId",i.getStringExtra("goodId"));
               startActivity(intent);
               break;
           }
            case R.id.layout_add2shopcar:
                // Both buttons send the same cart request, and the flag only chooses what happens
                // after a code 1 reply.
                putGoodIntoShopCar("joinShopCar");
                break;
            case R.id.layout_buyRightNow:
                putGoodIntoShopCar("buyNow");
                break;
        }
    }
    /**
     * POSTs the token, the "goodId" extra and the counter text as the quantity. On code 1,
     * "buyNow" opens MainActivity with currentId 2 and closes this screen, while "joinShopCar"
     * stays here after the toast. Codes 100, 108, 120, 121 and 122 each map to a message (100 also
     * goes to login), and other codes show nothing.
     */
    public void putGoodIntoShopCar(final String  flag){
        Intent i=getIntent();
        RequestParams requestParams = NetUtils.getRequestParams("mk.carts.cartAdd.post");
        requestParams.addBodyParameter("token",user.getToken());
        requestParams.addBodyParameter("goods_id",i.getStringExtra("goodId"));
        requestParams.addBodyParameter("quantity",tvNumbers.getText().toString());
        Log.d("goodNumber",tvNumbers.getText().toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("joinShopCar",result);
                    JSONObject jsob=new JSONObject(result);
                    if(jsob.getInt("code")==1){
                        Toast.makeText(GoodInfoDetailActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        if (flag.equals("joinShopCar")){
                        }else if (flag.equals("buyNow")){
                            Intent intent=new Intent(GoodInfoDetailActivity.this,MainActivity.class);
                            intent.putExtra("currentId",2);
                            startActivity(intent);
                            finish();
                        }
                    }else if (jsob.getInt("code")==100){
                        Toast.makeText(GoodInfoDetailActivity.this, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(GoodInfoDetailActivity.this,LoginActivity2.class));
                        finish();
                    }else if (jsob.getInt("code")==108){
                        Toast.makeText(GoodInfoDetailActivity.this, "添加失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    }else if (jsob.getInt("code")==122){
                        Toast.makeText(GoodInfoDetailActivity.this, "商品已经下架或已不存在", Toast.LENGTH_SHORT).show();
                    }else if (jsob.getInt("code")==121){
                        Toast.makeText(GoodInfoDetailActivity.this, "不能购买自己发布的商品", Toast.LENGTH_SHORT).show();
                    }else if (jsob.getInt("code")==120){
                        Toast.makeText(GoodInfoDetailActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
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
    /**
     * Serves one page per entry in imagesList. Each page gets a new ImageView that the xUtils
     * image loader fills from the URL.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imagesList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView1 = new ImageView(GoodInfoDetailActivity.this);
            x.image().bind(imageView1,imagesList.get(position));
            container.addView(imageView1);
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            return imageView1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
        /**
         * POSTs the token and the "goodId" extra. Code 1 shows a success toast, and any other code
         * shows the server's "msg" text; if that field is missing, getString throws into the catch
         * and nothing is shown.
         */
        public void favoriteGood(){
        Intent i=getIntent();
            RequestParams requestParams = NetUtils.getRequestParams("mk.member_favorites.addGoodFavorites.post");
            requestParams.addBodyParameter("token",user.getToken());
            requestParams.addBodyParameter("goods_id",i.getStringExtra("goodId"));
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("favoriteGood",result);
                    try {
                        JSONObject jsob=new JSONObject(result);
                        if(jsob.getInt("code")==1){
                            Toast.makeText(GoodInfoDetailActivity.this, "商品收藏成功", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(GoodInfoDetailActivity.this,jsob.getString("msg"), Toast.LENGTH_SHORT).show();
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
        /**
         * Same request pattern as favoriteGood but for the store, taking the "storeId" extra that
         * the detail load sets from store_info; the favourite dialog's second item calls it.
         */
        public void favoriteShop(){
            Intent i=getIntent();
            RequestParams requestParams = NetUtils.getRequestParams("mk.member_favorites.addStoreFavorites.post");
            requestParams.addBodyParameter("token",user.getToken());
            requestParams.addBodyParameter("store_id",i.getStringExtra("storeId"));
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsob=new JSONObject(result);
                        if(jsob.getInt("code")==1){
                            Toast.makeText(GoodInfoDetailActivity.this, "店铺收藏成功", Toast.LENGTH_SHORT).show();
                        }else if (jsob.getInt("code")==100){
                            Toast.makeText(GoodInfoDetailActivity.this, "登录貌似失效了，请重新登录", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(GoodInfoDetailActivity.this,LoginActivity2.class));
                            finish();
                        }else  if (jsob.getInt("code")==108){
                            Toast.makeText(GoodInfoDetailActivity.this, "你不能收藏自己的店铺哦！", Toast.LENGTH_SHORT).show();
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
    }
