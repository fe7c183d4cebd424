/*
 * Shows customer orders in four tabs: all, awaiting shipment, awaiting receipt and completed. The
 * tabs come from a `ViewPager` and a `TabLayout`. `addListener` fills the fragment and title
 * arrays with matching indexes and hands both to `GroupAdapter`. Selecting a tab casts that tab's
 * fragment to its type and tells it to reload from its first page. The search icon opens the order
 * search screen, and the close icon asks for confirmation before logging out.
 */
package com.evnetix.cg.z_sell.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.z_sell.fragment.order.SellOrderFour;
import com.evnetix.cg.z_sell.fragment.order.SellOrderOne;
import com.evnetix.cg.z_sell.fragment.order.SellOrderThree;
import com.evnetix.cg.z_sell.fragment.order.SellOrderTwo;
import com.evnetix.cg.z_sell.luck.LuckOrderSearchActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 销售员中心- 客户订单
 */
public class SellTwoFragment extends BaseFragment {
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_close)
    ImageView iv_close;


    /**
     * Index i here matches `titles[i]` and tab position i; the casts in `onPageSelected` depend on
     * this order.
     */
    public Fragment[] mFragment = new Fragment[4];
    @ViewInject(R.id.container)
    ViewPager mViewPager;
    private GroupAdapter tabHostAdapter;
    @ViewInject(R.id.tabs)
    TabLayout tabLayout;
    String[] titles = new String[4];

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.activity_c_my_order_list, null);
    }

    @Event({R.id.iv_search, R.id.iv_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(mActivity, LuckOrderSearchActivity.class));
                break;

            case R.id.iv_close:
                // The prompt starts with the stored user name, or with an empty string if none is
                // saved.
                DialogUtils.twoDialog(mActivity, "提示", SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_NAME, "") + " 确定退出吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        unLogin();
                    }

                    @Override
                    public void min() {

                    }

                    @Override
                    public void right() {

                    }
                });
                break;
        }
    }


    @Override
    protected void addListener() {
        tv_title.setText("客户订单");
        iv_back.setVisibility(View.GONE);
        iv_close.setVisibility(View.VISIBLE);
        // With four pages, a limit of 4 keeps every page alive on either side of the current one.
        mViewPager.setOffscreenPageLimit(4);
        mFragment[0] = new SellOrderOne();
        mFragment[1] = new SellOrderTwo();
        mFragment[2] = new SellOrderThree();
        mFragment[3] = new SellOrderFour();
        titles[0] = "全部";
        titles[1] = "待发货";
        titles[2] = "待收货";
        titles[3] = "已完成";
        // The pages are nested in this fragment, so they go through its child fragment manager.
        tabHostAdapter = new GroupAdapter(getChildFragmentManager(), titles, mFragment);
        mViewPager.setAdapter(tabHostAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every selection triggers a refresh, including a return to a tab that was already
                // loaded.
                if (position == 0) {
                    ((SellOrderOne) mFragment[0]).getNetData(true);
                } else if (position == 1) {
                    ((SellOrderTwo) mFragment[1]).getNetData(true);
                } else if (position == 2) {
                    ((SellOrderThree) mFragment[2]).getNetData(true);
                } else if (position == 3) {
                    ((SellOrderFour) mFragment[3]).getNetData(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Serves the fixed fragment instances from the array instead of creating new ones, with tab
     * titles from the matching array.
     */
    public class GroupAdapter extends FragmentPagerAdapter {
        FragmentManager fm;
        String[] titles;
        Fragment[] fragments;

        public GroupAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
            super(fm);
            this.fm = fm;
            this.titles = titles;
            this.fragments = fragments;
        }

        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // After the base class detaches the page, it is also removed from the manager in its
            // own committed transaction. When the page comes back, `getItem` hands back the same
            // instance from the array.
            fm.beginTransaction().remove((Fragment) object).commit();
        }


        /**
         * The page count follows the fragment array (4); titles must have the same length.
         */
        public int getCount() {
            return fragments.length;
        }

        /**
         * Tab labels come from `titles` at the same index as the fragment.
         */
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
