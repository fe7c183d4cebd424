/*
 * Shows one monthly bill, fetched by the billId extra from the launching Intent. The header fields
 * show its name, cycle, due and remaining amounts, and a styled status, and a list below shows the
 * bill's order entries. addListener sets the header and sends a single request, and the callback
 * fills the views and attaches a new BtZdDetailsAdapter over iousList. Tapping an entry opens
 * order details for its order number.
 */
package com.evnetix.jr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.order.MyOrderDetailsActivity;
import com.evnetix.cg.bean.ZhangdanDetailsBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyBTZdDetailsActivity extends BaseActivity {

    @ViewInject(R.id.head)               HeadView head;
    @ViewInject(R.id.tv_dueAmount)       TextView tv_dueAmount;//应还总额
    @ViewInject(R.id.tv_surplusAmount)   TextView tv_surplusAmount;//未还总金额
    @ViewInject(R.id.tv_deductStatus)    TextView tv_deductStatus;
    @ViewInject(R.id.tv_billDate)        TextView tv_billDate;//账单
    @ViewInject(R.id.tv_billCycle)       TextView tv_billCycle;//账期
    @ViewInject(R.id.lv)                 ListView lv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_bt_zd_details);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "月结账单明细", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                finish();
            }
        });

        // The request map is a fresh HashMap holding only billId; unlike the list screens, it is
        // not built by getMap().
        Map<String, String> map = new HashMap<>();
        map.put("billId", getIntent().getStringExtra("billId"));
        getNetDataJR("/app/period/ious/ious_bill_detail", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {

                ZhangdanDetailsBean zhangdanDetailsBean = JsonUtils.parseJson(result, ZhangdanDetailsBean.class).data;

                tv_billDate.setText(zhangdanDetailsBean.billName);
                tv_billCycle.setText(zhangdanDetailsBean.billCycle);
                tv_dueAmount.setText("￥" + zhangdanDetailsBean.dueAmount);
                tv_surplusAmount.setText("￥" + zhangdanDetailsBean.surplusAmount);
                // The same settled check as in the bill list picks black or accent styling, and
                // the status value is then shown as the text.
                if (zhangdanDetailsBean.periodLoanBill.equals("已结清")) {
                    tv_deductStatus.setTextColor(getResources().getColor(R.color.heise));
                    tv_deductStatus.setBackgroundResource(R.drawable.rectangle_border_000000_min);
                } else {
                    tv_deductStatus.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_deductStatus.setBackgroundResource(R.drawable.rectangle_border_accent);
                }
                tv_deductStatus.setText(zhangdanDetailsBean.periodLoanBill);

                // A new adapter is attached on each successful response, built over the bill's
                // iousList.
                lv.setAdapter(new BtZdDetailsAdapter(mActivity, zhangdanDetailsBean.iousList));
            }
        });
    }

    /**
     * Renders each order entry of the bill as a single text row.
     */
    private class BtZdDetailsAdapter extends LVBaseAdapter<ZhangdanDetailsBean> {
        public BtZdDetailsAdapter(Context context, List<ZhangdanDetailsBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_my_bt_zd_details, null);
            }

            TextView tv_applyTime = (TextView) convertView.findViewById(R.id.tv_applyTime);

            // The row text is a label, then the order number, then the apply time in brackets. For
            // example, order 123 applied at T gives the label, 123 and " [T]".
            tv_applyTime.setText("订单：" + (list.get(position).orderNo) + " [" + (list.get(position).applyTime) + "]");
            // The listener is set again on each bind, so a tap passes the order number of the
            // row's current position as orderId.
            tv_applyTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, MyOrderDetailsActivity.class).putExtra("orderId", list.get(position).orderNo));
                }
            });

            return convertView;
        }
    }
}
