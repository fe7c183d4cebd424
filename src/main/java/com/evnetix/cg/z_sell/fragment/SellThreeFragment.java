/*
 * Shows a seller's sales performance from the first day of the current month up to today. The
 * screen pulls pages from the performance-list endpoint, puts the running sales total in a header
 * line and lists the orders in a pull-to-refresh list. The `pageNum` field links `getNetData` to
 * its callbacks: a refresh resets it, each request raises it by one, and `succeed` treats page 1
 * as a fresh load. The search icon chains two date pickers, start then end, and opens a separate
 * search screen with that range, leaving this screen's own query unchanged.
 */
package com.evnetix.cg.z_sell.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.order.MyOrderDetailsActivity;
import com.evnetix.cg.bean.SellPerformanceBean;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.TimeUtils;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.cg.z_sell.fragment.search.SearchSellPerformanceActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 销售员中心- 销售业绩
 */
public class SellThreeFragment extends BaseFragment {
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    @ViewInject(R.id.tv_sell_money)
    TextView     tv_sell_money;
    @ViewInject(R.id.tv_start_end_time)
    TextView     tv_start_end_time;
    @ViewInject(R.id.xlv)
    XListView    xlv;
    /**
     * The `temp` values hold only what the pickers chose; the first picker sets the start and the
     * second reads it back when checking the range.
     */
    String       tempStartTime;//日期选择框选中的开始时间
    String       tempEndTime;//日期选择框选中的结束时间
    /**
     * Dates here are `yyyy-MM-dd` strings; `getNetData` adds times of day before sending them.
     */
    String       startTime;
    String       endTime;
    PerformanceAdapter adapter;
    /**
     * Number of the last page requested; 0 means none yet, so the next request asks for page 1.
     */
    int          pageNum = 0;
    /**
     * The adapter is built on this same list, so clearing or appending here and then calling
     * `notifyDataSetChanged` updates the rows.
     */
    List<SellPerformanceBean> mList = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.c_sell_fragment_main_three, null);
    }


    @Override
    protected void addListener() {
        super.addListener();
        // Pull-down starts again from page 1; load-more asks for the page after the last one
        // requested.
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
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Adding 0 months leaves the calendar on today; setting day 1 then moves it to the first
        // of this month, so the 17th becomes the 1st.
        c.add(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
        startTime = format.format(c.getTime());
        endTime = TimeUtils.getTime(System.currentTimeMillis(), format);
        // The first load starts here, as soon as the list listener is in place.
        getNetData(true);

        tv_start_end_time.setText("统计时段：" + startTime + "　-　" + endTime);
    }

    /**
     * 接口获取数据
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }
        Map<String, String> map = getMap();
        // Pre-increment: after a refresh, 0 becomes 1; after page 2 has loaded, load-more sends 3.
        map.put("pageNum", ++pageNum + "");
        // Start of the first day and end of the last day, so the whole end date is included.
        map.put("startTime", startTime + " 00:00:00");
        map.put("endTime", endTime + " 23:59:59");
        getNetDataCG("/app/api/seller/performance/list", map, new MyRequestCallBack() {

            @Override
            public void error(String msg) {
                super.error(msg);
                // The failed page was not loaded, so the next pull asks for it again.
                pageNum--;
                lvLoadSucceed(xlv);
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String json) {
                // A first page replaces the old rows; any later page is appended.
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                SellPerformanceBean bean = JsonUtils.parseJson(json, SellPerformanceBean.class).data;
                String s = "<font color='#000000'>累计销量：</font>" + "<font color='#d70000'> ￥" + bean.orderTotalPrice.amount + "</font>";
                tv_sell_money.setText(Html.fromHtml(s));
                // A page with fewer than 10 rows is taken as the last one and load-more is turned
                // off. A full page of exactly 10 keeps it on, and an empty next page then turns it
                // off.
                if (bean.pageInfo.list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(bean.pageInfo.list);

                // The placeholder shows only when page 1 came back with no rows; later empty pages
                // keep the rows already shown.
                if (pageNum == 1 && mList.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                // The adapter is created on the first success and reused after that.
                if (adapter == null) {
                    adapter = new PerformanceAdapter(mActivity, mList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true, false);
    }


    @Event({R.id.error_data_layout, R.id.iv_search, R.id.iv_close})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Only the `left` callback acts, and it logs out; the other two buttons just close
                // the dialog.
                DialogUtils.twoDialog(mActivity, "提示", "确定退出吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        unLogin();
                    }

                    @Override
                    public void min() {

                    }

                    @Override
                    public void right() {

                    }
                });
                break;
            case R.id.iv_search:
                // The search flow begins with the start-date picker; the end picker follows from
                // its callback.
                showSelectTime(true);
                break;
            // Tapping the empty or error placeholder reloads from page 1.
            case R.id.error_data_layout:
                getNetData(true);
                break;
        }
    }

    /**
     * 选择开始时间或结束时间
     */
    private void showSelectTime(final boolean isStart) {
        Calendar c = Calendar.getInstance();
        // Each picker opens on today's date.
        DatePickerDialog dialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                if (isStart) {
                    // `monthOfYear` counts from zero, hence +1; no zero padding is added, so the
                    // 5th of March gives "year-3-5".
                    tempStartTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    // Choosing a start date opens the end picker at once; cancelling it leaves
                    // `tempEndTime` as it was.
                    showSelectTime(false);
                } else {
                    tempEndTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    // Only a result of -1 opens the search; any other result shows the toast.
                    // Adding the times puts the end at the close of its day, after a start at the
                    // beginning of that same day.
                    if (TimeUtils.compare_date(tempStartTime + " 00:00:00", tempEndTime + " 23:59:59") == -1) {
                        startActivity(new Intent(mActivity, SearchSellPerformanceActivity.class)
                                .putExtra("startTime", tempStartTime)
                                .putExtra("endTime", tempEndTime));
                    } else {
                        toast("结束时间不能小于开始时间");
                    }
                }
            }
        },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        if (isStart) {
            dialog.setTitle("选择开始时间");
        } else {
            dialog.setTitle("选择结束时间");
        }
        dialog.show();
    }

    /**
     * Binds one performance order per row and opens that order's details when the row is tapped.
     */
    private class PerformanceAdapter extends LVBaseAdapter<SellPerformanceBean> {

        public PerformanceAdapter(Context context, List<SellPerformanceBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, but its child views are looked up again on every call.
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
            tv_createTime.setText(list.get(position).createTime);
            tv_orderStatus.setText(list.get(position).orderStatus);
            tv_userName.setText(list.get(position).userName);
            tv_orderId.setText(list.get(position).orderId);
            // Each amount is shown as ￥ followed by the `amount` field of its price object.
            tv_orderPrice.setText("￥" + list.get(position).orderPrice.amount);
            tv_discountPrice.setText("￥" + list.get(position).discountPrice.amount);
            tv_payPrice.setText("￥" + list.get(position).payPrice.amount);
            //点击进入订单详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, MyOrderDetailsActivity.class)
                            .putExtra("orderId", list.get(position).orderId));
                }
            });
            return convertView;
        }
    }


}
