/*
 * Lists orders with status "unreceived" as a paged pull-to-refresh list inside a fragment.
 * getNetData sends orderStatus "unreceived" with the base parameters and a page number kept in
 * pageNum. Refresh, a tap on the empty view, the adapter's callback and a "BackSucceed" broadcast
 * all restart at page 1. Load-more asks for the next page. Successful pages are merged into
 * commodityList, which the adapter shares. The broadcast receiver is registered on the host
 * activity in addListener and unregistered in onDestroy.
 */
package com.evnetix.cg.activity.my.orderFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.adapter.CMyOrderListAdapter;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 待收货
 */
public class MyOrderFour extends BaseFragment {
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    /**
     * Built on the first successful response, then only notified of changes.
     */
    CMyOrderListAdapter adapter;
    /*选择图片用到*/
    public int REQUEST_IMAGE = 4444;
    List<CommodityBean> commodityList = new ArrayList<>();
    /**
     * Page last requested. 0 before any request.
     */
    int pageNum = 0;
    /**
     * Action of the broadcast that makes this list reload. It is public and static, so other
     * classes can refer to it.
     */
    public static final String backSucceedStr = "BackSucceed";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.c_public_list, null);
        // Injection binds to the inflated view, so the fields and the click handler exist only
        // after onCreateView.
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected void addListener() {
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
        // First load, page 1.
        getNetData(true);


        // Registered on mActivity, so onDestroy must unregister it from that same activity. The
        // receiver exists only once addListener has run.
        backReceiver = new BackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(backSucceedStr);
        mActivity.registerReceiver(backReceiver, intentFilter);
    }


    BackReceiver backReceiver;

    /**
     * The intent's contents are ignored. Any matching broadcast restarts the list at page 1, and
     * the rows are replaced when that load succeeds.
     */
    private class BackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getNetData(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before addListener created the receiver.
        if (backReceiver != null) {
            mActivity.unregisterReceiver(backReceiver);
        }
    }

    public void getNetData(final boolean isClear) {
        if (isClear) {
            // Set to 0 so the pre-increment below requests page 1.
            pageNum = 0;
        }
        Map map = getMap();//取出基础参数
//            拼接pageNum 查询第几页
        map.put("orderStatus", "unreceived");
        // Pre-increment: after page 2 has loaded, a load-more sends "3" and records 3.
        map.put("pageNum", (++pageNum) + "");
        getNetDataCG("/app/api/order/orders", map, new MyRequestCallBack() {
            @Override
            public void succeed(String responseInfo) {
                lvLoadSucceed(xlv);
                // Cleared only on success, so a failed refresh keeps the previous rows.
                if (isClear) {
                    commodityList.clear();
                }
                CommodityBean reply = JsonUtils.parseJson(responseInfo, CommodityBean.class);
                CommodityBean pageInfo = reply.pageInfo;
                // Only an empty first page shows the empty view. An empty later page leaves
                // earlier rows visible.
                if (pageNum == 1 && (pageInfo.list == null || pageInfo.list.size() == 0)) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                // The footer is disabled on the last page and enabled again by any later response
                // that is not the last page.
                if (pageInfo.isLastPage) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }

                //添加items到集合
                int size = pageInfo.list == null ? 0 : pageInfo.list.size();
                for (int i = 0; i < size; i++) {
                    List<String> baseOrderIds = new ArrayList<>();
                    int tSize = commodityList.size();
                    for (int j = 0; j < tSize; j++) {
                        baseOrderIds.add(commodityList.get(j).baseOrderId);
                    }
                    if (!baseOrderIds.contains(pageInfo.list.get(i))) {
                        commodityList.add(pageInfo.list.get(i));
                    }
                }
                //同一订单号只标记一项显示
                String baseOrderId = "";
                // Backward walk: the last row of each run of adjacent equal baseOrderIds gets
                // isShowOne true, and the others in that run get false. For ids A, A, B the flags
                // become false, true, true.
                for (int i = commodityList.size() - 1; i >= 0; i--) {
                    if (commodityList.get(i).baseOrderId.equals(baseOrderId)) {
                        commodityList.get(i).isShowOne = false;
                    } else {
                        commodityList.get(i).isShowOne = true;
                        baseOrderId = commodityList.get(i).baseOrderId;
                    }
                }
                if (adapter == null) {
                    adapter = new CMyOrderListAdapter(mActivity, commodityList, xlv);
                    xlv.setAdapter(adapter);
                    /*选择图片后刷新说用到*/
                    adapter.REQUEST_IMAGE = REQUEST_IMAGE;
                    // The adapter's callback reloads from page 1.
                    adapter.setRefreshNetDataCallBack(new CMyOrderListAdapter.RefreshNetData() {
                        @Override
                        public void refreshNetData() {
                            getNetData(true);
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(String ex) {
                // Shown on any failure, even with rows already listed. Tapping it reloads.
                error_data_layout.setVisibility(View.VISIBLE);
                // A failed load-more is undone, so the footer asks for that page again.
                if (!isClear) {
                    pageNum--;
                    xlv.stopLoadMore();
                }
            }
        }, true, false);
    }

    /**
     * Tapping the empty view reloads from page 1.
     */
    @Event(value = {R.id.error_data_layout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_data_layout:
                getNetData(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data goes to the adapter, whatever its request code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            adapter.selectImage(data.getSerializableExtra("extra_result_items"));
        }
    }
}
