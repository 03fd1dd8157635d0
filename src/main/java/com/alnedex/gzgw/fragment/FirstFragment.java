/*
 * Builds the home screen: a search box over a pull-to-refresh list whose row 0 is an
 * auto-advancing banner pager, row 1 holds four theme images, and each later row shows two goods.
 * onCreateView sets up the views, starts a location fix and asks for page 1 of goods; when a fix
 * with an address arrives, page 1 is asked for again with its coordinates. showGoodsOnRight
 * reloads goodsList from page 1 and getMoreGoods appends later pages, and both then write the
 * whole list into the local Good table. firstListAdapter reads goodsList, bannerList and themeList
 * directly, and building rows 0 and 1 sends the banner and theme requests, whose callbacks fill
 * the views those rows just assigned to fields. A Handler moves the banner every 2 seconds while
 * the fragment is visible to the user.
 */
package com.alnedex.gzgw.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alnedex.gzgw.FindGoodActivity;
import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.Banner;
import com.alnedex.gzgw.domain.Good;
import com.alnedex.gzgw.domain.theme;
import com.alnedex.gzgw.utils.DepthPageTransformer;
import com.alnedex.gzgw.utils.FixedSpeedScroller;
import com.alnedex.gzgw.utils.NetUtils;
import com.alnedex.gzgw.utils.RefreshLayout;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Acts as the click listener for the search box only; the list rows register their own anonymous
 * listeners, and the inner adapter class reads and reassigns this fragment's fields directly.
 */
public class FirstFragment extends Fragment implements View.OnClickListener{
    public EditText first_findGoods;//搜索商品
    public ListView lv_firstGoodList;//商品列表
    public firstListAdapter adapter;//商品列表adapter
    /**
     * The banner pager and the four theme images are not set in onCreateView: getView assigns them
     * each time it inflates row 0 or row 1, so they hold the views of the most recently built row,
     * and the handler and the network callbacks act on those.
     */
    public ViewPager first_position1_banner;
    public ImageView img_zttj_position2;//主题推荐
    public ImageView img_fkcx_positon;
    public ImageView img_hhs_position2;
    public ImageView img_hhdb_position2;

