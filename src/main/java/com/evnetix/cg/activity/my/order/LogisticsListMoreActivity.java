/*
 * Loads the delivery records for the order whose id comes in the "orderId" intent extra. It then
 * either opens the logistics web page at once or lists the records. The request runs once from
 * addListener and again on each pull-to-refresh. If the response holds exactly one record, that
 * record's page opens and this screen closes. Otherwise every record becomes a row whose button
 * opens the same page. A failed request shows a toast and closes the screen.
 */
package com.evnetix.cg.activity.my.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.LogisticsBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.xList.XListView;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LogisticsListMoreActivity extends BaseActivity {
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_my_order_logistics);
        // Injection must follow setContentView so the annotated fields find their views in the
        // inflated layout; addListener, which dereferences xlv and iv_back, therefore has to run
        // after it.
        x.view().inject(mActivity);
        addListener();

    }

    @Override
    protected void addListener() {
        xlv.setPullRefreshEnable(true);
        // Only pull-to-refresh is active, so onLoadMore below is left empty; each refresh reruns
        // the whole request and installs a fresh adapter.
        xlv.setPullLoadEnable(false);
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        iv_back.setOnClickListener(v -> finish());
        // Starts the first load, so addListener is expected to run exactly once per screen.
        getNetData();
    }

    private void getNetData() {
        Map<String, String> map = getMap();
        map.put("orderId", getIntent().getStringExtra("orderId"));
        getNetDataCG("/order/getDelivery", map, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                super.error(error);
                toast("订单错误,没有找到对应的车辆");
                finish();
            }

            @Override
            public void succeed(String result) {
                // Runs before parsing, so it is called on every successful response whatever the
                // records turn out to be.
                lvLoadSucceed(xlv);
                LogisticsBean logisticsBeans = JsonUtils.parseJson(result, LogisticsBean.class);
                List<LogisticsBean> data = logisticsBeans.data;
                // With one record the list is skipped: its page opens and finish() drops this
                // screen, so going back returns past it. With zero records or two or more, the
                // list is shown instead, and zero gives an empty list.
                if (data.size() == 1) {
                    enterDetails(data.get(0).plateNumber,
                            data.get(0).deliveryName,
                            data.get(0).deliveryTel);
                    finish();
                } else {
                    xlv.setAdapter(new LogisticsAdapter(mActivity, data));
                }
            }

        }, true, false);
    }

    /**
     * Puts the plate number, delivery name and phone into the page's query string exactly as
     * given, adds type=cg, and hands the result to CWebActivity in the "webUrl" extra.
     */
    private void enterDetails(String vehicleNumber, String deliveryName, String deliveryTel) {
        Intent intent = new Intent(mActivity, CWebActivity.class);
        intent.putExtra("webUrl",
                "http://web.example/#/logistics" +
                        "?vehicle=" + vehicleNumber +
                        "&name=" + deliveryName +
                        "&phone=" + deliveryTel +
                        "&type=cg");
        startActivity(intent);
    }

    /**
     * Binds each record to one row: plate number, "name / phone", speed, current address, GPS time
     * and temperature, plus a confirm button.
     */
    private class LogisticsAdapter extends LVBaseAdapter<LogisticsBean> {
        public LogisticsAdapter(Context context, List<LogisticsBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view, but its child views are
            // looked up again on every call.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.c_item_order_logistics, null);
            }

            TextView tv_plateNumber = (TextView) convertView.findViewById(R.id.tv_plateNumber);
            TextView tv_deliveryName_deliveryTel = (TextView) convertView.findViewById(R.id.tv_deliveryName_deliveryTel);
            TextView tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
            TextView tv_curAddress = (TextView) convertView.findViewById(R.id.tv_curAddress);
            TextView tv_gpsTime = (TextView) convertView.findViewById(R.id.tv_gpsTime);
            TextView tv_temperature = (TextView) convertView.findViewById(R.id.tv_temperature);


            tv_plateNumber.setText(list.get(position).plateNumber);
            tv_deliveryName_deliveryTel.setText(list.get(position).deliveryName + " / " + list.get(position).deliveryTel);
            tv_speed.setText(list.get(position).speed);
            tv_curAddress.setText(list.get(position).curAddress);
            tv_gpsTime.setText(list.get(position).gpsTime);
            tv_temperature.setText(list.get(position).temperature);
            // The listener is set again on every bind, so a recycled row always opens the record
            // at its current position rather than the one it first showed.
            convertView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterDetails(list.get(position).plateNumber,
                            list.get(position).deliveryName,
                            list.get(position).deliveryTel);
                }
            });
            return convertView;
        }
    }
}
