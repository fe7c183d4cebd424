/*
 * Lists the seller's orders with orderStatus "unshipped" in a pull-to-refresh XListView, ten per
 * page. addListener registers refresh and load-more and starts the first load; both paths call
 * getNetData with a flag that says whether to start over. The request's reply updates shared
 * state: on success it is merged into commodityList, each row gets its isShowOne flag, and the
 * adapter is built once and notified afterwards. On failure pageNum is rolled back.
 * error_data_layout marks an empty first page or an error, and tapping it reloads.
 */
package com.evnetix.cg.z_sell.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.adapter.SellOrderListAdapter;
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
 * 待发货
 *
 */
 public class SellOrderTwo extends BaseFragment {

    /**
     * Rows shown by the list, kept across requests; a refresh empties it only after its reply
     * arrives.
     */
    List<CommodityBean> commodityList = new ArrayList<>();
    SellOrderListAdapter adapter;
    int pageNum = 0;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then injected, which fills xlv and error_data_layout and
        // binds onClick; nothing may use them before this.
        View view=View.inflate(getContext(), R.layout.c_public_list,null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected void addListener() {
        // Depends on xlv being injected, so this must run after onCreateView.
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
    @ViewInject(R.id.xlv)
    XListView xlv;
    public void getNetData(final boolean isClear) {
        // On refresh, pageNum is set to 0 here and becomes 1 before sending. A load-more after
        // page 3 sends 4.
        if(isClear)pageNum=0;
        Map map=getMap();
        map.put("pageNum",(++pageNum)+"");
        map.put("pageSize","10");
        map.put("orderStatus","unshipped");
            getNetDataCG("/app/api/seller/order/query/list",map, new MyRequestCallBack() {
                @Override
                public void succeed(String result) {
                    lvLoadSucceed(xlv);
                    if(isClear) {
                        commodityList.clear();
                    }
                    // The reply must carry data.pageInfo: list holds the rows, and isLastPage says
                    // whether more pages exist.
                    CommodityBean bean=JsonUtils.parseJson(result,CommodityBean.class).data.pageInfo;
                    // error_data_layout is shown for an empty first page only. Any later page hides
                    // it.
                    if(pageNum==1&&(bean.list==null||bean.list.size()==0)){
                        error_data_layout.setVisibility(View.VISIBLE);
                    }else{
                        error_data_layout.setVisibility(View.GONE);
                    }
                    // Disabling pull-to-load on the last page stops onLoadMore from asking past
                    // the end; a refresh re-enables it when more pages exist.
                    if(bean.isLastPage){
                        xlv.setPullLoadEnable(false);
                    }else{
                        xlv.setPullLoadEnable(true);
                    }

                    //去重之后加入到列表
                    int size=bean.list==null?0:bean.list.size();
                    for (int i=0;i<size;i++){
                        List<String> boIds=new ArrayList<>();
                        int listSize=commodityList.size();
                        for(int a=0;a<listSize;a++){
                            boIds.add(commodityList.get(a).baseOrderId);
                        }
                        if(!boIds.contains(bean.list.get(i))){
                            //去重成功
                            commodityList.add(bean.list.get(i));
                        }
                    }
                    //是否仅展示一次
                    String keyStr="";
                    // Going backwards, keyStr remembers the baseOrderId last marked true, so
                    // within adjacent rows sharing an id only the one nearest the end is true. For
                    // example, A,A,A gives true only at index 2. Each baseOrderId must be
                    // non-null.
                    for (int i=commodityList.size()-1;i>=0;i--){
                        if(commodityList.get(i).baseOrderId.equals(keyStr)){
                            commodityList.get(i).isShowOne=false;
                        }else{
                            commodityList.get(i).isShowOne=true;
                            keyStr=commodityList.get(i).baseOrderId;
                        }
                    }

                    // The adapter is created on the first success only; after that, commodityList
                    // is mutated in place and notifyDataSetChanged redraws it.
                    if(adapter==null) {
                        adapter = new SellOrderListAdapter(mActivity, commodityList,xlv);
                        xlv.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void error(String httpexception) {
                    // The failed page was not loaded, so the next pull asks for it again.
                    pageNum--;
                    lvLoadSucceed(xlv);
                    error_data_layout.setVisibility(View.VISIBLE);
                }
            },true,false);
    }
    /**
     * Bound through inject in onCreateView; a tap restarts loading from page 1.
     */
    @Event(value = {R.id.error_data_layout})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.error_data_layout:
                //错误数据
                getNetData(true);
                break;
        }
    }
}
