/*
 * Builds the app's home page. It starts a one-shot location lookup and fetches a banner list and a
 * recommendation block over HTTP. The results are bound to a paging banner, four theme images, two
 * daily-sale images and a horizontal brand strip, and tapping any of them opens a detail screen.
 * onCreateView wires the views and fires both requests, whose callbacks fill bannerList,
 * themeList, dailysaleList and famousList, and the click handlers later read those lists by fixed
 * index. A Handler advances the banner every two seconds while the fragment is marked visible, and
 * the stored coordinates are passed on only when a category grid item is tapped.
 */
package com.alnedex.gzgw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alnedex.gzgw.FindGoodActivity;
import com.alnedex.gzgw.R;
import com.alnedex.gzgw.activity.GoodInfoDetailActivity;
import com.alnedex.gzgw.activity.OtherActivity;
import com.alnedex.gzgw.activity.ShopListActivity;
import com.alnedex.gzgw.activity.StoreDetailInfoActivity;
import com.alnedex.gzgw.apapter.HorizontalScrollViewAdapter;
import com.alnedex.gzgw.apapter.SYCategoryAdapter;
import com.alnedex.gzgw.domain.Banner;
import com.alnedex.gzgw.domain.dailysale;
import com.alnedex.gzgw.domain.famous;
import com.alnedex.gzgw.domain.theme;
import com.alnedex.gzgw.utils.DepthPageTransformer;
import com.alnedex.gzgw.utils.FixedSpeedScroller;
import com.alnedex.gzgw.utils.NetUtils;
import com.alnedex.gzgw.widget.MGridView;
import com.alnedex.gzgw.widget.MyHorizontalScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页Fragment
 */
public class ShouYeFragment extends Fragment implements View.OnClickListener {
    /**
     * Brand strip filled from famousList once the recommendation response is parsed; its item
     * clicks map back onto that list by modulo.
     */
    public MyHorizontalScrollView hs;
    public TextView sy_area_name;
    public EditText sy_findGoods;
    public ViewPager img_banner;
    /**
     * Category grid whose taps are routed by position in GDOnClickListener; position 0 is handled
     * differently from all others.
     */
    public MGridView gd_category;
    public ImageView img_zttj,
            img_fkcx,
            img_hhs,
            img_hhdb,
            img_tttm1,
            img_tttm2,
    sy_duihua,
    communion;
    //品牌列表
    List<famous> famousList = new ArrayList<famous>();
    //每日特卖列表
    List<dailysale> dailysaleList = new ArrayList<dailysale>();
    //主题列表
    List<theme> themeList = new ArrayList<theme>();
    /**
     * Created anew in each onCreateView, so a recreated view gets a fresh adapter instead of one
     * bound to the old grid.
     */
    public SYCategoryAdapter syCategoryAdapter;
    /**
     * Replaced on every successful recommendation response and handed to hs together with
     * mGallery.
     */
    private HorizontalScrollViewAdapter mAdapter;
    //轮播图
    private int index = 0;

    private List<Integer> mDatas = new ArrayList<>(Arrays.asList(R.drawable.bld
            , R.drawable.bmfw, R.drawable.zyam));
    /**
     * Container passed to HorizontalScrollViewAdapter so the adapter can place brand items inside
     * the strip.
     */
    private LinearLayout mGallery;
    //定位
    public LocationClient locationClient = null;

    /**
     * Written by the location callback as decimal strings once a result with an address arrives,
     * and null until then. A grid tap before that sends null extras.
     */
    public String Longitude, Latitude;

    //获取该类的实例
    public static ShouYeFragment newInstance() {
        // Returns a fresh fragment while the static field is null, and otherwise returns the
        // instance held there.
        if (shouYeFragment == null) {
            return new ShouYeFragment();
        }
        return shouYeFragment;
    }

