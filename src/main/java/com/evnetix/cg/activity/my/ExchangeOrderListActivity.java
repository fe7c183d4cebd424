/*
 * Shows a paged list of goods handover receipts, split into a confirming tab and a confirmed tab.
 * receiptStatus holds the current tab and is read by getNetData, which requests a page of ten rows
 * and merges the reply into mList behind one lazily built adapter. Tab taps go through initUi,
 * which restyles both tabs and reloads page 1, while pull-to-refresh, load-more and the error
 * layout all call getNetData. Each row opens the receipt's details, and rows still confirming show
 * a sign button that fetches a link and opens it in a viewer.
 */
package com.evnetix.cg.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.ExchangeOrderBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * 商品交接单列表
 * 确认中、已确认分别请求
 * */

public class ExchangeOrderListActivity extends BaseActivity {
    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.tv_CONFIRMING)
    TextView tv_CONFIRMING;
    @ViewInject(R.id.tv_CONFIRMED)
    TextView tv_CONFIRMED;

  
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    ExchangeOrderAdapter adapter;
    /**
     * Number of the last page requested; 0 means none yet, so the next request asks for page 1.
     */
    int pageNum = 0;
    List<ExchangeOrderBean> mList = new ArrayList<>();
    //默认加载确认中
    String receiptStatus="CONFIRMING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_exchange_order_list);
        x.view().inject(this);
        // No data request is made here; the first load comes from onResume, because the starting
        // tab is the confirming one.
        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "商品交接单", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int index) {
                finish();
            }
        });


        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                getNetData(false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads page 1 only while the confirming tab is current; the
        // confirmed tab keeps its rows until the user refreshes.
        if (receiptStatus.equals("CONFIRMING")) {
            getNetData(true);
        }
    }

    @Event({R.id.error_data_layout,R.id.tv_CONFIRMED,R.id.tv_CONFIRMING})
    private void onClick(View view) {
        switch (view.getId()) {
            // The error layout also serves as the empty view, so tapping it retries from page 1.
            case R.id.error_data_layout:
                getNetData(true);
                break;
            case R.id.tv_CONFIRMED:
                initUi(tv_CONFIRMED);
                break;
            case R.id.tv_CONFIRMING:
                initUi(tv_CONFIRMING);
                break;
        }
    }
    public void initUi(TextView textView){
        Drawable selected=getResources().getDrawable(R.mipmap.c_icon_select_line);
        Drawable noselected=getResources().getDrawable(R.mipmap.c_icon_select_line_n);
        // Both tabs are first reset to the unselected underline and black text, so only the chosen
        // tab ends up highlighted, whatever was selected before.
        tv_CONFIRMING.setCompoundDrawablesWithIntrinsicBounds(null,null,null,noselected);
        tv_CONFIRMING.setTextColor(getResources().getColor(R.color.heise));
        tv_CONFIRMED.setCompoundDrawablesWithIntrinsicBounds(null,null,null,noselected);
        tv_CONFIRMED.setTextColor(getResources().getColor(R.color.heise));
        textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,selected);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        // receiptStatus is changed before the reload, so the request asks for the new tab and any
        // reply still on its way for the old tab is discarded when it arrives.
        switch (textView.getId()){
            case R.id.tv_CONFIRMED:
                receiptStatus = "CONFIRMED";
                getNetData(true);
                break;
            case R.id.tv_CONFIRMING:
                receiptStatus = "CONFIRMING";
                getNetData(true);
                break;
        }
    }
    /**
     * fresh=true restarts at page 1, and fresh=false asks for the next page. pageNum is advanced
     * before the request and stepped back when a load-more fails.
     */
    private void getNetData(boolean fresh) {
        if (fresh) {
            pageNum = 0;
        }
        Map<String, String> map = getMap();
        // page and status capture this request's values for the check in succeed. Example: on page
        // 2 a load-more sends page 3, and if it fails pageNum drops back to 2; if the user
        // refreshes before that reply arrives, pageNum becomes 1 and the late page-3 reply no
        // longer matches.
        final int page = ++pageNum;
        final String status = receiptStatus;
        map.put("pageNum", "" + page);
        map.put("pageSize", "10");
        map.put("receiptStatus", receiptStatus);
        getNetDataCG("/app/api/receipt/receiptList",map, new MyRequestCallBack() {
            @Override
            public void error(String message) {
                super.error(message);
                error_data_layout.setVisibility(View.VISIBLE);
                // A failed load-more is undone, so the footer asks for that page again.
                if (!fresh) {
                    pageNum--;
                    xlv.stopLoadMore();
                }
            }

            @Override
            public void succeed(String result) {
                // A reply to an earlier request, for another page or tab, is dropped. Page 1 means
                // a fresh load, so the accumulated rows are dropped first.
                if (page != pageNum || !status.equals(receiptStatus)) {
                    return;
                }
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                ExchangeOrderBean tBean = JsonUtils.parseJson(result, ExchangeOrderBean.class);
                List<ExchangeOrderBean> tList = tBean.pageInfo.list;
                // An empty first page shows the error layout as the empty state; an empty later
                // page only adds nothing.
                if (pageNum == 1 && tList.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                // A page shorter than the pageSize of 10 is treated as the last one and turns
                // load-more off; a full page of 10 keeps it on.
                if (tList.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(tList);
                // The adapter keeps a reference to mList, so later pages only need
                // notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new ExchangeOrderAdapter(mActivity, mList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true, false);
    }

    class ExchangeOrderAdapter extends LVBaseAdapter<ExchangeOrderBean> {

        public ExchangeOrderAdapter(Context mContext, List<ExchangeOrderBean> list) {
            super(mContext, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every listener and text below is set again for the
            // current position.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.c_item_exchange_order_list, null);
            }
            convertView.findViewById(R.id.ll_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, ExchangeOrderDetailsActivity.class).putExtra("receiptNo", list.get(position).receiptNo));
                }
            });
            TextView tv_receiptNo = (TextView) convertView.findViewById(R.id.tv_receiptNo);
            TextView tv_receiptDate = (TextView) convertView.findViewById(R.id.tv_receiptDate);
            TextView tv_orderCount = (TextView) convertView.findViewById(R.id.tv_orderCount);
            TextView tv_payPrice = (TextView) convertView.findViewById(R.id.tv_payPrice);
            TextView tv_receiptStatus = (TextView) convertView.findViewById(R.id.tv_receiptStatus);
            tv_receiptNo.setText("交接单编号：" + list.get(position).receiptNo);
            tv_receiptDate.setText("交接日期：" + list.get(position).receiptDate);
            tv_orderCount.setText("订单笔数：" + list.get(position).orderCount + "笔");
            tv_payPrice.setText("￥" + list.get(position).payPrice.amount);
            // The sign button shows only for rows whose own status is CONFIRMING, and this check
            // applies in either tab.
            if (list.get(position).receiptStatus.equals("CONFIRMING")) {
                tv_receiptStatus.setVisibility(View.VISIBLE);
            } else {
                tv_receiptStatus.setVisibility(View.GONE);
            }
            tv_receiptStatus.setOnClickListener((view) -> {
                        Map<String, String> map = getMap();
                        map.put("receiptNo", list.get(position).receiptNo);
                        // The sign request's reply carries data.signLink, which is opened with
                        // ACTION_VIEW by whatever app handles that link; if the reply cannot be
                        // parsed as JSON, the stack trace is printed and nothing opens.
                        getNetDataCG("/app/api/receipt/receiptSign", map, new MyRequestCallBack() {
                            @Override
                            public void succeed(String result) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(new JSONObject(result).optJSONObject("data").getString("signLink")));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, true, false);
                    }
            );
            return convertView;

        }
    }
}
