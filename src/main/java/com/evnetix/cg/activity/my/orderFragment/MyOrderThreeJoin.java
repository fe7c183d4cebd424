/*
 * Lists orders requested with orderStatus "unconfirmed" in a pull-to-refresh list that loads one
 * page per request. getNetData resets or advances pageNum, sends the request, and on success
 * appends the page to commodityList, recomputes the isShowOne flags and creates or notifies the
 * adapter. The adapter's refresh callback, pull-down and a tap on error_data_layout all reload
 * page one, while pull-up fetches the next page.
 */
package com.evnetix.cg.activity.my.orderFragment;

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

public class MyOrderThreeJoin extends BaseFragment {

	@ViewInject(R.id.xlv)
	XListView xlv;
	@ViewInject(R.id.error_data_layout)
	LinearLayout error_data_layout;
	/**
	 * Appended across pages in place; cleared only when a refresh succeeds.
	 */
	List<CommodityBean> commodityList = new ArrayList<>();
	/**
	 * Page counter; 0 before the first load, so the first request sends 1.
	 */
	int pageNum = 0;
	/**
	 * Null until the first successful response builds it.
	 */
	CMyOrderListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//1.设置加载布局
		View view = View.inflate(getContext(), R.layout.c_public_list, null);
		// Populates the annotated views and the @Event handler from the inflated layout.
		x.view().inject(this, view);

		return view;
	}

	@Override
	protected void addListener() {
		// Pull-down restarts paging; pull-up asks for pageNum+1.
		xlv.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				getNetData(true);
			}

			public void onLoadMore() {
				getNetData(false);
			}
		});
		getNetData(true);
	}

	/**
	 * Example: after pages 1 to 3, a load-more sends 4; a refresh sends 1 and replaces the list
	 * when it succeeds.
	 */
	private void getNetData(boolean isClear) {
		if (isClear) {
			pageNum = 0;
		}
		Map<String, String> params = getMap();
		params.put("orderStatus", "unconfirmed");
		// Pre-incremented before sending; the error path rolls it back only for load-more.
		params.put("pageNum", (++pageNum) + "");
		getNetDataCG("/app/api/order/orders", params, new MyRequestCallBack() {
			@Override
			public void succeed(String result) {
				lvLoadSucceed(xlv);
				if (isClear) {
					commodityList.clear();
				}
				CommodityBean bean = JsonUtils.parseJson(result, CommodityBean.class);
				bean = bean.pageInfo;
				// The empty view shows only for an empty first page.
				if (pageNum == 1 && (bean.list == null || bean.list.size() == 0)) {
					error_data_layout.setVisibility(View.VISIBLE);
				} else {
					error_data_layout.setVisibility(View.GONE);
				}

				// The footer is re-enabled on each success unless isLastPage is set.
				if (bean.isLastPage) {
					xlv.setPullLoadEnable(false);
				} else {
					xlv.setPullLoadEnable(true);
				}

				// A null list from the server counts as no items.
				int size = bean.list == null ? 0 : bean.list.size();
				for (int i = 0; i < size; i++) {
					List<String> asList = new ArrayList<>();
					int listSize = commodityList.size();
					for (int j = 0; j < listSize; j++) {
						asList.add(commodityList.get(j).baseOrderId);
					}
					//把所有订单的商品列表放到commodityList中
					//如果之前没有的就加到后面
					if (!asList.contains(bean.list.get(i))) {
						commodityList.add(bean.list.get(i));
					}
				}

				//同一个订单的多个连续商品中，只给最后一个商品设置isShowOne标识
				String	baseOrderId = "";
				// For ids A, A, B this sets isShowOne on B and on the second A and clears it on
				// the first A; the scan covers the whole list on every page.
				for (int i = commodityList.size() - 1; i >= 0; i--) {
					if (commodityList.get(i).baseOrderId.equals(baseOrderId)) {
						commodityList.get(i).isShowOne = false;
					} else {
						commodityList.get(i).isShowOne = true;
						baseOrderId = commodityList.get(i).baseOrderId;
					}
				}

				// The first success creates the adapter with a page-one reload callback; later
				// ones only notify.
				if (adapter == null) {
					adapter = new CMyOrderListAdapter(mActivity, commodityList, xlv);
					xlv.setAdapter(adapter);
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
			public void error(String error) {
				// A failed refresh keeps pageNum at 1 and shows the retry view.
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
	 * A tap on the empty or error view reloads from page one.
	 */
	@Event(value = {R.id.error_data_layout})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.error_data_layout:
				getNetData(true);
				break;
			default:
				break;
		}
	}
}