    //position3 的控件
    public PercentLinearLayout layout_position3_left;
    public PercentLinearLayout layout_position3_right;
    /**
     * These goods-row views are overwritten by every goods row getView builds; each row binds its
     * data right away, while these fields still point at its views.
     */
    public ImageView img_p3_left;
    public ImageView img_p3_right;
    public TextView tv_p3_name_left;
    public TextView tv_p3_name_right;
    public TextView tv_p3_price1_left;
    public TextView tv_p3_price1_right;
    public TextView tv_p3_price2_left;
    public TextView tv_p3_price2_right;
    /**
     * Next banner position for the auto-advance handler; it only grows, and the pager's huge page
     * count lets it keep going.
     */
    private int index = 0;
    /**
     * Page last requested from the goods list; reset to 1 by pull-to-refresh and by the first
     * address fix, and raised by one on each load-more.
     */
    public int pageNumber = 1;
    /**
     * Data shared by the network callbacks and firstListAdapter: bannerList feeds the banner
     * pager, themeList the four theme slots, and goodsList the two-per-row goods rows.
     */
    List<Banner> bannerList = new ArrayList<Banner>();
    List<theme> themeList = new ArrayList<theme>();
    List<Good> goodsList = new ArrayList<Good>();
    /**
     * Bound to the thread that creates the fragment; each message moves the banner one page and
     * schedules the next message, so one queued message keeps the cycle going until
     * setUserVisibleHint or onDestroy removes it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // index++ passes the old value, so the first message selects page 0 and later ones
                // 1, 2, 3 and so on. If the pager is not built yet the call throws, the catch
                // skips the resend, and the cycle stops until the next visibility change schedules
                // a message.
                first_position1_banner.setCurrentItem(index++);
                handler.sendEmptyMessageDelayed(0, 2000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };
    /**
     * Created in onCreateView; stopped once a fix with an address arrives, or when the view is
     * destroyed.
     */
    public LocationClient locationClient = null;
    /**
     * Coordinates as strings from the last fix with an address; both stay null until the first
     * such fix, so requests sent before it carry null coordinates.
     */
    public String Longitude, Latitude;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_fragment, container, false);

        // The search box is used only as a click target that opens the search screen; its text is
        // not read here.
        first_findGoods = (EditText) view.findViewById(R.id.first_findGoods);
        lv_firstGoodList = (ListView) view.findViewById(R.id.lv_firstGoodList);
        first_findGoods.setOnClickListener(this);
        //定位当前位置
        locationClient = new LocationClient(getActivity());
        // The client's current option object is adjusted and set back, so settings it already
        // holds are kept apart from those changed here.
        LocationClientOption locOption = locationClient.getLocOption();
        locOption.setIsNeedAddress(true);
        locOption.setOpenGps(true);
        locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locOption.setCoorType("gcj02");
        locOption.setIgnoreKillProcess(false);
        locationClient.setLocOption(locOption);
        // Location is delivered asynchronously. If a fix arrives without an address, the client
        // requests another one and keeps trying until an address arrives, then loads page 1 again
        // with the coordinates and stops the client.
        locationClient.start();
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation.getAddrStr() == null) {
                    locationClient.requestLocation();
                    Log.d("11111", "未获取到,正在定位");
                } else {
                    Log.d("22222", "成功定位");
                    Log.d("jignweidu", bdLocation.getLatitude() + "\\" + bdLocation.getLongitude());
                    // Stored in fields so that later pull-to-refresh and load-more requests reuse
                    // the same coordinates.
                    Longitude = String.valueOf(bdLocation.getLongitude());
                    Latitude = String.valueOf(bdLocation.getLatitude());
                    pageNumber = 1;
                    showGoodsOnRight("", Longitude, Latitude, pageNumber);
                    locationClient.stop();
                }
            }
        });
        //对商品列表进行展示 选择默认选择哪个分类下的小类
        showGoodsOnRight("", Longitude, Latitude, pageNumber);
        // The adapter reads goodsList, bannerList and themeList directly, so after a callback
        // changes goodsList only notifyDataSetChanged is needed.
        adapter = new firstListAdapter();
        lv_firstGoodList.setAdapter(adapter);
        // Pull-down reloads page 1 and pull-up fetches the next page; both wait a fixed delay
        // before sending their request.
        final RefreshLayout myRefreshListView = (RefreshLayout) view.findViewById(R.id.swipe_layout);
        //设置下拉刷新
        myRefreshListView.setOnRefreshListener(() -> {
            // 更新数据
            // 更新完后调用该方法结束刷新
            myRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Resetting the page before the reload makes a later load-more count from page
                    // 2 again.
                    pageNumber = 1;
                    showGoodsOnRight("", Longitude, Latitude, pageNumber);
                    // Refreshing ends as soon as the request is sent, not when its response
                    // arrives; the list changes later in the callback.
                    myRefreshListView.setRefreshing(false);
                }
            }, 1000);
        });
        //设置上拉刷新
        myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                myRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The post-increment logs the old value and then raises it, so with
                        // pageNumber at 1 this logs 1 and the request below asks for page 2.
                        Log.d("pageNumber", "" + pageNumber++);
                        getMoreGoods("", Longitude, Latitude, pageNumber);
                        // Loading ends right after the request is sent; goods are appended later
                        // by getMoreGoods' callback.
                        myRefreshListView.setLoading(false);
                    }
                }, 1500);
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // The switch tests the search box id itself rather than the id of v, so every click routed
        // here opens the search screen; only the search box registers this listener.
        switch (R.id.first_findGoods) {
            case R.id.first_findGoods://跳转到搜索界面
                startActivity(new Intent(getActivity(), FindGoodActivity.class));
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The banner advances only while the fragment is marked visible to the user; hiding it
        // removes the pending message, which ends the cycle.
        if (isVisibleToUser) {// 是否可见/显示
            handler.sendEmptyMessageDelayed(0, 2000);// 发送一个延时为2s的message 就是在2s后调用handlemessage 方法
        } else {
            handler.removeMessages(0);// 取消消息队列
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        locationClient.stop();// 每个新视图会重新创建并启动定位
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);// 取消消息队列
        // The queue is cleared before the field is dropped so no pending message is left to run
        // handleMessage, which reads this field to reschedule.
        handler = null;
    }

    //获取Banner上的轮询图片
    public void getBannerImage() {
        // Sends the home slider request; on success the list is rebuilt and a new pager adapter is
        // installed. It runs each time getView builds row 0.
        RequestParams requestParams = NetUtils.getRequestParams("mk.slider.homeSlider.get");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getBannerSuccess", result);
                // Cleared before parsing; the pager adapter holds this same list object, so the
                // entries read here are what its pages show. A JSON error stops the loop and skips
                // initBanner.
                bannerList.clear();
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        Banner banner = new Banner();
                        // The numeric id is parsed from adv_url, the same value later sent as the
                        // goods id; a non-numeric adv_url throws NumberFormatException, which the
                        // JSONException catch does not handle.
                        banner.setId(Integer.valueOf(array.getJSONObject(i).getString("adv_url")));
                        banner.setAdv_img(array.getJSONObject(i).getString("adv_img"));
                        banner.setAdv_titl(array.getJSONObject(i).getString("adv_title"));
                        banner.setAdv_url(array.getJSONObject(i).getString("adv_url"));//广告跳转的商品的Id
                        bannerList.add(banner);
                    }
                    initBanner(bannerList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are ignored, so a failed request leaves the
            // pager as it was.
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

    public void initBanner(List<Banner> banList) {
        // Each call installs a new adapter; banList is the list passed in, which in this class is
        // bannerList itself, so later changes to that list reach these pages.
        first_position1_banner.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // The reported page count is effectively unbounded so the banner can keep
                // advancing. Each position wraps onto the list with position % size; for example,
                // with 3 banners, position 7 shows banner 1. With no banners there are no pages.
                return banList.size() == 0 ? 0 : Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh ImageView is made for every page and destroyItem removes it again, so
                // views are not reused between positions.
                ImageView imageView = new ImageView(getActivity());
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .setLoadingDrawableId(R.drawable.waitloading)
                        .build();
                // Only called while the banner list is non-empty (see getCount).
                x.image().bind(imageView, banList.get(position % banList.size()).getAdv_img(), imageOptions);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//广告跳转到商品界面
                        Intent intent = new Intent(getActivity(), GoodInfoDetailActivity.class);
                        // position is the pager position, not the list index; the same modulo maps
                        // it back, so with 3 banners a click on position 4 opens banner 1's goods
                        // id.
                        intent.putExtra("goodId", banList.get(position % banList.size()).getAdv_url());
                        intent.putExtra("flag", "shouye");
                        startActivity(intent);
                    }
                });
                // The view is both added to the container and returned as the page key, which is
                // why isViewFromObject compares them with ==.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    // The page's own view, the object instantiateItem returned, is removed.
                    container.removeView((View) object);
                } catch (Exception e) {
                }
            }


        });
        // All three callbacks are empty; each initBanner call adds one more such listener to the
        // pager.
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        first_position1_banner.addOnPageChangeListener(onPageChangeListener);
        // false keeps the normal drawing order of pages; DepthPageTransformer sets how pages look
        // while scrolling.
        first_position1_banner.setPageTransformer(false, new DepthPageTransformer());
        // Replaces the pager's private mScroller field by reflection so page changes, including
        // the handler's, go through FixedSpeedScroller with an AccelerateInterpolator and a
        // duration of 500; if the field cannot be found or set, the exception is swallowed and the
        // default scroller stays.
        try {
            // 减速滑动：，主要是让他滑动的时候更加自然美观
            // 参数：1mViewPager对象、 2初始化的时候需要一个上下文、3速度：减慢速度的插补器的interpolator创建
            Field mField = ViewPager.class.getDeclaredField("mScroller"); // 获取属性，参数是viewPager中,名字为 mScroller的属性
            mField.setAccessible(true);// 对私有开放 即使是private 也可以通过反射获取到
            FixedSpeedScroller scroller = new FixedSpeedScroller(first_position1_banner.getContext(),
                    new AccelerateInterpolator());
            mField.set(first_position1_banner, scroller);
            scroller.setmDuration(500);// 参数：滑动的快慢
        } catch (Exception e) {

        }
    }

    //获取推荐的主题列表
    public void getActive() {
        // Sends the home recommend request; like the banner request, it runs each time getView
        // builds row 1.
        RequestParams requestParams = NetUtils.getRequestParams("mk.slider.homeRecommend.get");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(String result) {
                Log.d("getActivity", result);
                // Cleared before parsing, so the click handlers in row 1 find no entry until the
                // new themes are added.
                themeList.clear();
                try {
                    JSONObject jsob = new JSONObject(result);
                    // Only a response whose code is 1 is used. The four theme slots are filled
                    // from indexes 0 to 3; a slot without a theme is left unbound.
                    if (jsob.getInt("code") == 1) {
                        // The themes sit in a nested array, result.theme, not directly under
                        // result.
                        JSONObject jsb = jsob.getJSONObject("result");
                        JSONArray array_theme = jsb.getJSONArray("theme");
                        for (int i = 0; i < array_theme.length(); i++) {
                            theme t = new theme();
                            t.setAdv_title(array_theme.getJSONObject(i).getString("adv_title"));
                            t.setAdv_img(array_theme.getJSONObject(i).getString("adv_img"));
                            t.setAdv_url(array_theme.getJSONObject(i).getString("adv_url"));
                            themeList.add(t);
                        }
                        // One option set serves all four slots: the image is stretched to fill and
                        // the loading drawable shows until it arrives.
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                .setLoadingDrawableId(R.drawable.waitloading)
                                .build();
                        if (themeList.size() > 0) x.image().bind(img_zttj_position2, themeList.get(0).getAdv_img(), imageOptions);
                        if (themeList.size() > 1) x.image().bind(img_fkcx_positon, themeList.get(1).getAdv_img(), imageOptions);
                        if (themeList.size() > 2) x.image().bind(img_hhs_position2, themeList.get(2).getAdv_img(), imageOptions);
                        if (themeList.size() > 3) x.image().bind(img_hhdb_position2, themeList.get(3).getAdv_img(), imageOptions);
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

    //用来展示商品 分类
    public void showGoodsOnRight(String gc_id, String Longitude, final String Latitude, final int page) {
        // Loads one page of goods and replaces the list with it. gc_id is sent as given, and every
        // call in this class passes an empty string; the method's Longitude and Latitude
        // parameters hide the fields of the same name.
        RequestParams requestParams = NetUtils.getRequestParams("mk.goods.goodsList.get");
        requestParams.addBodyParameter("gc_id", gc_id);
        // Ten goods per page, which the adapter shows as five two-good rows.
        requestParams.addBodyParameter("pagesize", "10");
        requestParams.addBodyParameter("curpage", String.valueOf(page));
        requestParams.addBodyParameter("key", "4");
        requestParams.addBodyParameter("longitude", Longitude);
        requestParams.addBodyParameter("latitude", Latitude);
        Log.d("testaddress", Longitude + "||" + Latitude);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity() == null) return;// 已离开界面
                Log.d("pageNumber", "" + page);
                Log.d("getGoodsSuccess", result);
                // The list is cleared before the response is parsed, and the ListView is told at
                // once, so a failed parse or a code other than 1 leaves it empty.
                goodsList.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONObject jsob = new JSONObject(result);
                    if (jsob.getInt("code") == 1) {
                        JSONObject jsonObject = jsob.getJSONObject("result");
                        // A missing page_data or hasmore throws JSONException, caught below,
                        // before any item is read.
                        String hasmore = jsonObject.getJSONObject("page_data").getString("hasmore");
                        // hasmore is compared as a string. When it is "false", the items in that
                        // response are still read, and then the last page is announced.
                        {
                            JSONArray array = jsonObject.getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                Good good = new Good();
                                // The id is the numeric goods_id, the same value that is also kept
                                // as a string in goods_id.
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
                                good.setGoods_marketprice(array.getJSONObject(i).getString("goods_marketprice"));
                                goodsList.add(good);
                            }
                            Log.d("goodlisthahaha", "" + goodsList.size());
                            // With an empty page the user sees a toast and the list stays empty;
                            // the table below is still cleared and then saved with no goods.
                            if (goodsList.size() == 0) {
                                Toast.makeText(getActivity(), "此分类下暂无商品，请查看其他分类", Toast.LENGTH_SHORT).show();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            try {
                                // The Good table is made to mirror goodsList: if it holds any row,
                                // all rows are deleted first, then the whole list is saved, so
                                // either way it ends with the current goods.
                                Good gd = App.dbManager.findFirst(Good.class);//查询是否有数据

                                if (gd == null) {//没有的话就存起来
                                    App.dbManager.save(goodsList);

                                } else {//否则就先删除再存入
                                    App.dbManager.delete(Good.class);
                                    App.dbManager.save(goodsList);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }
                        if (hasmore.equals("false")) {
                            Toast.makeText(getActivity(), "已加载全部商品", Toast.LENGTH_SHORT).show();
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

    //加载下一页商品
    public void getMoreGoods(String gc_id, String Longitude, final String Latitude, final int page) {
        // Fetches a further page with the same parameters as showGoodsOnRight but appends its
        // goods to goodsList instead of replacing them.
        RequestParams requestParams = NetUtils.getRequestParams("mk.goods.goodsList.get");
        requestParams.addBodyParameter("gc_id", gc_id);
        requestParams.addBodyParameter("pagesize", "10");
        requestParams.addBodyParameter("curpage", String.valueOf(page));
        requestParams.addBodyParameter("key", "4");
        requestParams.addBodyParameter("longitude", Longitude);
        requestParams.addBodyParameter("latitude", Latitude);
        Log.d("testaddress", Longitude + "||" + Latitude);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity() == null) return;// 已离开界面
                Log.d("pageNumber", "" + page);
                Log.d("getGoodsSuccess", result);
                // goodsList is not cleared here, so the adapter's row count grows: with 10 goods
                // and 10 more it goes from 7 rows to 12.
                try {
                    JSONObject jsob = new JSONObject(result);
                    if (jsob.getInt("code") == 1) {
                        JSONObject jsonObject = jsob.getJSONObject("result");
                        String hasmore = jsonObject.getJSONObject("page_data").getString("hasmore");
                        {
                            JSONArray array = jsonObject.getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                Good good = new Good();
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
                                good.setGoods_marketprice(array.getJSONObject(i).getString("goods_marketprice"));
                                goodsList.add(good);
                            }
                            Log.d("getMoregoods", "" + goodsList.size());
                            // This toast appears only when the whole list, not just this page, is
                            // empty.
                            if (goodsList.size() == 0) {
                                Toast.makeText(getActivity(), "此分类下暂无商品，请查看其他分类", Toast.LENGTH_SHORT).show();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            try {
                                // The table is rewritten with the whole accumulated list, not only
                                // the new page, so after two pages of 10 it is saved with 20
                                // goods.
                                Good gd = App.dbManager.findFirst(Good.class);//查询是否有数据

                                if (gd == null) {//没有的话就存起来
                                    App.dbManager.save(goodsList);

                                } else {//否则就先删除再存入
                                    App.dbManager.delete(Good.class);
                                    App.dbManager.save(goodsList);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }
                        if (hasmore.equals("false")) {
                            Toast.makeText(getActivity(), "已加载全部商品", Toast.LENGTH_SHORT).show();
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

    //商品列表adapter
    class firstListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row 0 is the banner pager and row 1 the four theme images; each later row shows two
            // goods. With 7 goods this gives (7+1)/2+2 = 6 rows; the last row shows good 6 alone.
            return (goodsList.size() + 1) / 2 + 2;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? bannerList.get(position) : (position == 1 ? themeList.get(position) : goodsList.get(position));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d("getView pos", "pos " + position + " size  " + goodsList.size());
            PercentRelativeLayout view_banner;
            PercentRelativeLayout view_them;
            PercentLinearLayout view_googList;
            // convertView is not used; every call inflates a new row, so scrolling a row back into
            // view builds it again and, for rows 0 and 1, sends its request again.
            if (position == 0) {
                view_banner = (PercentRelativeLayout) View.inflate(getActivity(), R.layout.firstfragment_position1, null);
                // Assigning the field here lets the handler and initBanner reach this row's pager;
                // the banner request is sent only after the field points at the new view.
                first_position1_banner = (ViewPager) view_banner.findViewById(R.id.first_position1_banner);
                getBannerImage();
                return view_banner;
            } else if (position == 1) {

                // Row 1 inflates the theme layout and points the four image fields at its views
                // before getActive fills them.
                view_them = (PercentRelativeLayout) View.inflate(getActivity(), R.layout.firstfragment_positon2, null);
                img_zttj_position2 = (ImageView) view_them.findViewById(R.id.img_zttj_position2);
                img_fkcx_positon = (ImageView) view_them.findViewById(R.id.img_fkcx_positon);
                img_hhs_position2 = (ImageView) view_them.findViewById(R.id.img_hhs_position2);
                img_hhdb_position2 = (ImageView) view_them.findViewById(R.id.img_hhdb_position2);
                // Each of the four click handlers reads a fixed themeList index, 0 to 3. A click
                // before the theme response arrives, or when the response holds fewer than four
                // themes, has no entry at that index and does nothing.
                img_zttj_position2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (themeList.isEmpty()) return;
                        Intent i = new Intent(getActivity(), GoodInfoDetailActivity.class);
                        i.putExtra("goodId", themeList.get(0).getAdv_url());
                        i.putExtra("flag", "shouye");
                        startActivity(i);
                    }
                });
                img_fkcx_positon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (themeList.size() <= 1) return;
                        Intent i = new Intent(getActivity(), GoodInfoDetailActivity.class);
                        i.putExtra("goodId", themeList.get(1).getAdv_url());
                        i.putExtra("flag", "shouye");
                        startActivity(i);
                    }
                });
                img_hhs_position2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (themeList.size() <= 2) return;
                        Intent i = new Intent(getActivity(), GoodInfoDetailActivity.class);
                        i.putExtra("goodId", themeList.get(2).getAdv_url());
                        i.putExtra("flag", "shouye");
                        startActivity(i);
                    }
                });
                img_hhdb_position2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (themeList.size() <= 3) return;
                        Intent i = new Intent(getActivity(), GoodInfoDetailActivity.class);
                        i.putExtra("goodId", themeList.get(3).getAdv_url());
                        i.putExtra("flag", "shouye");
                        startActivity(i);
                    }
                });
                // Sent after the four fields point at this row's views, which the response binds
                // images into.
                getActive();
                return view_them;
            } else {

                // Goods rows show two goods from goodsList: row p holds indexes 2(p-2) and
                // 2(p-2)+1.
                view_googList = (PercentLinearLayout) View.inflate(getActivity(), R.layout.firstfragment_position3, null);
                layout_position3_left = (PercentLinearLayout) view_googList.findViewById(R.id.layout_position3_left);
                layout_position3_right = (PercentLinearLayout) view_googList.findViewById(R.id.layout_position3_right);
                img_p3_left = (ImageView) view_googList.findViewById(R.id.img_p3_left);
                img_p3_right = (ImageView) view_googList.findViewById(R.id.img_p3_right);
                tv_p3_name_left = (TextView) view_googList.findViewById(R.id.tv_p3_name_left);
                tv_p3_name_right = (TextView) view_googList.findViewById(R.id.tv_p3_name_right);
                tv_p3_price1_left = (TextView) view_googList.findViewById(R.id.tv_p3_price1_left);
                tv_p3_price1_right = (TextView) view_googList.findViewById(R.id.tv_p3_price1_right);
                tv_p3_price2_left = (TextView) view_googList.findViewById(R.id.tv_p3_price2_left);
                tv_p3_price2_right = (TextView) view_googList.findViewById(R.id.tv_p3_price2_right);
                if (position > 1) {

                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .setLoadingDrawableId(R.drawable.waitloading)
                            .build();
                    //设置从哪个位置开始取 每一行放两个商品 之前有2个位置被用了 所以position要减去2
                    final boolean hasRight = (position - 2) * 2 + 1 < goodsList.size();//单数时最后一行只有左边
                    // INVISIBLE keeps the right half's space, so the row keeps its two-column
                    // layout.
                    if (!hasRight) layout_position3_right.setVisibility(View.INVISIBLE);
                    x.image().bind(img_p3_left, goodsList.get((position - 2) * 2).getGoods_image_url(), imageOptions);
                    if (hasRight) x.image().bind(img_p3_right, goodsList.get((position - 2) * 2 + 1).getGoods_image_url(), imageOptions);
                    tv_p3_name_left.setText(goodsList.get((position - 2) * 2).getGoods_name());
                    if (hasRight) tv_p3_name_right.setText(goodsList.get((position - 2) * 2 + 1).getGoods_name());
                    tv_p3_price1_left.setText((goodsList.get((position - 2) * 2).getGoods_price() + "/份"));
                    if (hasRight) tv_p3_price1_right.setText((goodsList.get((position - 2) * 2 + 1).getGoods_price() + "/份"));
                    tv_p3_price2_left.setText("市场价：￥" + goodsList.get((position - 2) * 2).getGoods_marketprice());
                    if (hasRight) tv_p3_price2_right.setText("市场价：￥" + goodsList.get((position - 2) * 2 + 1).getGoods_marketprice());
                    // The click handlers read goodsList when clicked, not when built, so if the
                    // list has changed since, a click opens whatever good now sits at that index.
                    layout_position3_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), GoodInfoDetailActivity.class);
                            i.putExtra("goodId", goodsList.get((position - 2) * 2).getGoods_id());
                            i.putExtra("flag", "shouye");
                            startActivity(i);
                        }
                    });
                    layout_position3_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), GoodInfoDetailActivity.class);
                            i.putExtra("goodId", goodsList.get((position - 2) * 2 + 1).getGoods_id());
                            i.putExtra("flag", "shouye");
                            startActivity(i);
                        }
                    });
                }
                return view_googList;
            }
        }
    }
}
