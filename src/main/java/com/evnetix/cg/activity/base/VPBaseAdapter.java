/*
 * Pager adapter over a list, where subclasses build each page's view and the adapter adds it to or
 * removes it from the container. Each page object is its own view, and POSITION_NONE makes every
 * page rebuild after notifyDataSetChanged.
 */
package com.evnetix.cg.activity.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class VPBaseAdapter<T> extends PagerAdapter {

	protected Context mContext;
	protected List<T> mData;

	public VPBaseAdapter(Context context, List<T> datas) {
		mContext = context;
		mData = datas;
	}

	@Override
	public int getCount() {
		// Page count follows the list as given, so the list must be non-null.
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getVPView(container, position);
		container.addView(view);
		return view;
	}

	public abstract View getVPView(ViewGroup container, int position);

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
