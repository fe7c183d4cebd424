/*
 * Lets a seller confirm an order spread over several suppliers and then pay for it. On start it
 * reads the chosen items from the launching intent, posts them to the settlement endpoint, and
 * lists the returned per-supplier carts with their totals and one editable remark per supplier.
 * Tapping confirm opens the pay-method screen. Its result triggers a payment request, and the
 * response is routed by payType: to the Alipay SDK on a worker thread, to the WeChat helper (whose
 * outcome arrives later as a broadcast), or straight to the success screen. State passes between
 * these steps through three fields: the settlement flag isPost, the supplier list commodityList
 * (shared with the remark watchers), and the saved payment response paySucceedData.
 */
package com.evnetix.cg.z_sell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.pay.CSelectPayMethedActivity;
import com.evnetix.cg.activity.pay.PayOrderSucceed;
import com.evnetix.cg.bean.CCartBean;
import com.evnetix.cg.bean.OrderVo;
import com.evnetix.cg.bean.PayResult;
import com.evnetix.cg.bean.WxInfo;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.CartBuyManage;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.LinearLineWrapLayout;
import com.evnetix.cg.view.NoScollerListView;
import com.evnetix.cg.wxapi.WeiXinPayHelp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SellConfirmOrderActivity extends BaseActivity {

    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.nslv)
    NoScollerListView nslv;
    @ViewInject(R.id.tv_sum_buttom_money)
    TextView tv_sum_buttom_money;
    @ViewInject(R.id.user_name)
    TextView user_name;
    @ViewInject(R.id.user_phone)
    TextView user_phone;
    @ViewInject(R.id.user_address)
    TextView user_address;
    @ViewInject(R.id.tv_partnerName)
    TextView tv_partnerName;

    /**
     * Supplier groups taken from the launching intent; each element becomes one supplier cart in
     * every request built here, and CCartAdapter writes remarks back into it by position.
     */
    List<CCartBean> commodityList;
    /**
     * Supplier carts returned by settlement; null until that call succeeds, after which it backs
     * the list adapter and is passed to the pay-method screen.
     */
    List<OrderVo.Carts> mCarts;

    /**
     * Read from the intent in addListener, sent with both server requests and forwarded to the
     * pay-method and success screens.
     */
    String partnerGrantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_sell_confirm_order);
        // Fills the @ViewInject fields and binds the @Event click handler, so it must run after
        // setContentView and before addListener touches the views.
        x.view().inject(mActivity);
        addListener();
    }
    /**
     * Created only on the Alipay path, just before the worker thread starts, so run() has a
     * handler to post to; it stays null otherwise, which onDestroy checks.
     */
    private MyHandler mHandler;

    /**
     * Handles the confirm button: rebuilds the item list from commodityList and opens the
     * pay-method screen with request code 33.
     */
    @Event(value = {R.id.drctv})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.drctv:
                // isPost becomes true only when settlement succeeds, so a tap before the response
                // arrives only shows the toast and mCarts is not read.
                if (isPost) {
                    boolean ious = true;
                    // ious stays true only when every settled cart has ious set; for carts [true,
                    // false] the loop stops at index 1 with false, and an empty list leaves it
                    // true.
                    for (int i = 0, size = mCarts.size(); i < size; i++) {
                        if (!mCarts.get(i).ious) {
                            ious = false;
                            break;
                        }
                    }
                    // This order copy carries image, ids, count, name and optimizeStatus per item,
                    // but not the delivery address or remark that getCart and postOrder add.
                    OrderVo cartsVo = new OrderVo();
                    cartsVo.carts = cartsVo.createCarts();
                    cartsVo.carts.partnerId = app.siteId;
                    for (int i = 0, size = commodityList.size(); i < size; i++) {
                        OrderVo.Carts carts = cartsVo.createCarts();
                        carts.supplierId = commodityList.get(i).grantId;
                        for (int j = 0, size2 = commodityList.get(i).supplierChlidProductsVoList.size(); j < size2; j++) {
                            OrderVo.OrderItem orderItem = cartsVo.createOrderItem();
                            orderItem.imageUrl = commodityList.get(i).supplierChlidProductsVoList.get(j).primeImageUrl;
                            orderItem.supplierProductId = commodityList.get(i).supplierChlidProductsVoList.get(j).supplierProductId;
                            orderItem.count = commodityList.get(i).supplierChlidProductsVoList.get(j).productsNum;
                            orderItem.productId = commodityList.get(i).supplierChlidProductsVoList.get(j).productId;
                            orderItem.productName = commodityList.get(i).supplierChlidProductsVoList.get(j).name;
                            orderItem.optimizeStatus = commodityList.get(i).supplierChlidProductsVoList.get(j).optimizeStatus;
                            carts.orderItems.add(orderItem);
                        }
                        cartsVo.carts.carts.add(carts);
                    }
                    MLog.e(JsonUtils.Object2Json(mCarts));
                    // The pay-method screen gets both the locally built order JSON and the
                    // server's settled carts, and its result returns to onActivityResult under 33
                    // with the chosen payType. payMoney is the same commodityMoney string shown as
                    // the total.
                    startActivityForResult(new Intent(mActivity, CSelectPayMethedActivity.class)
                                    .putExtra("partnerGrantId", partnerGrantId)
                                    .putExtra("cartsVo", JsonUtils.Object2Json(cartsVo.carts))
                                    .putExtra("mCarts", (Serializable) mCarts)
                                    .putExtra("payMoney",getIntent().getStringExtra("commodityMoney"))
                                    .putExtra("ious", ious)
                            , 33);
                } else {
                    toast("请修改购买数量在重新进入");
                }
                break;
        }
    }

    /**
     * Guards the confirm button; set true in the settlement success callback and false in its
     * error callback.
     */
    private boolean isPost = false;

    @Override
    protected void addListener() {

        // All intent extras are read here, so commodityList must be present before getCart runs;
        // without it getCart fails at commodityList.size().
        partnerGrantId = getIntent().getStringExtra("partnerGrantId");
        tv_partnerName.setText(getIntent().getStringExtra("partnerName"));
        commodityList = (List<CCartBean>) getIntent().getSerializableExtra("commodityList");
        MLog.e(JsonUtils.Object2Json(commodityList));
        // The total text comes straight from the commodityMoney extra; nothing here recomputes it
        // from the items.
        String aa = "<font color='#000000'>合计：</font><font color='#000000'>" + getIntent().getStringExtra("commodityMoney") + "</font>";
        tv_sum_buttom_money.setText(Html.fromHtml(aa));

        nslv.setDividerHeight(5);
        nslv.setDivider(new ColorDrawable(getResources().getColor(R.color.baise)));
        // The back button only finishes and leaves the result unset, unlike the error and payment
        // paths, which set RESULT_OK.
        head.setBack(1, "确认订单", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int headType) {
                finish();
            }
        });
        // Settlement is requested once per screen creation, and the receiver is registered right
        // after so a WeChat result broadcast can be caught until onDestroy.
        getCart();
        registerMessageReceiver();
    }

    /**
     * Posts the items as cartsVo to the settlement endpoint: one Carts per supplier in
     * commodityList, each with an OrderItem per child product, all wrapped in an outer Carts whose
     * partnerId is app.siteId.
     */
    private void getCart() {
        Map<String, String> m = getMap();
        OrderVo cartsVo = new OrderVo();
        cartsVo.carts = cartsVo.createCarts();
        cartsVo.carts.partnerId = app.siteId;
        for (int i = 0, size = commodityList.size(); i < size; i++) {
            OrderVo.Carts carts = cartsVo.createCarts();
            carts.supplierId = commodityList.get(i).grantId;
            for (int j = 0, size2 = commodityList.get(i).supplierChlidProductsVoList.size(); j < size2; j++) {
                OrderVo.OrderItem orderItem = cartsVo.createOrderItem();
                orderItem.imageUrl = commodityList.get(i).supplierChlidProductsVoList.get(j).primeImageUrl;
                orderItem.supplierProductId = commodityList.get(i).supplierChlidProductsVoList.get(j).supplierProductId;
                orderItem.count = commodityList.get(i).supplierChlidProductsVoList.get(j).productsNum;
                orderItem.productId = commodityList.get(i).supplierChlidProductsVoList.get(j).productId;
                orderItem.productName = commodityList.get(i).supplierChlidProductsVoList.get(j).name;
                orderItem.deliveryAddress = commodityList.get(i).supplierChlidProductsVoList.get(j).deliveryAddress;
                orderItem.optimizeStatus = commodityList.get(i).supplierChlidProductsVoList.get(j).optimizeStatus;
                carts.orderItems.add(orderItem);
            }
            cartsVo.carts.carts.add(carts);
        }
        MLog.e(JsonUtils.Object2Json(cartsVo.carts));
        m.put("cartsVo", JsonUtils.Object2Json(cartsVo.carts));
        m.put("partnerGrantId", partnerGrantId);
        // The callback either enables confirming and shows the settled carts, or closes the
        // screen.
        getNetDataCG("/app/api/order/settlement", m, new MyRequestCallBack() {

            @Override
            public void succeed(String data) {
                isPost = true;
                // The response is parsed as a single OrderVo.Carts and only its nested carts list
                // is kept, one entry per supplier.
                mCarts = JsonUtils.parseJson(data, OrderVo.Carts.class).carts;
                nslv.setAdapter(new CCartAdapter(mActivity, mCarts));
            }

            @Override
            public void error(String msg) {
                // On a settlement error the screen reports RESULT_OK and closes, so the caller
                // sees the same code as after payment.
                setResult(RESULT_OK);
                finish();
                isPost = false;
                super.error(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22 fills the recipient name, phone and address labels; 33 is the pay-method
        // screen opened by the confirm button and starts the payment request. A null data intent
        // is ignored in both cases.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            if (data != null) {
                user_name.setText(data.getStringExtra("userName"));
                user_phone.setText(data.getStringExtra("tel"));
                user_address.setText(data.getStringExtra("address"));
            }
        } else if (requestCode == 33 && resultCode == RESULT_OK) {
            if (data != null) {
                postOrder(
                        data.getStringExtra("payType"),
                        data.getStringExtra("channel"),
                        data.getStringExtra("period"),
                        data.getStringExtra("productCode"),
                        data.getStringExtra("repayMode"),
                        data.getStringExtra("repertoryType"),
                        data.getStringExtra("accountPeriod")
                );
            }
        }
    }

    /**
     * Builds the final order from commodityList, now with each supplier's remark from the list
     * editors and payType at the outer level, and sends it as orderVo to the seller payment
     * endpoint. Of the parameters, only payType goes into the request and the dispatch below.
     */
    private void postOrder(
            final String payType,
            final String channel,
            final String period,
            final String productCode,
            final String repayMode,
            final String repertoryType,
            final String accountPeriod
    ) {
        Map<String, String> m = getMap();
        m.put("payType", payType);
        OrderVo cartsVo = new OrderVo();
        cartsVo.carts = cartsVo.createCarts();
        cartsVo.carts.partnerId = app.siteId;
        cartsVo.carts.payType = payType;

        for (int i = 0, size = commodityList.size(); i < size; i++) {
            OrderVo.Carts carts = cartsVo.createCarts();
            carts.supplierId = commodityList.get(i).grantId;
            carts.remark = commodityList.get(i).remark;
            for (int j = 0, size2 = commodityList.get(i).supplierChlidProductsVoList.size(); j < size2; j++) {
                OrderVo.OrderItem orderItem = cartsVo.createOrderItem();
                orderItem.imageUrl = commodityList.get(i).supplierChlidProductsVoList.get(j).primeImageUrl;
                orderItem.supplierProductId = commodityList.get(i).supplierChlidProductsVoList.get(j).supplierProductId;
                orderItem.count = commodityList.get(i).supplierChlidProductsVoList.get(j).productsNum;
                orderItem.productId = commodityList.get(i).supplierChlidProductsVoList.get(j).productId;
                orderItem.productName = commodityList.get(i).supplierChlidProductsVoList.get(j).name;
                orderItem.deliveryAddress = commodityList.get(i).supplierChlidProductsVoList.get(j).deliveryAddress;
                orderItem.optimizeStatus = commodityList.get(i).supplierChlidProductsVoList.get(j).optimizeStatus;
                carts.orderItems.add(orderItem);
            }
            cartsVo.carts.carts.add(carts);
        }
        MLog.e(JsonUtils.Object2Json(cartsVo.carts));
        m.put("orderVo", JsonUtils.Object2Json(cartsVo.carts));
        m.put("partnerGrantId", partnerGrantId);

        getNetDataCG("/app/api/seller/order/payment", m, new MyRequestCallBack() {
            @Override
            public void succeed(String data) {
                // Saved so paySucceedMethod can forward the payment response to the success
                // screen, including later, when the WeChat result arrives by broadcast.
                paySucceedData = data;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // payType picks the path: alipay starts the SDK on a thread, weChat hands the
                    // parsed wxAppPayParam to the helper and waits for the broadcast, and any
                    // other value goes straight to the success screen. A null payType throws here
                    // before any branch runs.
                    if (payType.equals("alipay")) {
                        //支付宝支付
                        mHandler = new MyHandler();
                        aliPayMethod(jsonObject.optString("aliPayParam"));
                    } else if (payType.equals("weChat")) {
                        //微信支付
                        WxInfo wxpayinfo = JsonUtils.parseJson(jsonObject.optString("wxAppPayParam"), WxInfo.class);
                        WeiXinPayHelp.getInstance(mActivity).pay(wxpayinfo);
                    } else {
                        paySucceedMethod();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the screen stays open and no payment
                    // starts.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the result
     * string comes back through mHandler as an SDK_PAY_FLAG message.
     */
    private void aliPayMethod(final String payInfo) {
        MLog.e(payInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                MLog.e("ali:" + result.toString());

                // The raw result string rides in msg.obj and is parsed by MyHandler on the looper
                // of the thread that created the handler.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code shared by the pay thread and MyHandler; the handler ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLog.e("销毁了");
        // Dropping queued messages keeps a late Alipay result from calling finish or starting the
        // success screen after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Pairs with registerMessageReceiver, which addListener calls.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
    }

    private MessageReceiver mMessageReceiver;
    /**
     * Action the receiver listens for; the receiver reads an int code extra and a string msg extra
     * from it.
     */
    public static final String SUSSES_RECEIVED_ACTION = "com.evnetix.gywo.wxapi.SUSSES_RECEIVED_ACTION";//接收成功广播

    /**
     * From Android 13 the flag form is used with RECEIVER_NOT_EXPORTED, so only broadcasts from
     * this app reach the receiver; the priority matters only for ordered broadcasts.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(SUSSES_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }

    /**
     * Receives the WeChat payment outcome. Code 0 counts as success; any other value, including
     * the default -1 when the extra is absent, closes the screen as a failure and shows msg when
     * it is non-empty.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("code", -1);
            String msg = intent.getStringExtra("msg");
            if (code == 0) {
                paySucceedMethod();
            } else {
                payFailMethod();
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Response body of the payment request; null until that request succeeds, so a broadcast
     * arriving earlier forwards null.
     */
    private String paySucceedData;

    /**
     * Opens the success screen with the payment response and partnerGrantId, then closes with
     * RESULT_OK. Reached from Alipay status 9000, from broadcast code 0, or from a payType that is
     * neither alipay nor weChat.
     */
    private void paySucceedMethod() {
        startActivity(new Intent(mActivity, PayOrderSucceed.class)
                .putExtra("paySucceed", paySucceedData)
                .putExtra("partnerGrantId", partnerGrantId)
        );
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Runs on the looper of the thread that created it and turns the Alipay result string into a
     * toast and, in most cases, a closing step.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    // Only the 9000 branch opens the success screen. 8000 shows a toast and leaves
                    // the screen open, and every other status, including null, closes it through
                    // payFailMethod.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast(R.string.payment_result_code_succeed);
                        //支付成功
                        paySucceedMethod();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        //正在处理中
                        toast(R.string.payment_result_code_ing);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        toast(R.string.payment_result_code_cancel);
                        //取消
                        payFailMethod();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        toast(R.string.payment_result_code_fail_http);
                        //网络连接出错
                        payFailMethod();
                    } else {
                        // 其他值判断为支付失败
                        toast(R.string.payment_result_code_fail);
                        payFailMethod();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Closes with RESULT_OK just like the success path, so the caller cannot tell the outcome from
     * the result code; only the success path opens PayOrderSucceed.
     */
    private void payFailMethod() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * One row per settled supplier cart: a nested list of its items, the item and price totals,
     * and a remark editor tied to the matching commodityList entry.
     */
    private class CCartAdapter extends LVBaseAdapter<OrderVo.Carts> {

        public CCartAdapter(Context ctx, List<OrderVo.Carts> list) {
            super(ctx, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart, null);
            }
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            TextView tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            TextView tv_sum_commodity = (TextView) convertView.findViewById(R.id.tv_sum_commodity);
            TextView tv_sum_money = (TextView) convertView.findViewById(R.id.tv_sum_money);
            NoScollerListView nslv = (NoScollerListView) convertView.findViewById(R.id.nslv);
            RelativeLayout rl_remark = (RelativeLayout) convertView.findViewById(R.id.rl_remark);
            final EditText et_remark = (EditText) convertView.findViewById(R.id.et_remark);
            iv_select.setVisibility(View.GONE);
            rl_remark.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.v).setVisibility(View.VISIBLE);

            convertView.findViewById(R.id.rl_group).setVisibility(View.GONE);
            // A new nested adapter is set on every bind, so a reused row shows only this
            // position's items.
            nslv.setAdapter(new CCartCommodityAdapter(mActivity, list.get(position).orderItems));
            View v = convertView.findViewById(R.id.rl_more_commodity);
            v.setVisibility(View.VISIBLE);
            // Sums count and price over the cart's items. Each price must have at most two decimal
            // places, because setScale(2) without a rounding mode throws otherwise. For counts 2
            // and 3 and prices 10.5 and 3.25, the row shows 5 items and 13.75.
            BigDecimal number = new BigDecimal("0");
            BigDecimal price = new BigDecimal("0.00");
            for (int i = 0, size = list.get(position).orderItems.size(); i < size; i++) {
                number = number.add(new BigDecimal(list.get(position).orderItems.get(i).count));
                price = price.add(new BigDecimal(list.get(position).orderItems.get(i).price)).setScale(2);
            }
            tv_sum_commodity.setText("共 " + number.toString() + " 件商品 合计 : ");
            tv_sum_money.setText("￥" + price.toString());
            // The remark is stored by position in commodityList, so the settled carts must come
            // back in the same order as commodityList. A reused row drops the watcher of the
            // position it showed before and shows this position's remark.
            et_remark.removeTextChangedListener((TextWatcher) et_remark.getTag());
            // Skipping setText when the trimmed text already matches leaves the editor content and
            // cursor untouched on rebinds. The comparison runs after the old watcher is removed,
            // so resetting the text here cannot write into another position.
            if (!TextUtils.equals(et_remark.getText().toString().trim(), commodityList.get(position).remark))
                et_remark.setText(commodityList.get(position).remark);
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit updates commodityList, which postOrder reads when it fills
                    // carts.remark; position is the one captured when this watcher was made.
                    commodityList.get(position).remark = et_remark.getText().toString().trim();
                    MLog.e(commodityList.get(position).remark);
                }
            };
            // The tag holds the current watcher so the next bind of this view can remove it first.
            et_remark.setTag(watcher);
            et_remark.addTextChangedListener(watcher);
            return convertView;
        }
    }

    /**
     * Read-only item row inside a supplier card: selection and quantity controls are hidden and
     * the count is shown as text.
     */
    private class CCartCommodityAdapter extends LVBaseAdapter<OrderVo.OrderItem> {

        public CCartCommodityAdapter(Context ctx, List<OrderVo.OrderItem> list) {
            super(ctx, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart_commodity, null);
            }
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            View tv_youxuan = convertView.findViewById(R.id.tv_youxuan);//优选标
            View tv_xiangou = convertView.findViewById(R.id.tv_xiangou);//限购标
            ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);//封面
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);//标题
            TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);//规格
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);//价格
            RelativeLayout rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
            TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            CartBuyManage cartBuyManage = (CartBuyManage) convertView.findViewById(R.id.cartBuyManage);
            LinearLayout ll_deliveryAddress = (LinearLayout) convertView.findViewById(R.id.ll_deliveryAddress);
            LinearLineWrapLayout llwl = (LinearLineWrapLayout) convertView.findViewById(R.id.llwl);
            final ImageView iv_show = (ImageView) convertView.findViewById(R.id.iv_show);

            // The delivery block appears only when deliveryAddress is non-empty; inside it, the
            // warehouse names are laid out as wrapping tags.
            if (!TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                ll_deliveryAddress.setVisibility(View.VISIBLE);
                // Tags left from the position this view showed before are cleared before new ones
                // are added.
                llwl.removeAllViews();
                LinearLayout.LayoutParams llpp = (LinearLayout.LayoutParams) llwl.getLayoutParams();
                // isSelect serves as the expanded flag: collapsed rows clip the tag area to 18dp,
                // and expanded rows wrap all tags.
                if (list.get(position).isSelect) {
                    llpp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    llpp.height = DensityUtil.dip2px(18);
                }
                llwl.setLayoutParams(llpp);
                StringBuffer stringBuffer = new StringBuffer();
                // With an address but no warehouse names, the block becomes INVISIBLE, so it keeps
                // its space but shows nothing.
                if (list.get(position).warehouseNameList == null || list.get(position).warehouseNameList.size() == 0) {
                    ll_deliveryAddress.setVisibility(View.INVISIBLE);
                } else {
                    ll_deliveryAddress.setVisibility(View.VISIBLE);
                    for (int i = 0, size = list.get(position).warehouseNameList.size(); i < size; i++) {
                        View v = View.inflate(mActivity, R.layout.item_new_two_commodity_list_item, null);
                        ((TextView) v.findViewById(R.id.tv)).setText(list.get(position).warehouseNameList.get(i));
                        stringBuffer.append(list.get(position).warehouseNameList.get(i));
                        LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                        llwl.addView(v, lp);
                    }
                }
                if (TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                    iv_show.setVisibility(View.GONE);
                } else {
                    // The expand arrow appears when the concatenated names exceed 15 characters;
                    // North plus Warehouse East Side joins to 24 characters, so the arrow is
                    // shown.
                    if (stringBuffer.length() > 15) {
                        iv_show.setVisibility(View.VISIBLE);
                    } else {
                        iv_show.setVisibility(View.GONE);
                    }
                }
                iv_show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling isSelect and refreshing the whole adapter rebinds this row at
                        // the other height.
                        list.get(position).isSelect = !list.get(position).isSelect;
                        CCartCommodityAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                ll_deliveryAddress.setVisibility(View.GONE);
            }
            // Any non-zero optimizeStatus or limitStatus shows the matching badge.
            if (list.get(position).optimizeStatus == 0) {
                tv_youxuan.setVisibility(View.GONE);
            } else {
                tv_youxuan.setVisibility(View.VISIBLE);
            }
            if (list.get(position).limitStatus == 0) {
                tv_xiangou.setVisibility(View.GONE);
            } else {
                tv_xiangou.setVisibility(View.VISIBLE);
            }
            iv_select.setVisibility(View.GONE);
            cartBuyManage.setVisibility(View.GONE);
            tv_number.setVisibility(View.VISIBLE);
            tv_number.setText("x " + list.get(position).count);
            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).imageUrl), iv_cover);
            tv_title.setText(list.get(position).productName);
            tv_guige.setText(list.get(position).feature);
            // Each item shows its unitPrice, while the cart total in CCartAdapter adds up the
            // price field.
            tv_money.setText("￥" + list.get(position).unitPrice);
            rl_group.setBackgroundColor(0xfff5f5f5);
            return convertView;
        }
    }
}
