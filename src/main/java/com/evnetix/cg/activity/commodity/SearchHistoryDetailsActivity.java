/*
 * Shows the product search results for a search term passed in the Intent. Users can filter the
 * results by delivery location and warehouse, type and sort order, and can put items in a cart
 * whose count appears in a red badge. addListener reads the extras and wires the listeners, then
 * getCategory loads the delivery list into the filter bar and, on success, starts getNetData.
 * getNetData will not search until the category data exists; until then it requests the categories
 * again. The filter state lives in fields that the searches read, and an empty or non-empty
 * partnerGrantId switches the screen between purchase mode and sell mode.
 */
package com.evnetix.cg.activity.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.adapter.CCommodityAdapter;
import com.evnetix.cg.bean.CategoryBean;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.bean.DeliveryBean;
import com.evnetix.cg.fragment.Three;
import com.evnetix.cg.utils.CommodityUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.ScreenViewTwo;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.cg.z_sell.SellCartActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchHistoryDetailsActivity extends BaseActivity {

    @ViewInject(R.id.head_title)
    TextView head_title;
    @ViewInject(R.id.xlv)
    XListView xlv;
    /**
     * searchStr is sent as searchName only when non-empty. deliveryId starts from the Intent and
     * is replaced when the filter bar reports type "3".
     */
    String searchStr, deliveryId, deliveryName;
    @ViewInject(R.id.search_result_screen)
    ScreenViewTwo search_result_screen;
    @ViewInject(R.id.tv_red_number)
    TextView tv_red_number;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;

    List<CommodityBean> commodityList = new ArrayList<CommodityBean>();
    CCommodityAdapter adapter;
    /**
     * Parsed category response. It stays null until getCategory succeeds, and getNetData uses it
     * as the gate before any product search.
     */
    CategoryBean data;
    List<DeliveryBean> deliveryList;
    /**
     * Defaults for the first search. The filter bar listener later overwrites both values.
     */
    String type = "2";
    String sortBy = "1";
    /**
     * Empty means purchase mode. Otherwise it picks the sell cart and is added to the cart-count,
     * search and cart-update requests.
     */
    String partnerGrantId;
    /**
     * Taken from the second part of a type "3" filter value. It is sent only when non-empty.
     */
    String deliveryWarehouseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_search_history_details);
        // Views must be injected before addListener runs, because addListener touches head_title,
        // xlv and the filter bar at once.
        x.view().inject(mActivity);
        addListener();
    }

    /**
     * Back finishes with RESULT_OK and no data. Tapping the title finishes with isShowEdit set to
     * true in the result Intent.
     */
    @Event({R.id.head_back, R.id.head_right_layout, R.id.head_title})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.head_right_layout:
                // Purchase mode opens the plain cart. Sell mode opens the sell cart with request
                // code 1111, so onActivityResult can refresh the badge when it returns.
                if (TextUtils.isEmpty(partnerGrantId)) {
                    startActivity(new Intent(mActivity, CCartActivity.class));
                } else {
                    startActivityForResult(new Intent(mActivity, SellCartActivity.class)
                            .putExtra("partnerGrantId", partnerGrantId).putExtra("partnerName", getIntent().getStringExtra("partnerName")), 1111);//销售购物车
                }
                break;
            case R.id.head_title:
                Intent intent = new Intent();
                intent.putExtra("isShowEdit", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Asks for the cart quantity of the current partnerGrantId and shows it in the badge. It runs
     * once at start-up and again after the sell cart returns RESULT_OK.
     */
    private void getNumber() {
        Map<String, String> map = getMap();
        map.put("partnerGrantId", partnerGrantId);
        getNetDataCG("/app/api/seller/cart/num", map, new MyRequestCallBack() {

            @Override
            public void succeed(String result) {
                try {
                    JSONObject obj = new JSONObject(result).optJSONObject("data").optJSONObject("num");
                    String totalStr = obj.optString("quantity");
                    // Zero written as "0", "0.0" or "0.00" hides the badge. A value below 100 is
                    // shown through priceStr, and a value of 100 or more, e.g. "150", shows "99+".
                    if (!totalStr.equals("0.00") && !totalStr.equals("0.0") && !totalStr.equals("0")) {
                        if (Double.parseDouble(totalStr) < 100) {
                            tv_red_number.setVisibility(View.VISIBLE);
                            totalStr = CommodityUtils.priceStr(totalStr);
                            tv_red_number.setText(totalStr);
                        } else {
                            tv_red_number.setVisibility(View.VISIBLE);
                            tv_red_number.setText("99+");
                        }
                    } else {
                        tv_red_number.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    tv_red_number.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, false, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the sell cart (request 1111) reloads the count. The plain cart is
        // started without a request code.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            getNumber();
        }
    }

    @Override
    protected void addListener() {
        // The extras are read here, before any request, because getCategory and every search read
        // deliveryId, partnerGrantId and searchStr.
        partnerGrantId = getIntent().getStringExtra("partnerGrantId");
        searchStr = getIntent().getStringExtra("searchStr");
        head_title.setText(searchStr);
        deliveryId = getIntent().getStringExtra("deliveryId");
        deliveryName = getIntent().getStringExtra("deliveryName");
        // Tapping the empty-result layout retries the search.
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });

        // Load-more also calls getNetData, which sends no page number and clears the list first.
        // Both gestures therefore reload the whole result.
        xlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {//刷新网络请求
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                getNetData(false);
            }
        });
        // For type "3" the value is "deliveryId" or "deliveryId,warehouseId". For example, "5,8"
        // sets delivery 5 and warehouse 8, while "5" clears the warehouse. It returns early, so
        // sortBy is untouched.
        search_result_screen.setOnScreenClickListener((screenType, screenValue) -> {
            MLog.e(screenType + "::" + screenValue);
            switch (screenType) {
                case "3":
                    String arr[] = screenValue.split(",");
                    deliveryId = arr[0];
                    if (arr.length == 1) {
                        deliveryWarehouseId = "";
                    } else {
                        deliveryWarehouseId = arr[1];
                    }
                    getNetData(true);
                    return;
                case "2":
                    type = "2";
                    break;
                case "0":
                    type = "0";
                    break;
                case "1":
                    type = "1";
                    break;
            }
            // Reached for types "0", "1", "2" and any unlisted type (an unlisted one keeps the old
            // type). A value of "1" sets sortBy "1" and anything else sets "0".
            if (screenValue.equals("1")) {
                sortBy = "1";
            } else {
                sortBy = "0";
            }
            getNetData(true);
        });

        // Purchase mode gets a different title background and text colour.
        if (TextUtils.isEmpty(partnerGrantId)) {//采购
            head_title.setBackgroundResource(R.drawable.rectangle_max_000000_20);
            head_title.setTextColor(getResources().getColor(R.color.heise));
        }
        // Passing true makes the first search start only after the categories arrive. The cart
        // count is fetched at the same time.
        getCategory(true);
        getNumber();
        search_result_screen.clickPrice(true);
    }

    /**
     * Loads the categories for the current deliveryId and fills the filter bar's delivery list.
     * Picking a delivery name there broadcasts "delivery_name_and_id_cg" with the text "name,id".
     */
    private void getCategory(boolean refresh) {
        Map<String, String> map = getMap();
        map.put("deliveryId", deliveryId);
        getNetDataCG("/app/api/categories/query", map, new MyRequestCallBack() {

            @Override
            public void succeed(String result) {
                data = JsonUtils.parseJson(result, CategoryBean.class).data;
                deliveryList = data.deliveryList;
                search_result_screen.initDeliver(mActivity, 0, deliveryList);
                search_result_screen.setOnClickDeliverName((deliverName, deliverId) -> {
                    Intent intent = new Intent("delivery_name_and_id_cg");
                    intent.putExtra("delivery", deliverName + "," + deliverId);
                    sendBroadcast(intent);
                });
                search_result_screen.setDeliveryName(deliveryName, deliveryId);
                // Only a caller passing true chains into a product search. Every current call
                // passes true.
                if (refresh) {
                    getNetData(true);
                }
            }

            @Override
            public void error(String result) {
                // On failure data stays null, so the next getNetData requests the categories again
                // instead of searching.
                toast("分类请求失败请重新进去");
            }
        }, false, false);
    }

    private void getNetData(boolean refresh) {
        // Searching needs the category data. Without it the method requests the categories again,
        // and their success callback starts the search.
        if (data == null) {
            toast("重新请求分类");
            getCategory(true);
            return;
        }

        Map<String, String> map = getMap();
        if (!TextUtils.isEmpty(searchStr)) {
            map.put("searchName", searchStr);
        }
        map.put("type", type);
        map.put("sortBy", sortBy);
        if (!TextUtils.isEmpty(deliveryWarehouseId)) {
            map.put("deliveryWarehouseId", deliveryWarehouseId);
        }
        if (!TextUtils.isEmpty(deliveryId)) {
            map.put("deliveryId", deliveryId);
        }
        // 9999 asks for everything in one page. Load-more stays enabled only when 9999 or more
        // rows come back.
        map.put("pageSize", "9999");
        if (!TextUtils.isEmpty(partnerGrantId)) {
            map.put("partnerGrantId", partnerGrantId);
        }
        getNetDataCG("/app/api/products/search", map, new MyRequestCallBack() {

            @Override
            public void succeed(String result) {
                // Clearing before parsing makes each response replace the list. The adapter shares
                // commodityList, so an empty result plus notifyDataSetChanged shows an empty list.
                commodityList.clear();
                lvLoadSucceed(xlv);
                List<CommodityBean> list = JsonUtils.parseJson(result, CommodityBean.class).data.pageInfo.list;
                if (list.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                if (list.size() < 9999) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                commodityList.addAll(list);

                // The adapter is built on the first non-empty result and keeps commodityList by
                // reference, so later results only need a notify. Its partner fields are set once
                // here.
                if (adapter == null) {
                    adapter = new CCommodityAdapter(mActivity, commodityList, xlv);
                    adapter.partnerGrantId = partnerGrantId;
                    adapter.partnerName = getIntent().getStringExtra("partnerName");
                    xlv.setAdapter(adapter);
                    adapter.setOnSelectNumber(new CCommodityAdapter.SelectNumber() {

                        @Override
                        public void onSelectNumber(String productId, String quantity) {
                            // A quantity picked in a row is sent straight to the cart through
                            // postCommodityNumber.
                            postCommodityNumber(productId, quantity);
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true, false);
    }


    /**
     * Sends one product's quantity to the cart. partnerGrantId is sent only in sell mode. The
     * badge is then updated from the returned num.
     */
    @Override
    protected void postCommodityNumber(String supplierProductId, String purchaseQuantity) {
        Map<String, String> map = getMap();
        map.put("supplierProductId", supplierProductId);
        map.put("purchaseQuantity", purchaseQuantity);
        if (!TextUtils.isEmpty(partnerGrantId)) {
            map.put("partnerGrantId", partnerGrantId);
        }
        getNetDataCG("/app/api/shopping/carts", map, new MyRequestCallBack() {

            @Override
            public void succeed(String result) {
                try {
                    JSONObject data = new JSONObject(result).optJSONObject("data");
                    String numberStr = data.optString("num", "0");
                    // The count is parsed only when present (an empty or null one leaves the badge
                    // as it is), and zero hides the badge. Above 99 it shows "99+". Formatted text
                    // longer than four characters is cut to its first two, e.g. "12.50" shows "12".
                    if (!TextUtils.isEmpty(numberStr) && !data.isNull("num")) {
                        double number = Double.parseDouble(numberStr);
                        tv_red_number.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
                        if (number > 99) {
                            tv_red_number.setText("99+");
                        } else {
                            if (CommodityUtils.storageQtyStr(number + "").length() > 4) {//限制长度
                                tv_red_number.setText(CommodityUtils.storageQtyStr(number + "").substring(0, 2));
                            } else {
                                tv_red_number.setText(CommodityUtils.storageQtyStr(number + ""));
                            }
                        }
                    }
                    // The cart-changed broadcast is sent after any response that parses, whether
                    // or not num was present.
                    sendBroadcast(new Intent(Three.Cart_OK));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
