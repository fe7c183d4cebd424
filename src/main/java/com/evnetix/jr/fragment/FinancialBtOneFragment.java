/*
 * Shows a paged list of loans with status LOAN_WAIT. addListener starts the first load and wires
 * pull-to-refresh, load-more and a tap on the error layout to getNetData, which sends the page
 * number, the status and a page size of 10 to the list endpoint. On success, page 1 clears mList
 * and later pages append to it. One BtOneAdapter bound to mList draws each loan with one row per
 * comma-separated order number. pageNum is the state shared between each request and its callback.
 */
package com.evnetix.jr.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.order.MyOrderDetailsActivity;
import com.evnetix.cg.bean.BaitiaoListBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//待放款
public class FinancialBtOneFragment extends BaseFragment {
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    @ViewInject(R.id.tv_count_msg)
    TextView tv_count_msg;
    /**
     * The adapter is built over this same list object, so every change here needs
     * notifyDataSetChanged to reach the screen.
     */
    List<BaitiaoListBean> mList = new ArrayList<>();
    /**
     * Holds the last requested page. Pages start at 1, and 0 means nothing has been requested yet.
     * A failed request steps it back, so the next load asks for that page again.
     */
    int pageNum = 0;
    /**
     * Stays null until the first non-empty page arrives.
     */
    BtOneAdapter btOneAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent, and injection binds the fields by looking up
        // ids inside it.
        View parent = View.inflate(getContext(), R.layout.financial_bt_one_fragment, null);
        x.view().inject(this, parent);
        return parent;
    }


    @Override
    protected void addListener() {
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
        // The first load starts as soon as the listeners are set, and it is always a refresh from
        // page 1.
        getNetData(true);
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty or error layout retries from page 1, not from the page that
                // failed.
                getNetData(true);
            }
        });
    }

    /**
     * isRefresh true restarts from page 1; false asks for the next page. For example, after pages 1
     * and 2, load-more sends pageNum "3".
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh)
            pageNum = 0;
        Map map = getMap();
        // The counter is increased before sending, so a refresh sends "1".
        map.put("pageNum", "" + (++pageNum));
        map.put("loanStatus", "LOAN_WAIT");
        // The page size of 10 must match the size check in succeed that decides whether load-more
        // stays enabled.
        map.put("pageSize", "10");
        getNetDataJR("/app/period/ious/wait_repay_list", map, new MyRequestCallBack() {
            @Override
            public void error(String json) {
                // Stepping back undoes the increment. For example, if load-more fails after page
                // 2, pageNum goes from 3 back to 2, and the next load-more asks for page 3 again.
                pageNum--;
                lvLoadSucceed(xlv);
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String json) {
                // pageNum 1 means a refresh or the first load, so old rows are dropped before the
                // new page is added.
                if (pageNum == 1) {
                    mList.clear();
                    // The attached adapter is told at once, so an empty first page clears the rows.
                    if (btOneAdapter != null) btOneAdapter.notifyDataSetChanged();
                    lvLoadSucceed(xlv);
                }
                BaitiaoListBean data = JsonUtils.parseJson(json, BaitiaoListBean.class).data;
                // The count line is hidden for this status.
                tv_count_msg.setVisibility(View.GONE);
                List<BaitiaoListBean> list = data.list;
                // An absent list reads as an empty page.
                if (list == null) list = new ArrayList<>();
                // An empty first page shows the error layout and returns early, so the adapter and
                // the load-more setting are left unchanged.
                if (pageNum == 1 && (list == null || list.size() == 0)) {
                    error_data_layout.setVisibility(View.VISIBLE);
                    return;
                }
                error_data_layout.setVisibility(View.GONE);
                // Fewer than 10 rows marks the last page. For example, 7 rows turns load-more off,
                // while exactly 10 keeps it on.
                if (list.size() < 10)
                    xlv.setPullLoadEnable(false);
                else
                    xlv.setPullLoadEnable(true);
                mList.addAll(list);
                // The adapter over the shared mList is set on this view's first page and told of
                // each later one, so the list keeps its scroll position.
                if (xlv.getAdapter() == null) {
                    btOneAdapter = new BtOneAdapter(mActivity, mList);
                    xlv.setAdapter(btOneAdapter);
                }
                btOneAdapter.notifyDataSetChanged();
            }
        });

    }


    private class BtOneAdapter extends LVBaseAdapter<BaitiaoListBean> {

        public BtOneAdapter(Context context, List<BaitiaoListBean> list) {
            super(context, list);
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(mActivity, R.layout.financial_bt_wait_repay_list, null);
            }
            TextView tv_applyTime = view.findViewById(R.id.tv_applyTime);
            TextView tv_loanStatus = view.findViewById(R.id.tv_loanStatus);
            TextView tv_loanAmount = view.findViewById(R.id.tv_loanAmount);
            LinearLayout ll_order_s = view.findViewById(R.id.ll_order_s);
            tv_applyTime.setText("白条单号:"+list.get(i).loanId+"["+list.get(i).applyTime+"]");
            tv_loanStatus.setText(list.get(i).loanStatus);
            tv_loanAmount.setText(Html.fromHtml("<font color='#666666'>月结金额：</font><font color='#333333'>￥" + list.get(i).loanAmount + "</font>"));

            // The sign area in the shared row layout is hidden for every row in this list.
            view.findViewById(R.id.ll_sign).setVisibility(View.GONE);

            // Splitting "A1,,B2," gives "A1", "" and "B2", because trailing empty pieces are
            // dropped. The empty piece is skipped below, so two order rows appear.
            String[] split = list.get(i).orderNo.split(",");
            // A recycled row still holds the order views of the loan it showed before, so they are
            // cleared first.
            ll_order_s.removeAllViews();
            for (final String order : split) {
                if (!TextUtils.isEmpty(order)){
                    View item = View.inflate(mActivity, R.layout.financial_bt_wait_repay_list_item, null);
                    TextView tv_order = item.findViewById(R.id.tv_order);
                    tv_order.setText(order);
                    tv_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only loans of type PURCHASING_ORDER open the order detail screen,
                            // with the tapped number as "orderId". Other types ignore the tap.
                            if (list.get(i).orderType.equals("PURCHASING_ORDER")){
                                startActivity(new Intent(mActivity, MyOrderDetailsActivity.class).putExtra("orderId",order));
                            }
                        }
                    });
                    ll_order_s.addView(item);
                }
            }

            return view;
        }
    }
}
