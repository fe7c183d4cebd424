/*
 * Shows one handover receipt, chosen by the receiptNo intent extra, with its orders and, while the
 * receipt is awaiting confirmation, a sign bar. onResume fetches the detail each time the screen
 * comes to the foreground, keeps it in exchangeOrderBean, and fills the header fields and order
 * list from it. The sign bar reads that same field, so it only acts after a fetch has succeeded.
 * Signing asks the server for a link and hands it to the system with an ACTION_VIEW intent.
 * Tapping an order opens MyOrderDetailsActivity for that order.
 */
package com.evnetix.cg.activity.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.order.MyOrderDetailsActivity;
import com.evnetix.cg.bean.ExchangeOrderBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.NoScollerListView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:商品交接单具体信息
 */
public class ExchangeOrderDetailsActivity extends BaseActivity {
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_receiptNo)
    TextView tv_receiptNo;
    @ViewInject(R.id.tv_receiptDate)
    TextView tv_receiptDate;
    @ViewInject(R.id.tv_orderCount)
    TextView tv_orderCount;
    @ViewInject(R.id.tv_payPrice)
    TextView tv_payPrice;
    @ViewInject(R.id.tv_receiptStatus)
    TextView tv_receiptStatus;
    @ViewInject(R.id.rl_buttom)
    RelativeLayout rl_buttom;
    @ViewInject(R.id.nslv)
    NoScollerListView nslv;
    @ViewInject(R.id.tv_count_msg)
    TextView tv_count_msg;
    /**
     * Null until the first receiptDetail response arrives. The sign handler checks it before use.
     */
    ExchangeOrderBean exchangeOrderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_exchange_order_details);
        x.view().inject(this);
        addListener();
    }

    @Override
    protected void addListener() {
        // Every header click closes the screen, whichever side is passed.
        head.setBack(1, "商品交接单详情", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int which) {
                finish();
            }
        });
        rl_buttom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchangeOrderBean != null) {
                    Map<String, String> map = getMap();
                    // The receipt number is taken from the loaded bean, not from the intent extra.
                    map.put("receiptNo", exchangeOrderBean.receiptNo);
                    getNetDataCG("/app/api/receipt/receiptSign", map, new MyRequestCallBack() {
                        @Override
                        public void succeed(final String result) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Reads data.signLink from the response. If signLink is absent,
                                // getString throws a JSONException, which is caught and logged,
                                // and nothing is opened.
                                Uri content_url = Uri.parse(new JSONObject(result).optJSONObject("data").getString("signLink"));
                                intent.setData(content_url);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, true, false);
                } else {
                    // Shown when the sign bar is tapped before the detail has loaded.
                    toast("等待网络请求");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again on every resume means that coming back from the page opened for signing
        // reloads the status and the sign bar's visibility from the server.
        getNetData();
    }

    private void getNetData() {
        /**
         * 商品交接单详情
         */
        Map<String, String> map = getMap();
        map.put("receiptNo", getIntent().getStringExtra("receiptNo"));
        getNetDataCG("/app/api/receipt/receiptDetail", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                // The detail response is parsed into the same bean type used for its orderList
                // entries.
                exchangeOrderBean = JsonUtils.parseJson(result, ExchangeOrderBean.class);

                tv_receiptNo.setText("交接单编号：" + exchangeOrderBean.receiptNo);
                tv_receiptDate.setText("交接日期：" + exchangeOrderBean.receiptDate);
                tv_orderCount.setText("订单笔数：" + exchangeOrderBean.orderCount + "笔");
                tv_count_msg.setText("订单明细：" + exchangeOrderBean.orderCount);
                // payPrice is a nested object. Only its amount is shown.
                tv_payPrice.setText("￥" + exchangeOrderBean.payPrice.amount);

                // Only the CONFIRMING status shows the status label and the sign bar. Any other
                // status hides both.
                if (exchangeOrderBean.receiptStatus.equals("CONFIRMING")) {
                    tv_receiptStatus.setVisibility(View.VISIBLE);
                    rl_buttom.setVisibility(View.VISIBLE);
                } else {
                    tv_receiptStatus.setVisibility(View.GONE);
                    rl_buttom.setVisibility(View.GONE);
                }
                tv_receiptStatus.setText(exchangeOrderBean.receiptStatusZh);
                // A new adapter is built on every fetch, so the list always reflects the latest
                // response.
                nslv.setAdapter(new ExchangeOrderAdapter(mActivity, exchangeOrderBean.orderList));
            }
        }, true, false);
    }


    private class ExchangeOrderAdapter extends LVBaseAdapter<ExchangeOrderBean> {

        public ExchangeOrderAdapter(Context context, List<ExchangeOrderBean> list) {
            super(context, list);
        }

        /**
         * Each order gets a single TextView holding a five-line summary of id, paid amount,
         * payment type, delivery time and status.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.c_item_exchange_order_details, null);
            }
            final TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText(new StringBuffer()
                    .append("订单编号：" + list.get(position).orderId + "\n")
                    .append("实付金额：￥" + list.get(position).payPrice.amount + "\n")
                    .append("支付方式：" + list.get(position).payType + "\n")
                    .append("发货时间：" + list.get(position).deliverTime + "\n")
                    .append("订单状态：" + list.get(position).orderStatus).toString());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped order's id as the orderId extra for the detail screen.
                    startActivity(new Intent(mActivity, MyOrderDetailsActivity.class).putExtra("orderId", list.get(position).orderId));
                }
            });
            return convertView;
        }
    }
}
