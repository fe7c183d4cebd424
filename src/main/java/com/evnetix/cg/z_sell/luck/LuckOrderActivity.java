/*
 * Lists one partner's orders page by page, for the partner given by the "partnerGrantId" and
 * "partnerName" extras. addListener sets the header, whose second button opens
 * LuckOrderSearchActivity with the same two extras, hooks refresh and load-more to getNetData, and
 * starts the first load. getNetData and its callbacks share pageNum and mList. The
 * SellOrderListAdapter is built in single mode on the first success and is only notified after
 * that.
 */
package com.evnetix.cg.z_sell.luck;

import android.content.Intent;
import android.os.Bundle;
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LuckOrderActivity extends BaseActivity {

    @ViewInject(R.id.head)
    HeadView head;
    /**
     * Last page requested; it starts at 0, so the pre-increment in getNetData sends 1.
     */
    protected int pageNum;
    @ViewInject(R.id.xlv)
    protected XListView xlv;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;

    List<CommodityBean> mList = new ArrayList<>();
    SellOrderListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_sell_luck_order_list);
        x.view().inject(this);
        addListener();
    }

    private void getNetData(boolean refresh) {
        if (refresh) pageNum = 0;
        Map<String, String> map = getMap();
        map.put("pageNum", ++pageNum + "");
        // Page size 10 matches the threshold below that ends load-more.
        map.put("pageSize", "10");
        map.put("partnerGrantId", getIntent().getStringExtra("partnerGrantId"));
        getNetDataCG("/app/api/seller/order/query/list", map, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                super.error(error);
                // The failed page was not loaded, so the next pull asks for it again.
                pageNum--;
                lvLoadSucceed(xlv);
                // Any failed request, a load-more included, shows the empty-state layout, which
                // reloads from page 1 when tapped.
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String json) {
                // Old rows stay on screen during a refresh and are dropped only once page 1
                // arrives.
                if (pageNum == 1) mList.clear();
                lvLoadSucceed(xlv);
                // 判断分页是否加完
                List<CommodityBean> list = JsonUtils.parseJson(json, CommodityBean.class).data.pageInfo.list;
                // Fewer than 10 rows means the last page, so load-more is turned off.
                if (list.size() < 10) xlv.setPullLoadEnable(false);
                else xlv.setPullLoadEnable(true);
                if (pageNum == 1 && list.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                mList.addAll(list);
                if (adapter == null) {
                    adapter = new SellOrderListAdapter(mActivity, mList, xlv);
                    adapter.setSingle(true);
                    xlv.setAdapter(adapter);
                } else adapter.notifyDataSetChanged();
            }
        }, true, false);
    }

    @Override
    protected void addListener() {
        head.setBack(1, getIntent().getStringExtra("partnerName") + "-订单", R.drawable.icon_search_hei, null,
                new HeadView.HeadViewClickCallback() {
                    @Override
                    public void onClickBack(int index) {
                        // Index 0 is treated as the back button; any other index opens the search
                        // screen with this partner's extras.
                        if (index == 0) finish();
                        else startActivity(new Intent(mActivity, LuckOrderSearchActivity.class).
                                putExtra("partnerName", getIntent().getStringExtra("partnerName")).
                                putExtra("partnerGrantId", getIntent().getStringExtra("partnerGrantId")));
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

        // Tapping the empty-state layout reloads from page 1.
        error_data_layout.setOnClickListener(view -> getNetData(true));
    }
}
