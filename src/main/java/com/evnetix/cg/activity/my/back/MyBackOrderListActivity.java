/*
 * Hosts a pager of five return-order lists under a tab bar. onCreate inflates the layout, lets
 * xUtils fill the @ViewInject fields and then calls addListener. addListener builds the fragments
 * and titles, hands them to GroupAdapter, binds that to the ViewPager and links the TabLayout to
 * it. Slot i of mFragment and slot i of titles together form one tab.
 */
package com.evnetix.cg.activity.my.back;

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
import com.evnetix.cg.activity.my.backFragment.MyBackFive;
import com.evnetix.cg.activity.my.backFragment.MyBackFour;
import com.evnetix.cg.activity.my.backFragment.MyBackOne;
import com.evnetix.cg.activity.my.backFragment.MyBackThree;
import com.evnetix.cg.activity.my.backFragment.MyBackTwo;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *	已退货列表
 */
public class MyBackOrderListActivity extends BaseActivity {

	@ViewInject(R.id.container)
    ViewPager mViewPager;
    @ViewInject(R.id.tabs)
    TabLayout tabLayout;
    
    @ViewInject(R.id.iv_search)
    ImageView iv_search;
    
    
    /**
     * Filled in addListener; the index order here is the tab order and must line up with titles.
     */
    public Fragment[] mFragment = new Fragment[5];
    String[] titles = new String[5];
    private GroupAdapter tabHostAdapter;
    
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_my_back_order_list);
		x.view().inject(mActivity);
		addListener();
	}

	@Override
	protected void addListener() {
		// A limit of 5 with five pages means the pager keeps every list fragment alive while the
		// user switches tabs.
		mViewPager.setOffscreenPageLimit(5);
		mFragment[0] = new MyBackOne();
		mFragment[1] = new MyBackTwo();
		mFragment[2] = new MyBackThree();
		mFragment[3] = new MyBackFour();
		mFragment[4] = new MyBackFive();
		titles[0] = "全部";
		titles[1] = "待审核";
		titles[2] = "待收款";
		titles[3] = "已完成";
		titles[4] = "已作废";
		tabHostAdapter = new GroupAdapter(getSupportFragmentManager(), titles, mFragment);
		mViewPager.setAdapter(tabHostAdapter);
		// Called after setAdapter, so the tabs take their labels from GroupAdapter.getPageTitle.
		tabLayout.setupWithViewPager(mViewPager);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Runs after the adapter is set. The "page" extra picks the opening tab: for example, 2
		// opens the third tab, and a missing extra opens the first.
		mViewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
		
		
	}
    
	/**
	 * Serves the prebuilt fragments by position. getItem never creates a new instance, so the same
	 * five objects are handed out each time.
	 */
	public class GroupAdapter extends FragmentPagerAdapter{
    	
	    FragmentManager fm;
	    String[] titles;
	    Fragment[] fragments;
	    public GroupAdapter(FragmentManager fm, String[] titles,
				Fragment[] fragments) {
			super(fm);
			this.fm = fm;
			this.titles = titles;
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}
	    
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// After the base class detaches the page, the fragment is also removed from the
			// manager in a separate transaction.
			fm.beginTransaction().remove((Fragment)object).commit();
			
			
			
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		
		
	
	}
}
