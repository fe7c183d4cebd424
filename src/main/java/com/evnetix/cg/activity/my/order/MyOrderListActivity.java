/*
 * Shows the user's orders as six fragments in a ViewPager. The attached TabLayout labels them all,
 * pending payment, pending confirmation, pending receipt, completed and voided. The "page" extra
 * picks the starting tab, with 0 as the default. On resume the first two fragments reload if they
 * are visible. Image results arriving at this activity are passed on to the fragments whose
 * REQUEST_IMAGE matches the request code. mFragment is shared with GroupAdapter, which writes back
 * the instances the pager really attaches. The fixed casts in onResume and onActivityResult rely
 * on the index order set in addListener.
 */
package com.evnetix.cg.activity.my.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.my.orderFragment.MyOrderFive;
import com.evnetix.cg.activity.my.orderFragment.MyOrderFour;
import com.evnetix.cg.activity.my.orderFragment.MyOrderOne;
import com.evnetix.cg.activity.my.orderFragment.MyOrderSix;
import com.evnetix.cg.activity.my.orderFragment.MyOrderThreeJoin;
import com.evnetix.cg.activity.my.orderFragment.MyOrderTwo;
import com.evnetix.cg.utils.MLog;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的订单
 */
public class MyOrderListActivity extends BaseActivity {

    @ViewInject(R.id.tabs)
    TabLayout tabLayout;

    @ViewInject(R.id.container)
    ViewPager mViewPager;

    private GroupAdapter tabHostAdapter;
    /**
     * The same array object is handed to GroupAdapter, whose instantiateItem overwrites its
     * entries, so later reads here reach the fragments currently attached.
     */
    public Fragment[] mFragment = new Fragment[6];
    /**
     * Indexed in step with mFragment: titles[i] labels the tab for mFragment[i].
     */
    String titles[] = new String[6];
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_search)
    ImageView iv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_my_order_list);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        // With six pages the farthest distance is five, so a limit of 6 keeps every page alive
        // once created; swiping alone never tears a fragment down through destroyItem.
        mViewPager.setOffscreenPageLimit(6);

        // The index order here is relied on by the casts in onResume and onActivityResult, so
        // reordering pages means updating those casts too.
        mFragment[0] = new MyOrderOne();
        mFragment[1] = new MyOrderTwo();
        mFragment[2] = new MyOrderThreeJoin();
        mFragment[3] = new MyOrderFour();
        mFragment[4] = new MyOrderFive();
        mFragment[5] = new MyOrderSix();

        titles[0] = "全部";
        titles[1] = "待付款";
        titles[2] = "待确认";
        titles[3] = "待收货";
        titles[4] = "已完成";
        titles[5] = "已作废";

        tabHostAdapter = new GroupAdapter(getSupportFragmentManager(), titles, mFragment);
        mViewPager.setAdapter(tabHostAdapter);

        // Must follow setAdapter, since the tabs are built from the adapter's count and
        // getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyOrderSearchActivity.class);
                startActivity(intent);
            }
        });
        //设置首页
        mViewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabLayout != null) {
            // Posting with a 500 ms delay runs the check on the main thread after onResume
            // returns. A fragment that is not visible at that moment is skipped, and only the
            // first two pages are ever refreshed here.
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyOrderOne f0 = (MyOrderOne) mFragment[0];
                    if (f0 != null && f0.isVisible()) {
                        f0.getNetData(true);
                    }
                    MyOrderTwo f1 = (MyOrderTwo) mFragment[1];
                    if (f1 != null && f1.isVisible()) {
                        f1.getNetData(true);
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is forwarded when data is null. Each of the four checks is independent, so if
        // two fragments share the same REQUEST_IMAGE value both receive the result. Pages at index
        // 2 and 5 never receive it.
        if (data != null) {
            MLog.e("我图片并透传了 fragemnt " + requestCode);
            MyOrderOne f0 = (MyOrderOne) mFragment[0];
            MyOrderTwo f1 = (MyOrderTwo) mFragment[1];
            MyOrderFour f3 = (MyOrderFour) mFragment[3];
            MyOrderFive f4 = (MyOrderFive) mFragment[4];
            if (requestCode == f0.REQUEST_IMAGE) {
                f0.onActivityResult(requestCode, resultCode, data);
            }
            if (requestCode == f1.REQUEST_IMAGE) {
                f1.onActivityResult(requestCode, resultCode, data);
            }
            if (requestCode == f3.REQUEST_IMAGE) {
                f3.onActivityResult(requestCode, resultCode, data);
            }
            if (requestCode == f4.REQUEST_IMAGE) {
                f4.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns the fixed fragment instances rather than creating new ones. After a restore the pager
     * reuses the restored pages instead, so instantiateItem puts them in mFragment: its references
     * point at the pages actually shown.
     */
    public class GroupAdapter extends FragmentPagerAdapter {

        /**
         * Kept so destroyItem can issue its own remove transaction on the same manager.
         */
        FragmentManager fm;
        Fragment[] fragments;
        String[] titles;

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
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class reuses a fragment the manager already holds for this position, as
            // after a restore, and only otherwise calls getItem. Storing the returned instance
            // keeps the shared array pointing at what is shown.
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class detaches the page, it is also removed from the manager. A later
            // instantiateItem for that position then finds nothing and calls getItem again, which
            // returns the array entry.
            super.destroyItem(container, position, object);
            Fragment f = (Fragment) object;
            fm.beginTransaction().remove(f).commit();
        }

        @Override
        public int getCount() {
            // The page count follows the array length, six here.
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }
}