    private static ShouYeFragment shouYeFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Cleared and refilled by every banner response, and the same list object is given to
     * initBanner, so a page reads whatever the list holds at the moment that page is built.
     */
    List<Banner> bannerList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shouye_fragment, container, false);

        //定位开始
        locationClient = new LocationClient(getActivity());
        // The client's current options are read, modified and written back with setLocOption
        // before start, so the first request already uses GPS, high accuracy, address lookup and
        // the gcj02 coordinate system.
        LocationClientOption option = locationClient.getLocOption();
        option.setIsNeedAddress(true); //设置是否需要地址信息，默认为无地址
        option.setOpenGps(true); //设置是否打开gps进行定位
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");//设置坐标系
        option.setIgnoreKillProcess(false);//设置是否当kill进程的时候停止定位服务，默认是true(会停止)
        locationClient.setLocOption(option);
        locationClient.start();

        //开始定位后监听开始定位的结果
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A result without an address string counts as not yet located: another request is
                // issued and the listener waits for the next callback. The first result that
                // carries an address stores both coordinates and stops the client, so the lookup
                // ends after one success.
                if (bdLocation.getAddrStr() == null) {
                    locationClient.requestLocation();
                    Log.d("11111", "未获取到,正在定位");
                } else {
                    Log.d("22222", "成功定位");
                    Log.d("jignweidu", bdLocation.getLatitude() + "\\" + bdLocation.getLongitude());

                    // Longitude and latitude are stored as strings because they travel as String
                    // extras in the grid intents.
                    Longitude = String.valueOf(bdLocation.getLongitude());
                    Latitude = String.valueOf(bdLocation.getLatitude());

                    // Stopping here means later fixes are not delivered; a new lookup happens only
                    // when onCreateView runs again.
                    locationClient.stop();
                }
            }
        });

        img_banner = (ViewPager) view.findViewById(R.id.img_banner);
        gd_category = (MGridView) view.findViewById(R.id.gd_category);
        img_zttj = (ImageView) view.findViewById(R.id.img_zttj);
        img_fkcx = (ImageView) view.findViewById(R.id.img_fkcx);
        img_hhs = (ImageView) view.findViewById(R.id.img_hhs);
        img_hhdb = (ImageView) view.findViewById(R.id.img_hhdb);
        img_tttm1 = (ImageView) view.findViewById(R.id.img_tttm1);
        img_tttm2 = (ImageView) view.findViewById(R.id.img_tttm2);
        sy_duihua = (ImageView) view.findViewById(R.id.sy_duihua);

        sy_area_name = (TextView) view.findViewById(R.id.sy_area_name);
        sy_findGoods = (EditText) view.findViewById(R.id.sy_findGoods);

        // These views all route to this fragment's onClick, which switches on the view id.
        sy_area_name.setOnClickListener(this);
        sy_findGoods.setOnClickListener(this);
        img_zttj.setOnClickListener(this);
        img_fkcx.setOnClickListener(this);
        img_hhs.setOnClickListener(this);
        img_hhdb.setOnClickListener(this);
        img_tttm1.setOnClickListener(this);
        img_tttm2.setOnClickListener(this);
        sy_findGoods.setOnClickListener(this);

        mGallery = (LinearLayout) view.findViewById(R.id.layout_l_context);
        hs = (MyHorizontalScrollView) view.findViewById(R.id.hs);
        // Clicks on brand items are handled here rather than in onClick because the strip reports
        // a position, not a view id.
        hs.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent i = new Intent(getActivity(), GoodInfoDetailActivity.class);
                // position may exceed the list size, so it is reduced modulo famousList.size().
                // With 5 brands, position 7 opens brand 2, and that brand's adv_url is sent as
                // goodId.
                i.putExtra("goodId",famousList.get(position%famousList.size()).getAdv_url());
                i.putExtra("flag","shouye");
                startActivity(i);
            }
        });

        // communion is looked up by the same id as sy_duihua, so both fields point to one view,
        // which is hidden just below.
        communion = (ImageView) view.findViewById(R.id.sy_duihua);
        communion.requestFocus();

        /**
         * 适配器
         */
        syCategoryAdapter = new SYCategoryAdapter(getActivity());
        gd_category.setAdapter(syCategoryAdapter);
        // Grid item taps go to the inner listener, which reads the coordinates stored by the
        // location callback.
        gd_category.setOnItemClickListener(new GDOnClickListener());

        //隐藏对话功能
        sy_duihua.setVisibility(View.GONE);

        // Each new view loads its own banner and recommendations into its views.
        //获取Banner图
        getBannerImage();
        //获取首页推荐
        getActive();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible schedules the first banner tick after 2000 ms. Becoming hidden removes
        // any pending tick, so the banner only auto-advances while shown.
        if (isVisibleToUser) {
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            handler.removeMessages(0);
        }
    }

    /**
     * Each tick moves the banner to index and then posts the next tick, forming a two-second loop.
     * The first tick shows page 0, the next page 1, and so on. If setCurrentItem throws, the next
     * tick is never posted and the loop stays stopped until visibility is set again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                img_banner.setCurrentItem(index++);
                handler.sendEmptyMessageDelayed(0, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        locationClient.stop();// 每个新视图会重新创建并启动定位
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before the field is cleared.
        handler.removeMessages(0);
        handler = null;
    }

    /**
     * 轮播图初始化
     */
    public void initBanner(final List<Banner> banList) {
        // The adapter reports Integer.MAX_VALUE pages and maps each one onto banList with position
        // % banList.size(). This lets the banner keep advancing without wrapping; an empty banList
        // gives no pages. For example, with 3 banners, page 7 shows banner 1.
        img_banner.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banList.size() == 0 ? 0 : Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the ImageViews themselves, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new ImageView is built for every page, and xUtils loads the image for banner
                // position % size into it.
                ImageView imageView = new ImageView(getActivity());
                //加载图片并设置点击监听
                x.image().bind(imageView, banList.get(position % banList.size()).getAdv_img());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                GoodInfoDetailActivity.class);
                        // The click uses the same modulo mapping as the image, so a tap opens the
                        // banner that is shown. Its adv_url is passed as goodId.
                        intent.putExtra("goodId", banList.get(position % banList.size()).getAdv_url());
                        intent.putExtra("flag","shouye");

                        startActivity(intent);
                    }
                });
                // The view is added here, and destroyItem below removes it again.
                container.addView(imageView);
                return imageView;


            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view added in instantiateItem so off-screen pages do not pile up in
                // the container.
                container.removeView((View) object);
            }
        });


        //滑动页面监听器
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            //当滑动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int state) {
                // state 1:表示正在滑动，2:滑动完毕了，0:什么都没做。
            }

            //当前页面滑动时的回调
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position为当前所处页面，positionOffset为偏移比例，positionOffsetPixels为偏移像素。
            }

            //当页面被选中时调用
            @Override
            public void onPageSelected(int position) {

            }
        };
        //注册监听
        img_banner.addOnPageChangeListener(onPageChangeListener);

        //画翻页效果
        img_banner.setPageTransformer(false, new DepthPageTransformer());

        // Swaps ViewPager's private mScroller for a FixedSpeedScroller with an accelerating
        // interpolator and passes 500 to setmDuration, which slows programmatic page changes such
        // as the auto-advance. Any failure is swallowed, leaving the pager's own scroller in
        // place.
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(img_banner.getContext(), new AccelerateInterpolator());
//            设置自己的Scroller
            mField.set(img_banner, mScroller);
