/*
 * Draws one dot per page in a LinearLayout and, as a ViewPager page-change listener, paints the
 * selected page's dot with img1 and all others with img2. The constructor clears the layout and
 * builds the dots with the first one marked. It does not register itself with the pager, so it
 * must be added as a listener for the dots to follow page changes.
 */
package com.evnetix.cg.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnetix.cg.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator implements ViewPager.OnPageChangeListener {

	private List<ImageView> dotViewLists = new ArrayList<>();
	private ViewPager viewPager;
	private Context context;
	private LinearLayout dotLayout;
	private int size;
	private int img1=R.drawable.shape_indicator_n;
	private int img2=R.drawable.shape_indicator_y;
	/**
	 * Dot width and height in raw pixels; the 10 px side margins are not density-scaled either.
	 */
	private int imgSize=15;
	
	public ViewPagerIndicator(Context context, ViewPager viewPager, LinearLayout dotLayout, int size) {
		this.context = context;
		this.viewPager = viewPager;
		this.dotLayout = dotLayout;
		this.size = size;
		dotLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.height = imgSize;
			layoutParams.width = imgSize;
			if (i == 0) {
				imageView.setBackgroundResource(img1);
			} else {
				imageView.setBackgroundResource(img2);
			}
			dotLayout.addView(imageView, layoutParams);
			dotViewLists.add(imageView);
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < size; i++) {
			// Wraps positions past the dot count: with 3 dots, page 4 marks dot 1. With size 0 the
			// loop never runs, so the modulo is never evaluated.
			if (position % size == i) {
				dotViewLists.get(i).setBackgroundResource(img1);
			} else {
				dotViewLists.get(i).setBackgroundResource(img2);
			}
		}
	}

}
