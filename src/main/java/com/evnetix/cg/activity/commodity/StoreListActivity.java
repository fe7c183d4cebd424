/*
 * Shows a paged list of stores fetched from /app/api/shop/query in a pull-to-refresh XListView,
 * and opens a store's details when a row is tapped. onCreate injects the views and then calls
 * addListener. addListener wires the back button, refresh, load-more and row-click callbacks, then
 * starts the first load. getNetData and its success callback share pageNum, storeList and the
 * adapter, which is created on first use: each request raises pageNum, and each success appends
 * the returned page to storeList and redraws. StoreAdapter draws each store with its cover,
 * product count and up to three recommended products, each linking to a product page in
 * CWebActivity.
 */
package com.evnetix.cg.activity.commodity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.StoreBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.HeadView;
import com.evnetix.cg.view.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 类 名 ：供应商列表 */
public class StoreListActivity extends BaseActivity {

    @ViewInject(R.id.head)
    HeadView head;
    @ViewInject(R.id.xlv)
    XListView xlv;

    /**
     * Backing data for the adapter. Each page's results are appended as they arrive, and the list
     * is emptied when a first-page response comes back.
     */
    List<StoreBean> storeList = new ArrayList<StoreBean>();
    /**
     * Last page number requested. A value of 0 means nothing has been requested yet, so the next
     * request asks for page 1.
     */
    int pageNum = 0;
    /**
     * Stays null until the first successful response, which creates it and attaches it to xlv.
     */
    StoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_store_list);
        // Injection must run after setContentView and before addListener, or head and xlv would
        // still be null when the listeners are set.
        x.view().inject(mActivity);

        addListener();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "店铺荟萃", new HeadView.HeadViewClickCallback() {

            @Override
            public void onClickBack(int w) {
                finish();
            }
        });
        // Pulling down reloads from page 1, and pulling up asks for the next page.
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
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position runs one ahead of storeList, so tapping position 1 opens
                // storeList.get(0). The whole StoreBean is passed along as the "storeBean" extra.
                startActivity(new Intent(mActivity, StoreDetailsActivity.class)
                        .putExtra("storeBean", storeList.get(position - 1)));
            }
        });

        // The first load runs as a refresh as soon as the listeners are in place.
        getNetData(true);
    }

    /**
     * A refresh resets pageNum to 0, so the pre-increment below sends 1; otherwise the next page
     * is sent. For example, a refresh followed by two load-mores sends pages 1, 2 and 3.
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh)
            pageNum = 0;
        Map<String, String> map = getMap();
        map.put("pageNum", "" + (++pageNum));
        getNetDataCG("/app/api/shop/query", map, new MyRequestCallBack() {

            @Override
            public void succeed(String itemData) {
                // Reads the shared pageNum when the response arrives. Any response is treated as a
                // first page, and the list is cleared, whenever the most recent request was for
                // page 1.
                if (pageNum == 1)
                    storeList.clear();
                lvLoadSucceed(xlv);
                StoreBean pageInfo = JsonUtils.parseJson(itemData, StoreBean.class).pageInfo;
                // The server's last-page flag decides whether pull-up loading stays enabled.
                if (pageInfo.isLastPage)
                    xlv.setPullLoadEnable(false);
                else
                    xlv.setPullLoadEnable(true);
                // New rows are appended after existing ones, so pages show in the order their
                // responses arrive.
                storeList.addAll(pageInfo.list);

                // The first success creates the adapter over storeList; later successes only
                // notify it that rows were added.
                if (adapter == null) {
                    adapter = new StoreAdapter(mActivity, storeList);
                    xlv.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();
            }
        });
    }

    private class StoreAdapter extends LVBaseAdapter<StoreBean> {

        public StoreAdapter(Context context, List<StoreBean> list) {
            super(context, list);
        }

        /**
         * Reuses convertView when one is given, but looks up every child view again on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(mActivity, R.layout.item_c_store_list, null);

            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_sales_num = (TextView) convertView.findViewById(R.id.tv_sales_num);
            TextView tv_enter = (TextView) convertView.findViewById(R.id.tv_enter);
            ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            RelativeLayout rl_one = (RelativeLayout) convertView.findViewById(R.id.rl_one);
            RelativeLayout rl_two = (RelativeLayout) convertView.findViewById(R.id.rl_two);
            RelativeLayout rl_three = (RelativeLayout) convertView.findViewById(R.id.rl_three);
            ImageView iv_bg1 = (ImageView) convertView.findViewById(R.id.iv_bg1);
            ImageView iv_bg2 = (ImageView) convertView.findViewById(R.id.iv_bg2);
            ImageView iv_bg3 = (ImageView) convertView.findViewById(R.id.iv_bg3);
            TextView tv_money1 = (TextView) convertView.findViewById(R.id.tv_money1);
            TextView tv_money2 = (TextView) convertView.findViewById(R.id.tv_money2);
            TextView tv_money3 = (TextView) convertView.findViewById(R.id.tv_money3);
            LinearLayout ll_recommend = (LinearLayout) convertView.findViewById(R.id.ll_recommend);

            // Final so that the click listeners below capture this row's store. The listeners are
            // reset on every call, so a recycled row never keeps an earlier store's links.
            final StoreBean storeBean = list.get(position);
            tv_title.setText(storeBean.name);
            // An empty image URL falls back to the default drawable, which also replaces an image
            // left over from a recycled row.
            if (!TextUtils.isEmpty(storeBean.supplierImageUrl))
                app.getImageLoader().displayImage(AppConfig.JoinQiNiu(storeBean.supplierImageUrl), iv_cover);
            else {
                iv_cover.setImageResource(R.drawable.icon_show_default);
            }
            // Builds the product count text, e.g. a shopTotalProductsNum of 12 gives "共 12件商品".
            tv_sales_num.setText("共 " + storeBean.shopTotalProductsNum + "件商品");

            // Each of the three recommendation images opens the matching recommended product
            // (index 0, 1 or 2) in CWebActivity. The URL is AppConfig.PATH_CAI_GOU plus the
            // product detail path and that product's supplierProductId, and isCart is set to true.
            iv_bg1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl",
                            AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + storeBean.recommends.get(0).supplierProductId).putExtra("isCart", true));
                }
            });
            iv_bg2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl",
                            AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + storeBean.recommends.get(1).supplierProductId).putExtra("isCart", true));
                }
            });
            iv_bg3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl",
                            AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + storeBean.recommends
                                    .get(2).supplierProductId).putExtra("isCart", true));
                }
            });

            // Shows at most three recommendations. With two, the third slot is INVISIBLE so the
            // first two keep their places; with one, only the first slot shows; a null or empty
            // list hides the whole block with GONE. Every branch sets the visibility of all three
            // slots, so a recycled row's earlier layout does not carry over.
            if (storeBean.recommends != null && storeBean.recommends.size() > 0) {
                ll_recommend.setVisibility(View.VISIBLE);
                // A list longer than three still shows only its first three entries.
                if (storeBean.recommends.size() >= 3) {
                    rl_one.setVisibility(View.VISIBLE);
                    rl_two.setVisibility(View.VISIBLE);
                    rl_three.setVisibility(View.VISIBLE);
                    app.getImageLoader().displayImage(AppConfig.JoinQiNiu(storeBean.recommends.get(0).primeImageUrl), iv_bg1);
                    app.getImageLoader().displayImage(AppConfig.JoinQiNiu(storeBean.recommends.get(1).primeImageUrl), iv_bg2);
                    app.getImageLoader().displayImage(AppConfig.JoinQiNiu(storeBean.recommends.get(2).primeImageUrl), iv_bg3);
                    // Prices get a "￥ " prefix, so a sellingPrice of 9.9 displays as "￥ 9.9".
                    tv_money1.setText("￥ " + storeBean.recommends.get(0).sellingPrice);
                    tv_money2.setText("￥ " + storeBean.recommends.get(1).sellingPrice);
                    tv_money3.setText("￥ " + storeBean.recommends.get(2).sellingPrice);
                } else if (storeBean.recommends.size() == 2) {
                    rl_one.setVisibility(View.VISIBLE);
                    rl_two.setVisibility(View.VISIBLE);
                    rl_three.setVisibility(View.INVISIBLE);
                    app.getImageLoader().displayImage(AppConfig.JoinQiNiu(storeBean.recommends.get(0).primeImageUrl), iv_bg1);
                    app.getImageLoader().displayImage(AppConfig.JoinQiNiu(storeBean.recommends.get(1).primeImageUrl), iv_bg2);
                    tv_money1.setText("￥ " + storeBean.recommends.get(0).sellingPrice);
                    tv_money2.setText("￥ " + storeBean.recommends.get(1).sellingPrice);
                } else if (storeBean.recommends.size() == 1) {
                    rl_one.setVisibility(View.VISIBLE);
                    rl_two.setVisibility(View.INVISIBLE);
                    rl_three.setVisibility(View.INVISIBLE);
                    app.getImageLoader().displayImage(AppConfig.JoinQiNiu(storeBean.recommends.get(0).primeImageUrl), iv_bg1);
                    tv_money1.setText("￥ " + storeBean.recommends.get(0).sellingPrice);
                } else
                    ll_recommend.setVisibility(View.GONE);
            } else
                ll_recommend.setVisibility(View.GONE);



            return convertView;
        }
    }

}