//            设置滚动时间
            mScroller.setmDuration(500);
        } catch (Exception e) {
        }


    }

    /**
     * 获取Banner图
     */
    public void getBannerImage() {


        // The endpoint is selected by the method name given to NetUtils; the response is expected
        // to hold a result array of banner objects.
        RequestParams params = NetUtils.getRequestParams(
                "mk.slider.homeSlider.get");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("getBannerSuccess", result);

                // Clearing first keeps a repeated response from appending duplicates to the list
                // the adapter reads.
                bannerList.clear();
                try {
                    JSONArray jsonArray = new JSONObject(result)
                            .getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        Banner banner = new Banner();
                        // The numeric id is parsed from the adv_url field, while adv_url is also
                        // kept as a string and later sent as goodId.
                        banner.setId(Integer.valueOf(jsonArray.getJSONObject(i)
                                .getString("adv_url")));
                        banner.setAdv_img(jsonArray.getJSONObject(i).getString("adv_img"));
                        banner.setAdv_titl(jsonArray.getJSONObject(i).getString("adv_title"));
                        banner.setAdv_url(jsonArray.getJSONObject(i).getString("adv_url"));

                        bannerList.add(banner);
                    }
                    // The pager is set up only after every entry parsed. A JSONException skips
                    // this call and leaves the list partly filled.
                    initBanner(bannerList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure, cancel and finish are ignored, so a failed request leaves the banner with
            // no adapter from this call.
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
     * 获取其他活动
     */
    public void getActive() {

        RequestParams params = NetUtils.getRequestParams(
                "mk.slider.homeRecommend.get");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity() == null) return;// 已离开界面
                Log.d("getActivity", result);
                // All three lists are cleared before parsing, so any failure below leaves them
                // empty and the click handlers' size checks then do nothing.
                famousList.clear();
                dailysaleList.clear();
                themeList.clear();

                try {
                    JSONObject jsob = new JSONObject(result);
                    Log.d("qwer0", "wodetian");
                    // Only a code of 1 is parsed; any other code leaves the cleared lists empty
                    // and the views unchanged.
                    if (jsob.getInt("code") == 1) {
                        Log.d("qwer1", "wodetian");
                        JSONObject jsob2 = jsob.getJSONObject("result");
                        // getJSONArray throws if any of the three keys is missing, which abandons
                        // the whole block before any list is filled.
                        JSONArray array_famous = jsob2.getJSONArray("famous_brand");
                        JSONArray array_dailysale = jsob2.getJSONArray("dailysale");
                        JSONArray array_theme = jsob2.getJSONArray("theme");
                        Log.d("qwer3", "wodetian");

                        // Themes are parsed and bound before daily sales and brands, so a
                        // malformed daily-sale entry still leaves the theme images bound.
                        for (int i = 0; i < array_theme.length(); i++) {
                            theme theme = new theme();
                            theme.setAdv_title(array_theme.getJSONObject(i).getString("adv_title"));
                            theme.setAdv_img(array_theme.getJSONObject(i).getString("adv_img"));
                            theme.setAdv_url(array_theme.getJSONObject(i).getString("adv_url"));
                            themeList.add(theme);
                        }
                        Log.d("qwer4", "wodetian");

                        // The four theme images take fixed slots 0 to 3; a slot without a theme is
                        // left unbound. onClick reads the same indexes.
                        if (themeList.size() > 0) x.image().bind(img_zttj, themeList.get(0).getAdv_img());
                        if (themeList.size() > 1) x.image().bind(img_fkcx, themeList.get(1).getAdv_img());
                        if (themeList.size() > 2) x.image().bind(img_hhs, themeList.get(2).getAdv_img());
                        if (themeList.size() > 3) x.image().bind(img_hhdb, themeList.get(3).getAdv_img());
                        Log.d("qwer5", "wodetian");
                        for (int i = 0; i < array_dailysale.length(); i++) {
                            dailysale dailysale = new dailysale();
                            dailysale.setAdv_title(array_dailysale.getJSONObject(i).getString("adv_title"));
                            dailysale.setAdv_img(array_dailysale.getJSONObject(i).getString("adv_img"));
                            dailysale.setAdv_url(array_dailysale.getJSONObject(i).getString("adv_url"));
                            dailysaleList.add(dailysale);
                        }
                        // The two daily-sale images take slots 0 and 1; a slot without an entry is
                        // left unbound. The img_tttm1 and img_tttm2 clicks read the same slots.
                        if (dailysaleList.size() > 0) x.image().bind(img_tttm1, dailysaleList.get(0).getAdv_img());
                        if (dailysaleList.size() > 1) x.image().bind(img_tttm2, dailysaleList.get(1).getAdv_img());

                        // Logs the second daily-sale image address only when that entry exists.
                        if (dailysaleList.size() > 1) Log.d("img1Url", dailysaleList.get(1).getAdv_img());

                        // Each brand entry becomes one famous object in response order, which is
                        // the order the strip's positions are mapped against.
                        for (int i = 0; i < array_famous.length(); i++) {
                            famous famous = new famous();

                            famous.setAdv_title(array_famous.getJSONObject(i).getString("adv_title"));
                            famous.setAdv_img(array_famous.getJSONObject(i).getString("adv_img"));
                            famous.setAdv_url(array_famous.getJSONObject(i).getString("adv_url"));
                            famousList.add(famous);
                        }

                        // A new adapter is built over famousList and mGallery for every successful
                        // response and replaces the previous one.
                        mAdapter = new HorizontalScrollViewAdapter(getActivity(), famousList, mGallery);

                        // Hands the adapter to the strip, which builds its items from it.
                        hs.initDatas(mAdapter);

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

    @Override
    public void onClick(View v) {
        Intent i;
        // Each case starts a different screen. The image cases send the matching list entry's
        // adv_url as goodId, with the flag shouye.
        switch (v.getId()) {
            case R.id.sy_area_name:
                /**
                 * 进入店铺列表
                 */
                startActivity(new Intent(getActivity(), ShopListActivity.class));
                break;
            case R.id.sy_findGoods:
                Log.d("sy_findGoods", "weishabu");
                // Tapping the search field opens a separate search screen instead of accepting
                // typed text here.
                startActivity(new Intent(getActivity(), FindGoodActivity.class));
                break;
            case R.id.img_zttj:
                // These indexes must match the slots the images were bound to in getActive. A tap
                // on a slot that has no entry yet does nothing.
                if (themeList.isEmpty()) break;
                i = new Intent(getActivity(),
                        GoodInfoDetailActivity.class);
                i.putExtra("goodId", themeList.get(0).getAdv_url());
                i.putExtra("flag","shouye");
                startActivity(i);
                break;

            case R.id.img_fkcx:
                // A size of 1 or less means there is no second theme, so the tap is ignored.
                if (themeList.size() <= 1) break;
                i = new Intent(getActivity(),
                        GoodInfoDetailActivity.class);
                i.putExtra("goodId", themeList.get(1).getAdv_url());
                i.putExtra("flag","shouye");
                startActivity(i);
                break;

            case R.id.img_hhs:
                if (themeList.size() <= 2) break;
                i = new Intent(getActivity(),
                        GoodInfoDetailActivity.class);
                i.putExtra("goodId", themeList.get(2).getAdv_url());
                i.putExtra("flag","shouye");
                startActivity(i);
                break;

            case R.id.img_hhdb:
                if (themeList.size() <= 3) break;
                i = new Intent(getActivity(),
                        GoodInfoDetailActivity.class);
                i.putExtra("goodId", themeList.get(3).getAdv_url());
                i.putExtra("flag","shouye");
                startActivity(i);
                break;
            case R.id.img_tttm1:
                if (dailysaleList.isEmpty()) break;
                Intent intent = new Intent(getActivity(), GoodInfoDetailActivity.class);
                intent.putExtra("goodId", dailysaleList.get(0).getAdv_url());
                intent.putExtra("flag","shouye");
                startActivity(intent);
                break;
            case R.id.img_tttm2:
                // Requires a second daily-sale entry, matching the slot img_tttm2 was bound to.
                if (dailysaleList.size() <= 1) break;
                Intent intent1 = new Intent(getActivity(), GoodInfoDetailActivity.class);
                intent1.putExtra("goodId", dailysaleList.get(1).getAdv_url());
                intent1.putExtra("flag","shouye");
                startActivity(intent1);
                break;
        }
    }

    /**
     * 点击gridview跳转
     */
    class GDOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The first grid cell opens the store detail screen with the bianlidian flag, an empty
            // storeId and fixed store name, plus the stored coordinates.
            if (position == 0) {
                Intent intent = new Intent(getActivity(), StoreDetailInfoActivity.class);
                intent.putExtra("flag","bianlidian");
                intent.putExtra("storeId", "");
                intent.putExtra("storeName", "便利店");
                intent.putExtra("Longitude", Longitude);
                intent.putExtra("Latitude", Latitude);
                startActivity(intent);
            } else {
                // The nine names follow the grid order after the first cell.
                String[] categoryName = new String[]{"营养套餐", "熟食外卖", "鲜花水果", "中医按摩", "精品推荐", "产品预售", "传真打印", "便民服务", "更多"};
                Intent intent = new Intent(getActivity(), OtherActivity.class);
                // Grid positions 1 to 9 map onto the names by subtracting one. For example,
                // position 4 sends categoryName[3], the fourth name.
                intent.putExtra("categoryName", categoryName[position - 1]);
                intent.putExtra("Longitude", Longitude);
                intent.putExtra("Latitude", Latitude);
                startActivity(intent);

            }

        }
    }
}
