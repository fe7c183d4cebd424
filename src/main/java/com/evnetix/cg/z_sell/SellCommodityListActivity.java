/*
 * Lets a buyer browse and order a supplier's goods through a two-level category menu on the left,
 * brand tags above a product list, a sort and delivery filter bar, and per-row cart quantity
 * controls. addListener fetches the delivery warehouse list and then calls getCategory.
 * getCategory loads the category tree into rootData, selects its first entries, fills the left
 * menu and calls initRightTop, which renders the brand tags and schedules getCommodityData to fill
 * xLv. leftOnePosition, leftTwoPosition and rightPosition index into rootData.get(0) and move
 * together with the beans' isSelect flags, while categoryId, brandName, tag, sortBy and the
 * delivery fields feed the search. Pulling the list steps to the previous or next category instead
 * of paging, and every cart change goes through postCommodityNumber, whose success refreshes the
 * cart badge.
 */
package com.evnetix.cg.z_sell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SellCommodityListActivity extends BaseActivity {

    @ViewInject(R.id.ll_head)
    LinearLayout ll_head;
    @ViewInject(R.id.lv_left)
    ListView lv_left;
    @ViewInject(R.id.ll_right_top)
    LinearLayout ll_right_top;//右边上面的标签父容器
    @ViewInject(R.id.xLv)
    TwoXListView xLv;
    @ViewInject(R.id.search_result_screen)
    ScreenView search_result_screen;//筛选控制器
    @ViewInject(R.id.tv_msg)
    TextView tv_msg;//左上角的提示
    @ViewInject(R.id.tv_number)
    TextView tv_number;

    /**
     * Read from the launching intent in addListener. It is sent with the category, search,
     * cart-count and cart-update requests, and passed on to the cart, search and detail screens.
     */
    String partnerGrantId;//供应商的
    /**
     * The filter bar's delivery choice (case "3") resets it to "0".
     */
    String tag = "0";//:查询类型0:综合1销量2上新
    /**
     * "1" asks for ascending order and "0" for descending; the filter bar handler maps any picture
     * value other than "1" to "0".
     */
    String sortBy = "0";//排序字段

    /**
     * Holds the id of the selected second-level node as a string ("" + id). It is written by
     * getCategory, the pull handlers, the second-level click, and also by
     * LeftMenuTwoAdapter.getView when it draws the selected row.
     */
    String categoryId;//当前顶端分类的ID
    /**
     * initRightTop resets it to null and then takes it from the brand whose isSelect is true, so a
     * category without brands searches with no brandName at all.
     */
    String brandName;//品牌名称

    /**
     * Assigned by showRightTopPPP and cleared by its dismiss listener, so it is non-null only
     * while the brand popup is shown.
     */
    PopupWindow popupWindow;
    /**
     * deliveryId and deliveryWarehouseId come only from the filter bar's delivery option and are
     * used only by the product search; the category request sends deliverySelectId instead.
     */
    String deliveryId;
    String deliveryWarehouseId;//配送仓id

    //获取分类专用
    List<DeliveryBean> deliveryList;
    /**
     * Each entry is "deliveryName,deliveryId", built when the warehouse list arrives. It is handed
     * to SearchHistoryActivity as a Serializable extra, so it stays null if that request has not
     * succeeded.
     */
    List<String> deliveryArrayList;
    /**
     * Only index 0 is read. Its childList is the first-level menu, each first-level node's
     * childList is the second level, and each second-level node's brandList holds the brand tags.
     * It is null until a non-empty tree arrives, and it is set back to null when a tree comes back
     * empty.
     */
    List<CategoryBean> rootData;
    /**
     * deliverySelectName and deliverySelectId are written only by setDeliveryName. Until then both
     * are null, and getCategory puts that null id into its request map.
     */
    String deliverySelectName;//全部配送地址的名字
    String deliverySelectId;//全部配送地址的ID

    LeftMenuOneAdapter leftMenuOneAdapter;//菜单2:一级菜单的适配器
    LeftMenuTwoAdapter leftMenuTwoAdapter;//菜单3:二级菜单的适配器

    /**
     * Together the three indices address
     * rootData.get(0).childList[leftOnePosition].childList[leftTwoPosition].brandList[rightPosition];
     * getCategory resets all of them to 0 after each load.
     */
    int leftOnePosition = 0;//菜单2选中的条目
    int leftTwoPosition = 0;//菜单3选中的条目
    int rightPosition = 0;//右边上边选中的品牌标签的条目

    /**
     * The data part of the warehouse-list response. The delivery broadcast receiver checks it for
     * null because a broadcast can arrive before the response does.
     */
    DeliveryBean deliveryBean;

    /**
     * Views must be injected before addListener runs, because addListener at once configures
     * search_result_screen and xLv. The status bar colour is set only on API 21 and later, where
     * Window.setStatusBarColor exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_sell_commodity_list);
        x.view().inject(this);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(0x66000000);
        }
        addListener();
    }

    /**
     * Refreshes the cart badge each time the screen comes to the front, so quantities changed in
     * the cart or detail screens show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getNumber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in addListener.
        unregisterReceiver(mDeliveryBroadcastReceiver);
    }

    /**
     * Reads the partner id, wires the filter bar and the pull handlers, and starts the
     * warehouse-list request, whose success chains into getCategory. It also registers the
     * delivery receiver that onDestroy unregisters.
     */
    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    protected void addListener() {
        partnerGrantId = getIntent().getStringExtra("partnerGrantId");

        search_result_screen.showHeight = 0;
        // The filter bar reports a kind in str and a value in picture. For kinds "0" to "2" the
        // value is the sort direction; for "3" it is the delivery pair.
        search_result_screen.setOnScreenClickListener(new ScreenView.onScreenClickListener() {
            //0:综合1销量2上新3：配送
            @Override
            public void screenClick(String str, String picture) {
                MLog.e(str + "::" + picture);
                // Kinds "0" to "2" only set tag and then fall through to the sort handling below.
                // Any other unlisted kind leaves tag unchanged but still updates sortBy and
                // searches.
                switch (str) {
                    case "0"://综合
                        tag = "0";
                        break;
                    case "1"://销量
                        tag = "1";
                        break;
                    case "2"://上新
                        tag = "2";
                        break;
                    case "3"://配送
                        tag = "0";
                        // picture is either "deliveryId" or "deliveryId,warehouseId". "12,5" gives
                        // deliveryId "12" and warehouse "5", while "12" gives warehouse "", which
                        // getCommodityData then leaves out. Returning early keeps sortBy as it
                        // was.
                        String[] deliverString = picture.split(",");
                        deliveryId = deliverString[0];
                        if (deliverString.length == 1) {
                            deliveryWarehouseId = "";
                        } else {
                            deliveryWarehouseId = deliverString[1];
                        }
                        getCommodityData();
                        return;
                }
                // Only "1" means ascending; "0" and every other value, including an empty one, end
                // as "0".
                if (picture.equals("1")) {//升序
                    sortBy = "1";
                } else if (picture.equals("0")) {//降序
                    sortBy = "0";
                } else {
                    sortBy = "0";//降序
                }

                getCommodityData();
            }
        });

        // Both pulls are repurposed. The search already fetches up to 500 items in one page, so
        // pulling down selects the previous category and pulling up selects the next one.
        xLv.setPullRefreshEnable(true);
        xLv.setPullLoadEnable(true);
        xLv.setXListViewListener(new TwoXListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The indicator is stopped at once because the handler only moves the local
                // selection; the search itself is posted later by initRightTop.
                xLv.stopRefresh();
                // Without a tree there is nothing to step through, so a pull retries the category
                // request. This is how a failed or empty load is recovered.
                if (null == rootData) {
                    getCategory();
                    return;
                }
                // Steps back one second-level entry, and crosses into the end of the previous
                // first-level entry when already at the start. From (2, 0), with first-level entry
                // 1 holding 4 children, the position becomes (1, 3). At (0, 0) it only shows a
                // toast and changes nothing.
                if (leftTwoPosition > 0) {
                    leftTwoPosition--;//第二层减1
                } else {
                    if (leftOnePosition > 0) {
                        leftOnePosition--;//第一层减1
                        leftTwoPosition = rootData.get(0).childList.get(leftOnePosition).childList.size() - 1;//第二层从最后一个开始
                    } else {
                        toast("没有更多分类了");
                        return;
                    }
                }

                // Every flag in the tree is cleared before the new position is marked, so
                // afterwards exactly one first-level node, one second-level node and one brand are
                // selected. A node without a brandList has no brand flags to clear.
                if (rootData.get(0).childList != null && rootData.get(0).childList.size() > 0) {
                    int size = rootData.get(0).childList.size();
                    for (int i = 0; i < size; i++) {
                        rootData.get(0).childList.get(i).isSelect = false;
                        int size1 = rootData.get(0).childList.get(i).childList.size();
                        for (int i1 = 0; i1 < size1; i1++) {
                            rootData.get(0).childList.get(i).childList.get(i1).isSelect = false;
                            int size2 = rootData.get(0).childList.get(i).childList.get(i1).brandList == null ? 0 : rootData.get(0).childList.get(i).childList.get(i1).brandList.size();
                            for (int i2 = 0; i2 < size2; i2++) {
                                rootData.get(0).childList.get(i).childList.get(i1).brandList.get(i2).isSelect = false;
                            }
                        }
                    }
                }

                // Marks the new path. categoryId is set directly here, while brandName is read
                // back by initRightTop from the brand flag set just below.
                rootData.get(0).childList.get(leftOnePosition).isSelect = true;
                rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).isSelect = true;
                categoryId = "" + rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).id;

                // The first brand of the new category, if it has any, becomes the selected one.
                rightPosition = 0;
                if (rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList != null && rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size() > 0) {
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;
                    brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).brandName;
                }
                // Redrawing the first-level list also builds a new second-level adapter for the
                // selected row, so both menu levels show the new path.
                leftMenuOneAdapter.notifyDataSetChanged();
                // Rebuilds the brand tags for the new category and posts the product search with
                // the new categoryId and brandName.
                initRightTop();
            }

            @Override
            public void onLoadMore() {
                // Forward counterpart of onRefresh. From (1, 3), with 4 children under entry 1,
                // the position moves to (2, 0); from the last child of the last first-level entry
                // it only shows a toast.
                xLv.stopLoadMore();
                if (null == rootData) {
                    getCategory();
                    return;
                }
                if (leftTwoPosition < rootData.get(0).childList.get(leftOnePosition).childList.size() - 1) {
                    leftTwoPosition++;//第二层加1
                } else {
                    if (leftOnePosition < rootData.get(0).childList.size() - 1) {
                        leftOnePosition++;//第一层加1
                        leftTwoPosition = 0;
                    } else {
                        toast("没有更多分类商品了");
                        return;
                    }
                }

                // The same full reset of first-level, second-level and brand flags as in
                // onRefresh, so the tree holds a single selected path after the move.
                if (rootData.get(0).childList != null && rootData.get(0).childList.size() > 0) {
                    int size = rootData.get(0).childList.size();
                    for (int i = 0; i < size; i++) {
                        rootData.get(0).childList.get(i).isSelect = false;
                        int size1 = rootData.get(0).childList.get(i).childList.size();
                        for (int i1 = 0; i1 < size1; i1++) {
                            rootData.get(0).childList.get(i).childList.get(i1).isSelect = false;
                            int size2 = rootData.get(0).childList.get(i).childList.get(i1).brandList == null ? 0 : rootData.get(0).childList.get(i).childList.get(i1).brandList.size();
                            for (int i2 = 0; i2 < size2; i2++) {
                                rootData.get(0).childList.get(i).childList.get(i1).brandList.get(i2).isSelect = false;
                            }
                        }
                    }
                }

                rootData.get(0).childList.get(leftOnePosition).isSelect = true;
                rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).isSelect = true;
                categoryId = "" + rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).id;

                // As in onRefresh, the first brand of the newly reached category becomes selected,
                // and initRightTop below reads brandName from that flag.
                rightPosition = 0;
                if (rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList != null && rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size() > 0) {
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;
                    brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).brandName;
                }
                leftMenuOneAdapter.notifyDataSetChanged();
                initRightTop();
            }
        });

        // The category request is chained after this one, so deliveryArrayList and deliveryBean
        // are filled before the first category tree arrives. If this request fails, nothing loads
        // until the user pulls the list.
        getNetDataCG("/app/api/products/deliveryWarehouseBaseList", getMap(), new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                deliveryBean = JsonUtils.parseJson(result, DeliveryBean.class).data;
                deliveryArrayList = new ArrayList<>();
                // Each entry is joined as "name,id", the same shape the delivery broadcast
                // receiver splits.
                for (DeliveryBean info : deliveryBean.deliveryInfoList) {
                    deliveryArrayList.add(info.deliveryName + "," + info.deliveryId);
                }

                // The tree for the current delivery selection, which is null at first, is
                // requested only after the warehouse names are known.
                getCategory();
            }
        }, false, false);

        // Other screens broadcast this action with a "delivery" extra of the form "name,id" to
        // change the delivery here; the registration lasts until onDestroy.
        IntentFilter intentFilter = new IntentFilter("delivery_name_and_id_cg");
        registerReceiver(mDeliveryBroadcastReceiver, intentFilter);
    }

    /**
     * Ignores broadcasts whose "delivery" extra is empty. Otherwise the part before the first
     * comma is the name and the next part is the id, so "North,7" calls setDeliveryName("North",
     * "7").
     */
    BroadcastReceiver mDeliveryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String delivery = intent.getStringExtra("delivery");
            if (TextUtils.isEmpty(delivery)) {
                return;
            }
            String[] del = delivery.split(",");
            // A value without a comma splits into a single part and is dropped; any parts after
            // the second are ignored.
            if (del.length < 2) {
                return;
            }
            List<String> list = new ArrayList<>();
            if (deliveryBean != null && deliveryBean.deliveryInfoList != null) {
                for (DeliveryBean info : deliveryBean.deliveryInfoList) {
                    list.add(info.deliveryName + "," + info.deliveryId);
                }
            }
            setDeliveryName(del[0], del[1]);
        }
    };

    /**
     * Used by both the delivery broadcast and the filter bar's delivery callback. It stores the
     * choice, reloads the category tree for that delivery (which reselects the first category and
     * searches again), and updates the name shown in the filter bar.
     */
    public void setDeliveryName(String deliverySelectName, String deliverySelectId) {
        this.deliverySelectName = deliverySelectName;
        this.deliverySelectId = deliverySelectId;

        getCategory();//获取该地址的分类
        search_result_screen.setDeliveryName(deliverySelectName, deliverySelectId);//其他页面可能点了配送,修改显示的配送名
    }

    /**
     * Fills the cart badge from data.num.quantity, a decimal string. "0", "0.0" and "0.00" hide
     * the badge; a value below 100, such as "12.5", is shown through CommodityUtils.priceStr; and
     * 100 or more shows "99+".
     */
    private void getNumber() {
        Map<String, String> map = getMap();
        map.put("partnerGrantId", partnerGrantId);

        getNetDataCG("/app/api/seller/cart/num", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject obj = data.optJSONObject("num");
                    // quantity is read with getString, so a missing key throws JSONException and
                    // the catch below hides the badge.
                    String quantity = obj.getString("quantity");
                    // Zero is matched as text first, so these three spellings never reach
                    // Double.parseDouble. Another spelling such as "0.000" takes the below-100
                    // branch and keeps the badge visible.
                    if (quantity.equals("0.00") || quantity.equals("0.0") || quantity.equals("0")) {
                        tv_number.setVisibility(View.GONE);
                    } else {
                        if (Double.parseDouble(quantity) < 100) {
                            tv_number.setVisibility(View.VISIBLE);
                            tv_number.setText(CommodityUtils.priceStr(quantity));
                        } else {
                            tv_number.setVisibility(View.VISIBLE);
                            tv_number.setText("99+");
                        }
                    }
                } catch (JSONException e) {
                    tv_number.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, false, false);
    }

    /**
     * Builds the search from the current filters. categoryId, brandName and the two delivery ids
     * are sent only when non-empty, while type, sortBy, the page fields and partnerGrantId are
     * always sent.
     */
    private void getCommodityData() {
        Map<String, String> map = getMap();
        map.put("type", tag);//查询类型
        map.put("sortBy", sortBy);//排序
        if (!TextUtils.isEmpty(categoryId))
            map.put("categoryId", categoryId);//分类ID
        if (!TextUtils.isEmpty(brandName))
            map.put("brandName", brandName);//品牌名称

        if (!TextUtils.isEmpty(deliveryId))
            map.put("deliveryId", deliveryId);
        if (!TextUtils.isEmpty(deliveryWarehouseId))
            map.put("deliveryWarehouseId", deliveryWarehouseId);//配送仓id

        // One request of up to 500 items on page 1 is the whole list; the pull gestures never ask
        // for more pages.
        map.put("pageNum", "1");
        map.put("pageSize", "500");
        map.put("partnerGrantId", partnerGrantId);

        getNetDataCG("/app/api/products/search", map, new MyRequestCallBack() {
            @Override
            public void error(String err) {
                super.error(err);
            }

            @Override
            public void succeed(String result) {
                // A non-empty data.message is shown in the top-left notice; otherwise the notice
                // is hidden.
                CommodityBean commodityBean = JsonUtils.parseJson(result, CommodityBean.class);
                if (!TextUtils.isEmpty(commodityBean.data.message)) {
                    tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText(commodityBean.data.message);
                } else {
                    tv_msg.setVisibility(View.GONE);
                }
                List<CommodityBean> list = commodityBean.data.pageInfo.list;
                // Each result gets a fresh adapter, so row expansion and locally edited quantities
                // are replaced by what the server returns.
                xLv.setAdapter(new CCommodityTwoAdapter(mActivity, list));
            }
        }, false, false);
    }

    /**
     * Loads the tree for this partner and the selected delivery, resets all three indices to 0,
     * and selects the first path. Building the left menu and calling initRightTop then triggers
     * the product search. A tree whose root list or first root's children are empty is dropped.
     */
    private void getCategory() {
        Map<String, String> map = getMap();
        map.put("partnerGrantId", partnerGrantId);
        map.put("deliveryId", deliverySelectId);//配送仓id
        getNetDataCG("/app/api/categories/query", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                CategoryBean categoryBean = JsonUtils.parseJson(result, CategoryBean.class);
                CategoryBean data = categoryBean.data;
                // The filter bar's delivery options come from this category response, not from the
                // warehouse list loaded earlier.
                deliveryList = data.deliveryList;
                rootData = data.rootData;

                // The filter bar's delivery list and callback are set again on every load, so its
                // choices follow the latest response.
                search_result_screen.initDeliver(mActivity, 0, deliveryList);
                search_result_screen.setOnClickDeliverName(new ScreenView.OnClickDeliverName() {//配送变更监听
                    @Override
                    public void onClickDeliverName(String deliverySelectName, String deliverySelectId) {
                        setDeliveryName(deliverySelectName, deliverySelectId);
                    }
                });
                search_result_screen.setDeliveryName(deliverySelectName, deliverySelectId);//设置配送名为全部配送地址或者是点选后的下标

                // All three indices start from 0 again because the new tree may have a different
                // shape from the previous one.
                leftOnePosition = 0;
                leftTwoPosition = 0;
                rightPosition = 0;
                // Only the first root node is used, and at least one first-level child is required
                // before index 0 is read.
                if (rootData.size() > 0 && rootData.get(0).childList.size() > 0) {
                    rootData.get(0).isSelect = true;//左边第零层设置选中
                    if (rootData.get(0).childList.get(leftOnePosition) != null)
                        rootData.get(0).childList.get(leftOnePosition).isSelect = true;//左边的第一层选中
                    if (rootData.get(0).childList.get(leftOnePosition).childList != null) {
                        // categoryId is set only when the first category has a child list.
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).isSelect = true;//左边的第二选中
                        categoryId = "" + rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).id;
                    }

                    // When the first category has brands, the first brand becomes the default,
                    // matching the rightPosition of 0 set above.
                    if (rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList != null && rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size() > 0) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;//右边上面的默认标签选中
                        brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).brandName;//右边上面的默认标签的文字
                    }

                    // The adapter wraps the same CategoryBean objects as rootData, so every
                    // isSelect change made elsewhere shows after notifyDataSetChanged.
                    leftMenuOneAdapter = new LeftMenuOneAdapter(mActivity, rootData.get(0).childList);
                    lv_left.setAdapter(leftMenuOneAdapter);


                    // Posts the first product search for this tree; until it returns, xLv keeps
                    // whatever list it showed before.
                    initRightTop();
                } else {
                    // An empty tree counts as none loaded, so a pull asks for it again.
                    rootData = null;
                    toast("暂没有分类数据,请等会儿重试");
                }
            }

            // rootData keeps its previous value on failure, so a menu loaded earlier keeps
            // working.
            @Override
            public void error(String err) {
                toast("分类请求失败请下拉刷新");
            }
        }, false, false);
    }

    /**
     * Rebuilds the brand tags of the current second-level category and takes brandName from
     * whichever brand has isSelect set (none for a category without brands), so callers only need
     * to move the flag. It ends by scheduling getCommodityData 100 ms later on xLv.
     */
    private void initRightTop() {
        // The container is cleared first because this runs after every selection change and would
        // otherwise append a second set of tags.
        ll_right_top.removeAllViews();
        brandName = null;
        // A null brand list counts as zero tags, and the search then runs without a brand.
        int size = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList == null ? 0 : rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size();
        for (int i = 0; i < size; i++) {
            // Each brand gets its own newly inflated tag view; no views are reused between
            // redraws.
            final View tvView = View.inflate(mActivity, R.layout.item_new_two_right_top_tv, null);
            TextView tv = (TextView) tvView.findViewById(R.id.tv);
            tv.setText(rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(i).brandName);
            // The selected tag gets the accent style and supplies brandName. If several flags were
            // set, the last one drawn would decide brandName.
            if (rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(i).isSelect) {
                tv.setBackgroundResource(R.drawable.rectangle_eef5ff);
                tv.setTextColor(getResources().getColor(R.color.colorAccent));
                brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(i).brandName;//右边上面选中的标签的文字
            } else {
                tv.setBackgroundResource(R.drawable.rectangle_f5f5f5_min_3);
                tv.setTextColor(getResources().getColor(R.color.liu3));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10 dp right margin separates neighbouring tags.
            params.setMargins(0, 0, DensityUtil.dip2px(10), 0);

            //添加tv到控件中
            ll_right_top.addView(tvView, params);

            // Captures the loop index for the click handler, which runs after the loop has
            // finished.
            final int finalI = i;
            tvView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消其他
                    int size = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size();
                    // Clearing every flag before setting the clicked one keeps a single brand
                    // selected. The redraw then reads brandName back from that flag and posts a
                    // new search.
                    for (int i2 = 0; i2 < size; i2++) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(i2).isSelect = false;
                    }

                    rightPosition = finalI;
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;

                    brandName = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(rightPosition).brandName;//右边上面的默认标签的文字
                    //重新绘制标签
                    initRightTop();
                }
            });
        }

        // Each call posts its own search 100 ms later on xLv's handler, and the search reads the
        // fields when it runs. Several calls in quick succession therefore each send a request
        // with the latest filters.
        xLv.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCommodityData();
            }
        }, 100);
    }

    /**
     * First-level rows. Each row's layout holds a NoScollerListView that shows the second-level
     * entries only under the selected row and is hidden for all others.
     */
    private class LeftMenuOneAdapter extends LVBaseAdapter<CategoryBean> {
        public LeftMenuOneAdapter(Context context, List<CategoryBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int posi, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_new_two_menu_left_two, null);
            }
            NoScollerListView nolv = (NoScollerListView) convertView.findViewById(R.id.nolv);
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText(list.get(posi).name);
            if (list.get(posi).isSelect) {
                // Selected rows get a left icon, a white background and bold text. The else branch
                // resets all three because the view may be recycled from a selected row.
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_new_two_select);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tv.setCompoundDrawables(drawable, null, null, null);//只放左边
                tv.setBackgroundColor(getResources().getColor(R.color.baise));
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                nolv.setVisibility(View.VISIBLE);
                // A new second-level adapter is created on every draw of the selected row and
                // stored in leftMenuTwoAdapter. It wraps the children at leftOnePosition, which
                // the selection paths set together with this row's flag.
                leftMenuTwoAdapter = new LeftMenuTwoAdapter(mActivity, list.get(leftOnePosition).childList);
                nolv.setAdapter(leftMenuTwoAdapter);
            } else {
                nolv.setVisibility(View.GONE);
                tv.setCompoundDrawables(null, null, null, null);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setBackgroundColor(getResources().getColor(R.color.f6f6f6));
            }

            //一级菜单
            tv.setOnClickListener(new View.OnClickListener() {
                // Selecting a first-level entry flags it alone and resets the second level to its
                // first child. Through initRightTop, it then selects that child's first brand and
                // searches again.
                @Override
                public void onClick(View v) {
                    leftOnePosition = posi;
                    //全部设置未选中,选中点击的
                    int size = rootData.get(0).childList.size();
                    for (int i = 0; i < size; i++) {
                        rootData.get(0).childList.get(i).isSelect = false;
                    }
                    rootData.get(0).childList.get(leftOnePosition).isSelect = true;

                    // Only the newly selected entry's children are cleared here; children of other
                    // first-level entries keep their flags but are hidden.
                    int size1 = rootData.get(0).childList.get(leftOnePosition).childList.size();
                    for (int i = 0; i < size1; i++) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(i).isSelect = false;
                    }
                    leftTwoPosition = 0;
                    rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).isSelect = true;

                    //刷新二级菜单
                    notifyDataSetChanged();
                    // The first child's brand flags are cleared after the redraw, and initRightTop
                    // below renders them, so the tags match the flags.
                    int brandCount = rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList == null ? 0 : rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.size();
                    for (int i = 0; i < brandCount; i++) {
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(i).isSelect = false;
                    }
                    // leftTwoPosition is 0 here, so the brand index used on the next line is 0,
                    // the first brand.
                    leftTwoPosition = 0;
                    if (brandCount > 0)
                        rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList.get(leftTwoPosition).isSelect = true;

                    initRightTop();
                }
            });

            return convertView;
        }
    }

    /**
     * Second-level rows inside the selected first-level row; list is that first-level entry's
     * childList.
     */
    private class LeftMenuTwoAdapter extends LVBaseAdapter<CategoryBean> {
        public LeftMenuTwoAdapter(Context context, List<CategoryBean> list) {
            super(context, list);
        }

        /**
         * Every refresh of this list also rebuilds the brand tags and posts a search, which keeps
         * the tags in step with the selected child whenever the list is refreshed.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            MLog.e("3级标签执行了吗");
            initRightTop();
        }

        @Override
        public View getView(final int posi, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_new_two_menu_left_two, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText(list.get(posi).name);
            if (list.get(posi).isSelect) {
                tv.setTextColor(getResources().getColor(R.color.colorAccent));
                // Drawing the selected row also writes categoryId, so the highlighted row and the
                // search id agree after each draw.
                categoryId = "" + list.get(posi).id;//当前的id
            } else {
                tv.setTextColor(0xff666666);
            }
            //二级菜单
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the previous index is cleared. This keeps a single flag as long as
                    // leftTwoPosition already points at the flagged row of this list.
                    list.get(leftTwoPosition).isSelect = false;
                    leftTwoPosition = posi;
                    list.get(leftTwoPosition).isSelect = true;
                    categoryId = "" + list.get(leftTwoPosition).id;//当前的id

                    //先取消其他所有
                    int size = list.get(leftTwoPosition).brandList == null ? 0 : list.get(leftTwoPosition).brandList.size();
                    for (int i = 0; i < size; i++) {
                        list.get(leftTwoPosition).brandList.get(i).isSelect = false;
                    }
                    // rightPosition returns to 0, so the first brand is the default for the new
                    // child. With no brands nothing is flagged, and brandName ends up null.
                    rightPosition = 0;
                    if (size > 0)
                        list.get(leftTwoPosition).brandList.get(rightPosition).isSelect = true;//选中第一个

                    //刷新Adapter,得到数据之后刷新右边上面的标签
                    notifyDataSetChanged();
                    // Redraws the tags and posts a search with the new categoryId; the
                    // notifyDataSetChanged just above has already done the same once.
                    initRightTop();
                }
            });
            return convertView;
        }
    }

    /**
     * Bound to the four listed views by x.view().inject. Both screens started here use request
     * code 1111, and onActivityResult closes this screen when either returns RESULT_OK.
     */
    @Event({R.id.iv_back_main, R.id.tv_search, R.id.rl_cart, R.id.iv_right_top_select})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_main://返回
                finish();
                break;
            case R.id.iv_right_top_select://右上角筛选
                // Until a category tree is loaded there are no brands to filter by.
                if (rootData != null)
                    showRightTopPPP();
                break;
            case R.id.rl_cart://购物车
                startActivityForResult(new Intent(mActivity, SellCartActivity.class)
                        .putExtra("partnerGrantId", partnerGrantId)
                        .putExtra("partnerName", getIntent().getStringExtra("partnerName")), 1111);
                break;
            case R.id.tv_search://搜索
                // Passes the current delivery selection and the "name,id" list so the search
                // screen can offer the same choices.
                startActivityForResult(new Intent(mActivity, SearchHistoryActivity.class)
                        .putExtra("partnerName", getIntent().getStringExtra("partnerName"))
                        .putExtra("deliveryName", deliverySelectName).putExtra("deliveryId", deliverySelectId)//获取的搜索地址及其id
                        .putExtra("deliveryArrayList", (Serializable) deliveryArrayList)//全部的地址集合
                        .putExtra("partnerGrantId", partnerGrantId), 1111);
                break;
        }
    }

    /**
     * 1111 with RESULT_OK closes this screen too. 2222, used by the product detail web view,
     * reloads the products when it returns RESULT_OK. Other combinations do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 2222 && resultCode == RESULT_OK) {
            getCommodityData();
        }
    }

    //弹出品牌筛选PopupWindow
    private void showRightTopPPP() {
        // Shows the brands of the current second-level category in a popup below the header.
        // Picking one updates the same BrandBean flags the top tags use, then closes the popup.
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

        // The popup receives the very brandList held in rootData, so flag changes made in it are
        // seen by initRightTop.
        initSelectRightTop(ll_group, rootData.get(0).childList.get(leftOnePosition).childList.get(leftTwoPosition).brandList);

        // The popup leaves out 48 dp plus 25 dp of height and 92 dp of width. On a 640 dp by 360
        // dp screen it is 567 dp tall and 268 dp wide, converted to pixels.
        int height = DensityUtil.getScreenHeight() - (DensityUtil.dip2px(48) + DensityUtil.dip2px(25));
        MLog.e(height + ":popop高度");
        int width = DensityUtil.getScreenWidth() - DensityUtil.dip2px(92);
        MLog.e(width + ":popop宽度");
        popupWindow = new PopupWindow(view, width, height);
        // Focusable so it receives the back key, and outside-touchable with a background drawable
        // so a tap outside dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x22000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // 显示在ll_head下方
        popupWindow.showAsDropDown(ll_head, 0, 0, 5);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing popupWindow on dismiss means each opening builds a fresh popup from the
                // current brand list.
                WindowManager.LayoutParams params = mActivity.getWindow()
                        .getAttributes();
                mActivity.getWindow().setAttributes(params);
                popupWindow = null;
            }
        });
    }

    /**
     * Rebuilds the popup's tag views. Clicking one flags it alone, records rightPosition and
     * redraws these tags. It then calls initRightTop, so the top row, brandName and the search
     * follow, and finally closes the popup.
     */
    private void initSelectRightTop(final LinearLineWrapLayout ll_group, final List<BrandBean> children) {
        ll_group.removeAllViews();

        // A null list draws no tags, so the click handler, which reads children again, only ever
        // runs for a non-null list.
        int size = children == null ? 0 : children.size();
        for (int i = 0; i < size; i++) {
            final View childView = View.inflate(mActivity, R.layout.ppp_two_select_right_top_child, null);
            final TextView tv_msg = (TextView) childView.findViewById(R.id.tv_msg);
            TextPaint textPaint = tv_msg.getPaint();
            tv_msg.setText(children.get(i).brandName);
            // Selected tags use the accent colour and fake-bold text through the view's TextPaint;
            // unselected ones reset both.
            if (children.get(i).isSelect) {
                tv_msg.setBackgroundResource(R.drawable.rectangle_eef5ff);
                tv_msg.setTextColor(getResources().getColor(R.color.colorAccent));
                textPaint.setFakeBoldText(true);
            } else {
                tv_msg.setBackgroundResource(R.drawable.rectangle_f0f0f0_min);
                tv_msg.setTextColor(0xff333333);
                textPaint.setFakeBoldText(false);
            }

            final int finalI = i;
            tv_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = children.size();
                    for (int i = 0; i < size; i++) {
                        children.get(i).isSelect = false;
                    }
                    children.get(finalI).isSelect = true;

                    // rightPosition follows the popup choice, so the top row and the popup agree
                    // on the selected index.
                    rightPosition = finalI;
                    //刷新list
                    initSelectRightTop(ll_group, children);
                    ll_group.scrollTo(tv_msg.getHeight() * finalI, 0);

                    initRightTop();

                    // popupWindow is still set here, because dismissal, which clears it, happens
                    // through this call.
                    popupWindow.dismiss();
                }
            });

            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Tags are spaced 10 dp below the row above and 7 dp before the next tag.
            layoutParams.setMargins(0, DensityUtil.dip2px(10), DensityUtil.dip2px(7), 0);
            //添加tv到控件中
            ll_group.addView(childView, layoutParams);
        }
    }

    /**
     * Product rows bound to the search result. A row's isSelect is reused as the expand flag for
     * its warehouse tags, and quantity edits write shoppingCartNum.quantity and send it at once
     * through postCommodityNumber.
     */
    private class CCommodityTwoAdapter extends LVBaseAdapter<CommodityBean> {

        public CCommodityTwoAdapter(Context context, List<CommodityBean> list) {
            super(context, list);
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_two_commodity_list, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_cover);
            View tv_youxuan = convertView.findViewById(R.id.tv_youxuan);
            View tv_xiangou = convertView.findViewById(R.id.tv_xiangou);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            final TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            final TextView tv_storageQty = (TextView) convertView.findViewById(R.id.tv_storageQty);
            MyMoneyView m_m_v = (MyMoneyView) convertView.findViewById(R.id.m_m_v);
            final TextView tv_priceUpdateDescribe = (TextView) convertView.findViewById(R.id.tv_priceUpdateDescribe);
            final ImageView iv_jian = (ImageView) convertView.findViewById(R.id.iv_jian);
            final TextView tv_shop_number = (TextView) convertView.findViewById(R.id.tv_shop_number);
            final ImageView iv_jia = (ImageView) convertView.findViewById(R.id.iv_jia);

            LinearLayout ll_deliveryAddress = (LinearLayout) convertView.findViewById(R.id.ll_deliveryAddress);//配送地址
            final LinearLineWrapLayout llwl = (LinearLineWrapLayout) convertView.findViewById(R.id.llwl);
            ImageView iv_show = (ImageView) convertView.findViewById(R.id.iv_show);
            // The warehouse tag container is emptied first because convertView may be recycled
            // from another product.
            llwl.removeAllViews();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llwl.getLayoutParams();
            // Expanded rows let the tag container wrap to its full height; collapsed rows clip it
            // to 18 dp.
            if (list.get(position).isSelect) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = DensityUtil.dip2px(18);
            }
            llwl.setLayoutParams(layoutParams);

            //显示配送地址
            if (list.get(position).warehouseNameList != null && list.get(position).warehouseNameList.size() != 0) {
                // One tag is added per warehouse name. With no names the block is INVISIBLE rather
                // than GONE, so it still takes up its space.
                ll_deliveryAddress.setVisibility(View.VISIBLE);
                int size = list.get(position).warehouseNameList.size();
                for (int i = 0; i < size; i++) {
                    View tvView = View.inflate(mActivity, R.layout.item_new_two_commodity_list_item, null);
                    TextView tv = (TextView) tvView.findViewById(R.id.tv);
                    tv.setText(list.get(position).warehouseNameList.get(i));
                    LinearLineWrapLayout.LayoutParams mParams = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mParams.setMargins(0, 0, DensityUtil.dip2px(4), DensityUtil.dip2px(4));//右,底
                    llwl.addView(tvView, mParams);
                }
            } else {
                ll_deliveryAddress.setVisibility(View.INVISIBLE);
            }

            if (TextUtils.isEmpty(list.get(position).deliveryAddress)) {//没有配送地址
                iv_show.setVisibility(View.GONE);
            } else {
                // The toggle appears only when deliveryAddress has 21 or more characters. An empty
                // or shorter address hides it, so such rows cannot be expanded.
                if (list.get(position).deliveryAddress.length() >= 21) {//超出一行,字数大约
                    iv_show.setVisibility(View.VISIBLE);
                } else {
                    iv_show.setVisibility(View.GONE);
                }
            }

            // Flips this row's expand flag and redraws; the new height is applied by the isSelect
            // check above.
            iv_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.get(position).isSelect = !list.get(position).isSelect;
                    notifyDataSetChanged();
                }
            });

            // Opens the product detail page in CWebActivity with the supplierProductId in the
            // query and a cart flag. Request 2222 makes onActivityResult reload the list after
            // RESULT_OK.
            convertView.findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(mActivity, CWebActivity.class)
                                    .putExtra("partnerName", getIntent().getStringExtra("partnerName"))
                                    .putExtra("partnerGrantId", partnerGrantId)
                                    .putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + list.get(position).supplierProductId)
                                    .putExtra("isCart", true),//向webview传入购物车的标识
                            2222);
                }
            });

            //添加进购物车
            convertView.findViewById(R.id.iv_add_cart).setOnClickListener(new View.OnClickListener() {
                // Asks the server for the product's current cart count and stores it in the bean's
                // num. Only after that does it register the confirm callback and open the quantity
                // dialog for this product.
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("supplierProductId", list.get(position).supplierProductId);
                    map.put("partnerGrantId", partnerGrantId);
                    getNetDataCG("/app/api/shopping/carts/findshoppingCartProductNum", map, new MyRequestCallBack() {
                        @Override
                        public void succeed(String result) {
                            try {
                                // A missing "num" key yields "1" through optString, and an
                                // unparsable response also falls back to "1".
                                list.get(position).num = new JSONObject(result).optJSONObject("data").optString("num", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                list.get(position).num = "1";
                            }

                            // The number confirmed in the dialog is sent as this product's new
                            // cart quantity and shown on its row.
                            XDbUtils.setOnClick(new XDbUtils.OnNextClick() {
                                @Override
                                public void onClick(String number) {
                                    list.get(position).shoppingCartNum.quantity = number;
                                    postCommodityNumber(list.get(position).supplierProductId, number);
                                    notifyDataSetChanged();
                                }
                            });

                            XDbUtils.showCommodityCartDialog(mActivity, list.get(position), xLv);
                        }
                    });
                }
            });

            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(list.get(position).primeImageUrl), iv);

            tv_title.setText(list.get(position).name);

            if (!TextUtils.isEmpty(list.get(position).subtitle)) {//商品次标题
                tv_subject.setVisibility(View.VISIBLE);
                tv_subject.setText(list.get(position).subtitle);
            } else {
                tv_subject.setVisibility(View.GONE);
            }

            // Any non-zero optimizeStatus shows tv_youxuan and any non-zero limitStatus shows
            // tv_xiangou; zero hides each.
            if (list.get(position).optimizeStatus == 0) {//优选标签
                tv_youxuan.setVisibility(View.GONE);
            } else {
                tv_youxuan.setVisibility(View.VISIBLE);
            }
            if (list.get(position).limitStatus == 0) {
                tv_xiangou.setVisibility(View.GONE);
            } else {
                tv_xiangou.setVisibility(View.VISIBLE);
            }

            tv_guige.setText(list.get(position).valueName + " | ");//规格
            tv_storageQty.setText("库存 " + CommodityUtils.storageQtyStr("" + list.get(position).storageQty));

            //设置涨跌图标
            Drawable dra = null;
            // An empty status hides the change text. "UP" and "DOWN" show it with an up or a down
            // icon; any other value sets no icon, and the else branch below removes an icon left
            // on a recycled view.
            if (TextUtils.isEmpty(list.get(position).priceUpdateStatus)) {
                tv_priceUpdateDescribe.setVisibility(View.GONE);
            } else {
                if (list.get(position).priceUpdateStatus.equals("UP")) {
                    tv_priceUpdateDescribe.setVisibility(View.VISIBLE);
                    tv_priceUpdateDescribe.setText(CommodityUtils.priceStr(list.get(position).priceUpdateDescribe));
                    dra = getResources().getDrawable(R.drawable.icon_commodity_up);
                } else if (list.get(position).priceUpdateStatus.equals("DOWN")) {
                    tv_priceUpdateDescribe.setVisibility(View.VISIBLE);
                    tv_priceUpdateDescribe.setText(CommodityUtils.priceStr(list.get(position).priceUpdateDescribe));
                    dra = getResources().getDrawable(R.drawable.icon_commodity_down);
                }
            }
            if (dra != null) {
                // Compound drawables need explicit bounds; the drawable's minimum size is used
                // here.
                dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                tv_priceUpdateDescribe.setCompoundDrawablePadding(3);//设置文字和图片间的间隔
                tv_priceUpdateDescribe.setCompoundDrawables(dra, null, null, null);
            } else {
                tv_priceUpdateDescribe.setCompoundDrawables(null, null, null, null);
            }

            // No tier list shows sellingPrice, and a single tier shows its amount. With several
            // tiers the first and last amounts are passed, so tiers 10, 9 and 8 give 10 and 8.
            if (list.get(position).productLevelPriceList == null || list.get(position).productLevelPriceList.size() == 0) {
                m_m_v.setPrice(list.get(position).sellingPrice);
            } else {
                if (list.get(position).productLevelPriceList.size() == 1) {
                    m_m_v.setPrice(list.get(position).productLevelPriceList.get(0).levelPrice.amount);
                } else {
                    //第一档和最后一档价格
                    m_m_v.setPrice(
                            list.get(position).productLevelPriceList.get(0).levelPrice.amount,
                            list.get(position).productLevelPriceList.get(list.get(position).productLevelPriceList.size() - 1).levelPrice.amount
                    );
                }
            }

            //商品的个数
            try {
                // The count and the minus button show only for a quantity above 0. A null
                // shoppingCartNum or a non-numeric quantity throws, and the catch treats it as 0.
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

            // Decrements the displayed count with BigDecimal, so "3" sends "2". A result below
            // zero, for example from "0.5", sends "0" and hides the controls, so neither branch
            // sends a negative quantity.
            iv_jian.setOnClickListener(v -> {//减
                // The count is read from the row's text rather than the bean, so it matches what
                // the user sees.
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

            // Opens an edit dialog with the product's stock and the current count; the entered
            // text becomes the new quantity, is sent as it is, and is redrawn.
            tv_shop_number.setOnClickListener(new View.OnClickListener() {//点击数量
                @Override
                public void onClick(View v) {
                    String stock = "" + list.get(position).storageQty;
                    DialogUtils.cartNumberEditMsg(mActivity, "修改购买数量:" + list.get(position).name, stock, tv_shop_number.getText().toString().trim(),
                            "请输入购买数量", new DialogUtils.EditMsgCallBack() {
                                @Override
                                public void editMsgCallBack(String str) {
                                    list.get(position).shoppingCartNum.quantity = str;
                                    postCommodityNumber(list.get(position).supplierProductId, list.get(position).shoppingCartNum.quantity + "");
                                    notifyDataSetChanged();
                                }
                            });
                }
            });

            // Increments against stock. With count "2" and storageQty 5, it sends "3" and
            // broadcasts the plus button's position for the add-to-cart animation. With count "5",
            // the sum 6 exceeds stock, so it sends "" + 5.0, which is "5.0", and shows the limit
            // toast. Any exception, such as from non-numeric text, is only logged.
            iv_jia.setOnClickListener(v -> {
                try {
                    String add = BigDecimalUtils.add(new BigDecimal(tv_shop_number.getText().toString().trim()), new BigDecimal(1));
                    double storageQty = list.get(position).storageQty;
                    if (storageQty >= Double.parseDouble(add)) {
                        // A missing shoppingCartNum is created here so the quantity has somewhere
                        // to be stored.
                        if (list.get(position).shoppingCartNum == null)
                            list.get(position).shoppingCartNum = new CommodityChildBean();
                        list.get(position).shoppingCartNum.quantity = "" + add;
                        postCommodityNumber(list.get(position).supplierProductId, "" + add);

                        //加入购物车的动画
                        int[] location = new int[2];
                        iv_jia.getLocationOnScreen(location);
                        // The broadcast carries the x and y of the plus button from
                        // getLocationOnScreen, in pixels.
                        context.sendBroadcast(new Intent("CG_DRAW_LINE_STR").putExtra("clickX", location[0]).putExtra("clickY", location[1]));
                        MLog.e("当前控件x:" + location[0] + "--当前控件y:" + location[1]);

                    } else {
                        if (list.get(position).shoppingCartNum == null)
                            list.get(position).shoppingCartNum = new CommodityChildBean();
                        list.get(position).shoppingCartNum.quantity = "" + storageQty;
                        postCommodityNumber(list.get(position).supplierProductId, "" + list.get(position).shoppingCartNum.quantity);
                        // The stock is shown as a double, so a stock of 5 reads "5.0".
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
     * Sends an absolute purchaseQuantity for the product, not a change. Rows update their own
     * quantity before calling this, so a row shows the new value whatever the response.
     */
    @Override
    protected void postCommodityNumber(String id, String num) {
        Map<String, String> map = getMap();
        map.put("supplierProductId", id);
        map.put("purchaseQuantity", num);
        map.put("partnerGrantId", partnerGrantId);
        getNetDataCG("/app/api/shopping/carts", map, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                // The badge is refreshed only after the server accepts the quantity, so it
                // reflects the stored total.
                getNumber();
            }
        });
    }
}
