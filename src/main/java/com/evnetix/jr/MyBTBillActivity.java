/*
 * Lists loan entries with status LOAN_SUCCESS from a paged endpoint, under a header titled as
 * monthly statements. getNetData requests 10 entries a page, and its callback appends them to
 * mList, which one BtOneAdapter displays. It also writes the server's total count into
 * tv_count_msg. Each row expands its comma-separated order numbers into tappable views that open
 * order details for purchasing orders. pageNum is shared by the request and its callbacks and
 * holds the last page requested.
 */
package com.evnetix.jr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.order.MyOrderDetailsActivity;
import com.evnetix.cg.bean.BaitiaoListBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyBTBillActivity extends BaseActivity {
    @ViewInject(R.id.error_data_layout) LinearLayout error_data_layout;
    @ViewInject(R.id.tv_count_msg)      TextView     tv_count_msg;
    @ViewInject(R.id.xlv)               XListView    xlv;
    @ViewInject(R.id.head)              HeadView     head;

    BtOneAdapter  btOneAdapter;
    /**
     * Entries from every loaded page. BtOneAdapter is built over this same list, so appended pages
     * appear after notifyDataSetChanged.
     */
    List<BaitiaoListBean> mList      = new ArrayList<>();

    int pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financial_bt_one_fragment);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setVisibility(View.VISIBLE);
        head.setBack(1, "月结单", new HeadView.HeadViewClickCallback() {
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
        // Tapping the empty or error layout restarts loading from page 1.
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });
    }

    /**
     * pageNum holds the last page requested. A refresh resets it to 0, so the pre-increment sends
     * 1, and it already equals the requested page when succeed() runs. A failed request steps it
     * back, so the next load asks for that page again.
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }
        Map<String, String> map = getMap();
        map.put("pageNum", ++pageNum + "");
        map.put("pageSize", "10");
        // Only entries whose loan status is LOAN_SUCCESS are requested. pageSize 10 is the
        // threshold that succeed() later compares each page against.
        map.put("loanStatus", "LOAN_SUCCESS");

        getNetDataJR("/app/period/ious/wait_repay_list", map, new MyRequestCallBack() {
            @Override
            public void error(String message) {
                pageNum--;
                lvLoadSucceed(xlv);
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String result) {
                if (pageNum == 1) {
                    mList.clear();
                    // The attached adapter is told at once, so an empty first page clears the rows.
                    if (btOneAdapter != null) btOneAdapter.notifyDataSetChanged();
                    lvLoadSucceed(xlv);
                }
                BaitiaoListBean data = JsonUtils.parseJson(result, BaitiaoListBean.class).data;
                // The count line shows the server's total, not the number loaded so far. For
                // example, a total of 23 reads as 23 while only the first 10 rows are loaded.
                tv_count_msg.setText("共计 " + data.total + " 笔月结单");
                List<BaitiaoListBean> list = data.list;
                // An absent list reads as an empty page.
                if (list == null) list = new ArrayList<>();

                // The empty view shows only when page 1 has no entries, and in that case the
                // load-more state is left as it was. An empty later page takes the else branch,
                // which hides the view and turns load-more off.
                if ((pageNum == 1 && (list == null || list.size() == 0))) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);

                    // A short page marks the end. For example, 23 entries arrive as pages of 10,
                    // 10 and 3, and the third page disables load-more.
                    if (list.size() < 10) {
                        xlv.setPullLoadEnable(false);
                    } else {
                        xlv.setPullLoadEnable(true);
                    }

                    mList.addAll(list);
                    // The adapter over the accumulated mList is set once and told of each later
                    // page, so the list keeps its scroll position.
                    if (xlv.getAdapter() == null) {
                        btOneAdapter = new BtOneAdapter(mActivity, mList);
                        xlv.setAdapter(btOneAdapter);
                    }
                    btOneAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds one entry per row and reuses convertView when one is given. Its child views are looked
     * up again on every call.
     */
    private class BtOneAdapter extends LVBaseAdapter<BaitiaoListBean> {
        public BtOneAdapter(Context context, List<BaitiaoListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.financial_bt_wait_repay_list, null);
            }

            TextView tv_applyTime = (TextView) convertView.findViewById(R.id.tv_applyTime);
            TextView tv_loanId = (TextView) convertView.findViewById(R.id.tv_loanId);
            TextView tv_loanStatus = (TextView) convertView.findViewById(R.id.tv_loanStatus);
            TextView tv_loanAmount = (TextView) convertView.findViewById(R.id.tv_loanAmount);
            LinearLayout ll_order_s = (LinearLayout) convertView.findViewById(R.id.ll_order_s);

            tv_applyTime.setText("申请时间 " + list.get(position).applyTime);
            tv_loanId.setText(list.get(position).loanId);
            tv_loanStatus.setText(list.get(position).loanStatus);
            tv_loanAmount.setText("￥" + list.get(position).loanAmount);


            // The ll_sign part of the shared row layout is hidden on every row here.
            convertView.findViewById(R.id.ll_sign).setVisibility(View.GONE);


            String orderNo = list.get(position).orderNo;
            // orderNo holds order numbers joined by commas. Each non-empty piece becomes its own
            // row, so "A,,B" gives two rows and ",A" gives one.
            String[] split = orderNo.split(",");
            // Order views are cleared first, because a recycled convertView can still hold another
            // entry's orders.
            ll_order_s.removeAllViews();
            for (final String s : split) {
                if (!TextUtils.isEmpty(s)) {
                    View orderView = View.inflate(mActivity, R.layout.financial_bt_wait_repay_list_item, null);

                    TextView tv_order = (TextView) orderView.findViewById(R.id.tv_order);
                    tv_order.setText(s);

                    orderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only entries of type PURCHASING_ORDER open order details, passing
                            // this view's own number s as orderId. For any other type, the tap
                            // does nothing.
                            if (list.get(position).orderType.equals("PURCHASING_ORDER"))
                                startActivity(new Intent(mActivity, MyOrderDetailsActivity.class).putExtra("orderId", s));
                        }
                    });

                    // Each order view fills the width and is 50dp tall, converted to pixels by
                    // DensityUtil.
                    ll_order_s.addView(orderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(50)));
                }
            }
            return convertView;
        }
    }
}
