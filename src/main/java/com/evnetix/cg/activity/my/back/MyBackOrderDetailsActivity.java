/*
 * Shows one return request and lets the user cancel it. addListener posts the "recedeOrder" extra
 * to "/boss/recede/detail", parses the reply into cOrderBackDetailBean, and initUi fills the
 * fields and the returned-item list. The tv_next button opens a confirm dialog. Confirming posts
 * the same "recedeOrder" to "/boss/recede/cancel". On success a dialog is shown, and pressing its
 * button closes the screen.
 */
package com.evnetix.cg.activity.my.back;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.COrderBackDetailBean;
import com.evnetix.cg.bean.OrderVo;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.NoScollerListView;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyBackOrderDetailsActivity extends BaseActivity {

    /**
     * Stays null until the detail request succeeds; initUi dereferences it without a check, so
     * initUi must run only from that success callback.
     */
    COrderBackDetailBean cOrderBackDetailBean;
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_orderId)
    TextView tv_orderId;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_supplierName)
    TextView tv_supplierName;
    @ViewInject(R.id.tv_orderStatusName)
    TextView tv_orderStatusName;
    @ViewInject(R.id.nolv)
    NoScollerListView nolv;
    @ViewInject(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @ViewInject(R.id.tv_remark)
    TextView tv_remark;
    @ViewInject(R.id.tv_applyTime)
    TextView tv_applyTime;
    @ViewInject(R.id.tv_actualPrice)
    TextView tv_actualPrice;
    @ViewInject(R.id.tv_deductIntegral)
    TextView tv_deductIntegral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_back_order_details);
        // Must follow setContentView and precede addListener, because both the annotated fields
        // and the @Event handler are bound from the inflated layout.
        x.view().inject(mActivity);
        addListener();
    }

    @Event(R.id.tv_next)
    private void onClick(View view) {
        if (view.getId() == R.id.tv_next) {
            DialogUtils.twoDialog(mActivity, "退货申请", "您确定要取消退货吗？", "确定", "取消", new DialogUtils.ButtomCallBack() {
                @Override
                public void left() {
                    Map<String, String> map = getMap();
                    // The same extra that loaded the detail identifies which return request to
                    // cancel.
                    map.put("recedeOrder", getIntent().getStringExtra("recedeOrder"));
                    getNetDataCG("/boss/recede/cancel", map, new MyRequestCallBack() {
                        @Override
                        public void succeed(String result) {
                            // The screen closes only through left(), the button labelled first,
                            // whereas the apply screen closes on any dismissal.
                            DialogUtils.singleDialog(mActivity, "退货申请", "取消退货成功", "关闭", new DialogUtils.ButtomCallBack() {
                                @Override
                                public void left() {
                                    finish();
                                }

                                @Override
                                public void min() {

                                }

                                @Override
                                public void right() {

                                }
                            });
                        }
                    }, false, true);


                }


                @Override
                public void min() {

                }

                @Override
                public void right() {

                }
            });
        }
    }

    @Override
    protected void addListener() {
        head.setBack(1, "退货详情", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                finish();
            }
        });
        Map<String, String> map = getMap();
        map.put("recedeOrder", getIntent().getStringExtra("recedeOrder"));
        // The request sends only "recedeOrder" added to the base map; the reply replaces
        // cOrderBackDetailBean wholesale.
        getNetDataCG("/boss/recede/detail", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                cOrderBackDetailBean = JsonUtils.parseJson(result, COrderBackDetailBean.class);
                initUi();
            }
        }, true, false);
    }

    private void initUi() {
        tv_orderId.setText("订单编号：" + cOrderBackDetailBean.orderId);
        // The status text comes from the nested recedeStatus object's desc, not from a flat name
        // field as on the apply screen.
        tv_orderStatusName.setText(cOrderBackDetailBean.recedeStatus.desc);
        tv_supplierName.setText(cOrderBackDetailBean.supplierName);
        tv_name.setText(cOrderBackDetailBean.consigneeName + " " + cOrderBackDetailBean.consigneeTel);
        tv_address.setText(cOrderBackDetailBean.address);
        tv_remark.setText(cOrderBackDetailBean.remark);
        tv_applyTime.setText(cOrderBackDetailBean.applyTime);
        // The points value gets a unit character appended after it.
        tv_deductIntegral.setText(cOrderBackDetailBean.deductIntegral + "分");
        // The price is "￥" followed by actualPrice.amount, e.g. an amount of 30.00 shows "￥30.00".
        tv_actualPrice.setText("￥" + cOrderBackDetailBean.actualPrice.amount);





        // The rows come from detailResults, not from an order item list.
        nolv.setAdapter(new BackDetailsAdapter(mActivity, cOrderBackDetailBean.detailResults));

    }

    /**
     * Uses the same item layout as the apply screen, but shows the quantity and hides the tv_back
     * toggle, so rows here are read-only.
     */
    private class BackDetailsAdapter extends LVBaseAdapter<OrderVo.OrderItem> {
        public BackDetailsAdapter(Context context, List<OrderVo.OrderItem> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_my_back_order_details, null);
            }
            ImageView iv_single = (ImageView) convertView.findViewById(R.id.iv_single_one);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_single_title);
            ImageView iv_youxuan = (ImageView) convertView.findViewById(R.id.iv_youxuan);
            TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_single_guige);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_single_money);
            TextView tv_number = (TextView) convertView.findViewById(R.id.tv_single_number);
            TextView tv_back = (TextView) convertView.findViewById(R.id.tv_back);
            // Both visibilities are set on every bind, because the inflated layout is shared with
            // the apply screen, which uses the opposite settings.
            tv_number.setVisibility(View.VISIBLE);
            tv_back.setVisibility(View.GONE);

            // The image is taken from productImage here, whereas the apply screen reads imageUrl;
            // both pass through AppConfig.JoinQiNiu.
            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).productImage), iv_single);
            // An optimizeStatus of 0 hides the badge; any other value shows it.
            if (list.get(position).optimizeStatus == 0) {
                iv_youxuan.setVisibility(View.GONE);
            } else {
                iv_youxuan.setVisibility(View.VISIBLE);
            }
            tv_title.setText(list.get(position).productName);

            tv_guige.setText(list.get(position).specifications);
            // The price is "￥" plus sellingPrice.amount, e.g. an amount of 12.50 gives "￥12.50".
            tv_money.setText("￥" + list.get(position).sellingPrice.amount);
            // The quantity is prefixed with "x", e.g. a recedeSum.quantity of 2 shows "x2".
            tv_number.setText("x" + list.get(position).recedeSum.quantity);


            return convertView;
        }


    }

}
