package com.evnetix.cg.view.xList;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView with its own listener type. Pulling down at the top or up at the end fires onRefresh
 * or onLoadMore even when the list is shorter than the screen.
 */
public class TwoXListView extends XListView {

    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    public TwoXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
