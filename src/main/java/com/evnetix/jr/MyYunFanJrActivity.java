/*
 * Shows a monthly-credit summary screen. onCreate sets the layout, injects the annotated views and
 * calls addListener, which wires the header back button and sends one request for the credit
 * summary. The response is parsed into FinancialHomeBean, and each amount and text is written into
 * its view. Three tappable areas open the upcoming-bill screen, the bill list or a web page of
 * rules through the xUtils click binding.
 */
package com.evnetix.jr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.jr.bean.FinancialHomeBean;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyYunFanJrActivity extends BaseActivity {
    /**
     * Each of these fields is filled by the xUtils injection in onCreate and stays null until it
     * runs.
     */
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_curMonthAmount)
    TextView tv_curMonthAmount;
    @ViewInject(R.id.tv_availableQuotaAmount)
    TextView tv_availableQuotaAmount;
    @ViewInject(R.id.tv_lockedAmount)
    TextView tv_lockedAmount;
    @ViewInject(R.id.tv_platformQuotaAmount)
    TextView tv_platformQuotaAmount;
    @ViewInject(R.id.tv_loanBillTxt)
    TextView tv_loanBillTxt;
    @ViewInject(R.id.tv_loanIousTxt)
    TextView tv_loanIousTxt;
    @ViewInject(R.id.tv_tempAvailableQuotaAmount)
    TextView tv_tempAvailableQuotaAmount;
    @ViewInject(R.id.tv_tempQuotaAmount)
    TextView tv_tempQuotaAmount;
    @ViewInject(R.id.tv_tempLockedAmount)
    TextView tv_tempLockedAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_my_yunfan_jr);
        // Injection must follow setContentView, because the ids are looked up in the layout that
        // call inflates.
        x.view().inject(mActivity);
        // addListener touches the injected views, so it must run after injection.
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "云帆月结", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                finish();
            }
        });
        // The summary is requested once for each onCreate, with the base parameters from getMap
        // and no extra keys.
        getNetDataJR("/app/period/ious/period_index",getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                // The payload sits under the outer data field, and each amount field is itself a
                // bean whose amount string is shown. For example, availableQuotaAmount
                // {amount:"500.00"} is displayed as "￥500.00".
                FinancialHomeBean bean = JsonUtils.parseJson(result, FinancialHomeBean.class).data;
                tv_availableQuotaAmount.setText("￥"+bean.availableQuotaAmount.amount);
                tv_curMonthAmount.setText("待入账金额：￥"+bean.curMonthAmount.amount);
                tv_lockedAmount.setText("￥"+bean.lockedAmount.amount);
                tv_platformQuotaAmount.setText("￥"+bean.platformQuotaAmount.amount);
                // The two text fields are shown as the server sends them, without a currency sign.
                tv_loanBillTxt.setText(bean.loanBillTxt);
                tv_loanIousTxt.setText(bean.loanIousTxt);
                tv_tempAvailableQuotaAmount.setText("￥"+bean.tempAvailableQuotaAmount.amount);
                tv_tempQuotaAmount.setText("临时授信额度￥"+bean.tempQuotaAmount.amount);
                tv_tempLockedAmount.setText("已用临时额度￥"+bean.tempLockedAmount.amount);
            }
        });

    }

    /**
     * xUtils binds these three view ids to this method, so a tap on any of them lands here and is
     * routed by id.
     */
    @Event({R.id.rl_next_wait_money, R.id.rl_wait_money, R.id.ll_guize})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_next_wait_money:
                startActivity(new Intent(mActivity, MyBTZdActivity.class));
                break;
            case R.id.rl_wait_money:
                startActivity(new Intent(mActivity, MyBTBillActivity.class));
                break;
            case R.id.ll_guize:
                // CWebActivity receives the page address in the "webUrl" extra.
                startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl","https://static.app.example/pages/purchase_service.html?status=3"));
                break;
        }
    }
}
