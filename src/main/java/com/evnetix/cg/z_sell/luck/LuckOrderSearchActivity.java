/*
 * Collects filters for a partner's order search and passes them on to
 * LuckOrderSearchDetailsActivity. Clicks on the time, status and next views reach the xUtils
 * @Event handler onClick. The time fields open a DateDialog through showSelectTime, and the status
 * fields open single-choice dialogs; each choice is stored in a field. The next view copies the
 * partner extras from the opening intent, every stored filter and the trimmed keyword into a new
 * intent, so a filter that was never picked is sent as null.
 */
package com.evnetix.cg.z_sell.luck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.TimeUtils;
import com.evnetix.cg.view.DateDialog;
import com.evnetix.cg.view.HeadView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LuckOrderSearchActivity extends BaseActivity {


    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_startTime)
    TextView tv_startTime;
    @ViewInject(R.id.tv_endTime)
    TextView tv_endTime;
    @ViewInject(R.id.tv_orderStatus)
    TextView tv_orderStatus;
    @ViewInject(R.id.tv_payStatus)
    TextView tv_payStatus;
    @ViewInject(R.id.et_keyWords)
    EditText et_keyWords;
    /**
     * Each filter stays null until the user picks it; choosing the first status option stores an
     * empty string instead.
     */
    String payStatus, orderStatus, startTime, endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_sell_activity_order_search);

        x.view().inject(this);
        addListener();
    }

    @Override
    protected void addListener() {
        // Without a partnerName extra the title drops the partner prefix.
        head.setBack(1, TextUtils.isEmpty(getIntent().getStringExtra("partnerName")) ? "订单查询" :
                        getIntent().getStringExtra("partnerName") + "-订单查询",
                new HeadView.HeadViewClickCallback() {
                    @Override
                    public void onClickBack(int index) {
                        finish();
                    }
                });
    }

    /**
     * Replaced by a new dialog on every call to showSelectTime.
     */
    private DateDialog dateDialog;

    /**
     * isStart is true when picking the start time and false when picking the end time.
     */
    private void showSelectTime(boolean isStart) {
        dateDialog = new DateDialog(mActivity);
        dateDialog.setOnDateSelectListener(new DateDialog.onDateSelectListener() {
            @Override
            public void dateSelected(TextView view, String year, String month, String day, String hour, String minute) {
                // Pads single-digit parts to two digits, so month 3, day 7, hour 9 and minute 5
                // become 03, 07, 09 and 05, giving fixed-width time text.
                if (Integer.valueOf(month) < 10) month = "0" + month;
                if (Integer.valueOf(day) < 10) day = "0" + day;
                if (Integer.valueOf(hour) < 10) hour = "0" + hour;
                if (Integer.valueOf(minute) < 10) minute = "0" + minute;
                if (isStart) {
                    // Start times use second 00 and end times use second 59, so choosing the same
                    // minute for both covers that whole minute.
                    startTime = year + "-" + month + "-" + day + " " + hour + ":" +
                            minute + ":" + "00";
                    tv_startTime.setText(startTime);
                } else {
                    endTime = year + "-" + month + "-" + day + " " + hour + ":" +
                            minute + ":" + "59";
                    // A compare_date result of 1 is taken to mean the end is earlier than the
                    // start. The end time is then cleared both in the field and on screen, so the
                    // search sends no end time.
                    if (TimeUtils.compare_date(startTime, endTime) == 1) {
                        toast("结束时间不能小于开始时间,请重新选择");
                        endTime = null;
                        tv_endTime.setText("");
                    } else {
                        tv_endTime.setText(endTime);
                    }
                }
            }
        });
        if (isStart) {
            dateDialog.setShowText(tv_startTime, "开始时间");
            dateDialog.show();
        } else {
            dateDialog.setShowText(tv_endTime, "结束时间");
            dateDialog.show();
        }
    }

    /**
     * xUtils binds this private method to clicks on the listed views through the inject call in
     * onCreate, so any new clickable view needs its id added here.
     */
    @Event({R.id.tv_startTime, R.id.tv_endTime, R.id.tv_payStatus,
            R.id.tv_orderStatus, R.id.tv_next})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_startTime:
                showSelectTime(true);
                break;
            case R.id.tv_endTime:
                showSelectTime(false);
                break;
            case R.id.tv_payStatus:
                // Item 0 stores an empty string rather than null, so after the first option is
                // chosen the extra is present but empty.
                final String[] payStatusNames = {"全部", "未付款", "已付款"};
                DialogUtils.SingleSelectDialog(mActivity, "支付状态", payStatusNames, new DialogUtils.SingleDialogCallBack() {
                    @Override
                    public void selectCallBack(int item) {
                        tv_payStatus.setText(payStatusNames[item]);
                        if (item == 0) payStatus = "";
                        else if (item == 1) payStatus = "unpaid";
                        else if (item == 2) payStatus = "paid";
                    }
                });
                break;

            case R.id.tv_orderStatus:
                // Follows the pay-status pattern with four options; item 0 again stores an empty
                // string.
                final String[] orderStatusNames = {"全部", "待发货", "待收货", "已完成"};
                DialogUtils.SingleSelectDialog(mActivity, "支付状态", orderStatusNames, new DialogUtils.SingleDialogCallBack() {
                    @Override
                    public void selectCallBack(int item) {
                        tv_orderStatus.setText(orderStatusNames[item]);
                        if (item == 0) orderStatus = "";
                        else if (item == 1) orderStatus = "unshipped";
                        else if (item == 2) orderStatus = "unreceived";
                        else if (item == 3) orderStatus = "finished";
                    }
                });
                break;
            case R.id.tv_next:
                Intent intent = new Intent(mActivity, LuckOrderSearchDetailsActivity.class);
                // Partner extras are forwarded unchanged from the intent that opened this screen,
                // so they are null if that intent lacked them.
                intent.putExtra("partnerGrantId", getIntent().getStringExtra("partnerGrantId"));
                intent.putExtra("partnerName", getIntent().getStringExtra("partnerName"));
                intent.putExtra("payStatus", payStatus);
                intent.putExtra("orderStatus", orderStatus);
                intent.putExtra("keyWords", et_keyWords.getText().toString().trim());
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                startActivity(intent);
                break;
        }
    }
}
