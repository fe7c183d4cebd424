/*
 * The header row's height and the footer's bottom padding follow the finger in onTouchEvent; on
 * release, a pull past mThreshold starts a refresh or a load. mPullRefreshing and mPullLoading
 * block repeat calls until the owner calls stopRefresh or stopLoadMore. The list also serves as
 * its own scroll listener, so it can load when a scroll stops at the end.
 */
package com.evnetix.cg.view.xList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (always list row 0) and a load-more footer. Pulling the
 * header down past the threshold and releasing refreshes; tapping the footer, stopping a scroll at
 * the end or pulling up past the end loads more, while loading is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private final LinearLayout mHeaderView, mFooterView;
    private final TextView mHeaderText, mFooterText;
    /**
     * Trigger distance: 60dp in pixels, for example 120px at density 2.
     */
    private final int mThreshold;
    /**
     * -1 means no earlier touch Y is known.
     */
    private float mLastY = -1;
    /**
     * Extra footer bottom padding from an upward pull, in pixels.
     */
    private int mFooterPull;
    private String mRefreshTime = "";
    /**
     * mPulledUp marks that the last release already loaded from the footer; the next touch down
     * clears it.
     */
    private boolean mEnablePullRefresh = true, mEnablePullLoad, mPullRefreshing, mPullLoading, mPulledUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderView = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        // Zero height means closed; this height is the header's pull state.
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(-1, 0));
        // Added while no adapter is set, which older platform versions require.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
        mFooterText.setOnClickListener(v -> startLoadMore());
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(-1, -2));
        addFooterView(mFooterView, null, false);
        setPullLoadEnable(false);
        // A later setOnScrollListener call would replace this and end loading when a scroll stops
        // at the end.
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public View getmFooterView() {
        return mFooterView;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also ends any running load and resets the footer label.
        mPullLoading = false;
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        // Cleared before resizing so the label goes back to the pull prompt.
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterText.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
        // Re-applies the same height just to redraw the label with the new time.
        setHeaderHeight(getHeaderHeight());
    }

    private int getHeaderHeight() {
        // Reads the layout param, which is the value last set here, not the measured height.
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        // Negative heights clamp to 0; the label picks refreshing, then release, then pull
        // wording.
        lp.height = Math.max(0, height);
        mHeaderText.setLayoutParams(lp);
        mHeaderText.setText((mPullRefreshing ? "正在刷新..." : height > mThreshold ? "松开刷新数据" : "下拉刷新")
                + "\n最后更新: " + mRefreshTime);
    }

    private void startLoadMore() {
        // No second onLoadMore until stopLoadMore or setPullLoadEnable clears the flag.
        if (!mEnablePullLoad || mPullLoading) return;
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        if (mListener != null) mListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) mLastY = ev.getRawY();
                // Damped: 180px of finger travel changes the pull by 100px.
                float dy = (ev.getRawY() - mLastY) / 1.8f;
                mLastY = ev.getRawY();
                // With row 0 visible, a downward move opens the header, and any move resizes it
                // once it is open.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || dy > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) dy);
                } else if (mEnablePullLoad && getLastVisiblePosition() >= getCount() - 1
                        && (mFooterPull > 0 || dy < 0)) {
                    // With the last row visible, upward travel grows the footer pull and downward
                    // travel shrinks it, to no less than 0.
                    mFooterPull = Math.max(0, mFooterPull - (int) dy);
                    mFooterText.setPadding(0, mThreshold / 4, 0, mThreshold / 4 + mFooterPull);
                }
                break;
            // Any action but down and move, such as up or cancel, ends the pull.
            default:
                mLastY = -1;
                if (getHeaderHeight() > 0 && !mPullRefreshing) {
                    // With a 120px threshold, a release at 150 snaps to 120 and refreshes; a
                    // release at 100 closes the header.
                    if (getHeaderHeight() > mThreshold) {
                        mPullRefreshing = true;
                        setHeaderHeight(mThreshold);
                        if (mListener != null) mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mFooterPull > 0) {
                    // Remembered so the scroll-stop check does not load a second time.
                    mPulledUp = mFooterPull > mThreshold;
                    mFooterPull = 0;
                    mFooterText.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
                    if (mPulledUp) startLoadMore();
                }
        }
        // Always passed on so the list keeps scrolling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // a scroll that stops at the end of a list longer than the screen (a pull-up already loaded)
        if (scrollState == SCROLL_STATE_IDLE && !mPulledUp && getLastVisiblePosition() >= getCount() - 1
                && canScrollVertically(-1)) startLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
