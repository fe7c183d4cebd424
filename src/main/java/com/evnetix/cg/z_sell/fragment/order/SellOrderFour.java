/*
 * Lists the seller's orders with orderStatus "finished" in a pull-to-refresh XListView, ten per
 * page. Refresh and load-more both call getNetData, which asks for the next value of pageNum and,
 * on success, merges the page into commodityList, sets each row's isShowOne flag and updates the
 * adapter. Refresh resets pageNum and, once its reply arrives, the list; load-more moves pageNum
 * forward. error_data_layout serves as the empty and error view, and tapping it starts a fresh
 * refresh.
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
 * 已完成
 *
 */
 public class SellOrderFour extends BaseFragment {

    List<CommodityBean> commodityList = new ArrayList<>();
    SellOrderListAdapter adapter;
    /**
     * Last page asked for; 0 means none yet, because getNetData increments it before sending.
     */
    int pageNum = 0;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; x.view().inject then fills the @ViewInject fields and binds
        // onClick, so xlv and error_data_layout can be used only after this returns.
        View view=View.inflate(getContext(), R.layout.c_public_list,null);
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
        getNetData(true);
    }
    @ViewInject(R.id.xlv)
    XListView xlv;
    public void getNetData(final boolean isClear) {
        // A refresh sets pageNum to 0 here and sends 1 on the next line; a load-more after page 2
        // sends 3.
        if(isClear)pageNum=0;
        Map map=getMap();
        map.put("pageNum",(++pageNum)+"");
        map.put("pageSize","10");
        map.put("orderStatus","finished");
        getNetDataCG("/app/api/seller/order/query/list",map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                lvLoadSucceed(xlv);
                if(isClear) {
                    commodityList.clear();
                }
                CommodityBean bean=JsonUtils.parseJson(result,CommodityBean.class).data.pageInfo;
                // error_data_layout is shown for an empty first page only.
                if(pageNum==1&&(bean.list==null||bean.list.size()==0)){
                    error_data_layout.setVisibility(View.VISIBLE);
                }else{
                    error_data_layout.setVisibility(View.GONE);
                }
                // Turning off pull-to-load on the last page stops onLoadMore from asking past the
                // end; a later refresh turns it back on if more pages exist.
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
                // Walks from the end, keeping the baseOrderId of the last row marked true, so in a
                // run of adjacent rows with the same id only the one nearest the end gets
                // isShowOne=true. For example, ids A,A,B give B true, the second A true and the
                // first A false. Every baseOrderId must be non-null, or equals throws.
                for (int i=commodityList.size()-1;i>=0;i--){
                    if(commodityList.get(i).baseOrderId.equals(keyStr)){
                        commodityList.get(i).isShowOne=false;
                    }else{
                        commodityList.get(i).isShowOne=true;
                        keyStr=commodityList.get(i).baseOrderId;
                    }
                }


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
     * Bound by the inject call in onCreateView; a tap reloads from page 1 through the same path as
     * pull-to-refresh.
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
