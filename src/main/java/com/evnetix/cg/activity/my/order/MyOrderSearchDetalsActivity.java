/*
 * Shows paged order search results, filtered by the text and time extras passed in, in a
 * pull-to-refresh list. getNetData does all the loading. Refresh and the adapter's refresh
 * callback call it with isClear true to restart at page 1, and load-more calls it with false for
 * the next page. Each successful load merges the page into commodityList, which the adapter
 * shares, and then redraws. pageNum holds the page last requested and is rolled back when a
 * load-more fails. Images picked from list rows come back through onActivityResult and go to the
 * adapter.
 */
package com.evnetix.cg.activity.my.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.adapter.CMyOrderListAdapter;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*查询结果展示activity*/
public class MyOrderSearchDetalsActivity extends BaseActivity {

    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    /**
     * Created on the first successful load and reused afterwards, since it holds commodityList
     * itself.
     */
    CMyOrderListAdapter adapter;
    /*选择图片用到*/
    public int REQUEST_IMAGE = 1111;
    /**
     * List shared with the adapter. It is cleared only when a refresh succeeds, not when the
     * request is sent.
     */
    List<CommodityBean> commodityList = new ArrayList<>();
    /**
     * Page last requested. 0 means none yet, so the first request asks for page 1.
     */
    int pageNum = 0;
    String orderMsg;
    String startTime;
    String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_public_list);
        x.view().inject(mActivity);
        addListener();
    }

    @Override
    protected void addListener() {
        head.setVisibility(View.VISIBLE);
        head.setBack(1, "我的订单-搜索结果", new HeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int flag) {
                finish();
            }
        });
        // These are read before the first getNetData call, which uses them. Empty values mean no
        // filter.
        orderMsg = getIntent().getStringExtra("orderMsg");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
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
        getNetData(true);
    }

    private void getNetData(final boolean isClear) {
        // Set to 0 so the pre-increment below requests page 1.
        if (isClear) {
            pageNum = 0;
        }
        Map map = getMap();
        // Each filter is added only when non-empty, so with all fields blank only the base
        // parameters and the page are sent.
        if (!TextUtils.isEmpty(orderMsg)) {
            map.put("orderId", orderMsg);
        }
        if (!TextUtils.isEmpty(startTime)) {
            map.put("startTime", startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            map.put("endTime", endTime);
        }
        // Pre-increment: after page 2 has loaded, a load-more sends "3".
        map.put("pageNum", (++pageNum) + "");
        getNetDataCG("/app/api/order/orders", map, new MyRequestCallBack() {
            @Override
            public void succeed(String responseInfo) {
                lvLoadSucceed(xlv);
                // Clearing happens only on success, so a failed refresh leaves the old rows on
                // screen.
                if (isClear) {
                    commodityList.clear();
                }
                CommodityBean reply = JsonUtils.parseJson(responseInfo, CommodityBean.class);
                CommodityBean pageInfo = reply.pageInfo;
                // Only an empty first page shows the empty view. An empty later page keeps the
                // rows already loaded.
                if (pageNum == 1 && (pageInfo.list == null || pageInfo.list.size() == 0)) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                // On the last page the load-more footer is turned off. A later response that is
                // not the last page turns it back on.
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
                // Walks from the end and remembers the last id it saw. In a run of adjacent rows
                // with the same baseOrderId, only the last row in list order gets isShowOne true.
                // For ids A, A, B the flags become false, true, true.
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
                    // The adapter gets this screen's request code and a callback that reloads from
                    // page 1.
                    adapter.REQUEST_IMAGE = REQUEST_IMAGE;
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
                // Any failure shows the empty view, even when rows from earlier pages are still in
                // the list.
                error_data_layout.setVisibility(View.VISIBLE);
                // A failed load-more is undone, so the footer asks for that page again.
                if (!isClear) {
                    pageNum--;
                    xlv.stopLoadMore();
                }
            }
        }, true, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this screen's request code that carry data are forwarded. The
        // "extra_result_items" extra holds the picked items.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            adapter.selectImage(data.getSerializableExtra("extra_result_items"));
        }
    }


}
