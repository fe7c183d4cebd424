/*
 * Fills a page with the stored user's name, phone and avatar, badge counts for four order states,
 * and a finance entry whose target depends on a server status. Each time the fragment becomes
 * visible it re-queries that status and, 200 ms later, the order counts, writing the results
 * straight into the injected views. The status reply replaces the click listener on rl_yunfan.
 * When the web page launched from it returns RESULT_OK under request code 1111, the status is
 * queried again. All other taps are routed by the xUtils @Event handler to the matching
 * activities.
 */
package com.evnetix.cg.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.activity.my.CaijiInfoActivity;
import com.evnetix.cg.activity.my.ExchangeOrderListActivity;
import com.evnetix.cg.activity.my.MyCollectActivity;
import com.evnetix.cg.activity.my.MyInfoDetailsActivity;
import com.evnetix.cg.activity.my.MySelectAddressActivity;
import com.evnetix.cg.activity.my.back.MyBackOrderListActivity;
import com.evnetix.cg.activity.my.order.MyOrderListActivity;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.view.CircleImageView;
import com.evnetix.jr.MyYunFanJrActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class Four extends BaseFragment {
    @ViewInject(R.id.rl_yunfan)
    RelativeLayout rl_yunfan;
    @ViewInject(R.id.tv_period)
    TextView tv_period;
    @ViewInject(R.id.tv_username)
    TextView tv_username;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.civ_header)
    CircleImageView civ_header;
    /**
     * The four badge views show counts from the order-count reply and are hidden when a count is
     * zero.
     */
    @ViewInject(R.id.tv_waitpay)
    TextView tv_waitpay;
    @ViewInject(R.id.tv_unchecked)
    TextView tv_unchecked;
    @ViewInject(R.id.tv_unconfirmed)
    TextView tv_unconfirmed;
    @ViewInject(R.id.tv_unreceived)
    TextView tv_unreceived;

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflates the layout without a parent. The annotated fields refer to ids inside it.
        return View.inflate(mActivity, R.layout.c_fragment_main_four, null);
    }

    @Override
    protected void addListener() {
        // Missing preferences read as "", so the name and phone fields show empty text instead of
        // failing.
        tv_username.setText(SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_NAME, ""));
        tv_phone.setText(SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_PHONE, ""));
        // The avatar is stored as a relative path and completed with JoinQiNiu. An empty value
        // falls back to the default drawable.
        if (!TextUtils.isEmpty(SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_AVATAR, ""))) {
            // The stored value is read a second time for the display call. It is the same key as
            // in the emptiness check just above.
            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, UserShared.USER_AVATAR, "")), civ_header);
        } else {
            civ_header.setImageResource(R.drawable.avatar_default);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment is shown again, so both the status and the counts refresh on
        // every switch back to this page.
        if (!hidden) {
            //resume
            getJrOpen();
            if (civ_header != null) {
                // The count request is posted on civ_header's handler and starts 200 ms after the
                // status request, not at the same moment.
                civ_header.postDelayed(() -> getNetDataCG("/app/api/order/count", getMap(), new MyRequestCallBack() {
                    @Override
                    public void succeed(String result) {
                        try {
                            // getJSONObject throws when "data" is missing or is not an object. The
                            // catch below then leaves all badges unchanged.
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                            // Badge rule, used the same way for all four counts: 0 hides the
                            // badge, 150 shows "99+", and 42 shows "42". optInt returns 0 for a
                            // missing or non-numeric key, so such a key hides the badge.
                            if (jsonObject.optInt("waitpay") == 0) {
                                tv_waitpay.setVisibility(View.GONE);
                            } else if (jsonObject.optInt("waitpay") > 99) {
                                tv_waitpay.setVisibility(View.VISIBLE);
                                tv_waitpay.setText("99+");
                            } else {
                                tv_waitpay.setVisibility(View.VISIBLE);
                                tv_waitpay.setText(jsonObject.optInt("waitpay") + "");
                            }

                            if (jsonObject.optInt("unchecked") == 0) {
                                tv_unchecked.setVisibility(View.GONE);
                            } else if (jsonObject.optInt("unchecked") > 99) {
                                tv_unchecked.setVisibility(View.VISIBLE);
                                tv_unchecked.setText("99+");
                            } else {
                                tv_unchecked.setVisibility(View.VISIBLE);
                                tv_unchecked.setText(jsonObject.optInt("unchecked") + "");
                            }

                            if (jsonObject.optInt("unconfirmed") == 0) {
                                tv_unconfirmed.setVisibility(View.GONE);
                            } else if (jsonObject.optInt("unconfirmed") > 99) {
                                tv_unconfirmed.setVisibility(View.VISIBLE);
                                tv_unconfirmed.setText("99+");
                            } else {
                                tv_unconfirmed.setVisibility(View.VISIBLE);
                                tv_unconfirmed.setText(jsonObject.optInt("unconfirmed") + "");
                            }

                            if (jsonObject.optInt("unreceived") == 0) {
                                tv_unreceived.setVisibility(View.GONE);
                            } else if (jsonObject.optInt("unreceived") > 99) {
                                tv_unreceived.setVisibility(View.VISIBLE);
                                tv_unreceived.setText("99+");
                            } else {
                                tv_unreceived.setVisibility(View.VISIBLE);
                                tv_unreceived.setText(jsonObject.optInt("unreceived") + "");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, false, false), 200);

            }

        }
    }


    private void getJrOpen() {
        getNetDataCG("/app/api/period/openPeriodStatus", getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                try {
                    // getJSONObject throws when "data" is absent; the exception is caught and
                    // nothing changes.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    // The server message is wrapped in parentheses. If "message" is absent,
                    // optString gives "" and the label reads "()".
                    tv_period.setText("(" + jsonObject.optString("message") + ")");
                    // Three targets: "NOT_OPEN" opens the application web page, "OPEND" opens
                    // MyYunFanJrActivity, and any other code opens the same page with the code
                    // appended. For example, code "X" becomes "?code=X". Each reply replaces the
                    // previous listener, so a tap follows the latest status.
                    if (jsonObject.optString("code").equals("NOT_OPEN")) {
                        rl_yunfan.setOnClickListener(v -> {
                            Intent intent = new Intent(mActivity, CWebActivity.class);
                            intent.putExtra("webUrl", "https://common.shop.example/#/apply_monthly_settlement");
                            // Request code 1111 is the one onActivityResult checks before
                            // refreshing the status.
                            startActivityForResult(intent, 1111);
                        });
                    } else if (jsonObject.optString("code").equals("OPEND")) {
                        rl_yunfan.setOnClickListener(v -> {
                            startActivity(new Intent(mActivity, MyYunFanJrActivity.class));
                        });
                    } else {
                        rl_yunfan.setOnClickListener(v -> {
                            Intent intent = new Intent(mActivity, CWebActivity.class);
                            // jsonObject is captured by the lambda, so the code is read when the
                            // tap happens, from this reply's data.
                            intent.putExtra("webUrl", "https://common.shop.example/#/apply_monthly_settlement?code="+jsonObject.optString("code"));
                            startActivityForResult(intent, 1111);
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both web launches in getJrOpen use 1111. Only a RESULT_OK return re-queries the status,
        // which updates both the label and the click target.
        if (requestCode == 1111) {
            if (resultCode == mActivity.RESULT_OK) {
                getJrOpen();
            }

        }
    }
    @SuppressLint("NonConstantResourceId")
    @Event(value = {R.id.iv_back_main
            , R.id.rl_caiji_info
            , R.id.rl_yunfan
            , R.id.rl_head
            , R.id.rl_unconfirmed
            , R.id.rl_order_not
            , R.id.rl_caigou
            , R.id.rl_order_collect
            , R.id.rl_dizhi
            , R.id.rl_post_conmmodity
            , R.id.rl_shoucang
            , R.id.rl_kahao
            , R.id.tv_order_back
            , R.id.tv_order_complete
            , R.id.tv_order_cast
            , R.id.rl_shuoming})
    private void onClick(View view) {
        // Ids listed in @Event that have no case below, such as rl_yunfan, do nothing here.
        switch (view.getId()) {
            case R.id.rl_head:
                startActivity(new Intent(mActivity, MyInfoDetailsActivity.class));
                break;
            case R.id.rl_post_conmmodity:
                startActivity(new Intent(mActivity, ExchangeOrderListActivity.class));
                break;
            case R.id.rl_dizhi:
                startActivity(new Intent(mActivity, MySelectAddressActivity.class).putExtra("isSelect", false));
                break;
            case R.id.rl_kahao://购买服务
                startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", "https://static.shop.example/pages/purchase_service.html?status=1"));
                break;
            case R.id.tv_order_back:
                startActivity(new Intent(mActivity, MyBackOrderListActivity.class));
                break;
            case R.id.tv_order_complete:
                // MyOrderListActivity receives a "page" extra from 0 to 5, chosen by which entry
                // was tapped.
                startActivity(new Intent(mActivity, MyOrderListActivity.class).putExtra("page", 4));
                break;
            case R.id.tv_order_cast:
                startActivity(new Intent(mActivity, MyOrderListActivity.class).putExtra("page", 5));
                break;
            case R.id.rl_caigou:
                startActivity(new Intent(mActivity, MyOrderListActivity.class).putExtra("page", 0));
                break;
            case R.id.rl_order_not:
                startActivity(new Intent(mActivity, MyOrderListActivity.class).putExtra("page", 1));
                break;
            case R.id.rl_order_collect:
                startActivity(new Intent(mActivity, MyOrderListActivity.class).putExtra("page", 3));
                break;
            case R.id.rl_unconfirmed:
                startActivity(new Intent(mActivity, MyOrderListActivity.class).putExtra("page", 2));
                break;
            case R.id.iv_back_main:
                // Finishes the host activity, not just this fragment.
                mActivity.finish();
                break;
            case R.id.rl_caiji_info:
                startActivity(new Intent(mActivity, CaijiInfoActivity.class));
                break;
            case R.id.rl_shoucang:
                startActivity(new Intent(mActivity, MyCollectActivity.class).putExtra("isCollect", true));
                break;
            case R.id.rl_shuoming:
                // The address is built from PATH_CAI_GOU at tap time, so a changed base address
                // takes effect immediately.
                startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/agreement/detail"));
                break;
        }
    }

}
