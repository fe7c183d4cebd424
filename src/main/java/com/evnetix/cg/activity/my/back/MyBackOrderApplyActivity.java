/*
 * Lets the user pick items from an order and submit a return request for them. addListener loads
 * the order from "/app/api/order/orders/{orderId}", stores it in cOrderDetailsBean, and initUi
 * fills the header fields and the item list. Tapping an item's tv_back flips that item's isSelect
 * and redraws the list. The tv_next button opens a confirm dialog. Confirming collects the
 * productIds of the flagged items and posts them to "/boss/recede/create". On success it
 * broadcasts "BackSucceed" and closes the screen once the result dialog is dismissed.
 */
package com.evnetix.cg.activity.my.back;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.COrderDetailsBean;
import com.evnetix.cg.bean.OrderVo;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.NoScollerListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyBackOrderApplyActivity extends BaseActivity {

    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_orderId)
    TextView tv_orderId;
    @ViewInject(R.id.tv_orderStatusName)
    TextView tv_orderStatusName;
    @ViewInject(R.id.tv_supplierName)
    TextView tv_supplierName;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.nolv)
    NoScollerListView nolv;
    @ViewInject(R.id.et_remark)
    EditText et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_back_order_apply);
        // Must run after setContentView and before addListener, because both the annotated fields
        // and the @Event handler are bound here.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "退货申请", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                finish();
            }
        });
        Map<String, String> map = getMap();
        // The orderId extra goes into the path and also into the map as "id".
        map.put("id", getIntent().getStringExtra("orderId"));
        getNetDataCG("/app/api/order/orders/" + getIntent().getStringExtra("orderId"), map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                // The field is set before initUi, which dereferences it; until this runs it stays
                // null, which is why the confirm handler checks it.
                cOrderDetailsBean = JsonUtils.parseJson(result, COrderDetailsBean.class);
                initUi();
            }
        }, true, false);
    }

    @Event(R.id.tv_next)
    private void onClick(View view) {
        if (view.getId() == R.id.tv_next) {
            // Confirming runs left(), which belongs to the first button label; min() and right()
            // do nothing here.
            DialogUtils.twoDialog(mActivity, "退货申请", "您确定要申请退货吗？", "确认", "取消", new DialogUtils.ButtomCallBack() {
                @Override
                public void left() {
                    // The order has not loaded (yet, or its request failed).
                    if (cOrderDetailsBean == null) {
                        toast("请求数据错误,请重新打开");
                        return;
                    }
                    // 判断是否有退货的商品，再提交退货申请
                    List<String> list = new ArrayList<>();
                    // Reads isSelect from cOrderDetailsBean.orderItems, the list handed to the
                    // adapter whose tv_back taps set those flags. E.g. with three items where the
                    // second and third are flagged, list holds two productIds.
                    int size = cOrderDetailsBean.orderItems.size();
                    for (int i = 0; i < size; i++) {
                        if (cOrderDetailsBean.orderItems.get(i).isSelect) {
                            list.add(cOrderDetailsBean.orderItems.get(i).productId);
                        }

                    }
                    // If no item is flagged, a toast is shown and nothing is sent.
                    if (list.size() == 0) {
                        toast("请选择需要退货的商品");
                        return;
                    }
                    MLog.e(list.toString());
                    Map<String, String> map = getMap();
                    // The remark is sent only when it is non-blank after trimming, so
                    // whitespace-only input omits the key.
                    if (!TextUtils.isEmpty(et_remark.getText().toString().trim())) {
                        map.put("remark", et_remark.getText().toString().trim());
                    }
                    map.put("orderId", cOrderDetailsBean.orderId);
                    // productIds travel as one JSON array string, e.g. two ids become ["a","b"].
                    map.put("productIds", JsonUtils.Object2Json(list));

                    getNetDataCG("/boss/recede/create", map, new MyRequestCallBack() {
                        @Override
                        public void succeed(String result) {
                            // Sent before the dialog opens, so any receiver registered for
                            // "BackSucceed" learns of the new request even if the user lingers.
                            sendBroadcast(new Intent("BackSucceed"));
                            // The screen finishes on dismiss, so closing the dialog in any way
                            // ends it.
                            DialogUtils.singleDialog(mActivity, "退货申请", "操作成功！等待审核", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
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

    /**
     * Stays null until the detail request succeeds; initUi and the submit handler both read it.
     */
    COrderDetailsBean cOrderDetailsBean;

    private void initUi() {
        tv_orderId.setText("订单编号：" + cOrderDetailsBean.orderId);
        tv_orderStatusName.setText(cOrderDetailsBean.orderStatusName);
        tv_supplierName.setText(cOrderDetailsBean.supplierName);
        tv_name.setText(cOrderDetailsBean.consigneeName + " " + cOrderDetailsBean.consigneeTel);
        tv_address.setText(cOrderDetailsBean.address);
        // The adapter works on this same orderItems list, which the submit loop reads back.
        nolv.setAdapter(new BackApplyAdapter(mActivity, cOrderDetailsBean.orderItems));
    }

    /**
     * Shares the item layout with the details screen, but here the quantity is hidden and the
     * tv_back toggle is shown.
     */
    private class BackApplyAdapter extends LVBaseAdapter<OrderVo.OrderItem> {
        public BackApplyAdapter(Context context, List<OrderVo.OrderItem> list) {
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
            tv_number.setVisibility(View.INVISIBLE);

            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).imageUrl), iv_single);
            // An optimizeStatus of 0 hides the badge; any other value shows it.
            if (list.get(position).optimizeStatus == 0) {
                iv_youxuan.setVisibility(View.GONE);
            } else {
                iv_youxuan.setVisibility(View.VISIBLE);
            }
            tv_title.setText(list.get(position).productName);

            tv_guige.setText(list.get(position).feature);
            tv_money.setText(list.get(position).unitPrice);
            tv_back.setVisibility(View.VISIBLE);

            // The left icon shows the row's current isSelect state and is chosen again on each
            // bind, so recycled rows never keep a stale icon.
            if (list.get(position).isSelect) {
                Drawable drawableLeft = getResources().getDrawable(R.drawable.order_item_checked);
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                tv_back.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            } else {
                Drawable drawableLeft = getResources().getDrawable(R.drawable.order_item_not_checked);
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                tv_back.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            }

            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the item itself and redraws, so the icon updates and the
                    // submit loop sees the change.
                    list.get(position).isSelect = !list.get(position).isSelect;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }


    }
}
