/*
 * Shows a two-tab pager (自营 and 精选) under a header bar whose buttons either close the screen or
 * open CCartActivity. onCreate inflates the layout and injects the views; addListener then builds
 * both fragments, hands them to GroupAdapter and links the TabLayout to the ViewPager. The adapter
 * reads page count, pages and titles straight from the arrays this activity fills.
 */
package com.evnetix.cg.activity.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.commodity.hotSell.ChoicenessFragment;
import com.evnetix.cg.activity.commodity.hotSell.SelfSupportFragment;
import com.evnetix.cg.view.HeadView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 畅销榜
 */
public class HotSellActivity extends BaseActivity {

    @ViewInject(R.id.container)
    ViewPager mViewPager;

    @ViewInject(R.id.tabs)
    TabLayout tabLayout;

    @ViewInject(R.id.head)
    HeadView head;

    /**
     * The adapter keeps this same array reference, so slot i is the page at tab i.
     */
    public Fragment[] mFragment = new Fragment[2];
    String[] titles = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_hot_sell);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        // In the header callback, index 0 finishes the activity and index 1 opens CCartActivity.
        head.setBack(1, "畅销榜", R.drawable.icon_cart, null, new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int index) {
                if (index == 0) {
                    finish();
                } else if (index == 1) {
                    startActivity(new Intent(mActivity, CCartActivity.class));
                }
            }
        });

        mFragment[0] = new SelfSupportFragment();
        mFragment[1] = new ChoicenessFragment();

        titles[0] = "自营";
        titles[1] = "精选";

        // The arrays have to be filled before the adapter is set, because the pager queries
        // getCount and getItem as soon as it gets an adapter.
        tabHostAdapter = new GroupAdapter(getSupportFragmentManager(), titles, mFragment);
        mViewPager.setAdapter(tabHostAdapter);
        // Tab labels come from getPageTitle, so titles[i] labels fragments[i].
        tabLayout.setupWithViewPager(mViewPager);
    }


    GroupAdapter tabHostAdapter;

    public class GroupAdapter extends FragmentPagerAdapter {
        String[] titles;
        Fragment[] fragments;
        FragmentManager fm;

        public GroupAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
            super(fm);
            this.fm = fm;
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base detach, the fragment is also removed in its own transaction. A later
            // getItem then hands back the same instance from the array.
            super.destroyItem(container, position, object);
            fm.beginTransaction().remove((Fragment) object).commit();
        }

        @Override
        public int getCount() {
            // Always 2 here, the length of the array created with the field.
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
