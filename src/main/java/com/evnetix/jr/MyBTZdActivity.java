/*
 * Shows a paged list of monthly bills, and each row opens a details screen for its bill id.
 * addListener wires refresh, load-more and the error layout, requests page 1 and sets the header.
 * getNetData asks for 10 bills a page; its callback appends them to mList, which one BtTwoAdapter
 * displays, and toggles the empty view and load-more. pageNum is shared by the request and its
 * callbacks and holds the last page requested.
 */
package com.evnetix.jr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.ZhangdanListBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyBTZdActivity extends BaseActivity {
    @ViewInject(R.id.error_data_layout) LinearLayout error_data_layout;
    @ViewInject(R.id.xlv)               XListView    xlv;
    @ViewInject(R.id.head)              HeadView     head;

    BtTwoAdapter  btTwoAdapter;
    /**
     * Bills from every loaded page. The adapter is built over this same list, so appends show
     * after notifyDataSetChanged.
     */
    List<ZhangdanListBean> mList                 = new ArrayList<>();
    int         pageNum              = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financial_bt_two_fragment);
        x.view().inject(mActivity);
        addListener();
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
        getNetData(true);
        // Tapping the empty or error layout reloads from page 1.
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });

        head.setVisibility(View.VISIBLE);
        head.setBack(1, "月结账单", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                finish();
            }
        });
    }

    /**
     * pageNum holds the last page requested. A refresh resets it to 0, so the pre-increment sends
     * 1, and succeed() sees the requested page number. A failed request steps it back, so the
     * next load asks for that page again.
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }
        Map<String, String> map = getMap();
        map.put("pageNum", ++pageNum + "");
        // succeed() treats any page shorter than this 10 as the last one.
        map.put("pageSize", "10");

        getNetDataJR("/app/period/ious/ious_bill_list", map, new MyRequestCallBack() {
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
                    if (btTwoAdapter != null) btTwoAdapter.notifyDataSetChanged();
                    lvLoadSucceed(xlv);
                }
                List<ZhangdanListBean> list = JsonUtils.parseJson(result, ZhangdanListBean.class).data.list;
                // An absent list reads as an empty page.
                if (list == null) list = new ArrayList<>();

                // The empty view shows only when page 1 has no bills, and in that case load-more
                // keeps its previous state. An empty later page takes the else branch, which turns
                // load-more off.
                if ((pageNum == 1 && list.size() == 0)) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                    // For example, 25 bills arrive as pages of 10, 10 and 5, and the third page
                    // disables load-more.
                    if (list.size() < 10) {
                        xlv.setPullLoadEnable(false);
                    } else {
                        xlv.setPullLoadEnable(true);
                    }
                    mList.addAll(list);
                    // The adapter over the accumulated mList is set once and told of each later
                    // page, so the list keeps its scroll position.
                    if (xlv.getAdapter() == null) {
                        btTwoAdapter = new BtTwoAdapter(mActivity, mList);
                        xlv.setAdapter(btTwoAdapter);
                    }
                    btTwoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds each bill row with its name, styled status, cycle and two amounts. Tapping the row
     * opens MyBTZdDetailsActivity with that bill's billId.
     */
    public class BtTwoAdapter extends LVBaseAdapter<ZhangdanListBean> {
        public BtTwoAdapter(Context context, List<ZhangdanListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.c_item_bt_two_list, null);
            }

            LinearLayout ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
            TextView tv_billDate = (TextView) convertView.findViewById(R.id.tv_billDate);
            TextView tv_billCycle = (TextView) convertView.findViewById(R.id.tv_billCycle);
            TextView tv_deductStatus = (TextView) convertView.findViewById(R.id.tv_deductStatus);
            TextView tv_deductTotal = (TextView) convertView.findViewById(R.id.tv_deductTotal);
            TextView tv_deductedAmount = (TextView) convertView.findViewById(R.id.tv_deductedAmount);

            tv_billDate.setText(list.get(position).billName);
            tv_deductStatus.setText(list.get(position).billStatus);
            // The status text is compared with one fixed settled value. A match gets black text
            // with a black border, and anything else gets the accent colour and border. Both
            // branches set both properties, so a recycled row never keeps the other style.
            if (list.get(position).billStatus.equals("已结清")) {
                tv_deductStatus.setTextColor(getResources().getColor(R.color.heise));
                tv_deductStatus.setBackgroundResource(R.drawable.rectangle_border_000000_min);
            } else {
                tv_deductStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                tv_deductStatus.setBackgroundResource(R.drawable.rectangle_border_accent);
            }

            tv_billCycle.setText(list.get(position).billCycle);
            // Both amounts are read from nested amount fields, the should-repay total and then the
            // unpaid amount, each shown after a currency sign.
            tv_deductTotal.setText("￥" + list.get(position).shouldRepayAmount.amount);
            tv_deductedAmount.setText("￥" + list.get(position).unpaidAmount.amount);

            // The listener is replaced on each bind, so a recycled row opens the bill at its
            // current position.
            ll_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, MyBTZdDetailsActivity.class).putExtra("billId", list.get(position).billId));
                }
            });

            return convertView;
        }
    }
}
