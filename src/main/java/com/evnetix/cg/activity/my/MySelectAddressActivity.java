/*
 * Shows the user's shipping addresses, fetched from "/app/api/my/address", in a pull-to-refresh
 * list. onCreate inflates the layout and injects the views, then addListener does the rest: it
 * reads the "isSelect" extra, wires the header and the refresh listener, and starts the first
 * load. Each successful response puts a new adapter on the list. In select mode, tapping a row
 * sends its contact name, phone and joined address back to the caller with RESULT_OK and closes
 * the screen. Otherwise a notice with a contact phone read from shared preferences is shown, and
 * tapping a row does nothing.
 */
package com.evnetix.cg.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.CAddressBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MySelectAddressActivity extends BaseActivity {
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.xlv)
    XListView xlv;
    MyAddressAdapter myAddressAdapter;
    /**
     * Holds every address loaded so far; a refresh clears it before the new rows are added.
     */
    List<CAddressBean> mList = new ArrayList<>();
    @ViewInject(R.id.tv_msg)
    TextView tv_msg;
    /**
     * Set from the intent in addListener before any row exists, then read by every row click
     * listener.
     */
    boolean isSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_my_select_address);
        // Injection must follow setContentView, because the annotated fields are looked up in the
        // inflated layout, and must precede addListener, which uses them.
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        // Read first, because both the notice's visibility and the row click behaviour depend on
        // it.
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        head.setBack(1, "收货地址", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int type) {
                finish();
            }
        });
        // Only pull-to-refresh is enabled, which is why onLoadMore below is empty.
        xlv.setPullLoadEnable(false);
        xlv.setPullRefreshEnable(true);
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData(true);
            }

            @Override
            public void onLoadMore() {

            }
        });
        if (isSelect) {
            tv_msg.setVisibility(View.GONE);
        } else {
            // Builds two font spans: the grey notice text, then the phone value stored under key
            // "400" in the UserShared.FILE_NAME preferences, coloured with the theme red.
            String str = "<font color='" + "#666666" + "'>" + "收货地址如有变更请联系工作人员，电话：" + "</font><font color='" + this.getResources().getColor(R.color.themeRed) + "'>" + SharedUtil.readStringMethod(mActivity, UserShared.FILE_NAME, "400", "13000000000") + "</font>";
            tv_msg.setText(Html.fromHtml(str));
        }

        // The first load takes the same path as a pull-refresh, so it also clears mList.
        getNetData(true);
    }

    private void getNetData(final boolean isRefresh) {
        getNetDataCG("/app/api/my/address", getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                // Only a refresh clears mList; a call with false would append to it.
                if (isRefresh) {
                    mList.clear();
                }
                // Called on both the success and error paths, so the list's loading state is
                // handled whichever way the request ends.
                lvLoadSucceed(xlv);
                CAddressBean bean = JsonUtils.parseJson(result, CAddressBean.class);
                // The rows of the page sit in pageInfo.list of the parsed bean.
                List<CAddressBean> list = bean.pageInfo.list;
                mList.addAll(list);
                // A fresh adapter is built for each response, over that response's list.
                myAddressAdapter = new MyAddressAdapter(mActivity, list);
                xlv.setAdapter(myAddressAdapter);
                myAddressAdapter.setOnItemClick(new LVBaseAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(int position) {
                        toast(position + "");

                    }
                });
            }

            @Override
            public void error(String errorMsg) {
                lvLoadSucceed(xlv);
            }
        }, true, false);


    }

    private class MyAddressAdapter extends LVBaseAdapter<CAddressBean> {

        public MyAddressAdapter(Context context, List<CAddressBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_my_select_address, null);
            }
            LinearLayout ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
            TextView tv_username_phone = (TextView) convertView.findViewById(R.id.tv_username_phone);
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            // The listener is set again on every bind, so a recycled row captures the position it
            // now shows.
            ll_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelect) {
                        Intent intent = new Intent();
                        intent.putExtra("userName", list.get(position).contactName);
                        intent.putExtra("tel", list.get(position).tel);
                        // Joins the parts with single spaces, e.g. province "P", city "C", region
                        // "R", detail "D" gives "P C R D".
                        intent.putExtra("address", list.get(position).province + " " + list.get(position).city + " " + list.get(position).region + " " + list.get(position).detailAddress);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            tv_username_phone.setText(list.get(position).contactName + " " + list.get(position).tel);
            // A default address gets a theme-red marker span before the same joined address; other
            // rows show plain text.
            if (list.get(position).defaultStatus) {
                tv_address.setText(Html.fromHtml("<font color='" +
                        MySelectAddressActivity.this.getResources().getColor(R.color.themeRed) + "'>" + "[默认地址]" + "</font><font color='" +
                        "#333333" + "'>" + " " + list.get(position).province + " " + list.get(position).city + " " + list.get(position).region + " " + list.get(position).detailAddress + "</font>"));
            } else {
                tv_address.setText(list.get(position).province + " " + list.get(position).city + " " + list.get(position).region + " " + list.get(position).detailAddress);
            }
            return convertView;
        }
    }

}
