/*
 * Runs the checkout confirmation step for cart items grouped by supplier, from settlement and an
 * optional yundou deduction through order submission and payment. addListener reads
 * "commodityList" and the "commodityMoney" total from the intent, loads the default address, asks
 * the settlement endpoint to price the carts into mCarts, and fetches the yundou rules. Tapping
 * drctv opens the pay-method screen with request code 33. Its result reaches postOrder, which
 * submits the order and then starts an Alipay PayTask, a WeChat payment, or goes straight to
 * success. Payment outcomes arrive through MyHandler or the MessageReceiver broadcast, and both
 * end in paySucceedMethod or payFailMethod, which close the screen with RESULT_OK.
 */
package com.evnetix.cg.activity.pay;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.MySelectAddressActivity;
import com.evnetix.cg.activity.my.order.MyOrderListActivity;
import com.evnetix.cg.bean.CAddressBean;
import com.evnetix.cg.bean.CCartBean;
import com.evnetix.cg.bean.OrderVo;
import com.evnetix.cg.bean.PayResult;
import com.evnetix.cg.bean.WxInfo;
import com.evnetix.cg.bean.YundouBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SoftKeyBoardListener;
import com.evnetix.cg.view.CartBuyManage;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.LinearLineWrapLayout;
import com.evnetix.cg.view.NoScollerListView;
import com.evnetix.cg.wxapi.WeiXinPayHelp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Order of use: onCreate injects the views and then calls addListener, which needs those fields.
 * onDestroy releases the handler messages and the receiver that were set up along the way.
 */
