/*
 * Shows a paged list of seller order search results, with the search filters taken from the
 * launching Intent's extras. onCreate inflates the layout, injects the views and calls
 * addListener, which sets the header, wires refresh and load-more, and requests page 1. getNetData
 * builds the query, and its callback appends each page to mList, which one SellOrderListAdapter
 * displays. pageNum is shared by the request and its callbacks and holds the last page asked for.
 */
package com.evnetix.cg.z_sell.luck;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.adapter.SellOrderListAdapter;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LuckOrderSearchDetailsActivity extends BaseActivity {

    @ViewInject(R.id.head)              HeadView            head;
    @ViewInject(R.id.error_data_layout) LinearLayout        error_data_layout;
    @ViewInject(R.id.xlv)               protected XListView xlv;

    SellOrderListAdapter adapter;
    /**
     * The adapter is built over this same list, so pages are added to it in place and are never
     * swapped for a new list.
     */
    List<CommodityBean>  mList = new ArrayList<>();
    protected int        pageNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_sell_activity_order_search_details);
        x.view().inject(this);
        addListener();

    }

    @Override
    protected void addListener() {

        // When the partnerName extra is non-empty, the title is that name plus a search-results
        // suffix; otherwise it is a fixed order-query title.
        head.setBack(1, TextUtils.isEmpty(getIntent().getStringExtra("partnerName")) ? "订单查询" : getIntent().getStringExtra("partnerName") + "-搜索结果", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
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

        getNetData(true);
    }

    /**
     * Tapping the empty or error layout reloads the list from page 1.
     */
    @Event({R.id.error_data_layout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_data_layout:
                getNetData(true);
                break;
        }
    }

    /**
     * pageNum holds the last page requested; a failed request gives its page back. A refresh
     * resets it to 0, so the pre-increment below sends 1. A refresh followed by two load-mores
     * sends 1, 2, 3.
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }

        Map<String, String> map = getMap();
        // Each request asks for 10 rows, and succeed() compares the page it gets against the same
        // 10 to decide whether more pages may follow.
        map.put("pageSize", "10");

        // Each filter extra is sent only when it is non-empty, so blank filters are left out of
        // the query.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("keyWords")))
            map.put("keyWords", getIntent().getStringExtra("keyWords"));
        if (!TextUtils.isEmpty(getIntent().getStringExtra("startTime")))
            map.put("startTime", getIntent().getStringExtra("startTime"));
        if (!TextUtils.isEmpty(getIntent().getStringExtra("endTime")))
            map.put("endTime", getIntent().getStringExtra("endTime"));
        if (!TextUtils.isEmpty(getIntent().getStringExtra("payStatus")))
            map.put("payStatus", getIntent().getStringExtra("payStatus"));
        if (!TextUtils.isEmpty(getIntent().getStringExtra("orderStatus")))
            map.put("orderStatus", getIntent().getStringExtra("orderStatus"));
        map.put("pageNum", ++pageNum + "");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("partnerGrantId")))
            map.put("partnerGrantId",getIntent().getStringExtra("partnerGrantId"));


        getNetDataCG("/app/api/seller/order/query/list", map, new MyRequestCallBack() {
            @Override
            public void error(String message) {
                super.error(message);
                // The failed page was not loaded, so the next pull asks for it again.
                pageNum--;
                lvLoadSucceed(xlv);
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String result) {
                // Only page 1 clears the rows loaded so far; later pages are appended.
                if (pageNum == 1) {
                    mList.clear();
                }

                lvLoadSucceed(xlv);

                List<CommodityBean> list = JsonUtils.parseJson(result, CommodityBean.class).data.pageInfo.list;

                // A page shorter than 10 rows is taken as the last one. For example, 7 rows turn
                // load-more off, while a full 10 leave it on.
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }


                // The empty view shows only when page 1 has no rows. An empty later page hides it
                // and keeps the rows already shown.
                if (pageNum == 1 && list.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                mList.addAll(list);


                // The adapter is built on the first success and reused after that. When a
                // partnerGrantId extra is present, it is switched to single mode before it is
                // attached.
                if (adapter == null) {
                    adapter = new SellOrderListAdapter(mActivity, mList, xlv);
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("partnerGrantId")))
                        adapter.setSingle(true);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true, false);
    }
}
