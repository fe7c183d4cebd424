/*
 * Lets the user type order text and pick a start and end time, then opens the search results
 * screen with these values as extras. One DateDialog serves both time fields. Each click on a time
 * row tells the dialog which TextView to fill. The dialog's select callback checks the chosen time
 * against the other field and against the current time before it writes the text. The search
 * button adds seconds to each set time and passes the text, start and end on.
 */
package com.evnetix.cg.activity.my.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.utils.DateUtil;
import com.evnetix.cg.view.DateDialog;
import com.evnetix.cg.view.HeadView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyOrderSearchActivity extends BaseActivity {

    @ViewInject(R.id.order_search_headview)
    HeadView head;
    @ViewInject(R.id.order_search_endtime)
    TextView tv_end_time;
    @ViewInject(R.id.order_search_starttime)
    TextView tv_start_time;
    @ViewInject(R.id.order_search_edit)
    EditText et_msg;
    @ViewInject(R.id.order_search_state_layout)
    LinearLayout order_search_state_layout;
    @ViewInject(R.id.order_search_road_layout)
    LinearLayout order_search_road_layout;

    /**
     * A single dialog serves both fields; setShowText picks the target before each show, and the
     * callback gets that TextView back.
     */
    private DateDialog dateDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        // Injection must come after setContentView so the @ViewInject fields and the @Event
        // handler are bound before addListener uses them.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        // The state and road filter rows are hidden, so only the text and time filters apply on
        // this screen.
        order_search_state_layout.setVisibility(View.GONE);
        order_search_road_layout.setVisibility(View.GONE);
        et_msg.setHint("输入采购单号/店铺名称");
        dateDialog = new DateDialog(mActivity);
        dateDialog.setOnDateSelectListener(new DateDialog.onDateSelectListener() {
            @Override
            public void dateSelected(TextView textView, String year, String month, String day, String hour, String minute) {
                // Each part below 10 gets a leading zero, so month 3 and minute 5 become "03" and
                // "05". This matches the "yyyy-MM-dd HH:mm" pattern used in every compare below.
                String selectedTime = year + "-" + (Integer.valueOf(month) < 10 ? "0" + month : month) + "-" + (Integer.valueOf(day) < 10 ? "0" + day : day) + " " + (Integer.valueOf(hour) < 10 ? "0" + hour : hour) + ":" + (Integer.valueOf(minute) < 10 ? "0" + minute : minute);
                String startTime = tv_start_time.getText().toString();
                String endTime = tv_end_time.getText().toString();
                // Comparing references works because the dialog hands back the same TextView that
                // was passed to setShowText.
                if (textView == tv_start_time) {
                    // With an empty end field any start is accepted. A rejected choice returns
                    // before setText, so the field keeps its previous value.
                    if (!TextUtils.isEmpty(endTime) && DateUtil.dateAndTimeCompare(selectedTime, endTime, "yyyy-MM-dd HH:mm")) {
                        Toast.makeText(mActivity, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (textView == tv_end_time) {
                    // The end time is first checked against the current time, then against the
                    // start time if one is set.
                    if (DateUtil.dateAndTimeCompare(selectedTime, DateUtil.getDateAndTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm") ) {
                        Toast.makeText(mActivity, "选择的结束时间不能晚于当前时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!TextUtils.isEmpty(startTime) && DateUtil.dateAndTimeCompare(startTime, selectedTime, "yyyy-MM-dd HH:mm")) {
                        Toast.makeText(mActivity, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The text is written only when every check for this field has passed.
                textView.setText(selectedTime);
            }
        });
        head.setBack(1, "采购单查询", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int flag) {
                finish();
            }
        });
    }

    @Event({R.id.order_search_endtime_layout, R.id.order_search_starttime_layout, R.id.order_search_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_search_endtime_layout:
                if (null != dateDialog) {
                    dateDialog.setShowText(tv_end_time);
                    dateDialog.show();
                }
                break;
            case R.id.order_search_starttime_layout:
                if (null != dateDialog) {
                    dateDialog.setShowText(tv_start_time);
                    dateDialog.show();
                }
                break;
            case R.id.order_search_btn:
                // Adding ":00" gives seconds precision. An unset field stays "", and the results
                // screen then leaves that filter out of its request.
                String startTime = TextUtils.isEmpty(tv_start_time.getText().toString()) ? "" : tv_start_time.getText().toString() + ":00";
                String endTime = TextUtils.isEmpty(tv_end_time.getText().toString()) ? "" : tv_end_time.getText().toString() + ":00";
                // The trimmed text goes as "orderMsg", and the results screen sends it as the
                // "orderId" parameter.
                startActivity(new Intent(mActivity, MyOrderSearchDetalsActivity.class)
                        .putExtra("orderMsg", et_msg.getText().toString().trim())
                        .putExtra("startTime", startTime)
                        .putExtra("endTime", endTime));
                break;
        }
    }
}
