/*
 * A catalog screen for one delivery area: a two-level category menu on the left, a row of brand
 * chips at the top right and a product list below. An outside call to setDeliveryName triggers
 * getCategory, which loads the category tree, marks the first child, grandchild and brand as
 * selected, and builds the left menu. initRightTop then draws the brand chips and, 100 ms later,
 * calls getCommodityData, which replaces the product list. All of these share the rootData tree
 * with its isSelect flags, the three position indexes and the filter strings sent with each
 * search. Pull-down and pull-up step to the previous or next subcategory instead of paging, and
 * each product row edits its cart quantity through postCommodityNumber.
 */
package com.evnetix.cg.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CMainActivity;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.commodity.SearchHistoryActivity;
import com.evnetix.cg.bean.BrandBean;
import com.evnetix.cg.bean.CategoryBean;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.bean.CommodityChildBean;
import com.evnetix.cg.bean.DeliveryBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.BigDecimalUtils;
import com.evnetix.cg.utils.CommodityUtils;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.utils.XDbUtils;
import com.evnetix.cg.view.LinearLineWrapLayout;
import com.evnetix.cg.view.MyMoneyView;
import com.evnetix.cg.view.NoScollerListView;
import com.evnetix.cg.view.ScreenView;
import com.evnetix.cg.view.xList.TwoXListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Every read of rootData uses element 0, so only the children of the first root category ever
 * reach the menus; the selection is held twice, as isSelect flags in that tree and as
 * leftOnePosition, leftTwoPosition and rightPosition, and the handlers below keep the two in step.
 */
