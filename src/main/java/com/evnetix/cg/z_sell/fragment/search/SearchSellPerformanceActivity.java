/*
 * Shows one page after another of a seller's performance records for a date range taken from the
 * launching intent, along with the running sales total for that range. Both the pull-to-refresh
 * and the load-more gestures go through getNetData, which sends the next page number and the
 * day-bounded times. Its callback appends each page to mList, which the adapter shares, and
 * switches between the list and the empty-data layout. pageNum is the one piece of state shared
 * across calls: a refresh resets it to the first page, and a failure steps it back.
 */
package com.evnetix.cg.z_sell.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.SellPerformanceBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchSellPerformanceActivity extends BaseActivity {
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_start_end_time)
    TextView tv_start_end_time;
    @ViewInject(R.id.tv_sell_money)
    TextView tv_sell_money;
    PerformanceAdapter adapter;
    String startTime;
    String endTime;
    /**
     * Holds the last page requested, not the next one; 0 means nothing has been requested yet,
     * because getNetData increments it before sending.
     */
    int pageNum = 0;
    /**
     * The same list object is handed to the adapter, so succeed must clear and append in place
     * rather than assign a new list.
     */
    List<SellPerformanceBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_sell_search_details);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "搜索结果", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int back) {
                finish();
            }
        });
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                getNetData(false);
            }
        });
        // The dates are read before the first getNetData call because every request uses them;
        // they are expected without a time part, since getNetData appends one.
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        tv_start_end_time.setText("统计时段：" + startTime + "　-　" + endTime);
        getNetData(true);
    }

    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            // Resetting to 0 lets the pre-increment below send page 1.
            pageNum = 0;
        }
        Map map = getMap();
        // Example: after a refresh pageNum goes from 0 to 1 and "1" is sent; each later load-more
        // sends "2", "3" and so on.
        map.put("pageNum", ++pageNum + "");
        // Widens the range to whole days, from midnight of the start date to the last second of
        // the end date.
        map.put("startTime", startTime + " 00:00:00");
        map.put("endTime", endTime + " 23:59:59");
        getNetDataCG("/app/api/seller/performance/list", map, new MyRequestCallBack() {
            @Override
            public void error(String json) {
                super.error(json);
                // The failed page was not loaded, so the next pull asks for it again.
                pageNum--;
                lvLoadSucceed(xlv);
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String json) {
                // Page 1 only comes from a refresh, so the old rows are dropped before the fresh
                // page is appended.
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                SellPerformanceBean bean = JsonUtils.parseJson(json, SellPerformanceBean.class).data;
                String content = "<font color='#000000'>" + "累计销量：" + "</font>"
                        + "<font color='#d70000'> ￥" + bean.orderTotalPrice.amount + "</font>";
                tv_sell_money.setText(Html.fromHtml(content));
                // A page with fewer than 10 rows is taken as the last one. For example, 7 rows
                // turn load-more off and 10 rows keep it on, so a final page of exactly 10 costs
                // one more request that comes back shorter.
                if (bean.pageInfo.list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(bean.pageInfo.list);
                // The empty-data layout shows only when the first page is empty; an empty later
                // page leaves the rows already loaded on screen.
                if (pageNum == 1 && mList.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                // The adapter is built on the first success and bound to mList; later pages only
                // notify it.
                if (adapter == null) {
                    adapter = new PerformanceAdapter(mActivity, mList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true, false);
    }

    private class PerformanceAdapter extends LVBaseAdapter<SellPerformanceBean> {

        public PerformanceAdapter(Context mActivity, List<SellPerformanceBean> list) {
            super(mActivity, list);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled row is reused and a new one is inflated only when none is given; the
            // child views are looked up by id on every call.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_sell_fragment_two, null);
            }
            TextView tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
            TextView tv_orderStatus = (TextView) convertView.findViewById(R.id.tv_orderStatus);
            TextView tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
            TextView tv_orderId = (TextView) convertView.findViewById(R.id.tv_orderId);
            TextView tv_orderPrice = (TextView) convertView.findViewById(R.id.tv_orderPrice);
            TextView tv_discountPrice = (TextView) convertView.findViewById(R.id.tv_discountPrice);
            TextView tv_payPrice = (TextView) convertView.findViewById(R.id.tv_payPrice);
            tv_createTime.setText(list.get(i).createTime);
            tv_orderStatus.setText(list.get(i).orderStatus);
            tv_userName.setText(list.get(i).userName);
            tv_orderId.setText(list.get(i).orderId);
            // The three amounts are shown as they arrive, each with a currency sign in front.
            tv_orderPrice.setText("￥" + list.get(i).orderPrice.amount);
            tv_discountPrice.setText("￥" + list.get(i).discountPrice.amount);
            tv_payPrice.setText("￥" + list.get(i).payPrice.amount);
            return convertView;
        }
    }
}
