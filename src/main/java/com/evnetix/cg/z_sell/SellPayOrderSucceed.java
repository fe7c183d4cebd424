/*
 * Shows a payment-success summary built from the JSON string passed in the intent extra
 * "paySucceed": order id, payment type, order date and actual price. addListener wires the header
 * back button and the next button, and both of them close the screen. It then parses the extra. A
 * parse failure is only printed, which leaves the labels at their layout defaults. The parsed
 * object is kept in a field so goH5Sign can send its order id to the sign-address endpoint and
 * open the URL that comes back.
 */
package com.evnetix.cg.z_sell;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SellPayOrderSucceed extends BaseActivity {
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_code)
    TextView tv_code;
    @ViewInject(R.id.tv_pay_methed)
    TextView tv_pay_methed;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.tv_money)
    TextView tv_money;

    /**
     * Set by addListener from the intent extra. It stays null if parsing throws.
     */
    JSONObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_sell_pay_order_succeed);

        x.view().inject(mActivity);

        addListener();
    }

    @Override
    protected void addListener() {
        //头赋值方法
        head.setBack(1, "支付成功", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                finish();
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipOrderDetails();
            }
        });


        try {
            object = new JSONObject(getIntent().getStringExtra("paySucceed"));
            // optString yields an empty string for a missing key, so an absent field shows only
            // its label prefix.
            tv_code.setText("订货编号：" + object.optString("detailOrderId"));
            tv_pay_methed.setText("付款方式：" + object.optString("payType"));
            tv_time.setText("创建时间：" + object.optString("orderDate"));
            tv_money.setText("￥" + object.optString("actualPrice"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void goH5Sign() {
        Map<String, String> map = getMap();

        // Reads the field parsed in addListener, so this call depends on that parse having
        // succeeded.
        map.put("orderId", object.optString("detailOrderId"));

        getNetDataCG("/app/api/order/sign/address", map, new MyRequestCallBack() {
            @Override
            public void succeed(String body) {

                try {
                    // This local shadows the field. Its "data" member is expected to be a URL, and
                    // ACTION_VIEW hands it to whatever app handles that URL.
                    JSONObject object = new JSONObject(body);
                    String data = object.optString("data");

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭当前页
     */
    private void skipOrderDetails() {
        finish();
    }

}
