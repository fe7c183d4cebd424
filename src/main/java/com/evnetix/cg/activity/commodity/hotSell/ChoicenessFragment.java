/*
 * Lists hot-selling products of type "4" from /app/api/products/salesMax, page by page, in a
 * pull-to-refresh XListView. addListener connects the empty-state layout and the refresh and
 * load-more callbacks to getNetData, then starts a refresh. getNetData and its callback share
 * pageNum, commodityList and the CCommodityAdapter, which is created on first use. Quantities
 * chosen in the adapter are forwarded to postCommodityNumber with the product's supplierProductId.
 */
package com.evnetix.cg.activity.commodity.hotSell;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.adapter.CCommodityAdapter;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

/** 类 名 ：精选 */
public class ChoicenessFragment extends BaseFragment {

    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;

    List<CommodityBean> commodityList = new ArrayList<CommodityBean>();
    /**
     * Last page number requested; 0 means the next request asks for page 1.
     */
    int pageNum = 0;
    CCommodityAdapter adapter;


    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.c_public_list, null);
    }

    @Override
    protected void addListener() {
        // Tapping the empty-state layout retries from page 1.
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNetData(true);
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

        getNetData(true);
    }

    /**
     * A refresh resets pageNum, so the request sends page 1; each load-more sends the page after
     * the last one requested.
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh)
            pageNum = 0;
        Map<String, String> map = getMap();
        // The only request value that differs from SelfSupportFragment, which sends "1".
        map.put("type", "4");
        map.put("pageNum", "" + (++pageNum));
        getNetDataCG("/app/api/products/salesMax", map, new MyRequestCallBack() {
            @Override
            public void succeed(String itemData) {
                // The request's own refresh flag, not pageNum at arrival, tells whether this
                // response replaces the list, so out-of-order answers keep their places.
                if (isRefresh)
                    commodityList.clear();
                lvLoadSucceed(xlv);
                CommodityBean commodityBean = JsonUtils.parseJson(itemData, CommodityBean.class);
                List<CommodityBean> commodityBeans = commodityBean.pageInfo.list;
                // The empty-state layout appears only when a refresh returns no products. An empty
                // later page hides it instead, and the list already loaded stays on screen.
                if (commodityBeans.size() == 0 && isRefresh) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                if (commodityBean.pageInfo.isLastPage)
                    xlv.setPullLoadEnable(false);
                else
                    xlv.setPullLoadEnable(true);
                commodityList.addAll(commodityBeans);

                // The first success creates the adapter over commodityList and xlv and registers
                // the quantity callback once; later pages only notify it.
                if (adapter == null) {
                    adapter = new CCommodityAdapter(mActivity, commodityList, xlv);
                    xlv.setAdapter(adapter);
                    adapter.setOnSelectNumber(new CCommodityAdapter.SelectNumber() {
                        @Override
                        public void onSelectNumber(String supplierProductId, String number) {
                            postCommodityNumber(supplierProductId, number);
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true, false);

    }

}
