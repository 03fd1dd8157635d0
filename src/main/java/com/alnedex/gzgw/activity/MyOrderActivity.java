/*
 * Shows four order-status pages in a swipeable pager under a fixed tab strip, opening on the page
 * index passed in the launching intent. onCreate builds the four fragments and their titles in
 * matching order and supplies them through a FragmentStatePagerAdapter. It then links the tabs to
 * the pager and selects the start page. The back image closes the activity.
 */
package com.alnedex.gzgw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.fragment.ComplementOrderFragment;
import com.alnedex.gzgw.fragment.UnPayOrderFragment;
import com.alnedex.gzgw.fragment.WaitCOFragment;
import com.alnedex.gzgw.fragment.WaitRceviceGoodsFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * fragmentList and titles must keep the same order and length; index i of each describes the
     * same page.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private Toolbar toolbar;

    Intent intent;

    public ImageView img_mo_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        fragmentList.add(new UnPayOrderFragment());
        fragmentList.add(new WaitCOFragment());
        fragmentList.add(new WaitRceviceGoodsFragment());
        fragmentList.add(new ComplementOrderFragment());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        img_mo_back = (ImageView) findViewById(R.id.img_mo_back);
        final List<String> titles = new ArrayList<>();
        titles.add("未付款");
        titles.add("待接单");
        titles.add("待收货");
        titles.add("已完成");
        FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                // Returns the same prebuilt fragment instance each time, rather than creating a
                // new one per call.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(fragmentStatePagerAdapter);
        // setupWithViewPager below rebuilds the tabs from the adapter, so the labels shown come
        // from getPageTitle and titles.
        tabLayout.addTab(tabLayout.newTab().setText("未付款"));
        tabLayout.addTab(tabLayout.newTab().setText("待接单"));
        tabLayout.addTab(tabLayout.newTab().setText("待收货"));
        tabLayout.addTab(tabLayout.newTab().setText("已完成"));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentStatePagerAdapter);
        Log.d("currentId", intent.getIntExtra("currentId", 0) + "");
        // currentId defaults to 0, the first page. ViewPager clamps the index to 0..3, and a
        // caller passing 2 opens the third page.
        viewPager.setCurrentItem(intent.getIntExtra("currentId", 0));

        img_mo_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
