/*
 * Shows the shopping cart for one partner, whose partnerGrantId comes from the launching intent,
 * and lets the user select, re-count, delete and check out products. getNetData fetches the cart
 * and splits it in two. Available products go into mList as supplier groups, each holding a
 * supplierChlidProductsVoList of products. Shelf-down products go into a separate footer list. The
 * isCheck flags on groups and products are the shared state behind the total (updateSumMoney), the
 * master checkbox (updateCheckAll), deletion and checkout. Every server change, whether a quantity
 * update or a delete, ends with getNetData(true), which reloads the cart and restores product
 * checks by productId. Checkout starts SellConfirmOrderActivity with request code 2, and a
 * RESULT_OK from it closes this screen with RESULT_OK as well.
 */
package com.evnetix.cg.z_sell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.bean.CCartBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.CommodityUtils;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.evnetix.cg.view.CartBuyClickListener;
import com.evnetix.cg.view.CartBuyManage;
import com.evnetix.cg.view.DrawableRightCenterTextView;
import com.evnetix.cg.view.LinearLineWrapLayout;
import com.evnetix.cg.view.NoScollerListView;
import com.evnetix.cg.view.xList.XListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SellCartActivity extends BaseActivity {
    @ViewInject(R.id.xLv)
    XListView xLv;
    @ViewInject(R.id.iv_back_main)
    ImageView iv_back_main;
    @ViewInject(R.id.iv_check_all)
    ImageView iv_check_all;
    @ViewInject(R.id.drctv)
    DrawableRightCenterTextView drctv;
    @ViewInject(R.id.tv_number_price)
    TextView tv_number_price;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    @ViewInject(R.id.tv_edit)
    TextView tv_edit;
    /**
     * Starts at 0 and is pre-incremented in getNetData, so each request sends pageNum "1". Every
     * caller passes isRefresh true and pull-to-load is disabled, so only page 1 is ever requested.
     */
    int pageNum = 0;
    /**
     * Holds the supplier groups currently shown. getNetData passes this same instance to
     * CCartAdapter, so clearing or filling it changes the adapter's data directly.
     */
    List<CCartBean> mList = new ArrayList<>();
    CCartAdapter adapter;
    /**
     * Mirrors the master checkbox image. It is set by the select-all click and by updateCheckAll,
     * and cleared on every refresh and after a delete.
     */
    boolean isCheckAll = false;
    /**
     * Holds the last inflated shelf-down footer, so that addListFooterView can remove it before
     * adding a new one.
     */
    View footerView;
    /**
     * Switches drctv between checkout and delete. ShelfDownAdapter also reads it to decide whether
     * shelf-down rows can be checked.
     */
    boolean isEdit = false;
    //底部为下架商品
    List<CCartBean> mShelfDownProductsList;
    ShelfDownAdapter shelfDownAdapter;

    /**
     * Sent with every cart request and forwarded to the confirm-order and product-detail screens.
     */
    String partnerGrantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_sell_cart_detail);
        // Injection must follow setContentView so that the @ViewInject fields resolve, and must
        // precede addListener, which uses them.
        x.view().inject(this);
        addListener();
    }

    @Override
    protected void addListener() {
        // Read before the first load below, because every request includes it.
        partnerGrantId = getIntent().getStringExtra("partnerGrantId");

        // The whole cart is fetched as a single page of up to 100, so load-more stays off and
        // onLoadMore does nothing.
        xLv.setPullLoadEnable(false);
        xLv.setPullRefreshEnable(true);
        xLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
            }
        });
        getNetData(true);
        // Tapping the empty or error layout retries a full reload.
        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNetData(true);
            }
        });
    }

    /**
     * Loads the cart and rebuilds both lists. With isRefresh true it also clears the master
     * "select all" state, because the new rows may not all be checked.
     */
    public void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
            isCheckAll = false;
            iv_check_all.setImageResource(R.drawable.order_item_not_checked);
        }
        Map<String, String> params = getMap();
        // The increment after the reset yields "1". pageSize is fixed at 100 and no later page is
        // fetched.
        params.put("pageNum", "" + ++pageNum);
        params.put("pageSize", "100");
        params.put("partnerGrantId", partnerGrantId);
        getNetDataCG("/app/api/shopping/carts", params, new MyRequestCallBack() {
            @Override
            public void error(String message) {
                // Ends the pull-refresh state and shows the empty layout, while mList keeps
                // whatever rows it had before.
                lvLoadSucceed(xLv);
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String data) {
                //这里如果刷新的话，就保存选中状态
                List<CCartBean> lastProductList = mList;
                List<String> productIds = new ArrayList<>();
                int lastProductSize = lastProductList.size();
                for (int i = 0; i < lastProductSize; i++) {
                    int count = lastProductList.get(i).supplierChlidProductsVoList.size();
                    for (int j = 0; j < count; j++) {
                        if (lastProductList.get(i).supplierChlidProductsVoList.get(j).isCheck) {
                            productIds.add(lastProductList.get(i).supplierChlidProductsVoList.get(j).productId);
                        }
                    }
                }
                MLog.e("优化选中 productIdS：" + JsonUtils.Object2Json(productIds));
                lvLoadSucceed(xLv);
                // pageNum is 1 after every refresh, so the list is replaced rather than appended
                // to.
                if (pageNum == 1) {
                    mList.clear();
                }
                // The response's data object carries both the available supplier groups and
                // shelfDownProductsList.
                CCartBean cCartBean = JsonUtils.parseJson(data, CCartBean.class).data;

                List<CCartBean> list = cCartBean.supplierProductGroupVoList;
                // The empty state is shown only when there are no available groups on page 1 and
                // also no shelf-down items. Either list alone keeps the content visible. On this
                // path mList stays cleared: the adapter is told, and the total and the shelf-down
                // footer are emptied too.
                if ((list == null || (pageNum == 1 && list.size() == 0)) && cCartBean.shelfDownProductsList.size() == 0) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateSumMoney();
                    addListFooterView(cCartBean.shelfDownProductsList);
                    error_data_layout.setVisibility(View.VISIBLE);
                    return;
                }

                error_data_layout.setVisibility(View.GONE);
                // Shelf-down products stay out of mList, so they never reach updateSumMoney,
                // updateCheckAll or checkout; they live only in mShelfDownProductsList.
                if (list != null) {
                    mList.addAll(list); //下架商品不算
                }
                int availableCount = mList.size();
                // First re-checks products whose productId was checked before the reload, then
                // derives each group's flag. A group is checked only when none of its children is
                // unchecked. Example: children [A checked, B unchecked] gives false. A group with
                // no children comes out true.
                for (int x = 0; x < availableCount; x++) {
                    int count = mList.get(x).supplierChlidProductsVoList.size();
                    for (int y = 0; y < count; y++) {
                        if (productIds.contains(mList.get(x).supplierChlidProductsVoList.get(y).productId)) {
                            mList.get(x).supplierChlidProductsVoList.get(y).isCheck = true;
                        }
                    }

                    /*************处理选中的逻辑*************/
                    boolean allChecked = true;
                    int childCount = mList.get(x).supplierChlidProductsVoList.size();
                    for (int y = 0; y < childCount; y++) {
                        if (!mList.get(x).supplierChlidProductsVoList.get(y).isCheck) {
                            allChecked = false;
                            break;
                        }
                    }
                    mList.get(x).isCheck = allChecked;
                }
                // The total is recomputed from the restored flags before the rows are bound.
                updateSumMoney();
                // A new adapter is built and set on every successful load instead of notifying the
                // previous one.
                adapter = new CCartAdapter(mActivity, mList);
                xLv.setAdapter(adapter);

                // The footer is rebuilt on each load, so a changed shelf-down list replaces the
                // old section.
                addListFooterView(cCartBean.shelfDownProductsList);
            }
        }, false, false);
    }

    /**
     * 下架商品列表
     */
    private void addListFooterView(List<CCartBean> shelfDownProductsList) {
        // Removes the list's built-in load-more footer, so the footer count checked below refers
        // only to the shelf-down footer.
        xLv.removeFooterView(xLv.getmFooterView());
        // Stored even when null or empty, so the edit-mode delete always sees the shelf-down items
        // of the latest load.
        mShelfDownProductsList = shelfDownProductsList;
        MLog.e(xLv.getFooterViewsCount() + "footerCount");
        // A remaining single footer is the previous shelf-down section. Removing it keeps repeated
        // loads from stacking footers.
        if (xLv.getFooterViewsCount() == 1) {
            xLv.removeFooterView(footerView);
        }
        // With no shelf-down items no footer is added, which is how the section disappears once
        // those items are deleted.
        if (shelfDownProductsList != null && shelfDownProductsList.size() > 0) {
            footerView = View.inflate(mActivity, R.layout.c_fragment_main_three_sell_out, null);
            NoScollerListView nslv = footerView.findViewById(R.id.nslv);
            footerView.findViewById(R.id.iv_delete).setOnClickListener(v -> {

                // Asks before clearing all shelf-down items; left() is the "确定" button. The ids
                // are joined with commas and no trailing comma. Example: ids 11, 12 and 13 become
                // "11,12,13".
                DialogUtils.twoDialog(mActivity, "系统提示", "您确定要清空售罄商品吗?", "确定", "取消",
                        new DialogUtils.ButtomCallBack() {
                            @Override
                            public void left() {
                                //点击确定按钮一键删除下架商品 传参supplierProductId 用","分割
                                StringBuffer sb = new StringBuffer();
                                if (mShelfDownProductsList != null && mShelfDownProductsList.size() > 0) {
                                    int size = mShelfDownProductsList.size();
                                    for (int i = 0; i < size; i++) {
                                        if (i == size - 1) {
                                            sb.append("" + shelfDownProductsList.get(i).supplierProductId);
                                        } else {
                                            sb.append("" + shelfDownProductsList.get(i).supplierProductId + ",");
                                        }
                                    }

                                }

                                deleteCartCommodity(sb.toString());
                            }

                            @Override
                            public void right() {

                            }

                            @Override
                            public void min() {

                            }
                        });
            });
            shelfDownAdapter = new ShelfDownAdapter(mActivity, mShelfDownProductsList);
            nslv.setAdapter(shelfDownAdapter);
            // Added as non-selectable, so taps on the footer are not treated as list item clicks.
            xLv.addFooterView(footerView, null, false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Event({R.id.iv_back_main, R.id.iv_check_all, R.id.tv_edit, R.id.drctv})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_main://左上角返回
                finish();
                break;
            // In edit mode, collects checked supplierProductIds from both the available and the
            // shelf-down lists, each followed by a comma. The trailing comma is stripped before
            // sending. Example: checked ids 5 and 9 give "5,9," and then "5,9".
            case R.id.drctv://结算或删除
                if (isEdit) {
                    StringBuffer sb = new StringBuffer();
                    int availableCount = mList.size();
                    for (int x = 0; x < availableCount; x++) {
                        int count = mList.get(x).supplierChlidProductsVoList.size();
                        for (int y = 0; y < count; y++) {

                            if (mList.get(x).supplierChlidProductsVoList.get(y).isCheck) {
                                sb.append(mList.get(x).supplierChlidProductsVoList.get(y).supplierProductId + ",");
                            }
                        }
                    }

                    if (mShelfDownProductsList != null && mShelfDownProductsList.size() > 0) {//算下架商品
                        int size = mShelfDownProductsList.size();
                        for (int i = 0; i < size; i++) {
                            if (mShelfDownProductsList.get(i).isCheck) {
                                sb.append(mShelfDownProductsList.get(i).supplierProductId + ",");
                            }
                        }
                    }


                    // An empty buffer means nothing is checked in either list.
                    if (TextUtils.isEmpty(sb.toString())) {
                        toast("请选择要删除的商品");
                        return;
                    }

                    DialogUtils.twoDialog(mActivity, "提示", "您确定要删除您所选中的商品吗", "确定", "取消", new DialogUtils.ButtomCallBack() {
                        @Override
                        public void left() {
                            // substring drops the single trailing comma that every appended id
                            // carries.
                            deleteCartCommodity(sb.toString().substring(0, sb.length() - 1));
                        }

                        @Override
                        public void right() {
                        }

                        @Override
                        public void min() {
                        }
                    });

                } else {
                    // Checkout path. hasYouXuan records whether any checked product has
                    // optimizeStatus 1; totalCount sums productsNum over checked products.
                    // Example: quantities "2" and "3.5" give 5.5.
                    boolean hasYouXuan = false;
                    double totalCount = 0;
                    List<CCartBean> cartBeanList = new ArrayList<>();//外层包装
                    //再次整理参数
                    int availableCount = mList.size();
                    for (int x = 0; x < availableCount; x++) {

                        List<CCartBean> childCartBeanList = new ArrayList<>();//内层包装
                        int count = mList.get(x).supplierChlidProductsVoList.size();
                        for (int y = 0; y < count; y++) {
                            CCartBean cCartBean = mList.get(x).supplierChlidProductsVoList.get(y);

                            if (cCartBean.isCheck) {
                                totalCount += Double.parseDouble(cCartBean.productsNum);
                                childCartBeanList.add(cCartBean);
                                if (cCartBean.optimizeStatus == 1) {
                                    hasYouXuan = true;
                                }
                                // For a purchase-limited product, a quantity above
                                // availableNumber.quantity stops the whole checkout at the first
                                // such product, with a toast naming it.
                                if (cCartBean.limitStatus == 1) {
                                    if (Double.parseDouble(cCartBean.productsNum) > Double.parseDouble(cCartBean.availableNumber.quantity)) {
                                        toast(cCartBean.name + "限购,您的最大采购数:" + CommodityUtils.storageQtyStr(cCartBean.availableNumber.quantity));
                                        return;
                                    }
                                }
                            }


                        }

                        // Builds one wrapper per supplier holding only its checked products,
                        // copying grantId, ious and supplierName. Suppliers with no checked
                        // product are left out; the group's own isCheck is not consulted.
                        if (childCartBeanList.size() > 0) {
                            CCartBean cCartBean = new CCartBean();
                            cCartBean.grantId = mList.get(x).grantId;
                            cCartBean.ious = mList.get(x).ious;
                            cCartBean.supplierName = mList.get(x).supplierName;
                            cCartBean.supplierChlidProductsVoList = childCartBeanList;
                            cartBeanList.add(cCartBean);
                        }

                    }
                    // Reached when no product in any group is checked.
                    if (cartBeanList.size() == 0) {
                        toast("请先选择购买的商品");
                        return;
                    }


                    //跳转结算界面
                    if (!hasYouXuan) {
                        // commodityMoney is the displayed total text, for example "￥24.69", as
                        // written by updateSumMoney. Request code 2 is the one handled in
                        // onActivityResult.
                        startActivityForResult(new Intent(mActivity, SellConfirmOrderActivity.class)
                                .putExtra("partnerGrantId", partnerGrantId)
                                .putExtra("partnerName", getIntent().getStringExtra("partnerName"))
                                .putExtra("commoidtyCount", totalCount)
                                .putExtra("commodityMoney", tv_number_price.getText().toString().trim())
                                .putExtra("commodityList", (Serializable) cartBeanList),
                                2);
                    } else {
                        //优选商品不能和普通商品一起结算
                        boolean optimizeStatusClear = true;
                        // An order that includes any optimized product may contain only optimized
                        // products. Example: one checked optimized item plus one checked ordinary
                        // item triggers the toast and no screen is opened.
                        int size = cartBeanList.size();
                        for (int i = 0; i < size; i++) {
                            int childCount = cartBeanList.get(i).supplierChlidProductsVoList.size();
                            for (int j = 0; j < childCount; j++) {
                                if (cartBeanList.get(i).supplierChlidProductsVoList.get(j).optimizeStatus == 0) {
                                    optimizeStatusClear = false;
                                    break;
                                }
                            }
                        }
                        if (!optimizeStatusClear) {
                            toast("优选商品和普通商品不能同时提交订单，请返回修改信息");
                            return;
                        }

                        startActivityForResult(new Intent(mActivity, SellConfirmOrderActivity.class)
                                .putExtra("partnerGrantId", partnerGrantId)
                                .putExtra("partnerName", getIntent().getStringExtra("partnerName"))
                                .putExtra("commoidtyCount", totalCount)
                                .putExtra("commodityMoney", tv_number_price.getText().toString().trim())
                                .putExtra("commodityList", (Serializable) cartBeanList),
                                2);
                    }
                }

                break;
            // Both adapters are refreshed because ShelfDownAdapter draws its checkbox differently
            // in edit mode.
            case R.id.tv_edit://编辑
                if (isEdit) {
                    isEdit = false;
                    tv_edit.setText("编辑");
                    drctv.setText("结算");
                } else {
                    isEdit = true;
                    tv_edit.setText("保存");
                    drctv.setText("删除");
                }

                //通知
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (shelfDownAdapter != null) {
                    shelfDownAdapter.notifyDataSetChanged();
                }
                break;
            // Sets every group and every product in mList to the new master state. Shelf-down rows
            // are not touched.
            case R.id.iv_check_all://全选
                if (isCheckAll) {//如果是全选,点击变未选
                    isCheckAll = false;
                    iv_check_all.setImageResource(R.drawable.order_item_not_checked);
                } else {
                    isCheckAll = true;
                    iv_check_all.setImageResource(R.drawable.order_item_checked);
                }

                int availableCount = mList.size();
                for (int x = 0; x < availableCount; x++) {
                    mList.get(x).isCheck = isCheckAll;

                    int count = mList.get(x).supplierChlidProductsVoList.size();
                    for (int y = 0; y < count; y++) {
                        mList.get(x).supplierChlidProductsVoList.get(y).isCheck = isCheckAll;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updateSumMoney();
                break;

        }
    }


    /**
     * Sends comma-separated supplierProductIds. On success it reloads the cart, which also clears
     * the master checkbox, and returns the screen to non-edit mode.
     */
    final void deleteCartCommodity(String shopCartIds) {
        Map<String, String> params = getMap();
        //一键清空下架商品不加结尾逗号  传参supplierProductId 用","分割
        params.put("supplierProductIds", shopCartIds);
        params.put("partnerGrantId", partnerGrantId);
        getNetDataCG("/app/api/shopping/carts/del", params, new MyRequestCallBack() {
            @Override
            public void succeed(String data) {
                getNetData(true);
                isEdit = false;
                tv_edit.setText("编辑");
                drctv.setText("结算");
                isCheckAll = false;
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the confirm-order request is handled. A successful order closes the cart and
            // passes RESULT_OK back; any other result leaves the cart open.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }

    }


    /**
     * A positive quantity is posted to the same carts endpoint as supplierProductId plus
     * purchaseQuantity, and success reloads the whole cart. A quantity of zero or less asks
     * whether to delete the product instead. Double.parseDouble throws NumberFormatException on
     * non-numeric text.
     */
    private void updateCartNumber(CCartBean cCartBean, String commodityNumber, CartBuyManage cartBuyManage) {
        if (Double.parseDouble(commodityNumber) > 0) {
            Map<String, String> params = getMap();
            params.put("supplierProductId", cCartBean.supplierProductId);
            params.put("purchaseQuantity", "" + commodityNumber);
            params.put("partnerGrantId", partnerGrantId);
            getNetDataCG("/app/api/shopping/carts", params, new MyRequestCallBack() {
                @Override
                public void succeed(String data) {
                    getNetData(true);
                }

                @Override
                public void error(String message) {
                }
            });
        } else {
            // Confirm deletes the product. Cancel resets the local quantity to "1". The dismiss
            // listener also sets "1" whenever the entered quantity was not positive, so the row
            // shows 1 until a reload replaces it.
            DialogUtils.twoDialog(mActivity, "系统提示", "您确定要删除这件商品吗?", "确定", "取消",
                    new DialogUtils.ButtomCallBack() {
                        @Override
                        public void left() {
                            deleteCartCommodity(cCartBean.supplierProductId);
                        }

                        @Override
                        public void right() {
                            cCartBean.productsNum = "1";
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void min() {
                        }
                    }).setOnDismissListener(dialog -> {
                if (Double.parseDouble(commodityNumber) <= 0) {
                    cCartBean.productsNum = "1";
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Binds one supplier group per row: the group checkbox, the supplier name, and a nested list
     * of that group's products.
     */
    private class CCartAdapter extends LVBaseAdapter<CCartBean> {


        public CCartAdapter(Context context, List<CCartBean> list) {
            super(context, list);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart, null);
            }
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            TextView tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            NoScollerListView nslv = (NoScollerListView) convertView.findViewById(R.id.nslv);

            if (mList.get(position).isCheck) {
                iv_select.setImageResource(R.drawable.icon_cart_select_y);
            } else {
                iv_select.setImageResource(R.drawable.icon_cart_select_n);
            }
            tv_shop_name.setText(mList.get(position).supplierName);
            // A new child adapter is built on every bind over the group's own product list, so
            // flag changes made in the nested rows land directly in mList.
            CCartCommodityAdapter adapter = new CCartCommodityAdapter(mActivity, mList.get(position).supplierChlidProductsVoList);
            nslv.setAdapter(adapter);

            // Toggling a group sets all of its products to the group's new state, then refreshes
            // the total and the master checkbox.
            iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mList.get(position).isCheck = !mList.get(position).isCheck;

                    int count = mList.get(position).supplierChlidProductsVoList.size();
                    for (int y = 0; y < count; y++) {
                        mList.get(position).supplierChlidProductsVoList.get(y).isCheck = mList.get(position).isCheck;
                    }
                    notifyDataSetChanged();
                    updateSumMoney();
                    updateCheckAll();
                }
            });

            return convertView;
        }
    }


    /**
     * Binds one available product row: warehouse chips, checkbox, shelf badge, tags, price,
     * quantity control and the purchase-limit notice.
     */
    private class CCartCommodityAdapter extends LVBaseAdapter<CCartBean> {

        public CCartCommodityAdapter(Context context, List<CCartBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart_commodity, null);
            }
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            View tv_youxuan = convertView.findViewById(R.id.tv_youxuan);//优选
            View tv_xiangou = convertView.findViewById(R.id.tv_xiangou);//限购
            ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            ImageView tv_shelfStatus = (ImageView) convertView.findViewById(R.id.tv_shelfStatus);//是否下架
            CartBuyManage cartBuyManage = (CartBuyManage) convertView.findViewById(R.id.cartBuyManage);

            TextView tv_max_number = (TextView) convertView.findViewById(R.id.tv_max_number);

            //仓库列表
            LinearLayout ll_deliveryAddress = (LinearLayout) convertView.findViewById(R.id.ll_deliveryAddress);
            LinearLineWrapLayout llwl = (LinearLineWrapLayout) convertView.findViewById(R.id.llwl);
            ImageView iv_show = (ImageView) convertView.findViewById(R.id.iv_show);
            // Warehouse chips appear only when deliveryAddress is non-empty. removeAllViews is
            // needed because a recycled row may still hold the chips of another product.
            if (!TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                ll_deliveryAddress.setVisibility(View.VISIBLE);
                llwl.removeAllViews();
                StringBuffer stringBuffer = new StringBuffer();
                if (list.get(position).warehouseNameList != null && list.get(position).warehouseNameList.size() != 0) {
                    ll_deliveryAddress.setVisibility(View.VISIBLE);
                    int warehouseCount = list.get(position).warehouseNameList.size();
                    for (int i = 0; i < warehouseCount; i++) {
                        View liv = View.inflate(mActivity, R.layout.item_new_two_commodity_list_item, null);
                        ((TextView) liv.findViewById(R.id.tv)).setText(list.get(position).warehouseNameList.get(i));
                        stringBuffer.append(list.get(position).warehouseNameList.get(i));
                        LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, DensityUtil.dip2px(4f), DensityUtil.dip2px(4f));
                        llwl.addView(liv, params);
                    }
                } else {
                    // With an address but no warehouse names the block keeps its space and is only
                    // made invisible.
                    ll_deliveryAddress.setVisibility(View.INVISIBLE);
                }

                // Collapsed rows are 18.5dp high; isSelect expands them to wrap_content so all
                // chips show.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llwl.getLayoutParams();
                if (list.get(position).isSelect) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.height = DensityUtil.dip2px(18.5f);
                }
                llwl.setLayoutParams(layoutParams);

                // deliveryAddress is non-empty inside this branch, so the joined length of the
                // warehouse names alone decides. Example: "North" and "South Depot" join to 16
                // characters, which is over 15, so the expand arrow shows.
                if (TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                    iv_show.setVisibility(View.GONE);
                } else {
                    if (stringBuffer.length() > 15) {
                        iv_show.setVisibility(View.VISIBLE);
                    } else {
                        iv_show.setVisibility(View.GONE);
                    }
                }
            } else {
                ll_deliveryAddress.setVisibility(View.GONE);
            }

            if (list.get(position).isSelect) {
                iv_show.setImageResource(R.mipmap.icon_youjiantou_shang);
            } else {
                iv_show.setImageResource(R.mipmap.icon_youjiantou_xia);
            }
            iv_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this product's expanded state and rebinds so the height and arrow
                    // follow it.
                    list.get(position).isSelect = !list.get(position).isSelect;
                    notifyDataSetChanged();
                }
            });


            if (list.get(position).isCheck) {
                iv_select.setImageResource(R.drawable.icon_cart_select_y);
            } else {
                iv_select.setImageResource(R.drawable.icon_cart_select_n);
            }

            // A shelfStatus of 1 hides the off-shelf badge; any other value shows it.
            if (list.get(position).shelfStatus == 1) { //上架
                tv_shelfStatus.setVisibility(View.GONE);
            } else {
                tv_shelfStatus.setVisibility(View.VISIBLE);
            }

            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).primeImageUrl), iv_cover);
            iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the product detail page in the web screen, passing the partner extras
                    // and isCart true.
                    startActivity(new Intent(mActivity, CWebActivity.class).putExtra("partnerGrantId", partnerGrantId).putExtra("partnerName", getIntent().getStringExtra("partnerName")).putExtra("webUrl",
                            AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail" + "?supplierProductId=" + list.get(position).supplierProductId)
                            .putExtra("isCart", true));
                }
            });

            if (list.get(position).optimizeStatus == 0) { //非优选
                tv_youxuan.setVisibility(View.GONE);
            } else { //优选
                tv_youxuan.setVisibility(View.VISIBLE);
            }

            if (list.get(position).limitStatus == 0) { //非限购
                tv_xiangou.setVisibility(View.GONE);
            } else { //限购
                tv_xiangou.setVisibility(View.VISIBLE);
            }

            tv_title.setText(list.get(position).name);
            tv_guige.setText(list.get(position).specificationName);
            tv_money.setText("￥" + list.get(position).sellingPrice);

            // The quantity is formatted by storageQtyStr before it is handed to the control,
            // together with storageQty and the row position.
            final String commodityNumber = CommodityUtils.storageQtyStr(list.get(position).productsNum);
            //限购要算有货数量
            double storageQty = list.get(position).storageQty;

            cartBuyManage.setCommodityBuyData(1, commodityNumber, storageQty, position, new CartBuyClickListener() {
                        @Override
                        public void buyCommodity(int p, String commodityNumber) {
                            // The server update is requested first. The limit notice is then set
                            // locally from the new quantity. Example: with
                            // availableNumber.quantity "3", entering 5 shows limitNumber and
                            // purchasedNumber in the notice.
                            updateCartNumber(list.get(p), commodityNumber, cartBuyManage);
                            MLog.e(p + ":::::" + commodityNumber);
                            if (list.get(p).limitStatus == 1) {
                                //当前采购数量大于限购
                                if (Double.parseDouble(commodityNumber) > Double.parseDouble(list.get(p).availableNumber.quantity)) {
                                    tv_max_number.setVisibility(View.VISIBLE);
                                    tv_max_number.setText("累计采购量最大为 " + CommodityUtils.storageQtyStr(list.get(p).limitNumber.quantity) +
                                            ",您已采购 " + CommodityUtils.storageQtyStr(list.get(p).purchasedNumber.quantity));
                                } else {
                                    tv_max_number.setVisibility(View.GONE);
                                }
                            } else {
                                tv_max_number.setVisibility(View.GONE);
                            }
                        }
                    }
            );

            // Applies the same limit check at bind time, using the stored productsNum, so the
            // notice survives rebinding.
            if (list.get(position).limitStatus == 1) {
                //当前采购数量大于限购
                if (Double.parseDouble(list.get(position).productsNum) > Double.parseDouble(list.get(position).availableNumber.quantity)) {
                    tv_max_number.setVisibility(View.VISIBLE);
                    tv_max_number.setText("累计采购量最大为 " + CommodityUtils.storageQtyStr(list.get(position).limitNumber.quantity) +
                            ",您已采购 " + CommodityUtils.storageQtyStr(list.get(position).purchasedNumber.quantity));
                } else {
                    tv_max_number.setVisibility(View.GONE);
                }
            } else {
                tv_max_number.setVisibility(View.GONE);
            }

            iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling one product does not change its group's isCheck. updateCheckAll still
                    // treats the master checkbox as unchecked unless every child is checked.
                    list.get(position).isCheck = !list.get(position).isCheck;
                    // adapter here is the activity's CCartAdapter field, so the whole group list
                    // rebinds and each nested product list is rebuilt.
                    adapter.notifyDataSetChanged();
                    updateSumMoney();
                    updateCheckAll();
                }
            });

            return convertView;
        }
    }


    //判断是否全选
    private void updateCheckAll() {
        boolean isCheckAllItem = true;
        int count = mList.size();
        for (int x = 0; x < count; x++) {
            if (mList.get(x).isCheck) {
                int childCount = mList.get(x).supplierChlidProductsVoList.size();
                for (int y = 0; y < childCount; y++) {
                    if (!mList.get(x).supplierChlidProductsVoList.get(y).isCheck) {
                        isCheckAllItem = false;
                        break;
                    }
                }
            } else {
                isCheckAllItem = false;
                break;
            }

        }

        if (isCheckAllItem) {
            isCheckAll = true;
            iv_check_all.setImageResource(R.drawable.order_item_checked);
        } else {
            isCheckAll = false;
            iv_check_all.setImageResource(R.drawable.order_item_not_checked);
        }
    }


    /**
     * Sums price times quantity over checked products only, using BigDecimal built from the string
     * fields, so both fields must be numeric text. The result is rounded HALF_UP to 2 places.
     * Example: 12.345 times 2 is 24.690, shown as "￥24.69".
     */
    private void updateSumMoney() {
        BigDecimal money = new BigDecimal("0");
        BigDecimal number = new BigDecimal("0");
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            int childCount = mList.get(i).supplierChlidProductsVoList.size();
            for (int j = 0; j < childCount; j++) {
                if (mList.get(i).supplierChlidProductsVoList.get(j).isCheck) {//选中了才加钱
                    money = money.add(new BigDecimal(mList.get(i).supplierChlidProductsVoList.get(j).sellingPrice).multiply(new BigDecimal(mList.get(i).supplierChlidProductsVoList.get(j).productsNum)));
                }
                number = number.add(new BigDecimal(mList.get(i).supplierChlidProductsVoList.get(j).productsNum));
            }
        }
        tv_number_price.setText("￥" + money.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
    }


    /**
     * Binds shelf-down rows with the product-row layout. The off-shelf badge is always shown and
     * the quantity control is hidden. Their isCheck flags feed only the edit-mode delete.
     */
    private class ShelfDownAdapter extends LVBaseAdapter<CCartBean> {
        public ShelfDownAdapter(Context context, List<CCartBean> list) {
            super(context, list);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart_commodity, null);
            }
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            View tv_youxuan = convertView.findViewById(R.id.tv_youxuan);//优选
            View tv_xiangou = convertView.findViewById(R.id.tv_xiangou);//限购
            ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            ImageView tv_shelfStatus = (ImageView) convertView.findViewById(R.id.tv_shelfStatus);//是否下架
            CartBuyManage cartBuyManage = (CartBuyManage) convertView.findViewById(R.id.cartBuyManage);

            //仓库列表
            LinearLayout ll_deliveryAddress = (LinearLayout) convertView.findViewById(R.id.ll_deliveryAddress);
            LinearLineWrapLayout llwl = (LinearLineWrapLayout) convertView.findViewById(R.id.llwl);
            ImageView iv_show = (ImageView) convertView.findViewById(R.id.iv_show);
            if (!TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                ll_deliveryAddress.setVisibility(View.VISIBLE);
                // Cleared before adding chips for the same reason as in the product rows: recycled
                // views may hold old chips.
                llwl.removeAllViews();
                StringBuffer stringBuffer = new StringBuffer();
                if (list.get(position).warehouseNameList != null && list.get(position).warehouseNameList.size() != 0) {
                    ll_deliveryAddress.setVisibility(View.VISIBLE);
                    int warehouseCount = list.get(position).warehouseNameList.size();
                    for (int i = 0; i < warehouseCount; i++) {
                        View liv = View.inflate(mActivity, R.layout.item_new_two_commodity_list_item, null);
                        ((TextView) liv.findViewById(R.id.tv)).setText(list.get(position).warehouseNameList.get(i));
                        stringBuffer.append(list.get(position).warehouseNameList.get(i));
                        LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, DensityUtil.dip2px(4f), DensityUtil.dip2px(4f));
                        llwl.addView(liv, params);
                    }
                } else {
                    ll_deliveryAddress.setVisibility(View.INVISIBLE);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llwl.getLayoutParams();
                if (list.get(position).isSelect) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    layoutParams.height = DensityUtil.dip2px(18.5f);
                }
                llwl.setLayoutParams(layoutParams);

                if (TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                    iv_show.setVisibility(View.GONE);
                } else {
                    if (stringBuffer.length() > 15) {
                        iv_show.setVisibility(View.VISIBLE);
                    } else {
                        iv_show.setVisibility(View.GONE);
                    }
                }
            } else {
                ll_deliveryAddress.setVisibility(View.GONE);
            }

            if (list.get(position).isSelect) {
                iv_show.setImageResource(R.mipmap.icon_youjiantou_shang);
            } else {
                iv_show.setImageResource(R.mipmap.icon_youjiantou_xia);
            }
            iv_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.get(position).isSelect = !list.get(position).isSelect;
                    notifyDataSetChanged();
                }
            });


            // Outside edit mode a neutral icon replaces the checkbox, whatever the stored flag is.
            if (isEdit) {
                if (list.get(position).isCheck) {
                    iv_select.setImageResource(R.drawable.icon_cart_select_y);
                } else {
                    iv_select.setImageResource(R.drawable.icon_cart_select_n);
                }
            } else {
                iv_select.setImageResource(R.drawable.icon_cart_not_select);
            }

            tv_shelfStatus.setVisibility(View.VISIBLE);


            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).primeImageUrl), iv_cover);
            // Opens the same detail page as the product rows, but without the partner extras.
            iv_cover.setOnClickListener(view -> startActivity(
                    new Intent(mActivity, CWebActivity.class)
                            .putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail" +
                                    "?supplierProductId=" + list.get(position).supplierProductId)
                            .putExtra("isCart", true)));

            if (list.get(position).optimizeStatus == 0) { //非优选
                tv_youxuan.setVisibility(View.GONE);
            } else { //优选
                tv_youxuan.setVisibility(View.VISIBLE);
            }

            if (list.get(position).limitStatus == 0) { //非限购
                tv_xiangou.setVisibility(View.GONE);
            } else { //限购
                tv_xiangou.setVisibility(View.VISIBLE);
            }

            tv_title.setText(list.get(position).name);
            tv_guige.setText(list.get(position).specificationName);
            tv_money.setText("￥" + list.get(position).sellingPrice);

            cartBuyManage.setVisibility(View.GONE);

            // Only in edit mode does a tap toggle the row for deletion; otherwise it toasts that
            // the product is off the shelf.
            iv_select.setOnClickListener((view) -> {
                if (isEdit) {//编辑可删除
                    list.get(position).isCheck = !list.get(position).isCheck;
                    notifyDataSetChanged();
                } else {
                    toast(list.get(position).name + " 已下架");
                }
            });

            return convertView;
        }
    }
}