public class Two extends BaseFragment {

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.c_fragment_main_two, null);
    }

    @Override
    protected void addListener() {
        // The screen bar reports which option was tapped as a string in i, plus a second value in
        // currentType that the code reads as a sort order or as a comma-separated delivery entry.
        search_result_screen.setOnScreenClickListener(new ScreenView.onScreenClickListener() {
            @Override
            public void screenClick(String i, String currentType) {
                MLog.e(i + "::" + currentType);
                // Options "0", "1" and "2" become the search type. Any other value except "3"
                // leaves tag as it was but still updates sortBy and searches again.
                switch (i) {
                    case "0":
                        tag = "0";
                        break;
                    case "1":
                        tag = "1";
                        break;
                    case "2":
                        tag = "2";
                        break;
                    case "3":
                        //配货 切换记录当前配货
                        tag = "0";
                        // The warehouse id is the second comma-separated part: "x,12" gives "12",
                        // while a value with no comma clears the warehouse filter.
                        String[] split = currentType.split(",");
                        if (split.length == 1) {
                            deliveryWarehouseId = "";
                        } else {
                            deliveryWarehouseId = split[1];
                        }
                        getCommodityData();
                        // Returning here keeps sortBy unchanged when the warehouse is switched;
                        // only the sort branch below touches it.
                        return;
                    default:
                        break;
                }
                // Only a currentType of exactly "1" selects sort "1"; "0" and every other value
                // fall back to "0".
                if (currentType.equals("1")) {
                    sortBy = "1";
                } else if (currentType.equals("0")) {
                    sortBy = "0";
                } else {
                    sortBy = "0";
                }
                getCommodityData();
            }
        });
        // Both pull gestures are enabled, but the listener below uses them to move between
        // subcategories rather than to reload or page the list.
        xLv.setPullRefreshEnable(true);
        xLv.setPullLoadEnable(true);
        xLv.setXListViewListener(new TwoXListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The header is collapsed at once, because the new products come from the delayed
                // fetch that initRightTop schedules, not from this callback.
                xLv.stopRefresh();
                // A null rootData means no category response has arrived yet, so the pull only
                // retries the category request.
                if (rootData == null) {
                    getCategory();
                    return;
                }
                // Stepping back stays inside the current child if possible, otherwise it moves to
                // the last grandchild of the previous child. For example, at (2, 0) with child 1
                // holding 4 grandchildren, it moves to (1, 3). At (0, 0) it shows a toast and
                // changes nothing.
                if (leftTwoPosition > 0) {
                    leftTwoPosition--;
                } else if (leftOnePosition > 0) {
                    leftOnePosition--;
                    leftTwoPosition = rootData.get(0).childList.get(leftOnePosition).childList.size() - 1;
                } else {
                    toast("没有更多分类了");
                    return;
                }
                // Every child, grandchild and brand flag is cleared first, so that after the next
                // lines exactly one path through the tree is marked selected.
                if (rootData.get(0).childList != null) {
                    if (rootData.get(0).childList.size() > 0) {
                        for (int i = 0, size = rootData.get(0).childList.size(); i < size; i++) {
                            rootData.get(0).childList.get(i).isSelect = false;
                            for (int j = 0, size2 = rootData.get(0).childList.get(i).childList.size(); j < size2; j++) {
                                rootData.get(0).childList.get(i).childList.get(j).isSelect = false;
                                for (int k = 0, size3 = rootData.get(0).childList.get(i).childList.get(j).brandList.size(); k < size3; k++) {
                                    rootData.get(0).childList.get(i).childList.get(j).brandList.get(k).isSelect = false;
                                }
                            }
                        }
                    }
                }
                // The newly reached child and grandchild are flagged, and categoryId is taken from
                // the grandchild so that the next search filters on it.
                rootData.get(0).childList.get(leftOnePosition).isSelect = true;
                rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).isSelect = true;
                categoryId = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).id + "";
                // The brand choice always restarts at the first brand of the new grandchild, and
                // brandName follows it.
                rightPosition = 0;
                if (rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList != null) {
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;
                    brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).brandName;
                }
                // Rebinding the left menu rebuilds the nested grandchild list for the selected
                // child, and initRightTop redraws the brand chips and schedules the product
                // search.
                leftMenuOneAdapter.notifyDataSetChanged();
                initRightTop();
            }

            @Override
            public void onLoadMore() {
                xLv.stopLoadMore();
                // As in onRefresh, a pull without category data asks for it again.
                if (rootData == null) {
                    getCategory();
                    return;
                }
                // Stepping forward mirrors onRefresh: the next grandchild if there is one,
                // otherwise the first grandchild of the next child. For example, with 3
                // grandchildren, (1, 2) becomes (2, 0). At the last grandchild of the last child
                // it shows a toast instead.
                if (leftTwoPosition < rootData.get(0).childList.get(leftOnePosition).childList.size() - 1) {
                    leftTwoPosition++;
                } else if (leftOnePosition < rootData.get(0).childList.size() - 1) {
                    leftOnePosition++;
                    leftTwoPosition = 0;
                } else {
                    toast("没有更多分类商品了");
                    return;
                }
                // Same clearing pass as in onRefresh, so only the new path is left selected.
                if (rootData.get(0).childList != null) {
                    if (rootData.get(0).childList.size() > 0) {
                        for (int i = 0, size = rootData.get(0).childList.size(); i < size; i++) {
                            rootData.get(0).childList.get(i).isSelect = false;
                            for (int j = 0, size2 = rootData.get(0).childList.get(i).childList.size(); j < size2; j++) {
                                rootData.get(0).childList.get(i).childList.get(j).isSelect = false;
                                for (int k = 0, size3 = rootData.get(0).childList.get(i).childList.get(j).brandList.size(); k < size3; k++) {
                                    rootData.get(0).childList.get(i).childList.get(j).brandList.get(k).isSelect = false;
                                }
                            }
                        }
                    }
                }
                // Selects the new child and grandchild, then the grandchild's first brand, exactly
                // as the pull-down path does.
                rootData.get(0).childList.get(leftOnePosition).isSelect = true;
                rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).isSelect = true;
                categoryId = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).id + "";
                rightPosition = 0;
                if (rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList != null) {
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;
                    brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).brandName;
                }
                leftMenuOneAdapter.notifyDataSetChanged();
                initRightTop();
            }
        });
    }

    /**
     * Builds the search from the shared filter fields. tag and sortBy are always sent, while
     * category, brand, delivery and warehouse are added only when they are non-empty, so an empty
     * string means "no filter".
     */
    private void getCommodityData() {
        Map<String, String> map = getMap();
        map.put("type", tag);
        map.put("sortBy", sortBy);
        if (!TextUtils.isEmpty(categoryId)) {
            map.put("categoryId", categoryId);
        }
        if (!TextUtils.isEmpty(brandName)) {
            map.put("brandName", brandName);
        }
        if (!TextUtils.isEmpty(deliverySelectId)) {
            map.put("deliveryId", deliverySelectId);
        }
        if (!TextUtils.isEmpty(deliveryWarehouseId)) {
            map.put("deliveryWarehouseId", deliveryWarehouseId);
        }
        // The search always asks for page 1 with up to 500 items. The whole result replaces the
        // list, and load-more is never used for paging.
        map.put("pageNum", "1");
        map.put("pageSize", "500");
        getNetDataCG("/app/api/products/search", map, new MyRequestCallBack() {

            @Override
            public void error(String ex) {
                super.error(ex);
            }

            @Override
            public void succeed(String result) {
                CommodityBean commodityBean = JsonUtils.parseJson(result, CommodityBean.class);
                // A non-empty message from the server is shown above the list; an empty one hides
                // the banner.
                if (!TextUtils.isEmpty(commodityBean.data.message)) {
                    tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText(commodityBean.data.message);
                } else {
                    tv_msg.setVisibility(View.GONE);
                }
                // Each response gets a new adapter, so any quantities edited on the old rows are
                // dropped from the screen in favour of the server's data.
                xLv.setAdapter(new CCommodityTwoAdapter(mActivity, commodityBean.data.pageInfo.list));
            }
        }, false, false);
    }

    @ViewInject(R.id.tv_msg)
    TextView tv_msg;

    CCommodityTwoAdapter adapter;

    @ViewInject(R.id.xLv)
    TwoXListView xLv;

    /**
     * Search type and sort order. Both start at "0" and are rewritten by the screen bar listener.
     */
    String tag = "0";
    String sortBy = "0";

    /**
     * deliveryList is filled from the category response and passed to the screen bar. rootData
     * stays null until the first category request succeeds, and the pull gestures test for that.
     */
    List<DeliveryBean> deliveryList;
    List<CategoryBean> rootData;

    @ViewInject(R.id.lv_left)
    ListView lv_left;
    /**
     * leftMenuOneAdapter is rebuilt on each category response. leftMenuTwoAdapter is replaced
     * every time the selected first-level row is bound.
     */
    LeftMenuOneAdapter leftMenuOneAdapter;
    LeftMenuTwoAdapter leftMenuTwoAdapter;
    /**
     * leftOnePosition indexes rootData.get(0).childList, leftTwoPosition that entry's childList,
     * and rightPosition that child's brandList.
     */
    int leftOnePosition = 0;
    int leftTwoPosition = 0;

    /**
     * Index of the chosen brand, reset to 0 whenever the category changes.
     */
    int rightPosition = 0;

    //地址
    String deliveryWarehouseId;
    @ViewInject(R.id.search_result_screen)
    ScreenView search_result_screen;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    /**
     * deliverySelectName and deliverySelectId are set by setDeliveryName. deliverySelectId is sent
     * with both the category request and the product search.
     */
    String deliverySelectName;
    String deliverySelectId;
    /**
     * categoryId and brandName are copied from the selected tree entries whenever the selection or
     * the chips are redrawn, and getCommodityData sends them as filters.
     */
    String categoryId;
    String brandName;
    /**
     * Entries are "name,id" strings, split on the comma in setDeliveryOnClick.
     */
    List<String> deliveryArrayList;

    /**
     * Changing the delivery reloads the categories, and with them the brands and products, for
     * that delivery, with no warehouse picked.
     */
    public void setDeliveryName(String deliveryName, String deliveryId) {
        // The warehouse is cleared before the reload so that the new delivery's first search is
        // not filtered by a warehouse from the previous one.
        deliveryWarehouseId = "";
        tv_address.setText(deliveryName);
        deliverySelectName = deliveryName;
        deliverySelectId = deliveryId;
        getCategory();
        // The screen bar is given the new delivery at once; getCategory sets it again when its
        // response arrives.
        search_result_screen.setDeliveryName(deliverySelectName, deliverySelectId);
    }

    /**
     * Loads the category tree for the current delivery. On success it replaces deliveryList and
     * rootData, selects the first path, builds the left menu and starts the brand and product
     * refresh. On failure it only shows a toast, leaving rootData as it was, which is null before
     * any success, so a later pull retries.
     */
    private void getCategory() {
        Map<String, String> map = getMap();
        map.put("deliveryId", deliverySelectId);
        getNetDataCG("/app/api/categories/query", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                CategoryBean data = JsonUtils.parseJson(result, CategoryBean.class).data;
                deliveryList = data.deliveryList;
                rootData = data.rootData;
                search_result_screen.initDeliver(mActivity, 0, deliveryList);
                // When a delivery is picked in the screen bar, the choice and the stored
                // deliveryArrayList are forwarded to the host if it is a CMainActivity; other
                // hosts ignore the pick.
                search_result_screen.setOnClickDeliverName(new ScreenView.OnClickDeliverName() {
                    @Override
                    public void onClickDeliverName(String deliverName, String deliverId) {
                        //主页赋值地址
                        if (mActivity instanceof CMainActivity) {
                            ((CMainActivity) mActivity).setDeliveryName(deliverName, deliverId, deliveryArrayList);
                        }
                    }
                });
                search_result_screen.setDeliveryName(deliverySelectName, deliverySelectId);
                // All three indexes restart at 0 because the new tree may be smaller than the
                // previous one.
                leftOnePosition = 0;
                leftTwoPosition = 0;
                rightPosition = 0;
                if (rootData.size() > 0) {
                    //一级分类
                    rootData.get(0).isSelect = true;
                    //左边第一个子分类
                    if (rootData.get(0).childList.get(leftOnePosition) != null) {
                        rootData.get(0).childList.get(leftOnePosition).isSelect = true;
                    }
                    //左边第一个子分类的第一个孙子
                    if (rootData.get(0).childList.get(leftOnePosition).childList != null) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).isSelect = true;
                        categoryId = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).id + "";
                    }
                    if (rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList != null) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;
                        brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).brandName;
                    }
                    // The left menu lists the children of the first root category. initRightTop
                    // then uses the positions just reset to draw the brand chips and fetch
                    // products.
                    leftMenuOneAdapter = new LeftMenuOneAdapter(mActivity, rootData.get(0).childList);
                    lv_left.setAdapter(leftMenuOneAdapter);
                    initRightTop();
                } else {
                    toast("暂没有分类数据,请等会儿重试");
                }
            }

            @Override
            public void error(String ex) {
                toast("分类请求失败请下拉刷新");
            }
        }, false, false);
    }

    @ViewInject(R.id.ll_right_top)
    LinearLayout ll_right_top;

    /**
     * Rebuilds the brand chip row for the grandchild picked by leftOnePosition and
     * leftTwoPosition. A chip whose brand is flagged is highlighted and copies its name into
     * brandName; if no brand is flagged, brandName keeps its previous value. Every call ends by
     * scheduling a product search, so each selection change reloads the list.
     */
    private void initRightTop() {
        ll_right_top.removeAllViews();
        int count = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size();
        for (int index = 0; index < count; index++) {
            View inflate = View.inflate(mActivity, R.layout.item_new_two_right_top_tv, null);
            TextView tv = (TextView) inflate.findViewById(R.id.tv);
            tv.setText(rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(index).brandName);
            if (rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(index).isSelect) {
                tv.setBackgroundResource(R.drawable.rectangle_eef5ff);
                tv.setTextColor(getResources().getColor(R.color.colorAccent));
                brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(index).brandName;
            } else {
                tv.setBackgroundResource(R.drawable.rectangle_f5f5f5_min_3);
                tv.setTextColor(getResources().getColor(R.color.liu3));
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each chip gets a 10 dp right margin as its gap.
            layoutParams.setMargins(0, 0, DensityUtil.dip2px(10), 0);
            ll_right_top.addView(inflate, layoutParams);
            // The loop index is copied into a final local so the click listener keeps the index of
            // its own chip.
            final int finalIndex = index;
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chip tap clears every brand flag of this grandchild, flags the tapped one,
                    // and redraws. The redraw copies the new brandName and schedules another
                    // search.
                    for (int cIndex = 0, size = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size(); cIndex < size; cIndex++) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(cIndex).isSelect = false;
                    }
                    rightPosition = finalIndex;
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;
                    brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).brandName;
                    initRightTop();
                }
            });
        }
        // The search runs 100 ms later on the UI thread through xLv's handler. Several calls close
        // together each post their own search, and each response replaces the list.
        xLv.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCommodityData();
            }
        }, 100);
    }

    /**
     * Binds one product row: cover, title, badges, specification, stock, price, warehouse chips
     * that can be expanded, and the cart controls. The product's own isSelect flag means
     * "warehouse chips expanded" here, not a category selection.
     */
    private class CCommodityTwoAdapter extends LVBaseAdapter<CommodityBean> {

        public CCommodityTwoAdapter(Context context, List<CommodityBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but every view is looked up and every listener is set
            // again on each bind, so each handler captures the current position.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_two_commodity_list, null);
            }
            ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            View tv_youxuan = convertView.findViewById(R.id.tv_youxuan);
            View tv_xiangou = convertView.findViewById(R.id.tv_xiangou);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            TextView tv_kucun = (TextView) convertView.findViewById(R.id.tv_storageQty);
            MyMoneyView m_m_v = (MyMoneyView) convertView.findViewById(R.id.m_m_v);
            TextView tv_priceUpdateDescribe = (TextView) convertView.findViewById(R.id.tv_priceUpdateDescribe);
            //减
            ImageView iv_jian = (ImageView) convertView.findViewById(R.id.iv_jian);
            //数量
            TextView tv_shop_number = (TextView) convertView.findViewById(R.id.tv_shop_number);
            //加
            ImageView iv_jia = (ImageView) convertView.findViewById(R.id.iv_jia);
            //库存地区
            LinearLayout ll_deliveryAddress = (LinearLayout) convertView.findViewById(R.id.ll_deliveryAddress);
            //流式布局
            LinearLineWrapLayout llwl = (LinearLineWrapLayout) convertView.findViewById(R.id.llwl);
            //库存地区显示
            ImageView iv_show = (ImageView) convertView.findViewById(R.id.iv_show);

            // Old chips are removed because a recycled row may still hold those of another
            // product. An expanded row wraps all chip lines, while a collapsed one is limited to
            // 18 dp, about one line.
            llwl.removeAllViews();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llwl.getLayoutParams();
            if (list.get(position).isSelect) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = DensityUtil.dip2px(18);
            }
            llwl.setLayoutParams(layoutParams);
            // Collects the warehouse names with no separator. Its length decides below whether the
            // expand arrow is worth showing.
            StringBuffer stringBuffer = new StringBuffer();
            if (list.get(position).warehouseNameList != null && list.get(position).warehouseNameList.size() != 0) {
                ll_deliveryAddress.setVisibility(View.VISIBLE);
                //显示库存地区
                for (int i = 0, size = list.get(position).warehouseNameList.size(); i < size; i++) {
                    View item = View.inflate(mActivity, R.layout.item_new_two_commodity_list_item, null);
                    TextView bt = (TextView) item.findViewById(R.id.tv);
                    bt.setText(list.get(position).warehouseNameList.get(i));
                    stringBuffer.append(list.get(position).warehouseNameList.get(i));
                    LinearLineWrapLayout.LayoutParams chipParams = new LinearLineWrapLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    chipParams.setMargins(0, 0, DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                    llwl.addView(item, chipParams);
                }
            } else {
                //隐藏库存地区
                ll_deliveryAddress.setVisibility(View.INVISIBLE);
            }

            // The arrow is shown only when the product has a delivery address and the joined
            // warehouse names exceed 9 characters. For example, "North" plus "South" is 10
            // characters, so the arrow is shown, while "East" plus "West" is 8, so it is hidden.
            if (TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                iv_show.setVisibility(View.GONE);
            } else {
                if (stringBuffer.length() > 9) {
                    iv_show.setVisibility(View.VISIBLE);
                } else {
                    iv_show.setVisibility(View.GONE);
                }
            }

            // The arrow points up while expanded and down while collapsed.
            if (list.get(position).isSelect) {
                iv_show.setImageResource(R.mipmap.icon_youjiantou_shang);
            } else {
                iv_show.setImageResource(R.mipmap.icon_youjiantou_xia);
            }
            iv_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the flag and notifying rebinds the row, which applies the new
                    // chip-area height and arrow icon.
                    list.get(position).isSelect = !list.get(position).isSelect;
                    notifyDataSetChanged();
                }
            });
            convertView.findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product detail page in the in-app web view, keyed by
                    // supplierProductId and flagged with isCart.
                    startActivity(new Intent(mActivity, CWebActivity.class)
                            .putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + list.get(position).supplierProductId)
                            .putExtra("isCart", true));
                }
            });
            convertView.findViewById(R.id.iv_add_cart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding to the cart first asks the server how many of this product are
                    // already in the cart. The product's num is set from that answer, defaulting
                    // to "1" when the field is absent or the response cannot be parsed, before the
                    // quantity dialog opens.
                    Map<String, String> map = new HashMap<>();
                    map.put("supplierProductId", list.get(position).supplierProductId);
                    getNetDataCG("/app/api/shopping/carts/findshoppingCartProductNum", map, new MyRequestCallBack() {

                        @Override
                        public void succeed(String result) {
                            try {
                                JSONObject data = new JSONObject(result).optJSONObject("data");
                                list.get(position).num = data.optString("num", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                list.get(position).num = "1";
                            }
                            // The confirm callback is registered before the dialog is shown, so
                            // the dialog's chosen number is posted for this product and shown on
                            // its row.
                            XDbUtils.setOnClick(new XDbUtils.OnNextClick() {
                                @Override
                                public void onClick(String num) {
                                    list.get(position).shoppingCartNum.quantity = num;
                                    postCommodityNumber(list.get(position).supplierProductId, num);
                                    notifyDataSetChanged();
                                }
                            });
                            XDbUtils.showCommodityCartDialog(mActivity, list.get(position), xLv);
                        }
                    });
                }
            });
            // The cover URL goes through AppConfig.JoinQiNiu before it is handed to the image
            // loader.
            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(list.get(position).primeImageUrl), iv_cover);
            tv_title.setText(list.get(position).name);
            if (!TextUtils.isEmpty(list.get(position).subtitle)) {
                tv_subject.setVisibility(View.VISIBLE);
                tv_subject.setText(list.get(position).subtitle);
            } else {
                tv_subject.setVisibility(View.GONE);
            }
            // A non-zero optimizeStatus or limitStatus shows the matching badge; 0 hides it.
            if (list.get(position).optimizeStatus == 0) {
                tv_youxuan.setVisibility(View.GONE);
            } else {
                tv_youxuan.setVisibility(View.VISIBLE);
            }
            if (list.get(position).limitStatus == 0) {
                tv_xiangou.setVisibility(View.GONE);
            } else {
                tv_xiangou.setVisibility(View.VISIBLE);
            }
            // Specification and stock share one line, with a " | " separator ending the
            // specification text.
            tv_guige.setText(list.get(position).valueName + " | ");
            tv_kucun.setText("库存 " + CommodityUtils.storageQtyStr(list.get(position).storageQty + ""));
            Drawable drawable = null;
            // Only "UP" and "DOWN" show the price-change text with an arrow icon. An empty status
            // hides the view.
            if (TextUtils.isEmpty(list.get(position).priceUpdateStatus)) {
                tv_priceUpdateDescribe.setVisibility(View.GONE);
            } else {
                if (list.get(position).priceUpdateStatus.equals("UP")) {
                    tv_priceUpdateDescribe.setVisibility(View.VISIBLE);
                    tv_priceUpdateDescribe.setText(CommodityUtils.priceStr(list.get(position).priceUpdateDescribe));
                    drawable = getResources().getDrawable(R.drawable.icon_commodity_up);
                } else if (list.get(position).priceUpdateStatus.equals("DOWN")) {
                    tv_priceUpdateDescribe.setVisibility(View.VISIBLE);
                    tv_priceUpdateDescribe.setText(CommodityUtils.priceStr(list.get(position).priceUpdateDescribe));
                    drawable = getResources().getDrawable(R.drawable.icon_commodity_down);
                }
            }
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
                // minimum dimensions first. With no icon, the drawables are cleared so a recycled
                // row does not keep an old arrow.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_priceUpdateDescribe.setCompoundDrawablePadding(3);
                tv_priceUpdateDescribe.setCompoundDrawables(drawable, null, null, null);
            } else {
                tv_priceUpdateDescribe.setCompoundDrawables(null, null, null, null);
            }

            // The price comes from the tier list when there is one. With no tiers, the selling
            // price is shown. With one tier, that tier's amount is shown. With several, the first
            // and last amounts are shown as a range: tiers 10, 9 and 8 show 10 to 8.
            if (list.get(position).productLevelPriceList == null || list.get(position).productLevelPriceList.size() == 0) {
                m_m_v.setPrice(list.get(position).sellingPrice);
            } else {
                if (list.get(position).productLevelPriceList.size() == 1) {
                    m_m_v.setPrice(list.get(position).productLevelPriceList.get(0).levelPrice.amount);
                } else {
                    m_m_v.setPrice(list.get(position).productLevelPriceList.get(0).levelPrice.amount, list.get(position).productLevelPriceList.get(list.get(position).productLevelPriceList.size() - 1).levelPrice.amount);
                }
            }

            // A missing cart entry, a missing quantity or a non-numeric quantity all throw here
            // and land in the catch, which shows the row as having none in the cart: count "0" and
            // hidden, minus button hidden.
            try {
                if (Double.parseDouble(list.get(position).shoppingCartNum.quantity) > 0) {
                    tv_shop_number.setText(CommodityUtils.storageQtyStr(list.get(position).shoppingCartNum.quantity));
                    tv_shop_number.setVisibility(View.VISIBLE);
                    iv_jian.setVisibility(View.VISIBLE);
                } else {
                    tv_shop_number.setText("0");
                    tv_shop_number.setVisibility(View.GONE);
                    iv_jian.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                tv_shop_number.setText("0");
                tv_shop_number.setVisibility(View.GONE);
                iv_jian.setVisibility(View.GONE);
            }

            iv_jian.setOnClickListener(v -> {
                // The new count is computed from the displayed text, not the model. For example,
                // "3" posts "2", and "1" posts "0", after which the rebind hides the count because
                // it is not above 0. A result below 0, such as from "0.5", is clamped to "0" and
                // posted.
                String subtract = BigDecimalUtils.subtract(new BigDecimal(tv_shop_number.getText().toString().trim()), new BigDecimal(1));
                if (Double.parseDouble(subtract) >= 0) {
                    list.get(position).shoppingCartNum.quantity = subtract;
                    postCommodityNumber(list.get(position).supplierProductId, subtract);
                } else {
                    list.get(position).shoppingCartNum.quantity = "0";
                    postCommodityNumber(list.get(position).supplierProductId, list.get(position).shoppingCartNum.quantity);
                    iv_jian.setVisibility(View.GONE);
                    tv_shop_number.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            });

            tv_shop_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stock and the current count are passed to the edit dialog. The quantity
                    // it returns is stored, posted to the server and shown after the rebind.
                    String storageQty = list.get(position).storageQty + "";
                    DialogUtils.cartNumberEditMsg(mActivity, "修改购买数量:" + list.get(position).name, storageQty, tv_shop_number.getText().toString().trim(), "请输入购买数量", new DialogUtils.EditMsgCallBack() {
                        @Override
                        public void editMsgCallBack(String quantity) {
                            list.get(position).shoppingCartNum.quantity = quantity;
                            postCommodityNumber(list.get(position).supplierProductId, list.get(position).shoppingCartNum.quantity + "");
                            notifyDataSetChanged();
                        }
                    });
                }
            });

            iv_jia.setOnClickListener(v -> {
                try {
                    // Adds 1 to the displayed count. If the stock covers the new count, it is
                    // stored and posted, and a "CG_DRAW_LINE_STR" broadcast carries the plus
                    // button's screen position. Otherwise the quantity is set to the stock and a
                    // toast is shown. storageQty is a double, so with stock 5 and count "5" the
                    // posted quantity is "5.0".
                    String add = BigDecimalUtils.add(new BigDecimal(tv_shop_number.getText().toString().trim()), new BigDecimal(1));
                    double storageQty = list.get(position).storageQty;
                    if (storageQty >= Double.parseDouble(add)) {
                        // A product with no cart entry yet gets an empty CommodityChildBean here,
                        // so the quantity has somewhere to be stored.
                        if (list.get(position).shoppingCartNum == null) {
                            list.get(position).shoppingCartNum = new CommodityChildBean();
                        }
                        list.get(position).shoppingCartNum.quantity = add + "";
                        postCommodityNumber(list.get(position).supplierProductId, add + "");
                        int[] location = new int[2];
                        iv_jia.getLocationOnScreen(location);
                        context.sendBroadcast(new Intent("CG_DRAW_LINE_STR")
                                .putExtra("clickX", location[0])
                                .putExtra("clickY", location[1]));
                        MLog.e("当前控件x:" + location[0] + "--当前控件y:" + location[1]);
                    } else {
                        if (list.get(position).shoppingCartNum == null) {
                            list.get(position).shoppingCartNum = new CommodityChildBean();
                        }
                        list.get(position).shoppingCartNum.quantity = storageQty + "";
                        postCommodityNumber(list.get(position).supplierProductId, list.get(position).shoppingCartNum.quantity + "");
                        toast("已到最大购买数量：" + storageQty);
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    MLog.e("数量不能为空了");
                }
            });
            return convertView;
        }
    }

    /**
     * The first-level menu over the root's children. The flagged row is drawn bold on white with a
     * marker icon and shows its grandchildren in a nested non-scrolling list; other rows collapse
     * that list.
     */
    private class LeftMenuOneAdapter extends LVBaseAdapter<CategoryBean> {

        public LeftMenuOneAdapter(Context context, List<CategoryBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_new_two_menu_left_two, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            NoScollerListView nolv = (NoScollerListView) convertView.findViewById(R.id.nolv);
            tv.setText(list.get(position).name);
            if (list.get(position).isSelect) {
                Drawable d = getResources().getDrawable(R.mipmap.icon_new_two_select);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                tv.setCompoundDrawables(d, null, null, null);
                tv.setBackgroundColor(getResources().getColor(R.color.baise));
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                nolv.setVisibility(View.VISIBLE);
                // The nested adapter is built from the entry at leftOnePosition, not from this
                // row's position, so it shows this row's grandchildren only while the flag and the
                // index agree. Each bind of the flagged row replaces leftMenuTwoAdapter.
                leftMenuTwoAdapter = new LeftMenuTwoAdapter(mActivity, list.get(leftOnePosition).childList);
                nolv.setAdapter(leftMenuTwoAdapter);
            } else {
                nolv.setVisibility(View.GONE);
                tv.setCompoundDrawables(null, null, null, null);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setBackgroundColor(getResources().getColor(R.color.f6f6f6));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a child makes it the only flagged child, flags its first grandchild
                    // and that grandchild's first brand, and rebinds. categoryId is then written
                    // when the nested adapter binds the flagged grandchild, and brandName is
                    // written by initRightTop.
                    leftOnePosition = position;

                    for (int i = 0, size = rootData.get(0).childList.size(); i < size; i++) {
                        rootData.get(0).childList.get(i).isSelect = false;
                    }
                    rootData.get(0).childList.get(leftOnePosition).isSelect = true;

                    for (int k = 0, size1 = rootData.get(0).childList.get(leftOnePosition).childList.size(); k < size1; k++) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(k).isSelect = false;
                    }
                    leftTwoPosition = 0;
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).isSelect = true;
                    notifyDataSetChanged();

                    //清空品牌选中状态
                    for (int i = 0, size = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size(); i < size; i++) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(i).isSelect = false;
                    }
                    leftTwoPosition = 0;
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(leftTwoPosition).isSelect = true;
                    initRightTop();
                }
            });
            return convertView;
        }
    }

    /**
     * The grandchild list. It overrides notifyDataSetChanged so that every refresh of this list
     * also redraws the brand chips and schedules a product search.
     */
    private class LeftMenuTwoAdapter extends LVBaseAdapter<CategoryBean> {

        public LeftMenuTwoAdapter(Context context, List<CategoryBean> list) {
            super(context, list);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            MLog.e("3级标签执行了吗");
            initRightTop();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_new_two_menu_left_two, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText(list.get(position).name);
            if (list.get(position).isSelect) {
                tv.setTextColor(getResources().getColor(R.color.colorAccent));
                // Binding the flagged grandchild writes categoryId, so the filter follows
                // whichever row was last drawn as selected.
                categoryId = list.get(position).id + "";
            } else {
                tv.setTextColor(0xff666666);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous flag is cleared through leftTwoPosition, so that index must
                    // point into this adapter's list. The tapped row then becomes selected with
                    // its first brand. notifyDataSetChanged already calls initRightTop, and the
                    // explicit call after it adds a second scheduled search.
                    list.get(leftTwoPosition).isSelect = false;
                    leftTwoPosition = position;
                    list.get(leftTwoPosition).isSelect = true;
                    categoryId = list.get(leftTwoPosition).id + "";

                    for (int i = 0, size = list.get(leftTwoPosition).brandList.size(); i < size; i++) {
                        list.get(leftTwoPosition).brandList.get(i).isSelect = false;
                    }
                    rightPosition = 0;
                    list.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;
                    notifyDataSetChanged();
                    initRightTop();
                }
            });
            return convertView;
        }
    }

    ListPopupWindow listPopupWindow;

    /**
     * xUtils binds this handler to the search box and to the brand-picker button.
     */
    @Event({R.id.iv_right_top_select, R.id.tv_search})
    private void onClick(View view) {
        switch (view.getId()) {
            //搜索
            case R.id.tv_search:
                // The search screen gets the current delivery and the delivery list. The
                // Serializable cast requires the list's runtime type to be serializable.
                startActivity(new Intent(mActivity, SearchHistoryActivity.class)
                        .putExtra("deliveryArrayList", (Serializable) deliveryArrayList)
                        .putExtra("deliveryName", deliverySelectName)
                        .putExtra("deliveryId", deliverySelectId));
                break;
            case R.id.iv_right_top_select:
                //右侧标签选择
                showRightTopPPP();
                break;
        }
    }

    //右侧标签选择
    PopupWindow popupWindow;

    /**
     * Opens a popup listing every brand of the current grandchild as selectable chips; both close
     * views dismiss it. Its height is the screen height minus 50, 48.5 and 25 dp. At density 2
     * these round to 100, 97 and 50 px, so a 1920 px screen gives 1673. Its width is the screen
     * width minus 92 dp: 1080 − 184 = 896 px.
     */
    private void showRightTopPPP() {
        View view = View.inflate(mActivity, R.layout.ppp_new_two_select_right_top, null);
        LinearLineWrapLayout ll_group = (LinearLineWrapLayout) view.findViewById(R.id.ll_group);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        initSelectRightTop(ll_group, rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList);
        int height = DensityUtil.getScreenHeight() - (DensityUtil.dip2px(50) + DensityUtil.dip2px(48.5f) + DensityUtil.dip2px(25));
        int width = DensityUtil.getScreenWidth() - DensityUtil.dip2px(92);
        MLog.e(height + ":popop高度");
        MLog.e(width + ":popop宽度");
        popupWindow = new PopupWindow(view, width, height);
        // Focusable, outside-touchable and with a background set, the popup is dismissed by a tap
        // outside it, and the background adds a light translucent dark tint.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x22000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // The popup aligns to the right edge below ll_head.
        popupWindow.showAsDropDown(ll_head, 0, 0, Gravity.RIGHT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismissal the window attributes are applied again unchanged, and the field is
                // cleared so it holds a popup only while one is showing.
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                mActivity.getWindow().setAttributes(lp);
                popupWindow = null;
            }
        });
    }

    @ViewInject(R.id.ll_head)
    LinearLayout ll_head;

    /**
     * Builds the popup's brand chips from the same brand list the top row uses, so the flags set
     * here drive the top row as well. The selected chip is highlighted and drawn in fake bold.
     */
    private void initSelectRightTop(final LinearLineWrapLayout ll_group, final List<BrandBean> data) {
        ll_group.removeAllViews();
        for (int index = 0, size = data.size(); index < size; index++) {
            View inflate = View.inflate(mActivity, R.layout.ppp_two_select_right_top_child, null);
            TextView tv_msg = (TextView) inflate.findViewById(R.id.tv_msg);
            TextPaint paint = tv_msg.getPaint();
            tv_msg.setText(data.get(index).brandName);
            if (data.get(index).isSelect) {
                tv_msg.setBackgroundResource(R.drawable.rectangle_eef5ff);
                tv_msg.setTextColor(getResources().getColor(R.color.colorAccent));
                paint.setFakeBoldText(true);
            } else {
                tv_msg.setBackgroundResource(R.drawable.rectangle_f0f0f0_min);
                tv_msg.setTextColor(0xff333333);
                paint.setFakeBoldText(false);
            }
            final int finalIndex = index;
            tv_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a brand clears every flag, flags the chosen brand and sets
                    // rightPosition. It then rebuilds the popup chips, and initRightTop copies the
                    // brand into brandName and schedules a search before the popup closes.
                    for (int index = 0, size = data.size(); index < size; index++) {
                        data.get(index).isSelect = false;
                    }
                    data.get(finalIndex).isSelect = true;
                    rightPosition = finalIndex;
                    initSelectRightTop(ll_group, data);
                    ll_group.scrollTo(tv_msg.getHeight() * finalIndex, 0);
                    initRightTop();
                    popupWindow.dismiss();
                }
            });
            // Chips are spaced with a 10 dp top margin and a 7 dp right margin inside the wrapping
            // layout.
            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtil.dip2px(10), DensityUtil.dip2px(7), 0);
            ll_group.addView(inflate, layoutParams);
        }
    }

    /**
     * Stores the "name,id" delivery entries and makes the address label open a dropdown of names.
     * For example, "Central,7" is shown as "Central", and picking it sends id "7" to
     * CMainActivity.
     */
    public void setDeliveryOnClick(List<String> deliveryArrayList) {
        this.deliveryArrayList = deliveryArrayList;
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and id arrays are rebuilt from deliveryArrayList on every tap, so the
                // dropdown reflects the list last passed in.
                listPopupWindow = new ListPopupWindow(getContext());
                String[] deliveryNameStr = new String[deliveryArrayList.size()];
                String[] deliveryIdStr = new String[deliveryArrayList.size()];
                for (int i = 0, size = deliveryArrayList.size(); i < size; i++) {
                    String[] split = deliveryArrayList.get(i).split(",");
                    deliveryNameStr[i] = split[0];
                    deliveryIdStr[i] = split[1];
                }
                listPopupWindow.setAdapter(new ArrayAdapter<>(mActivity, R.layout.ppp_show_location_select, deliveryNameStr));
                listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.pop_bg));
                // The dropdown is fixed at 60 dp wide and anchored to the address label.
                listPopupWindow.setWidth(DensityUtil.dip2px(60));
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((CMainActivity) mActivity).setDeliveryName(deliveryNameStr[position], deliveryIdStr[position], deliveryArrayList);
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.setAnchorView(tv_address);
                listPopupWindow.show();
            }
        });
    }
}
