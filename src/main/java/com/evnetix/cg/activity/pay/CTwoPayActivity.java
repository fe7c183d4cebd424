/*
 * Lets the user choose how to pay an existing order and then starts that payment. addListener
 * shows the amount and any deduction, loads the order's allowed pay methods through
 * getBorrowNetData and registers the WeChat result receiver. Tapping a method row sets payType
 * and, for credit or bank transfer, lists the agreements to accept. The next button validates the
 * choice and calls postOrder. Its reply drives Alipay through a worker thread and MyHandler,
 * drives WeChat through a broadcast to MessageReceiver, or goes directly to paySucceedMethod,
 * which sets RESULT_OK and finishes.
 */
package com.evnetix.cg.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.bean.CIousBean;
import com.evnetix.cg.bean.ChildMoney;
import com.evnetix.cg.bean.PayResult;
import com.evnetix.cg.bean.WxInfo;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.wxapi.WeiXinPayHelp;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CTwoPayActivity extends BaseActivity {
    /**
     * Selected method: "credit", "alipay", "weChat" or "offlinePay". It stays null until a row is
     * tapped, which is what the next button checks first.
     */
    String payType;
    /**
     * These four are the per-method parts of iousBean, copied out in getBorrowNetData. A null part
     * means that method's row is hidden.
     */
    CIousBean aliPayVo;
    CIousBean periodLoanVo;
    /**
     * Whole pay-method reply from getBorrowNetData. While it is null, onClick refuses every tap,
     * so it also works as the "data loaded" flag.
     */
    CIousBean iousBean;
    CIousBean supplierAccountVo;
    CIousBean wechatPayVo;
    /**
     * Raw postOrder reply. paySucceedMethod reads detailOrderId from it for the credit signing
     * step, so it must be set before that call.
     */
    String paySucceedData;
    String partnerGrantId;
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_pay_money)
    TextView tv_pay_money;


    @ViewInject(R.id.ll_hetong)
    LinearLayout ll_hetong;

    @ViewInject(R.id.tv_wx_msg)
    TextView tv_wx_msg;
    @ViewInject(R.id.tv_alipay_msg)
    TextView tv_alipay_msg;

    @ViewInject(R.id.tv_one)
    TextView tv_one;
    @ViewInject(R.id.tv_three)
    TextView tv_three;
    @ViewInject(R.id.tv_shezhang_period_number)
    TextView tv_shezhang_period_number;

    @ViewInject(R.id.iv_pay_select_shezhang)
    ImageView iv_pay_select_shezhang; //账户账期
    @ViewInject(R.id.iv_pay_select_alipay)
    ImageView iv_pay_select_alipay; //支付宝账户
    @ViewInject(R.id.iv_pay_select_wx)
    ImageView iv_pay_select_wx; //微信账户
    @ViewInject(R.id.iv_pay_select_down)
    ImageView iv_pay_select_down; //银行转账

    @ViewInject(R.id.rl_shezhang)
    RelativeLayout rl_shezhang;
    @ViewInject(R.id.rl_aliPay)
    RelativeLayout rl_aliPay;
    @ViewInject(R.id.rl_wx)
    RelativeLayout rl_wx;
    @ViewInject(R.id.rl_down)
    RelativeLayout rl_down;

    @ViewInject(R.id.ll_pay_down_details)
    LinearLayout ll_pay_down_details;

    @ViewInject(R.id.rl_old_money)
    RelativeLayout rl_old_money;
    @ViewInject(R.id.tv_old_money)
    TextView tv_old_money;

    @ViewInject(R.id.rl_yundou)
    RelativeLayout rl_yundou;
    @ViewInject(R.id.tv_yundou_money)
    TextView tv_yundou_money;




    /**
     * The WeChat result broadcast must carry exactly this action to pass the filter built in
     * registerMessageReceiver.
     */
    public static final String SUSSES_RECEIVED_ACTION = "com.evnetix.gywo.wxapi.SUSSES_RECEIVED_ACTION";
    /**
     * 用于接收微信支付结果的广播
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code extra defaults to -1 and is treated as a failure; only 0 counts as
            // success.
            int code = intent.getIntExtra("code", -1);
            String msg = intent.getStringExtra("msg");
            if (code == 0) { //微信支付成功
                paySucceedMethod("微信支付成功");
            } else {
                payFailMethod();
                // Falls back to a generic text when the broadcast carries no message.
                if (TextUtils.isEmpty(msg)){
                    Toast.makeText(mActivity,"支付失败",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_select_pay_methed);
        // Views must be injected before addListener, because it writes to head, tv_pay_money and
        // the price rows right away.
        x.view().inject(mActivity);
        addListener();
    }

    /**
     * Created in postOrder only for Alipay, so it stays null for the other methods and onDestroy
     * has to check it.
     */
    private MyHandler mHandler;
    private MessageReceiver mMessageReceiver;
    private static final int SDK_PAY_FLAG = 1;

    @Event({R.id.rl_shezhang, R.id.rl_aliPay, R.id.rl_wx, R.id.rl_down, R.id.tv_next})
    private void onClick(View v) {
        // Taps are refused here before the pay-method request succeeds or after it fails, because
        // every branch below reads iousBean or its parts.
        if (iousBean == null) {
            toast("网络异常,请重新进入该界面");
            return;
        }
        switch (v.getId()) {
            case R.id.rl_shezhang:
                // A non-empty tipContent means credit can't be chosen now. The tip is shown and
                // payType keeps its previous value.
                if (!TextUtils.isEmpty(iousBean.periodLoanVo.tipContent)) {
                    toast(iousBean.periodLoanVo.payMethodName + ":" + iousBean.periodLoanVo.tipContent);
                    return;
                }
                payType = "credit";
                initButtom(iv_pay_select_shezhang);
                ll_hetong.setVisibility(View.VISIBLE);
                // initHeTong reads payType, so payType must be set before this call; it rebuilds
                // the agreement rows for the chosen method.
                initHeTong();
                break;
            case R.id.rl_aliPay:
                payType = "alipay";
                ll_hetong.setVisibility(View.GONE);
                initButtom(iv_pay_select_alipay);
                break;
            case R.id.rl_wx:
                payType = "weChat";
                ll_hetong.setVisibility(View.GONE);
                initButtom(iv_pay_select_wx);
                break;
            case R.id.rl_down:
                payType = "offlinePay";
                // initButtom hides ll_pay_down_details, so the next line must come after it to
                // leave the bank details visible.
                initButtom(iv_pay_select_down);
                ll_pay_down_details.setVisibility(View.VISIBLE);
                ll_hetong.setVisibility(View.VISIBLE);
                initHeTong();

                break;
            case R.id.tv_next:
                if (TextUtils.isEmpty(payType)) {
                    toast("请选择支付方式");
                    return;
                }

                // Credit and bank transfer both need every listed agreement ticked, and credit
                // also needs enough quota.
                if (payType.equals("offlinePay") || payType.equals("credit")) { //线下支付

                    if (payType.equals("credit")) {
                        if (periodLoanVo != null&& periodLoanVo.contractList != null && periodLoanVo.contractList.size() > 0) {
                            double availableQuotaAmount = Double.parseDouble(periodLoanVo.availableQuotaAmount.amount);
                            String payMoney = getIntent().getStringExtra("payMoney");
                            // Drops the first character of payMoney, a one-character prefix such
                            // as ￥. For example, "￥120.50" becomes 120.50; with a quota of
                            // "100.00" the check below stops with "额度不足".
                            String substring = payMoney.substring(1, payMoney.length());

                            double deMoney = Double.parseDouble(substring);
                            if (availableQuotaAmount < deMoney) {
                                toast("额度不足");
                                return;
                            }
                            // Finds the first unticked agreement, shows its name as the prompt and
                            // stops before the order is sent. For example, contracts [ticked,
                            // unticked, unticked] give index 1.
                            int index = -1;
                            for (int i = 0,size=periodLoanVo.contractList.size(); i < size; i++) {
                                if (!periodLoanVo.contractList.get(i).isSelect) {
                                    index = i;
                                    break;
                                }
                            }

                            if (index != -1) {
                                toast(periodLoanVo.contractList.get(index).contractName);
                                return;
                            }
                        }
                    } else {
                        // Runs the same agreement check for bank transfer; no quota applies here.
                        if (supplierAccountVo != null&& supplierAccountVo.contractList != null && supplierAccountVo.contractList.size() > 0) {
                            int index = -1;
                            for (int i = 0,size=supplierAccountVo.contractList.size(); i < size; i++) {
                                if (!supplierAccountVo.contractList.get(i).isSelect) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index != -1) {
                                toast(supplierAccountVo.contractList.get(index).contractName);
                                return;
                            }
                        }
                    }
                    postOrder(payType);
                }else if (payType.equals("alipay")){ //支付宝支付
                    postOrder(payType);
                }else if (payType.equals("weChat")){  //微信支付
                    // Checked before the order is posted, so no server call is made when WeChat
                    // can't open.
                    if (!WeiXinPayHelp.getInstance(mActivity).getWXAPI().isWXAppInstalled()){
                        toast("未安装微信客户端无法使用微信支付");
                        return;
                    }
                    postOrder(payType);
                }

                break;
        }
    }

    /**
     * Posts the chosen payType for the orderId extra to the repayment endpoint. On success the
     * reply is stored in paySucceedData and one branch per method continues the payment. A
     * JSONException while reading the reply is only logged, and the screen stays as it was.
     */
    private void postOrder(String payType) {
        Map<String, String> map = getMap();
        map.put("orderId", getIntent().getStringExtra("orderId"));
        map.put("payType", payType);
        getNetDataCG("/app/api/order/repayment", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                paySucceedData = result;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (payType.equals("alipay")) { //支付宝支付
                        // The no-argument Handler binds to the Looper of the thread running this
                        // callback. It must exist before aliPayMethod's worker thread posts the
                        // result to it.
                        mHandler = new MyHandler();
                        final String orderInfo = jsonObject.optString("aliPayParam"); // 订单信息
                        aliPayMethod(orderInfo);

                    } else if (payType.equals("weChat")){ //微信支付
                        WxInfo wxInfo = JsonUtils.parseJson(jsonObject.optString("wxAppPayParam"), WxInfo.class);
                        // The result arrives later as a broadcast to MessageReceiver, not through
                        // this callback.
                        WeiXinPayHelp.getInstance(mActivity).pay(wxInfo);
                    }else if (payType.equals("credit")){ //账户账期
                        // Credit has no third-party step, so it goes directly to paySucceedMethod,
                        // which then fetches the signing address.
                        paySucceedMethod("打开浏览器签约");
                    }else { //线下支付
                        paySucceedMethod("更换支付成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },true,true);
    }


    /**
     * Resets all four selection icons to unselected and then marks iv, so exactly one shows as
     * selected. It also hides the bank-transfer details, which only the rl_down branch shows
     * again.
     */
    private void initButtom(ImageView iv) {
        ll_pay_down_details.setVisibility(View.GONE);
        iv_pay_select_shezhang.setImageResource(R.drawable.icon_cart_select_n);
        iv_pay_select_alipay.setImageResource(R.drawable.icon_cart_select_n);
        iv_pay_select_wx.setImageResource(R.drawable.icon_cart_select_n);
        iv_pay_select_down.setImageResource(R.drawable.icon_cart_select_n);
        iv.setImageResource(R.drawable.icon_cart_select_y);
    }

    @Override
    protected void addListener() {
        partnerGrantId = getIntent().getStringExtra("partnerGrantId");
        head.setBack(1, "收银台", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int whichView) {
                finish();
            }
        });
        // payMoney is shown as it is; onClick later strips its first character to compare it with
        // the credit quota.
        tv_pay_money.setText(getIntent().getStringExtra("payMoney"));
        // This call fills the pay-method rows asynchronously, and iousBean stays null until it
        // succeeds.
        getBorrowNetData();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerMessageReceiver();  // used for receive msg

        ChildMoney ydPrice = (ChildMoney)getIntent().getSerializableExtra("ydPrice");
        String orderPrice = getIntent().getStringExtra("orderPrice");

        // The deduction rows appear only when ydPrice has a non-zero amount. For example,
        // orderPrice "100.00" with amount "5.00" shows "￥100.00" and "-￥5.00". The comparison uses
        // the exact string "0.00", so an amount of "0" still shows the rows.
        if (ydPrice == null || ydPrice.amount.equals("0.00")){
            rl_old_money.setVisibility(View.GONE);
            rl_yundou.setVisibility(View.GONE);
        }else{
            rl_old_money.setVisibility(View.VISIBLE);
            rl_yundou.setVisibility(View.VISIBLE);
            tv_old_money.setText("￥"+orderPrice);
            tv_yundou_money.setText("-￥"+ydPrice.amount);
        }
    }

    /**
     * Loads the pay methods this order allows and shows or hides each row depending on whether its
     * part of the reply is null. Credit also shows its available quota, and bank transfer writes
     * the account details into tv_pay_msg.
     */
    private void getBorrowNetData() {
        MLog.e("再次支付。靠orderId：" + getIntent().getStringExtra("orderId"));
        Map<String, String> map = getMap();
        map.put("orderId", getIntent().getStringExtra("orderId"));
        getNetDataCG("/app/api/order/payway/ious", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                try {
                    iousBean = JsonUtils.parseJson(result, CIousBean.class);

                    periodLoanVo = iousBean.periodLoanVo;
                    if (periodLoanVo != null) {
                        rl_shezhang.setVisibility(View.VISIBLE);
                        tv_one.setText(iousBean.periodLoanVo.payMethodName);
                        tv_shezhang_period_number.setVisibility(View.VISIBLE);

                        tv_shezhang_period_number.setText("可用额度：￥" + periodLoanVo.availableQuotaAmount.amount);

                    } else {
                        rl_shezhang.setVisibility(View.GONE);
                    }

                    aliPayVo = iousBean.aliPayVo;
                    if (aliPayVo != null) {
                        rl_aliPay.setVisibility(View.VISIBLE);
                        tv_alipay_msg.setText(aliPayVo.payMethodName);
                    } else {
                        rl_aliPay.setVisibility(View.GONE);
                    }

                    wechatPayVo = iousBean.wechatPayVo;
                    if (wechatPayVo != null) {
                        rl_wx.setVisibility(View.VISIBLE);
                        tv_wx_msg.setText(wechatPayVo.payMethodName);
                    } else {
                        rl_wx.setVisibility(View.GONE);
                    }

                    supplierAccountVo = iousBean.supplierAccountVo;
                    if (supplierAccountVo != null) {
                        tv_three.setText(supplierAccountVo.payMethodName);
                        TextView textViewById = (TextView) findViewById(R.id.tv_pay_msg);
                        String msgString = "开  户 行：" + supplierAccountVo.accountBankName +
                                "\n开  户 名：" + supplierAccountVo.accountName +
                                "\n银行卡号：" + supplierAccountVo.accountBankNo;
                        textViewById.setText(msgString);
                    } else {
                        // Without bank-transfer data, both the row and its details stay hidden, so
                        // rl_down can't be tapped.
                        ll_pay_down_details.setVisibility(View.GONE);
                        rl_down.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String ex) {
                // On failure the three online rows are hidden, while rl_down keeps its layout
                // visibility. iousBean stays null, so onClick refuses any tap.
                rl_wx.setVisibility(View.GONE);
                rl_aliPay.setVisibility(View.GONE);
                rl_shezhang.setVisibility(View.GONE);
            }

        }, true, true);
    }

    /**
     * 加载协议列表
     */
    private void initHeTong() {
        // Clears the previous rows first, so switching between credit and bank transfer doesn't
        // stack both lists.
        ll_hetong.removeAllViews();
        if (payType.equals("offlinePay")) {
            if (supplierAccountVo == null || supplierAccountVo.contractList == null) {
                return;
            }
            for (int i = 0,size= supplierAccountVo.contractList.size(); i <size; i++) {
                // position is a final copy of i, so the listeners below capture this row's index.
                final int position = i;
                View view = View.inflate(mActivity, R.layout.item_c_select_pay_xieyi, null);
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                // Each checkbox starts from the bean's isSelect and writes back to it. Ticks
                // therefore survive switching methods, and they are what the next button checks.
                cb.setChecked(supplierAccountVo.contractList.get(position).isSelect);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        supplierAccountVo.contractList.get(position).isSelect = isChecked;
                    }
                });
                tv_title.setText(supplierAccountVo.contractList.get(i).contractName);
                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, CWebActivity.class);
                        // Tapping the title opens the agreement's contractUrl in CWebActivity
                        // without changing its tick.
                        intent.putExtra("webUrl", supplierAccountVo.contractList.get(position).contractUrl);
                        startActivity(intent);
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Puts a 12dp right margin, converted to pixels, between agreement rows.
                layoutParams.setMargins(0, 0, DensityUtil.dip2px(12), 0);
                ll_hetong.addView(view, layoutParams);
            }
        } else {
            if (payType.equals("credit")) {
                // Credit with no agreements adds no rows, and the next button's agreement check
                // then passes.
                if (periodLoanVo.contractList == null || periodLoanVo.contractList.size() == 0) {
                    return;
                }
                for (int i = 0,size = periodLoanVo.contractList.size(); i <size; i++) {
                    final int position = i;
                    View view = View.inflate(mActivity, R.layout.item_c_select_pay_xieyi, null);
                    CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    cb.setChecked(periodLoanVo.contractList.get(position).isSelect);
                    tv_title.setText(periodLoanVo.contractList.get(i).contractName);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            periodLoanVo.contractList.get(position).isSelect = isChecked;
                        }
                    });
                    tv_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, CWebActivity.class);
                            intent.putExtra("webUrl", periodLoanVo.contractList.get(position).contractUrl);
                            startActivity(intent);
                        }
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, DensityUtil.dip2px(12), 0);
                    ll_hetong.addView(view, layoutParams);
                }
            }

        }
    }

    /**
     * 调起支付宝
     */
    private void aliPayMethod(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw
        // result string is passed to mHandler with what set to SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // The second argument asks the SDK to show its loading indicator.
                String result = alipay.pay(orderInfo, true);
                MLog.e("ali:" + result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLog.e("销毁了");
        // Drops any Alipay result still queued, so it isn't handled after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
    }

    /**
     * 处理支付宝支付结果
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG is handled. Status "8000" shows a pending toast but neither
            // finishes nor calls payFailMethod, so the user stays on this screen.
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast(R.string.payment_result_code_succeed);
                        paySucceedMethod("支付宝支付成功");

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast(R.string.payment_result_code_ing);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            toast(R.string.payment_result_code_cancel);
                            payFailMethod();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            toast(R.string.payment_result_code_fail_http);
                            payFailMethod();
                        } else {
                            // 其他值就可以判断为支付失败
                            toast(R.string.payment_result_code_fail);
                            payFailMethod();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 注册微信支付结果广播
     */
    public void registerMessageReceiver() {
        // The filter matches only SUSSES_RECEIVED_ACTION, and the priority affects only ordered
        // broadcasts.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter(SUSSES_RECEIVED_ACTION);
        filter.setPriority(1000);
        // From API 33, a receiver registered at runtime must state its export flag.
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }

    /**
     * 支付成功方法
     */
    private void paySucceedMethod(String msg) {
        // For credit, first asks the server for the signing address using detailOrderId from
        // paySucceedData. It then opens that address in an outside app through ACTION_VIEW and
        // finishes with RESULT_OK.
        if (payType.equals("credit")) { //账户账期，打开签约地址
            try {
                JSONObject jsonObject = new JSONObject(paySucceedData);
                Map<String, String> map = getMap();
                map.put("orderId", jsonObject.optString("detailOrderId"));
                getNetDataCG("/app/api/order/sign/address", map, new MyRequestCallBack() {
                    @Override
                    public void succeed(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String paths = json.optString("data");
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(paths));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This dialog is shown for every method, credit included. For credit, whichever comes
        // first finishes the activity: dismissing the dialog or the signing-address reply.
        DialogUtils.singleDialog(mActivity, "系统提示", msg, "关闭", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * 支付失败
     */
    private void payFailMethod() {

    }
}
