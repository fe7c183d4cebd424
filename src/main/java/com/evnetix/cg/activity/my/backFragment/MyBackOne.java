/*
 * Lists return orders from /boss/recede/list without a status filter, in an XListView that pages
 * on demand. addListener routes pull-to-refresh and load-more into getNetData and requests the
 * first page at once. pageNum is the paging cursor, and the callback rebuilds or appends
 * commodityList, which the adapter displays as is.
 */
package com.evnetix.cg.activity.my.backFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.adapter.CMyBackListAdapter;
import com.evnetix.cg.bean.CommodityBackBean;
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
 *	全部
 */
public class MyBackOne extends BaseFragment {

	@ViewInject(R.id.xlv)
	XListView xlv;
	List<CommodityBackBean> commodityList = new ArrayList<>();
	CMyBackListAdapter adapter;
	/**
	 * The last page asked for. It is 0 before any request and again after a refresh resets it.
	 */
	int pageNum = 0;
	@ViewInject(R.id.error_data_layout)
	LinearLayout error_data_layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =	View.inflate(getContext(), R.layout.c_public_list, null);
		x.view().inject(this,view);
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
		getNetData(true);
	}
	
	@SuppressWarnings("deprecation")
	private void getNetData(final boolean isClear){
		// A refresh zeroes the cursor so the pre-increment below yields 1. After pages 1 to 3 are
		// loaded, a load-more yields 4.
		if(isClear)
			pageNum = 0;
		Map<String, String> map = getMap();
		//状态 invalid等于 作废  finished 已完成 ， unchecked 未审核  unconfirmed ： 待确认
		map.put("pageNum", (++pageNum)+"");
		// Unlike the four sibling fragments, no "status" entry is put into the map before this
		// call.
		getNetDataCG("/boss/recede/list", map, new MyRequestCallBack(){

			@Override
			public void succeed(String result) {
				lvLoadSucceed(xlv);
				// The list is emptied only when fresh rows are in hand, so it is never shown blank
				// during a refresh.
				if(isClear)
					commodityList.clear();
				CommodityBackBean commodityBackBean = JsonUtils.parseJson(result, CommodityBackBean.class);
				CommodityBackBean pageInfo = commodityBackBean.pageInfo;
				// The empty view appears only if page 1 comes back empty. Later empty pages do not
				// show it.
				if(pageNum == 1 && (pageInfo.list == null || pageInfo.list.size() == 0)){
					error_data_layout.setVisibility(View.VISIBLE);
				}else{
					error_data_layout.setVisibility(View.GONE);
				}
				if(pageInfo.isLastPage){
					xlv.setPullLoadEnable(false);
				}else{
					xlv.setPullLoadEnable(true);
				}
				if(pageInfo.list != null)
					commodityList.addAll(pageInfo.list);
				// One adapter wraps commodityList for the fragment's life. After that, a notify
				// reflects rows added to the same list.
				if(adapter == null){
					adapter = new CMyBackListAdapter(mActivity, commodityList);
					xlv.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void error(String error) {
				// The view also serves as a retry target, since onClick reloads from the first
				// page.
				error_data_layout.setVisibility(View.VISIBLE);
				// A failed load-more is undone, so the footer asks for that page again.
				if(!isClear){
					pageNum--;
					xlv.stopLoadMore();
				}
			}
			
		}, true,false);
	}
	
	@Event({R.id.error_data_layout	 
	})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.error_data_layout:
			getNetData(true);
			break;

		default:
			break;
		}
	}
	
}
