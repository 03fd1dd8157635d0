/*
 * Hosts the four main tabs of the app in a ViewPager with a row of checkable tab buttons, or sends
 * the user to login when no user is stored. onCreate reads the first User from the local database,
 * and only when one exists does it build the four fragments, the pager adapter and the listeners.
 * Tab clicks and page swipes both go through changeState, which keeps a single button checked and
 * tracked in checkedTab.
 */
package com.alnedex.gzgw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckedTextView;

import com.alnedex.gzgw.activity.LoginActivity2;
import com.alnedex.gzgw.apapter.FragmentAdapter;
import com.alnedex.gzgw.application.App;
import com.alnedex.gzgw.domain.User;
import com.alnedex.gzgw.fragment.FenLeiFragment;
import com.alnedex.gzgw.fragment.FirstFragment;
import com.alnedex.gzgw.fragment.MeFreagment;
import com.alnedex.gzgw.fragment.ShopCarFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.btn_index)
    private CheckedTextView btn_index;
    @ViewInject(R.id.btn_ebuy)
    private CheckedTextView btn_e;
    @ViewInject(R.id.btn_chat)
    private CheckedTextView btn_chat;
    @ViewInject(R.id.btn_me)
    private CheckedTextView btn_me;
    @ViewInject(R.id.container)
    private ViewPager container;
	/**
	 * Holds the one highlighted tab. It must be set before any changeState call, which onCreate
	 * does by starting with btn_index.
	 */
	private CheckedTextView checkedTab;
    Intent intent;
    List<Fragment> fragments = new ArrayList<>();
    public FragmentAdapter adapter;
    User user = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        intent = getIntent();
        x.view().inject(this);
        try {
            user = App.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Without a stored user, the tabs and pager are never set up. This activity finishes, and
        // a successful login opens a new one.
        if(user != null) {
            btn_index.setChecked(true);
            checkedTab = btn_index;
            initViews();
            fragments.add(new FirstFragment());
            fragments.add(new FenLeiFragment());
            fragments.add(new ShopCarFragment());
            fragments.add(new MeFreagment());
            adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
            // A limit of 4 is more than the three other pages, so all four fragments stay alive
            // once created and are not rebuilt when the user switches tabs.
            container.setOffscreenPageLimit(4);
            container.setAdapter(adapter);
            container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions 0 to 3 map to the buttons in the same order the fragments were
                    // added, and onClick uses the same mapping in reverse.
                    switch (position) {
                        case 0:
                            changeState(btn_index);
                            break;
                        case 1:
                            changeState(btn_e);
                            break;
                        case 2:
                            changeState(btn_chat);
                            break;
                        case 3:
                            changeState(btn_me);
                        default:
                            break;

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The "currentId" extra picks the starting tab and defaults to 0. This runs after the
            // page listener is added, so the highlighted button follows the page shown.
            container.setCurrentItem(intent.getIntExtra("currentId", 0));

        }else {
            // Because of finish, the login screen replaces this one in the back stack.
            Intent intent = new Intent(this,LoginActivity2.class);
            startActivity(intent);
            finish();
        }
    }

    private void initViews() {
        btn_chat.setOnClickListener(this);
        btn_e.setOnClickListener(this);
        btn_index.setOnClickListener(this);
        btn_me.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The tab is checked before the page moves. When the page changes, onPageSelected calls
        // changeState again with the same button, which leaves it checked.
        changeState(v);
        switch (v.getId()) {
            case R.id.btn_index:
                container.setCurrentItem(0);
                break;
            case R.id.btn_ebuy:
                container.setCurrentItem(1);
                break;
            case R.id.btn_chat:
                container.setCurrentItem(2);
                break;
            case R.id.btn_me:
                container.setCurrentItem(3);
            default:
                break;


        }
    }
    private void changeState(View v){
        // Views that are not CheckedTextView are ignored. Unchecking the old tab before switching
        // the reference keeps one tab checked, and calling it with the tab already checked
        // unchecks and rechecks that same tab.
        if (v instanceof CheckedTextView){
            checkedTab.setChecked(false);
            checkedTab = (CheckedTextView)v;
            checkedTab.setChecked(true);
        }
    }

}
