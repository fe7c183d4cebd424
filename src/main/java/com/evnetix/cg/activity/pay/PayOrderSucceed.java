/*
 * Shows the receipt for a finished payment, built from the JSON string passed in the "paySucceed"
 * extra, and lets the user leave through a bottom button. All setup runs from addListener, which
 * onCreate calls after view injection. It sets the button text and action, parses the receipt into
 * the object field and fills the text views. For one particular payType value it also asks the
 * server for a signing address and opens it. goH5Sign reads detailOrderId from the object field,
 * so it depends on addListener having parsed the receipt first.
 */
package com.evnetix.cg.activity.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.my.order.MyOrderListActivity;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PayOrderSucceed extends BaseActivity{

    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.tv_pay_methed)
    TextView tv_pay_methed;
    @ViewInject(R.id.tv_money)
    TextView tv_money;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_sign)
    TextView tv_sign;
    /**
     * Parsed receipt, set in addListener and read again by goH5Sign to get the order id for the
     * sign request.
     */
    JSONObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_pay_order_succeed);
        // Injection has to come before addListener, because addListener uses the injected views at
        // once.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "支付成功", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int click) {
                finish();
            }
        });

        // A null or empty "partnerGrantId" extra means the user goes on to the order list; any
        // value means the button just closes this screen.
        if(TextUtils.isEmpty(getIntent().getStringExtra("partnerGrantId"))){
            tv_next.setText("返回订单");
        }else{
            tv_next.setText("返回");
        }

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(getIntent().getStringExtra("partnerGrantId"))){
                    skipOrderList();
                }else{
                    finish();
                }

            }
        });

        try {
            // optString returns "" for a missing key, so an absent field shows only its label
            // prefix.
            object = new JSONObject(getIntent().getStringExtra("paySucceed"));
            tv_code.setText("订货编号："+object.optString("detailOrderId"));
            tv_pay_methed.setText("付款方式："+object.optString("payType"));
            tv_time.setText("创建时间："+object.optString("orderDate"));
            tv_money.setText("￥"+object.optString("actualPrice"));
            // For this pay type the sign page opens right away, and tv_sign stays visible so the
            // user can open it again.
            if(object.optString("payType").equals("云帆月结")){
                tv_sign.setVisibility(View.VISIBLE);
                tv_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goH5Sign();
                    }
                });
                goH5Sign();
            }else{
                tv_sign.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the receipt's detailOrderId as "orderId" and reads the response's "data" field as a
     * URI, which ACTION_VIEW hands to whatever app the system picks; the local object in the
     * callback shadows the field.
     */
    private void goH5Sign() {
        Map<String, String> map = getMap();
        map.put("orderId", object.optString("detailOrderId"));
        getNetDataCG("/app/api/order/sign/address", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String url = object.optString("data");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 跳到订单列表
     */
    private void skipOrderList() {
        // finish() after the start keeps back navigation from returning to this receipt.
        startActivity(new Intent(mActivity, MyOrderListActivity.class));
        finish();
    }

}
