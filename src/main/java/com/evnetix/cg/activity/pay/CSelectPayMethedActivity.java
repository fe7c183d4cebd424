/*
 * Lets the user pick WeChat, Alipay, offline transfer or credit as the payment method, and returns
 * the pick to the caller as the "payType" extra with RESULT_OK. At start it works out the payable
 * amount from the intent extras and posts it to the ious endpoint. It then shows a row for each
 * method object present in the reply. Tapping a row sets payType, marks that row's icon and, for
 * offline or credit, lists that method's contracts as checkboxes whose state is written back onto
 * the response beans. Confirming checks WeChat installation, the credit quota and that every
 * contract is ticked. A short quota on a multi-cart order goes through calculateCredit and a popup
 * instead. tv_pay_money is shared state: three methods parse it by dropping its first character,
 * so it must hold a one-character prefix followed by a plain number.
 */
package com.evnetix.cg.activity.pay;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.bean.CIousBean;
import com.evnetix.cg.bean.OrderVo;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.wxapi.WeiXinPayHelp;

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
 * Screen state lives in the injected views plus the fields below. payType, iousBean and the
 * per-method beans are filled by clicks and by the ious reply, and onClick reads them when the
 * user confirms.
 */
public class CSelectPayMethedActivity extends BaseActivity {
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.rl_wx)
    RelativeLayout rl_wx;
    @ViewInject(R.id.rl_yundou)
    RelativeLayout rl_yundou;
    @ViewInject(R.id.rl_old_money)
    RelativeLayout rl_old_money;
    @ViewInject(R.id.rl_aliPay)
    RelativeLayout rl_aliPay;
    @ViewInject(R.id.rl_shezhang)
    RelativeLayout rl_shezhang;
    @ViewInject(R.id.rl_down)
    RelativeLayout rl_down;
    @ViewInject(R.id.tv_shezhang_period_number)
    TextView tv_shezhang_period_number;
    @ViewInject(R.id.tv_wx_msg)
    TextView tv_wx_msg;
    @ViewInject(R.id.tv_alipay_msg)
    TextView tv_alipay_msg;
    @ViewInject(R.id.tv_yundou_money)
    TextView tv_yundou_money;
    @ViewInject(R.id.tv_old_money)
    TextView tv_old_money;
    @ViewInject(R.id.tv_pay_money)
    TextView tv_pay_money;

    @ViewInject(R.id.tv_next)
    TextView tv_next;

    @ViewInject(R.id.ll_hetong)
    LinearLayout ll_hetong;
    @ViewInject(R.id.ll_pay_down_details)
    LinearLayout ll_pay_down_details;
    @ViewInject(R.id.iv_pay_select_shezhang)
    ImageView iv_pay_select_shezhang;
    @ViewInject(R.id.iv_pay_select_alipay)
    ImageView iv_pay_select_alipay;
    @ViewInject(R.id.iv_pay_select_wx)
    ImageView iv_pay_select_wx;
    @ViewInject(R.id.iv_pay_select_down)
    ImageView iv_pay_select_down;
    @ViewInject(R.id.tv_one)
    TextView tv_one;
    @ViewInject(R.id.tv_three)
    TextView tv_three;

    /**
     * A single handler serves the four method rows and the confirm button. xUtils binds it to
     * these ids when onCreate calls x.view().inject.
     */
    @Event({R.id.tv_next, R.id.rl_shezhang, R.id.rl_wx, R.id.rl_aliPay, R.id.rl_down})
    private void onClick(View v) {
        // iousBean is set only when the ious reply parses. Until then every click, including the
        // method rows, shows a toast and does nothing, so payType cannot be set from a response
        // that never arrived.
        if (iousBean == null) {
            toast("网络异常,请重新进入该界面");
            return;
        }
        switch (v.getId()) {
            case R.id.rl_wx:
                payType = "weChat";
                // WeChat and Alipay have no contracts, so the contract list chosen for another
                // method is hidden. The beans keep their isSelect flags, so the ticks return if
                // the user goes back to that method.
                ll_hetong.setVisibility(View.GONE);
                initButtom(iv_pay_select_wx);
                break;
            case R.id.rl_aliPay:
                payType = "alipay";
                ll_hetong.setVisibility(View.GONE);
                initButtom(iv_pay_select_alipay);
                break;
            case R.id.rl_down:
                payType = "offlinePay";
                // initButtom hides ll_pay_down_details, so the details must be made visible after
                // this call, not before it.
                initButtom(iv_pay_select_down);
                ll_pay_down_details.setVisibility(View.VISIBLE);
                ll_hetong.setVisibility(View.VISIBLE);
                // initHeTong reads payType to decide which contract list to build, so payType must
                // be assigned first.
                initHeTong();
                break;
            case R.id.rl_shezhang:
                payType = "credit";
                initButtom(iv_pay_select_shezhang);
                ll_hetong.setVisibility(View.VISIBLE);
                initHeTong();
                break;
            case R.id.tv_next:
                // payType stays null until a row is tapped. Pressing confirm first only shows a
                // toast.
                if (TextUtils.isEmpty(payType)) {
                    toast("请选择支付方式");
                    return;
                }
                // Offline and credit fall through to the shared result below once their contract
                // checks pass. WeChat and Alipay return their own result earlier.
                if (payType.equals("offlinePay") || payType.equals("credit")) {
                    if (payType.equals("credit")) {
                        if (periodLoanVo != null) {
                            // The quota is compared with the payable amount shown in
                            // tv_pay_money, after dropping its one-character prefix. That is the
                            // amount after any yundou deduction, as the ious request sent it.
                            if (Double.parseDouble(periodLoanVo.availableQuotaAmount.amount) < Double.parseDouble(tv_pay_money.getText().toString().substring(1))) {
                                // Example: a quota of 500 against a payable 800 on an order with
                                // two carts calls calculateCredit, which shows the split popup.
                                // With one cart, or with a quota of exactly 0, the tip text from
                                // the reply is shown instead and the screen stays open.
                                if (mCarts.size() != 1 && Double.parseDouble(periodLoanVo.availableQuotaAmount.amount) != 0) {
                                    calculateCredit();
                                    return;
                                }
                                toast(iousBean.periodLoanVo.payMethodName + ":" + iousBean.periodLoanVo.tipContent);
                                return;
                            }
                            // jiaochaNum ends as the index of the first contract whose box is
                            // unticked, or -1 when all are ticked. An empty list leaves it at -1,
                            // so credit with no contracts passes straight through.
                            int jiaochaNum = -1;
                            int mCouponlen = periodLoanVo.contractList.size();
                            for (int i = 0; i < mCouponlen; i++) {
                                if (!periodLoanVo.contractList.get(i).isSelect) {
                                    jiaochaNum = i;
                                    break;
                                }
                            }
                            if (jiaochaNum != -1) {
                                // Only the first unticked contract's name is shown. The user must
                                // tick the boxes until none is left before the result is returned.
                                toast(periodLoanVo.contractList.get(jiaochaNum).contractName);
                                return;
                            }
                        }
                    } else {
                        if (supplierAccountVo != null) {
                            // Offline passes the check when it has no contract list, or an empty
                            // one.
                            if (supplierAccountVo.contractList != null && supplierAccountVo.contractList.size() > 0) {
                                int jiaochaNum = -1;
                                int mCouponlen = supplierAccountVo.contractList.size();
                                for (int i = 0; i < mCouponlen; i++) {
                                    if (!supplierAccountVo.contractList.get(i).isSelect) {
                                        jiaochaNum = i;
                                        break;
                                    }
                                }
                                if (jiaochaNum != -1) {
                                    toast(supplierAccountVo.contractList.get(jiaochaNum).contractName);
                                    return;
                                }
                            }

                        }
                    }

                } else {
                    if (payType.equals("weChat")) {
                        // The installation check uses the WeChat API object from WeiXinPayHelp.
                        // Alipay has no such check here, and goes straight to the result.
                        if (!WeiXinPayHelp.getInstance(mActivity).getWXAPI().isWXAppInstalled()) {//判断微信是否已安装
                            toast("未安装微信客户端无法使用微信支付");
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("payType", payType);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                // Reached only by offline and credit after their checks pass. The payType extra is
                // the same string that was set when the row was tapped.
                Intent intent = new Intent();
                intent.putExtra("payType", payType);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    /**
     * 计算账期
     */
    private void calculateCredit() {
        // The request sends the cartsVo extra under the key "orderVo", while the ious request
        // sends it under "cartsVo". The amount is the payable amount from tv_pay_money, rounded
        // half up to two places. Example: "￥800.00" becomes "800.00".
        Map<String, String> map = getMap();
        map.put("orderVo", getIntent().getStringExtra("cartsVo"));
        if (!TextUtils.isEmpty(partnerGrantId)) {
            map.put("partnerGrantId", partnerGrantId);
        }
        BigDecimal a1 = new BigDecimal(tv_pay_money.getText().toString().substring(1));
        map.put("amount", a1.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        getNetDataCG("/app/api/order/calculateCredit", map, new MyRequestCallBack() {
            @Override
            public void succeed(String data) {
                // The reply is expected to hold creditMoney, offlineMoney and totalMoney objects,
                // each with an "amount" string. showPPPCredit only displays them.
                showPPPCredit(data);
            }
        });
    }


    /**
     * Holds the open split popup. The dismiss listener sets it back to null.
     */
    PopupWindow popupWindow;

    /**
     * Builds a bottom popup that shows how the total is divided between the credit part and the
     * offline part. Its confirm button returns payType, which is still "credit", in the same way
     * as the main confirm. A JSONException leaves the three amount fields with their layout text,
     * but the popup still opens.
     */
    private void showPPPCredit(String data) {
        View view1 = View.inflate(mActivity, R.layout.ppp_c_select_pay_methed, null);
        view1.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView tv_creditMoney = (TextView) view1.findViewById(R.id.tv_creditMoney);
        TextView tv_offlineMoney = (TextView) view1.findViewById(R.id.tv_offlineMoney);
        TextView tv_totalMoney = (TextView) view1.findViewById(R.id.tv_totalMoney);
        try {
            JSONObject jsonObject = new JSONObject(data);
            tv_creditMoney.setText("￥" + jsonObject.optJSONObject("creditMoney").optString("amount"));
            tv_offlineMoney.setText("￥" + jsonObject.optJSONObject("offlineMoney").optString("amount"));
            tv_totalMoney.setText("￥" + jsonObject.optJSONObject("totalMoney").optString("amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This confirm skips the quota and contract checks in onClick. It can only be reached
        // after the quota branch there, which runs after the contracts have been built by choosing
        // credit.
        view1.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("payType", payType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        popupWindow = new PopupWindow(view1,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable plus a background drawable and outside-touchable means a tap outside the popup
        // or the back key dismisses it, not only the close button.
        popupWindow.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x22000000);
        popupWindow.setBackgroundDrawable(dw);

        // 设置popWindow的显示和消失动画
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        // 在底部显示
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // The popup is anchored to the main confirm button's window and placed at the bottom with
        // no offset.
        popupWindow.showAtLocation(tv_next,
                Gravity.BOTTOM, 0, 0);
        //弹窗消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The window attributes are read and written back unchanged. popupWindow is then
                // cleared, so the close button's reference is valid only while the popup is
                // showing.
                WindowManager.LayoutParams params = mActivity.getWindow()
                        .getAttributes();
                mActivity.getWindow().setAttributes(params);
                popupWindow = null;
            }
        });
    }

    /**
     * Puts all four method icons back to the unselected image, then marks only the given one. This
     * keeps exactly one row marked after any tap, and it also hides the offline bank details each
     * time.
     */
    private void initButtom(ImageView iv_pay_select) {
        ll_pay_down_details.setVisibility(View.GONE);
        iv_pay_select_shezhang.setImageResource(R.drawable.icon_cart_select_n);
        iv_pay_select_alipay.setImageResource(R.drawable.icon_cart_select_n);
        iv_pay_select_wx.setImageResource(R.drawable.icon_cart_select_n);
        iv_pay_select_down.setImageResource(R.drawable.icon_cart_select_n);
        iv_pay_select.setImageResource(R.drawable.icon_cart_select_y);
    }

    /**
     * Null until a method row is tapped. It then holds one of "weChat", "alipay", "offlinePay" or
     * "credit", and that string is returned to the caller unchanged.
     */
    String payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_select_pay_methed);
        // Injection must come before addListener, because addListener writes to the injected views
        // at once.
        x.view().inject(mActivity);
        addListener();
    }

    /**
     * Optional intent extra. It is added to both network requests only when it is non-empty.
     */
    String partnerGrantId;

    @Override
    protected void addListener() {
        partnerGrantId = getIntent().getStringExtra("partnerGrantId");
        head.setBack(1, "收银台", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int index) {
                finish();
            }
        });
        // The cart list decides, in onClick, whether a short quota may be split between credit and
        // offline.
        mCarts = (List<OrderVo.Carts>) getIntent().getSerializableExtra("mCarts");
        String pay_money = getIntent().getStringExtra("payMoney");
        String yunMoney = getIntent().getStringExtra("yunMoney");
        // Without yunMoney, the payable amount and the original amount both show payMoney
        // unchanged, and the deduction rows are hidden.
        if (TextUtils.isEmpty(yunMoney)) {
            tv_pay_money.setText(pay_money);
            tv_old_money.setText(pay_money);

            rl_old_money.setVisibility(View.GONE);
            rl_yundou.setVisibility(View.GONE);
        } else {
            // Example: payMoney "￥100.00" gives 100.00 after its first character is dropped. A
            // yunMoney whose text after its first two characters is 10.50 gives 10.50. The payable
            // amount is therefore 89.50, shown as "￥89.50". HALF_DOWN only matters when the inputs
            // carry more than two decimals; for example, 89.505 becomes 89.50.
            BigDecimal a1 = new BigDecimal(pay_money.substring(1));
            BigDecimal a2 = new BigDecimal(yunMoney.substring(2));
            BigDecimal result = a1.subtract(a2);

            tv_old_money.setText(pay_money);
            tv_pay_money.setText("￥" + result.setScale(2, RoundingMode.HALF_DOWN).toString());

            rl_old_money.setVisibility(View.VISIBLE);
            rl_yundou.setVisibility(View.VISIBLE);
            tv_yundou_money.setText(yunMoney);
        }
        // This runs after tv_pay_money is set, because the ious request reads its amount from that
        // view.
        getBorrowNetData();
    }

    /**
     * The whole parsed ious reply. Its non-null state is what onClick's guard tests.
     */
    CIousBean iousBean;
    //账期
    CIousBean periodLoanVo;
    /**
     * Each of these beans holds one method's part of the reply. A null bean means the method is
     * not offered, and its row is hidden.
     */
    CIousBean aliPayVo;
    CIousBean wechatPayVo;
    CIousBean supplierAccountVo;

    private void getBorrowNetData() {
        Map<String, String> map = getMap();
        MLog.e(getIntent().getStringExtra("cartsVo"));
        map.put("cartsVo", getIntent().getStringExtra("cartsVo"));
        // Uses the payable amount already written by addListener, after any deduction, rounded
        // half up to two places.
        BigDecimal a1 = new BigDecimal(tv_pay_money.getText().toString().substring(1));
        map.put("amount", a1.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        if (!TextUtils.isEmpty(partnerGrantId)) {
            map.put("partnerGrantId", partnerGrantId);
        }
        getNetDataCG("/app/api/order/payway/ious", map, new MyRequestCallBack() {
            @Override
            public void succeed(String data) {
                try {
                    // If parsing throws, the catch below leaves iousBean null, so the rows keep
                    // their layout visibility and clicks are still refused by the guard.
                    iousBean = JsonUtils.parseJson(data, CIousBean.class);
                    // 账期
                    periodLoanVo = iousBean.periodLoanVo;
                    if (periodLoanVo != null) {
                        rl_shezhang.setVisibility(View.VISIBLE);
                        // The credit row's label and its available quota both come from the reply.
                        // The quota string shown here is the same value that onClick parses for
                        // the quota comparison.
                        tv_one.setText(iousBean.periodLoanVo.payMethodName);
                        tv_shezhang_period_number.setVisibility(View.VISIBLE);
                        tv_shezhang_period_number.setText("可用额度：￥" + periodLoanVo.availableQuotaAmount.amount);
                    } else {
                        rl_shezhang.setVisibility(View.GONE);
                    }
                    //alipay
                    aliPayVo = iousBean.aliPayVo;
                    if (aliPayVo != null) {
                        rl_aliPay.setVisibility(View.VISIBLE);
                        tv_alipay_msg.setText(aliPayVo.payMethodName);
                    } else {
                        rl_aliPay.setVisibility(View.GONE);
                    }
                    //wx
                    wechatPayVo = iousBean.wechatPayVo;
                    if (wechatPayVo != null) {
                        rl_wx.setVisibility(View.VISIBLE);
                        tv_wx_msg.setText(wechatPayVo.payMethodName);
                    } else {
                        rl_wx.setVisibility(View.GONE);
                    }
                    //线下
                    supplierAccountVo = iousBean.supplierAccountVo;
                    if (supplierAccountVo != null) {
                        tv_three.setText(supplierAccountVo.payMethodName);
                        TextView tv_pay_msg = (TextView) findViewById(R.id.tv_pay_msg);
                        // The offline details text is built from the account's bank name, account
                        // name and account number. It stays hidden until the offline row is
                        // tapped.
                        tv_pay_msg.setText("开  户 行：" + supplierAccountVo.accountBankName + "\n" +
                                "开  户 名：" + supplierAccountVo.accountName + "\n" +
                                "银行卡号：" + supplierAccountVo.accountBankNo + "");
                    } else {
                        // With no supplier account, the offline row and its bank details are
                        // hidden. No text is written to tv_pay_msg.
                        ll_pay_down_details.setVisibility(View.GONE);
                        rl_down.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String message) {
                // On failure only the credit row is hidden. iousBean stays null, so the click
                // guard in onClick still applies.
                rl_shezhang.setVisibility(View.GONE);
            }
        }, true, true);
    }

    /**
     * Set from the "mCarts" intent extra in addListener. Only its size is used, in the quota
     * branch of onClick.
     */
    List<OrderVo.Carts> mCarts;

    /**
     * Rebuilds ll_hetong from the contract list of the method in payType. Each row has a checkbox
     * bound to that contract's isSelect flag and a title that opens the contract URL in
     * CWebActivity.
     */
    private void initHeTong() {
        // Clearing first stops rows from piling up when the user taps the same or another method
        // again.
        ll_hetong.removeAllViews();
        if (payType.equals("offlinePay")) {
            // With no offline account or no contract list, the container stays empty and confirm
            // skips the offline contract check too.
            if (supplierAccountVo == null || supplierAccountVo.contractList == null)
                return;
            int mCouponlen = supplierAccountVo.contractList.size();
            for (int i = 0; i < mCouponlen; i++) {
                View view1 = View.inflate(mActivity, R.layout.item_c_select_pay_xieyi, null);
                CheckBox cb = (CheckBox) view1.findViewById(R.id.cb);
                TextView tv_title = (TextView) view1.findViewById(R.id.tv_title);
                // A final copy of the loop index, so each listener updates and opens its own
                // contract.
                final int finalI = i;
                // The box is set before its listener is attached, so restoring a saved tick does
                // not fire the listener.
                cb.setChecked(supplierAccountVo.contractList.get(i).isSelect);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        supplierAccountVo.contractList.get(finalI).isSelect = isChecked;
                    }
                });
                tv_title.setText(supplierAccountVo.contractList.get(i).contractName);
                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", supplierAccountVo.contractList.get(finalI).contractUrl));
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Every contract row gets a 12dp right margin. The rows sit in the order of the
                // list.
                layoutParams.setMargins(0, 0, DensityUtil.dip2px(12), 0);
                ll_hetong.addView(view1, layoutParams);
            }
        } else if (payType.equals("credit")) {
            if (periodLoanVo.contractList == null || periodLoanVo.contractList.size() == 0) {
                return;
            }
            int mCouponlen = periodLoanVo.contractList.size();
            for (int i = 0; i < mCouponlen; i++) {
                View view1 = View.inflate(mActivity, R.layout.item_c_select_pay_xieyi, null);
                CheckBox cb = (CheckBox) view1.findViewById(R.id.cb);
                TextView tv_title = (TextView) view1.findViewById(R.id.tv_title);
                final int finalI = i;
                // Ticks from an earlier visit to credit are restored here, because the flags live
                // on the bean and not on the removed views.
                cb.setChecked(periodLoanVo.contractList.get(i).isSelect);
                tv_title.setText(periodLoanVo.contractList.get(i).contractName);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writing back to the bean is what onClick's confirm reads. The checkbox
                        // views themselves are thrown away on the next rebuild.
                        periodLoanVo.contractList.get(finalI).isSelect = isChecked;
                    }
                });
                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", periodLoanVo.contractList.get(finalI).contractUrl));
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, 0, DensityUtil.dip2px(12), 0);
                ll_hetong.addView(view1, layoutParams);
            }
        }
    }
}
