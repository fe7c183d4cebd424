/*
 * Small static helpers for Android views. SwipeAndScorllSlide connects a SwipeRefreshLayout and a
 * ScrollView so that pull-to-refresh starts only when the scroll view is at its top. It passes
 * each refresh to a ViewRefreshClick callback. setImageTextRight sets or clears the right-hand
 * drawable of a TextView.
 */
package com.evnetix.cg.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

public class ViewUtils {
	private ViewUtils(){}
	
	/**
	 * 滑动与下拉冲突处理
	 * @param swipeRefreshLayout
	 * @param sv
	 * @param viewClick
	 */
	public static void SwipeAndScorllSlide(final SwipeRefreshLayout swipeRefreshLayout,final ScrollView sv,final ViewRefreshClick viewClick){
		// The spinner is turned off before the callback runs, so it never stays visible; any
		// loading the callback starts shows no refresh indicator.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(false);
				viewClick.viewRefreshClick();
			}
		});
		// On every scroll change, refresh is enabled only at scroll offset 0. For example, at
		// getScrollY() 120 a downward drag scrolls the content instead of starting a refresh.
		sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				swipeRefreshLayout.setEnabled(sv.getScrollY() == 0);
			}
		});
	}
	
	/**
	 * TextView设置右边图片
	 * 
	 * @param context
	 * @param tv
	 * @param res
	 */
	public static void setImageTextRight(Context context, TextView tv, int res) {
		// A res of 0 clears all four compound drawables, not only the right one.
		if (res == 0) {
			tv.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable dwRight = context.getResources().getDrawable(res);
			// setCompoundDrawables draws a drawable at its bounds, so they are set to the
			// drawable's intrinsic size here.
			dwRight.setBounds(0, 0, dwRight.getIntrinsicWidth(), dwRight.getIntrinsicHeight());
			tv.setCompoundDrawables(null, null, dwRight, null);
		}
	}
	
	/**
	 * Called from the refresh listener installed by SwipeAndScorllSlide.
	 */
	public interface ViewRefreshClick{
		void viewRefreshClick();
	}
}