public class CConfirmOrderActivity extends BaseActivity {

    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.nslv)
    NoScollerListView nslv;
    @ViewInject(R.id.user_name)
    TextView user_name;
    @ViewInject(R.id.user_phone)
    TextView user_phone;
    @ViewInject(R.id.user_address)
    TextView user_address;
    @ViewInject(R.id.tv_sum_buttom_money)
    TextView tv_sum_buttom_money;

    /**
     * Yundou widgets: rl_yundou wraps the whole section and is shown only when the server sets
     * ydDisplay. switch_yundou turns use on, ll_yundou_input holds the amount field, and
     * tv_yundounumber_msg shows the resulting deduction.
     */
    @ViewInject(R.id.et_yundou_number)
    EditText et_yundou_number;
    @ViewInject(R.id.rl_yundou)
    RelativeLayout rl_yundou;
    @ViewInject(R.id.tv_ydUseInfo)
    TextView tv_ydUseInfo;
    @ViewInject(R.id.tv_yd_msg)
    TextView tv_yd_msg;
    @ViewInject(R.id.tv_yundounumber_msg)
    TextView tv_yundounumber_msg;
    @ViewInject(R.id.switch_yundou)
    Switch switch_yundou;
    @ViewInject(R.id.ll_yundou_input)
    LinearLayout ll_yundou_input;
    /**
     * Read only in postOrder, which sends logistics=true when checked and omits the parameter
     * otherwise.
     */
    @ViewInject(R.id.switch_logistics)
    Switch switch_logistics;

    // 支付宝支付结果回调 常量
    private static final int SDK_PAY_FLAG = 1;
    // 支付结果广播 Action
    public static final String SUSSES_RECEIVED_ACTION = "com.evnetix.gywo.wxapi.SUSSES_RECEIVED_ACTION";
    // 支付宝回调 结果
    private MyHandler mHandler;

    /**
     * Serializable extra from the caller, read at the start of addListener. getCart and onClick
     * both iterate it, so it must be non-null with a non-null supplierChlidProductsVoList per
     * entry.
     */
    List<CCartBean> commodityList;
    private MessageReceiver mMessageReceiver;
    /**
     * The priced supplier carts returned by settlement, and null until that call succeeds (isPost
     * guards this). The row adapter writes each cart's remark into it. It is later passed whole to
     * the pay-method screen and sent as carts in the payment request.
     */
    List<OrderVo.Carts> mCarts;
    //提交订单后 获得的数据，支付响应数据
    String paySucceedData;
    /**
     * Null until findYdItem returns. It supplies the display flags, the maximum (ydcanUseNum), the
     * minimum (ydMininum) and the conversion rate (ydRate).
     */
    YundouBean mYundouBean;
    /**
     * The money value of the typed yundou amount, always with two decimals. For example, 250
     * points at a rate of 0.01 gives "2.50". Only the text watcher updates it, and it is sent to
     * the pay-method screen only when yundou use is active.
     */
    String yunMoney;
    /**
     * xUtils binds the drctv click to this private method during x.view().inject in onCreate.
     */
    @Event(R.id.drctv)
    private void onClick(View v) {
        if (v.getId() == R.id.drctv) {
            // isPost becomes true only when settlement succeeds. Until then mCarts is null, so the
            // method stops before touching it.
            if (!isPost) {
                toast("请修改购买数量在重新进入");
                return;
            }

            // ious stays true only if every settled supplier cart has ious set. An empty mCarts
            // also leaves it true.
            int size = mCarts.size();
            boolean ious = true;
            for (int i = 0; i < size; i++) {
                if (!mCarts.get(i).ious) {
                    ious = false;
                    break;
                }
            }


            // Rebuilds the order payload from commodityList the same way getCart does, but without
            // deliveryAddress and feature on each item.
            OrderVo orderVo = new OrderVo();
            orderVo.carts = orderVo.createCarts();
            orderVo.carts.partnerId = app.siteId;
            int cartCount = commodityList.size();
            for (int i = 0; i < cartCount; i++) {
                OrderVo.Carts supplierCart = orderVo.createCarts();
                supplierCart.supplierId = commodityList.get(i).grantId;
                int itemCount = commodityList.get(i).supplierChlidProductsVoList.size();
                for (int j = 0; j < itemCount; j++) {
                    OrderVo.OrderItem orderItem = orderVo.createOrderItem();
                    orderItem.imageUrl = commodityList.get(i).supplierChlidProductsVoList.get(j).primeImageUrl;
                    orderItem.supplierProductId = commodityList.get(i).supplierChlidProductsVoList.get(j).supplierProductId;
                    orderItem.count = commodityList.get(i).supplierChlidProductsVoList.get(j).productsNum;
                    orderItem.productId = commodityList.get(i).supplierChlidProductsVoList.get(j).productId;
                    orderItem.productName = commodityList.get(i).supplierChlidProductsVoList.get(j).name;
                    orderItem.optimizeStatus = commodityList.get(i).supplierChlidProductsVoList.get(j).optimizeStatus;
                    supplierCart.orderItems.add(orderItem);
                }
                orderVo.carts.carts.add(supplierCart);
            }
            MLog.e(JsonUtils.Object2Json(mCarts));
            // payMoney is the original "commodityMoney" string, not reduced by any yundou
            // deduction. The deduction travels separately as yunMoney.
            Intent intent = new Intent(mActivity, CSelectPayMethedActivity.class)
                    .putExtra("cartsVo", JsonUtils.Object2Json(orderVo.carts))
                    .putExtra("mCarts", (Serializable) mCarts)
                    .putExtra("payMoney", getIntent().getStringExtra("commodityMoney"))
                    .putExtra("ious", ious);

            // The yunMoney extra is added only when the section is displayed, the switch is on and
            // the amount is non-empty. It then looks like "-￥2.50".
            if (mYundouBean!=null &&mYundouBean.ydDisplay && switch_yundou.isChecked() &&
                    !TextUtils.isEmpty(et_yundou_number.getText().toString().trim())) {
                intent.putExtra("yunMoney", "-￥" + yunMoney);
            }
            //收起键盘
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // With the switch on, an amount below ydMininum, or text that does not parse (such as
            // an empty field), is reset to the minimum, a toast is shown and nothing is launched.
            // With the switch off, the && short-circuits and the text is never parsed.
            try {
                if (switch_yundou.isChecked() && Double.parseDouble(et_yundou_number.getText().toString().trim()) < mYundouBean.ydMininum) {
                    et_yundou_number.setText(mYundouBean.ydMininum+"");
                    toast("云豆："+ (mYundouBean.ydMininum+"") + "起用");
                    return;
                }
            }catch (Exception e){
                et_yundou_number.setText(mYundouBean.ydMininum+"");
                toast("云豆："+ (mYundouBean.ydMininum+"") + "起用");
                return;
            }

            // Request code 33 routes the chosen payment details back through onActivityResult into
            // postOrder.
            startActivityForResult(intent, 33);


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_confirm_order);
        // Must run before addListener, because the injected view fields are null until then.
        x.view().inject(mActivity);
        // The page-level 备注 is the flash-sale checkout's; here each supplier row has its own.
        findViewById(R.id.et_remark).setVisibility(View.GONE);
        addListener();
    }

    /**
     * Hides the soft keyboard before the default back handling closes the screen, as the header
     * back button also does.
     */
    @Override
    public void onBackPressed() {
        //收起键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    /**
     * Besides wiring listeners, this method reads the intent extras and starts every network
     * request for the screen. commodityList is assigned first because getCart builds its payload
     * from it.
     */
    @Override
    protected void addListener() {
        commodityList = (List<CCartBean>) getIntent().getSerializableExtra("commodityList");
        MLog.e(JsonUtils.Object2Json(commodityList));
        //显示合计金额
        String s = "<font color='#000000'>合计：</font><font color='#000000'>" +
                getIntent().getStringExtra("commodityMoney") + "</font>";
        tv_sum_buttom_money.setText(Html.fromHtml(s));
        nslv.setDividerHeight(5);
        nslv.setDivider(new ColorDrawable(getResources().getColor(R.color.baise)));
        head.setBack(1, "确认订单", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                //收起键盘
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
        });

        findViewById(R.id.confirm_address).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_not_address).setVisibility(View.GONE);
        // Request code 22 with isSelect=true opens the address list in picking mode. The chosen
        // contact is copied into the three address views in onActivityResult.
        findViewById(R.id.fl_select_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mActivity, MySelectAddressActivity.class)
                        .putExtra("isSelect", true), 22);
            }
        });
        getAddress();
        getCart();
        registerMessageReceiver();


        getYundou();

    }

    /**
     * Sends the total without its first character as orderAmount. For example, "￥128.50" is sent
     * as "128.50", so the extra is expected to be a one-character prefix followed by a decimal
     * number.
     */
    private void getYundou() {
        Map<String, String> map = getMap();
        map.put("orderAmount", getIntent().getStringExtra("commodityMoney").substring(1));
        getNetDataCG("/app/api/order/findYdItem", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                mYundouBean = JsonUtils.parseJson(result, YundouBean.class).data;
                // When ydDisplay is false, the whole yundou section stays hidden, and none of the
                // listeners below are attached.
                if (mYundouBean.ydDisplay) {
                    rl_yundou.setVisibility(View.VISIBLE);
                    // The rules link opens a single-button dialog showing ydUseInfo.
                    tv_ydUseInfo.setOnClickListener(v -> DialogUtils.singleDialog( mActivity, "云豆使用规则", mYundouBean.ydUseInfo, "我知道了",null));

                    tv_yd_msg.setText(mYundouBean.msg);
                    // btnEnabled decides whether the user gets the switch at all. Only then is the
                    // keyboard listener installed.
                    if (mYundouBean.btnEnabled) {
                        switch_yundou.setVisibility(View.VISIBLE);
                        SoftKeyBoardListener.setListener(mActivity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                            @Override
                            public void keyBoardShow(int height) {
                                MLog.e(height + "键盘");
                            }

                            @Override
                            public void keyBoardHide(int height) {
                                MLog.e(height + "键盘");
                                // Each time the keyboard closes, this applies the same minimum
                                // rule as onClick. Here it only corrects the field and does not
                                // block anything.
                                try {
                                    if (switch_yundou.isChecked() && Double.parseDouble(et_yundou_number.getText().toString().trim()) < mYundouBean.ydMininum) {
                                        et_yundou_number.setText(mYundouBean.ydMininum+"");
                                        toast("云豆："+ (mYundouBean.ydMininum+"") + "起用");
                                    }
                                }catch (Exception e){
                                    et_yundou_number.setText(mYundouBean.ydMininum+"");
                                    toast("云豆："+ (mYundouBean.ydMininum+"") + "起用");
                                }

                            }
                        });
                    } else {
                        switch_yundou.setVisibility(View.GONE);
                    }

                    // Turning the switch on shows the input and fills it with the maximum allowed,
                    // which makes the watcher compute the deduction. Focus and the keyboard are
                    // requested 150 ms later, after the input row has been made visible. Turning
                    // it off hides the input and the keyboard and restores the original total.
                    // yunMoney keeps its last value, but onClick and postOrder ignore it while the
                    // switch is off.
                    switch_yundou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ll_yundou_input.setVisibility(View.VISIBLE);
                                et_yundou_number.setText(mYundouBean.ydcanUseNum);
                                et_yundou_number.setSelection(mYundouBean.ydcanUseNum.length());
                                et_yundou_number.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //显示输入框获得焦点
                                        et_yundou_number.setFocusable(true);
                                        et_yundou_number.setFocusableInTouchMode(true);
                                        //获得焦点
                                        et_yundou_number.requestFocus();
                                        //调用强制弹出输入法
                                        InputMethodManager imm = (InputMethodManager)
                                                et_yundou_number.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(et_yundou_number, 0);
                                    }
                                }, 150);

                            } else {
                                ll_yundou_input.setVisibility(View.GONE);
                                //收起键盘
                                View view = getWindow().peekDecorView();
                                if (view != null) {
                                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }

                                String s = "<font color='#000000'>合计：</font><font color='#000000'>" +
                                        getIntent().getStringExtra("commodityMoney") + "</font>";
                                tv_sum_buttom_money.setText(Html.fromHtml(s));
                            }
                        }
                    });
                    // The input row always starts hidden, whatever the switch state. The hint
                    // shows the maximum, for example "最多可用:500".
                    ll_yundou_input.setVisibility(View.GONE);
                    et_yundou_number.setHint("最多可用:" + mYundouBean.ydcanUseNum);

                    et_yundou_number.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // An empty field means no deduction, so the original total is shown
                            // again. Returning here also keeps the parsing below away from empty
                            // text.
                            if (TextUtils.isEmpty(et_yundou_number.getText().toString().trim())) {
                                tv_yundounumber_msg.setText("使用0，抵扣-¥0.00");
                                String s = "<font color='#000000'>合计：</font><font color='#000000'>" +
                                        getIntent().getStringExtra("commodityMoney") + "</font>";
                                tv_sum_buttom_money.setText(Html.fromHtml(s));
                                return;
                            }

                            // Calculations run only while the switch is on. With it off, typing
                            // changes no totals.
                            if (switch_yundou.isChecked()) {
                                // An amount above ydcanUseNum is replaced with the maximum. That
                                // setText fires this watcher again with the clamped value, so
                                // returning avoids working on the stale text.
                                if (Double.parseDouble(et_yundou_number.getText().toString().trim()) > Double.parseDouble(mYundouBean.ydcanUseNum)) {
                                    et_yundou_number.setText(mYundouBean.ydcanUseNum);
                                    return;
                                }

                                // Deduction = amount × ydRate, rounded to two places with
                                // HALF_DOWN, so 0.125 becomes 0.12. The new total is the stripped
                                // "commodityMoney" minus the deduction. For example, 250 × 0.01 =
                                // 2.50 and "￥128.50" becomes 126.00.
                                BigDecimal bigDecimal = new BigDecimal(et_yundou_number.getText().toString().trim()).
                                        multiply(new BigDecimal(mYundouBean.ydRate)).setScale(2, RoundingMode.HALF_DOWN);
                                yunMoney=bigDecimal.toString();
                                tv_yundounumber_msg.setText("使用"+ et_yundou_number.getText().toString().trim()+"，抵扣-¥" + bigDecimal.toString());

                                String s = "<font color='#000000'>合计：</font><font color='#000000'>" +
                                        new BigDecimal(getIntent().getStringExtra("commodityMoney").substring(1))
                                                .subtract(bigDecimal).setScale(2, RoundingMode.HALF_DOWN).toString()
                                        + "</font>";
                                tv_sum_buttom_money.setText(Html.fromHtml(s));
                            }


                        }
                    });

                    // Prefills the maximum with the cursor at the end when the switch is
                    // available. onCheckedChanged later sets the same value again when the switch
                    // is turned on.
                    if (mYundouBean.btnEnabled) {
                        et_yundou_number.setText(mYundouBean.ydcanUseNum);
                        et_yundou_number.setSelection(mYundouBean.ydcanUseNum.length());
                    }
                } else {
                    rl_yundou.setVisibility(View.GONE);
                }
            }
        }, false, false);
    }

    /**
     * Groups the items per supplier (grantId becomes supplierId, with item fields including
     * delivery address and specification), serialises them as cartsVo and asks the settlement
     * endpoint to price them. The response's carts list becomes mCarts and feeds the supplier
     * list.
     */
    private void getCart() {
        Map<String, String> map = getMap();
        OrderVo orderVo = new OrderVo();
        orderVo.carts = orderVo.createCarts();
        orderVo.carts.partnerId = app.siteId;
        int cartCount = commodityList.size();
        for (int i = 0; i < cartCount; i++) {
            OrderVo.Carts supplierCart = orderVo.createCarts();
            supplierCart.supplierId = commodityList.get(i).grantId;
            int itemCount = commodityList.get(i).supplierChlidProductsVoList.size();
            for (int j = 0; j < itemCount; j++) {
                OrderVo.OrderItem orderItem = orderVo.createOrderItem();
                orderItem.imageUrl = commodityList.get(i).supplierChlidProductsVoList.get(j).primeImageUrl;
                orderItem.supplierProductId = commodityList.get(i).supplierChlidProductsVoList.get(j).supplierProductId;
                orderItem.count = commodityList.get(i).supplierChlidProductsVoList.get(j).productsNum;
                orderItem.productId = commodityList.get(i).supplierChlidProductsVoList.get(j).productId;
                orderItem.productName = commodityList.get(i).supplierChlidProductsVoList.get(j).name;
                orderItem.deliveryAddress = commodityList.get(i).supplierChlidProductsVoList.get(j).deliveryAddress;
                orderItem.optimizeStatus = commodityList.get(i).supplierChlidProductsVoList.get(j).optimizeStatus;
                orderItem.feature = commodityList.get(i).supplierChlidProductsVoList.get(j).specificationName;
                supplierCart.orderItems.add(orderItem);
            }
            orderVo.carts.carts.add(supplierCart);
        }
        MLog.e(JsonUtils.Object2Json(orderVo.carts));
        map.put("cartsVo", JsonUtils.Object2Json(orderVo.carts));

        getNetDataCG("/app/api/order/settlement", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                // Unlocks the confirm button, since mCarts is now set.
                isPost = true;
                mCarts = JsonUtils.parseJson(result, OrderVo.Carts.class).carts;
                nslv.setAdapter(new CCartAdapter(mActivity, mCarts));
            }

            @Override
            public void error(String error) {
                // A settlement failure closes this screen with RESULT_OK, the same result code the
                // payment outcomes use.
                setResult(Activity.RESULT_OK);
                finish();
                isPost = false;
                super.error(error);
            }
        });
    }

    /**
     * Gate read by onClick. Only getCart changes it.
     */
    boolean isPost = false;

    /**
     * One row per settled supplier cart. Each row shows that supplier's items in a nested list, an
     * editable remark, and totals summed from the items.
     */
    private class CCartAdapter extends LVBaseAdapter<OrderVo.Carts> {

        public CCartAdapter(Context context, List<OrderVo.Carts> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart, null);
                viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                viewHolder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
                viewHolder.tv_sum_commodity = (TextView) convertView.findViewById(R.id.tv_sum_commodity);
                viewHolder.tv_sum_money = (TextView) convertView.findViewById(R.id.tv_sum_money);
                viewHolder.nslv = (NoScollerListView) convertView.findViewById(R.id.nslv);
                viewHolder.rl_remark = (RelativeLayout) convertView.findViewById(R.id.rl_remark);
                viewHolder.et_remark = (EditText) convertView.findViewById(R.id.et_remark);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Selection and group controls of the shared cart layout are hidden because this
            // screen is read-only apart from the remark.
            viewHolder.iv_select.setVisibility(View.GONE);
            viewHolder.rl_remark.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.v).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.rl_group).setVisibility(View.GONE);

            // The nested adapter works on this cart's own orderItems. The isSelect toggles it
            // makes therefore live on the item objects and survive redraws.
            viewHolder.nslv.setAdapter(new CConfirmOrderActivity.CCartCommodityAdapter(mActivity, list.get(position).orderItems));
            convertView.findViewById(R.id.rl_more_commodity).setVisibility(View.VISIBLE);
            // Adds up each item's count and price field. For example, counts 2 and 1 with prices
            // "10.00" and "5.5" give "共 3 件商品" and "￥15.50".
            BigDecimal Bcount = new BigDecimal("0");
            BigDecimal Bprice = new BigDecimal("0.00");
            int length = list.get(position).orderItems.size();
            for (int i = 0; i < length; i++) {
                Bcount = Bcount.add(new BigDecimal(list.get(position).orderItems.get(i).count));
                Bprice = Bprice.add(new BigDecimal(list.get(position).orderItems.get(i).price)).setScale(2);
            }

            viewHolder.tv_sum_commodity.setText("共 " + Bcount.toString() + " 件商品 合计 : ");
            viewHolder.tv_sum_money.setText("￥" + Bprice.toString());

            // A recycled row still carries the watcher for its previous position. Removing that
            // watcher first keeps typing from writing the remark into the wrong cart.
            viewHolder.et_remark.removeTextChangedListener(viewHolder.remarkWatcher);
            viewHolder.et_remark.addTextChangedListener(viewHolder.remarkWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the trimmed remark on the cart in mCarts at this row's position.
                    // postOrder then sends it with the order.
                    mCarts.get(position).remark = viewHolder.et_remark.getText().toString().trim();
                }
            });

            return convertView;
        }

        /**
         * remarkWatcher is kept here only so the next getView can detach it.
         */
        private class ViewHolder {
            ImageView iv_select;
            TextView tv_shop_name;
            TextView tv_sum_commodity;
            TextView tv_sum_money;

            NoScollerListView nslv;
            EditText et_remark;
            TextWatcher remarkWatcher;
            RelativeLayout rl_remark;
        }
    }

    /**
     * Shows each ordered item read-only: image, title, specification, unit price and "x count". It
     * adds preferred and limited-purchase badges and a collapsible set of warehouse tags when the
     * item has a delivery address.
     */
    private class CCartCommodityAdapter extends LVBaseAdapter<OrderVo.OrderItem> {
        public CCartCommodityAdapter(Context context, List<OrderVo.OrderItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CCartCommodityAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new CCartCommodityAdapter.ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart_commodity, null);
                viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                viewHolder.tv_youxuan = convertView.findViewById(R.id.tv_youxuan);
                viewHolder.tv_xiangou = convertView.findViewById(R.id.tv_xiangou);
                viewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
                viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                viewHolder.rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
                viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                viewHolder.cartBuyManage = (CartBuyManage) convertView.findViewById(R.id.cartBuyManage);
                viewHolder.llDeliveryAddress= convertView.findViewById(R.id.ll_deliveryAddress);
                viewHolder.llwl= convertView.findViewById(R.id.llwl);
                viewHolder.ivShow= convertView.findViewById(R.id.iv_show);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CCartCommodityAdapter.ViewHolder) convertView.getTag();
            }
            convertView.findViewById(R.id.v).setVisibility(View.GONE);
            // The warehouse area exists only for items whose deliveryAddress is non-empty.
            // Otherwise the whole block is gone.
            if (!TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                viewHolder.llDeliveryAddress.setVisibility(View.VISIBLE);
                // Tags from the view's previous item are cleared before rebuilding, because rows
                // are recycled.
                viewHolder.llwl.removeAllViews();
                // Expanded items (isSelect) grow to fit every tag. Collapsed items are clipped to
                // 18dp, which is one line of tags.
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) viewHolder.llwl.getLayoutParams();
                // 展开时显示全部仓库，收起时只显示一行
                if (list.get(position).isSelect) {
                    params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    params2.height = DensityUtil.dip2px(18f);
                }
                viewHolder.llwl.setLayoutParams(params2);
                // Collects every warehouse name into one string, used only to decide whether the
                // expand arrow is needed.
                StringBuffer sb = new StringBuffer();
                if (list.get(position).warehouseNameList != null && list.get(position).warehouseNameList.size() != 0) {
                    viewHolder.llDeliveryAddress.setVisibility(View.VISIBLE);
                    int length = list.get(position).warehouseNameList.size();


                    for (int i = 0; i < length; i++) {
                        View view = View.inflate(mActivity, R.layout.item_new_two_commodity_list_item, null);
                        TextView tv = view.findViewById(R.id.tv);
                        tv.setText(list.get(position).warehouseNameList.get(i));
                        sb.append(list.get(position).warehouseNameList.get(i));
                        LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, DensityUtil.dip2px(4f), DensityUtil.dip2px(4f));
                        viewHolder.llwl.addView(view, params);
                    }
                } else {
                    // With no warehouse names, INVISIBLE keeps the row's space while hiding its
                    // content.
                    viewHolder.llDeliveryAddress.setVisibility(View.INVISIBLE);
                }
                // Inside this branch deliveryAddress is already non-empty, so the arrow shows
                // exactly when the joined names exceed 15 characters. For example, three
                // 6-character names total 18 and show the arrow.
                if (TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                    viewHolder.ivShow.setVisibility(View.GONE);
                } else {
                    if (sb.length() > 15) {
                        viewHolder.ivShow.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ivShow.setVisibility(View.GONE);
                    }
                }

                // Toggles the expanded state stored on the item and redraws the list, which
                // reapplies the height and the arrow icon.
                viewHolder.ivShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.get(position).isSelect = !list.get(position).isSelect;
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHolder.llDeliveryAddress.setVisibility(View.GONE);
            }


            // The icon follows isSelect: the up arrow when expanded, the down arrow when
            // collapsed.
            if(list.get(position).isSelect){
                viewHolder.ivShow.setImageResource(R.mipmap.icon_youjiantou_shang);
            }else {
                viewHolder.ivShow.setImageResource(R.mipmap.icon_youjiantou_xia);
            }

            // A status of 0 hides the badge, and any other value shows it. limitStatus drives
            // tv_xiangou the same way.
            if (list.get(position).optimizeStatus == 0) {
                viewHolder.tv_youxuan.setVisibility(View.GONE);
            } else {
                viewHolder.tv_youxuan.setVisibility(View.VISIBLE);
            }
            if (list.get(position).limitStatus == 0) {
                viewHolder.tv_xiangou.setVisibility(View.GONE);
            } else {
                viewHolder.tv_xiangou.setVisibility(View.VISIBLE);
            }
            // The selector and quantity editor are hidden. The quantity is shown as fixed text
            // instead.
            viewHolder.iv_select.setVisibility(View.GONE);
            viewHolder.cartBuyManage.setVisibility(View.GONE);


            viewHolder.tv_number.setVisibility(View.VISIBLE);
            viewHolder.tv_number.setText( "x " + list.get(position).count);

            // The stored imageUrl is passed through AppConfig.JoinQiNiu before loading.
            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).imageUrl), viewHolder.iv_cover);

            viewHolder.tv_title.setText(list.get(position).productName);
            viewHolder.tv_guige.setText(list.get(position).feature);
            viewHolder.tv_money.setText("￥" + list.get(position).unitPrice);
            viewHolder.rl_group.setBackgroundResource(R.color.baise);
            return convertView;
        }

        private class ViewHolder {
            ImageView iv_select;
            View tv_youxuan;
            TextView tv_number;
            View tv_xiangou;
            ImageView iv_cover;
            TextView tv_title;
            TextView tv_guige;
            TextView tv_money;
            RelativeLayout rl_group;
            LinearLayout llDeliveryAddress;
            LinearLineWrapLayout llwl;
            ImageView ivShow;

            CartBuyManage cartBuyManage;
        }
    }

    /**
     * Fills the address views from the first entry with defaultStatus set. If none is the default,
     * or the request fails (its error is ignored), the views keep whatever they held.
     */
    private void getAddress() {
        Map<String, String> map = getMap();
        getNetDataCG("/app/api/my/address", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                CAddressBean cAddressBean = JsonUtils.parseJson(result, CAddressBean.class);
                for (CAddressBean addressBean : cAddressBean.pageInfo.list) {
                    if (addressBean.defaultStatus) {
                        user_name.setText(addressBean.contactName);
                        user_phone.setText(addressBean.tel);
                        user_address.setText(addressBean.province + " " + addressBean.city + " " + addressBean.region + " " + addressBean.detailAddress);
                        break;
                    }
                }
            }

            @Override
            public void error(String error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22 returns a picked address. Request 33 returns the pay-method choice. Any other
        // code, a non-OK result or null data does nothing.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                user_name.setText(data.getStringExtra("userName"));
                user_phone.setText(data.getStringExtra("tel"));
                user_address.setText(data.getStringExtra("address"));
            }
        } else if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Each extra may be null or empty. postOrder copies only the non-empty ones onto
                // the order, except payType and repayMode.
                postOrder(data.getStringExtra("payType")
                        , data.getStringExtra("channel")
                        , data.getStringExtra("period")
                        , data.getStringExtra("productCode")
                        , data.getStringExtra("repayMode")
                        , data.getStringExtra("repertoryType")
                        , data.getStringExtra("accountPeriod")
                );
            }
        }
    }

    // 支付宝回调 handler
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A status of 8000 only shows a toast and leaves the screen open. Every other non-9000
            // status goes through payFailMethod.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 9000 支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast(R.string.payment_result_code_succeed);
                        // 调用 支付成功方法
                        paySucceedMethod();
                    } else {
                        // 8000 支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast(R.string.payment_result_code_ing);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // "6001"代表用户中途取消
                            toast(R.string.payment_result_code_cancel);
                            payFailMethod();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            // 6002代表网络连接出错
                            toast(R.string.payment_result_code_fail_http);
                            payFailMethod();
                        } else {
                            // 其他异常值
                            toast(R.string.payment_result_code_fail);
                            payFailMethod();
                        }
                    }
                }
                break;
            }
        }
    }

    // 提交订单，并按支付方式发起支付
    private void postOrder(String payType,
                           String channel,
                           String period,
                           String productCode,
                           String repayMode,
                           String repertoryType,
                           String accountPeriod) {

        // Form fields go beside the JSON orderVo. repayMode is always put, even when null, while
        // ydNum and logistics appear only when their switches are on.
        Map<String, String> map = getMap();
        map.put("repayMode", repayMode);

        if(switch_yundou.isChecked() && !TextUtils.isEmpty(et_yundou_number.getText().toString().trim())) {
            map.put("ydNum", et_yundou_number.getText().toString().trim());
        }

        if(switch_logistics.isChecked()) {
            map.put("logistics", switch_logistics.isChecked() + "");
        }

        OrderVo orderVo = new OrderVo();
        OrderVo.Carts orderVoCarts = orderVo.createCarts();
        orderVoCarts.partnerId = app.siteId;
        // The consignee is read from the address views, so it is whichever address is on screen:
        // the default one or the last one picked.
        orderVoCarts.address = user_address.getText().toString();
        orderVoCarts.consigneeName = user_name.getText().toString();
        orderVoCarts.consigneeTel = user_phone.getText().toString();
        orderVoCarts.payType = payType;
        if (!TextUtils.isEmpty(channel)) {
            orderVoCarts.channel = channel;
        }
        if (!TextUtils.isEmpty(productCode)) {
            orderVoCarts.productCode = productCode;
        }

        if (!TextUtils.isEmpty(period)) {
            orderVoCarts.period = period;
        }

        if (!TextUtils.isEmpty(repertoryType)) {
            map.put("repertoryType", repertoryType);
            orderVoCarts.repertoryType = repertoryType;
        }

        // When both are given, accountPeriod overwrites the period set above on the cart, because
        // it is assigned later. It is also sent as the form field "period".
        if (!TextUtils.isEmpty(accountPeriod)) {
            map.put("period", accountPeriod);
            orderVoCarts.period = accountPeriod;
        }

        // These two values are fixed on every order this screen submits.
        orderVoCarts.agentpay = "0";
        orderVoCarts.fundproductenum = "ORDER_LOAN";
        // carts is mCarts from settlement, including the remarks typed into each supplier row.
        orderVoCarts.carts = mCarts;
        orderVo.carts = orderVoCarts;
        MLog.e(JsonUtils.Object2Json(orderVo.carts));
        map.put("orderVo", JsonUtils.Object2Json(orderVo.carts));
        // On success the raw response is kept for the success page, and the pay type picks the
        // next step. "alipay" and "weChat" start payment with the returned parameters, and any
        // other type counts as paid at once. A JSON parse error is only printed, leaving the
        // screen open.
        getNetDataCG("/app/api/order/payment", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                paySucceedData = result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (payType.equals("alipay")) {
                        mHandler = new MyHandler();
                        aliPayMethod(jsonObject.optString("aliPayParam"));
                    } else if (payType.equals("weChat")) {
                        WxInfo wxInfo = JsonUtils.parseJson(jsonObject.optString("wxAppPayParam"), WxInfo.class);
                        // Nothing on this branch closes the screen. It finishes when
                        // MessageReceiver gets a SUSSES_RECEIVED_ACTION broadcast.
                        WeiXinPayHelp.getInstance(mActivity).pay(wxInfo);

                    } else {
                        paySucceedMethod();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * PayTask.pay blocks until the payment ends, so it runs on its own thread. The raw result
     * string is handed back as an SDK_PAY_FLAG message to mHandler, where MyHandler parses it.
     */
    private void aliPayMethod(final String payInfo) {
        MLog.e(payInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // 调用支付宝支付 根据后台返回的 支付定单。
                String result = alipay.pay(payInfo, true);

                MLog.e("ali:" + result.toString());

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
     * Drops any queued payment result so the handler does nothing after destruction. It also
     * unregisters the receiver added by registerMessageReceiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLog.e("销毁了");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
    }

    //注册广播监听支付结果
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SUSSES_RECEIVED_ACTION);
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this
        // receiver. Older releases use the plain form.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }

    /**
     * A missing "code" extra defaults to -1 and counts as failure. The "msg" text is shown only on
     * failure and only when non-empty.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //code 为 0 表示支付成功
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
     * Opens the success page with the stored payment response, then closes this screen with
     * RESULT_OK.
     */
    private void paySucceedMethod() {
        startActivity(new Intent(mActivity, PayOrderSucceed.class)
                .putExtra("paySucceed", paySucceedData)
        );

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Sends the user to the order list to pay later. It also returns RESULT_OK, so the caller sees
     * the same result code as on success.
     */
    private void payFailMethod() {
        toast("支付失败跳转详情在支付");
        startActivity(new Intent(mActivity, MyOrderListActivity.class));
        setResult(Activity.RESULT_OK);
        finish();
    }
}
