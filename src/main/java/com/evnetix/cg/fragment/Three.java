/*
 * Shows a shopping cart grouped by supplier, fetched from "/app/api/shopping/carts", with a footer
 * list for products that are off the shelf. getNetData is the one reload path. Pull-to-refresh,
 * tapping the error layout, the Cart_OK broadcast, a RESULT_OK return from order confirmation and
 * every successful quantity change or delete all call it. Check state lives in isCheck flags on
 * supplier beans in mList and on their child product beans. A reload carries checked productIds
 * over to the new beans. After each toggle, updateSumMoney and updateCheckAll recompute the total
 * and the select-all icon. The shared isEdit flag turns the bottom button into either checkout,
 * which groups checked products by supplier for CConfirmOrderActivity, or delete of the checked
 * items.
 */
package com.evnetix.cg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CMainActivity;
import com.evnetix.cg.activity.CWebActivity;
import com.evnetix.cg.activity.base.BaseFragment;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.pay.CConfirmOrderActivity;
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

/**
 * Adapters here are inner classes, so they read and change the fragment's mList, isEdit and
 * adapter fields directly rather than holding their own copies of the state.
 */
public class Three extends BaseFragment {

    @ViewInject(R.id.xLv)
    XListView xLv;
    @ViewInject(R.id.drctv)
    DrawableRightCenterTextView drctv;
    @ViewInject(R.id.iv_back_main)
    ImageView iv_back_main;

    @ViewInject(R.id.iv_check_all)
    ImageView iv_check_all;
    @ViewInject(R.id.tv_number_price)
    TextView tv_number_price;
    @ViewInject(R.id.tv_edit)
    TextView tv_edit;
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;

    /**
     * Reset to 0 on a full load and pre-incremented before each request, so the first request
     * sends "1". Every call in this class passes isLoad true, so each request it makes is for page
     * 1.
     */
    int pageNum = 0;
    CCartAdapter adapter;
    /**
     * Supplier groups, each holding products in supplierChlidProductsVoList. The same list object
     * survives reloads and is cleared and refilled; a new CCartAdapter is wrapped around it each
     * time.
     */
    List<CCartBean> mList = new ArrayList<>();
    /**
     * Keeps the last inflated shelf-down footer so the next addListFooterView can detach it before
     * adding a new one.
     */
    View footerView;
    ShelfDownAdapter shelfDownAdapter;
    /**
     * Latest shelf-down list from the server. Edit-mode delete and the "clear all" dialog read it,
     * and its items never enter mList, so they never count toward the total.
     */
    List<CCartBean> mShelfDownProductsList;
    /**
     * Broadcast action that makes this fragment reload the cart.
     */
    public static final String Cart_OK = "CG_Cart_OK";

    /**
     * isCheckAll mirrors the select-all icon; isEdit switches the bottom button and the shelf-down
     * checkboxes between checkout and delete behaviour.
     */
    boolean isCheckAll = false;
    boolean isEdit = false;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(mActivity, R.layout.c_fragment_main_three, null);
    }

    @Override
    protected void addListener() {

        // Only pull-to-refresh is active; onLoadMore is left empty because a single request
        // already asks for up to 200 rows.
        xLv.setPullLoadEnable(false);
        xLv.setPullRefreshEnable(true);
        xLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                getNetData(true);
            }
        });

        error_data_layout.setOnClickListener(v -> {
            getNetData(true);
        });

        // Inside CMainActivity the cart is a tab and gets no back arrow; in any other host the
        // arrow shows and tapping it finishes that activity.
        if (getActivity() instanceof CMainActivity) {
            iv_back_main.setVisibility(View.GONE);
            iv_back_main.setImageResource(R.drawable.icon_back_hei);
        } else {
            iv_back_main.setVisibility(View.VISIBLE);
            iv_back_main.setImageResource(R.drawable.icon_back_hei);
        }

        // The first load is requested before the receiver is registered, so a Cart_OK sent earlier
        // than this has no effect.
        getNetData(true);

        IntentFilter filter = new IntentFilter(Cart_OK);
        mActivity.registerReceiver(cartOK, filter);

    }

    BroadcastReceiver cartOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getNetData(true);
        }
    };

    /**
     * isLoad true resets paging and the select-all flag and icon. It leaves the child isCheck
     * flags alone; those are carried over to the new data by productId in succeed.
     */
    public void getNetData(boolean isLoad) {
        if (isLoad) {
            pageNum = 0;
            isCheckAll = false;
            iv_check_all.setImageResource(R.drawable.order_item_not_checked);
        }
        Map map = getMap();
        // Pre-increment: after the reset above, the request carries pageNum "1".
        map.put("pageNum", "" + (++pageNum));
        map.put("pageSize", "200");
        getNetDataCG("/app/api/shopping/carts", map, new MyRequestCallBack() {
            @Override
            public void error(String msg) {
                lvLoadSucceed(xLv);
                error_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String json) {

                //记录已选中的商品ID
                List<CCartBean> mAllList = mList;
                // Snapshot of checked productIds taken from the old mList before it is cleared. If
                // product "A" was checked and the reload returns "A" again, under any supplier,
                // the new bean for "A" is checked.
                List<String> productIdS = new ArrayList<>();
                int fSize = mAllList.size();
                for (int i = 0; i < fSize; i++) {
                    int cSize = mAllList.get(i).supplierChlidProductsVoList.size();
                    for (int j = 0; j < cSize; j++) {
                        if (mAllList.get(i).supplierChlidProductsVoList.get(j).isCheck) {
                            productIdS.add(mAllList.get(i).supplierChlidProductsVoList.get(j).productId);
                        }
                    }
                }
                MLog.e("优化选中 productIdS：" + JsonUtils.Object2Json(productIdS));


                // Ends the pull-to-refresh state before the list is rebuilt.
                lvLoadSucceed(xLv);

                // Page 1 replaces the cart, so the old groups are dropped here after their checked
                // ids were saved above.
                if (pageNum == 1) {
                    mList.clear();
                }

                CCartBean bean = JsonUtils.parseJson(json, CCartBean.class).data;
                List<CCartBean> list = bean.supplierProductGroupVoList;

                // && binds tighter than ||, so rows are shown when the group list is non-null and
                // either this is a later page or it has entries, or else when there are shelf-down
                // products. Example: page 1 with an empty group list but two shelf-down items
                // takes this branch, and only the footer is shown.
                if (list != null && (pageNum != 1 || list.size() != 0) || bean.shelfDownProductsList.size() != 0) {
                    error_data_layout.setVisibility(View.GONE);
                    if (list != null) {
                        mList.addAll(list);
                    }

                    //恢复选中状态
                    int fLength = mList.size();
                    // Restores product checks, then derives each supplier's flag as "all children
                    // checked". A supplier with no children ends up checked, because the inner
                    // loop never clears the flag.
                    for (int i = 0; i < fLength; i++) {
                        int cLength = mList.get(i).supplierChlidProductsVoList.size();
                        for (int j = 0; j < cLength; j++) {
                            if (productIdS.contains(mList.get(i).supplierChlidProductsVoList.get(j).productId)) {
                                mList.get(i).supplierChlidProductsVoList.get(j).isCheck = true;
                            }
                        }

                        //更新商铺全选
                        boolean isCheck = true;
                        int size = mList.get(i).supplierChlidProductsVoList.size();
                        for (int j = 0; j < size; j++) {
                            if (!mList.get(i).supplierChlidProductsVoList.get(j).isCheck) {
                                isCheck = false;
                                break;
                            }
                        }

                        mList.get(i).isCheck = isCheck;


                    }


                    // Totals are computed from the restored flags before the new adapter is
                    // attached, so the price and the rows agree.
                    updateSumMoney();

                    // A fresh adapter over the same mList; setAdapter redraws every supplier row.
                    adapter = new CCartAdapter(mActivity, mList);
                    xLv.setAdapter(adapter);

                    // Rebuilt on every load so the footer matches the latest shelf-down list, or
                    // disappears when that list is empty.
                    addListFooterView(bean.shelfDownProductsList);

                } else {
                    // An empty cart resets the main screen's count to "0.00", drops the rows and
                    // the sell-out footer and shows the empty/retry layout.
                    if (mActivity instanceof CMainActivity) {
                        ((CMainActivity) mActivity).setRedNumber("0.00");
                    }
                    // The existing adapter still wraps mList, now cleared, so notifying it empties
                    // the visible rows.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    addListFooterView(bean.shelfDownProductsList);
                    // updateSumMoney runs over the cleared mList, so the price shows ￥0.00 and
                    // setRedNumber is given "0.00" again.
                    updateSumMoney();
                    error_data_layout.setVisibility(View.VISIBLE);
                }


            }
        }, false, false);
    }

    private void addListFooterView(List<CCartBean> mShelfDownProductsList) {


        // The list's built-in footer is removed first. If exactly one footer is still attached
        // after that, it is taken to be the previous shelf-down footer and removed too, so reloads
        // do not stack footers.
        xLv.removeFooterView(xLv.getmFooterView());

        // Stored before the views are built so the clear dialog and edit-mode delete act on this
        // list.
        this.mShelfDownProductsList = mShelfDownProductsList;

        MLog.e(xLv.getFooterViewsCount() + "footerCount");
        if (xLv.getFooterViewsCount() == 1) {
            xLv.removeFooterView(footerView);
        }

        // With a null or empty list no footer is added, which leaves the list without any footer
        // after the removals above.
        if (mShelfDownProductsList != null && mShelfDownProductsList.size() > 0) {

            footerView = View.inflate(mActivity, R.layout.c_fragment_main_three_sell_out, null);
            NoScollerListView nslv = (NoScollerListView) footerView.findViewById(R.id.nslv);

            // The clear-all button asks for confirmation. The left() callback performs the delete;
            // right() and min() do nothing.
            footerView.findViewById(R.id.iv_delete).setOnClickListener(v -> {
                DialogUtils.twoDialog(mActivity, "系统提示", "您确定要清空售罄商品吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void right() {
                    }

                    @Override
                    public void left() {

                        // Joins every shelf-down supplierProductId with commas and no trailing
                        // comma, e.g. ids 11, 12 and 13 give "11,12,13", and sends them in one
                        // delete request.
                        StringBuffer buffer = new StringBuffer();
                        if (Three.this.mShelfDownProductsList != null && Three.this.mShelfDownProductsList.size() > 0) {
                            int size = Three.this.mShelfDownProductsList.size();
                            for (int i = 0; i < size; i++) {
                                if (i == (size - 1)) {
                                    buffer.append(mShelfDownProductsList.get(i).supplierProductId);
                                } else {
                                    buffer.append(mShelfDownProductsList.get(i).supplierProductId + ",");
                                }
                            }
                        }

                        deleteCartCommodity(buffer.toString());

                    }

                    @Override
                    public void min() {

                    }
                });
            });


            shelfDownAdapter = new ShelfDownAdapter(mActivity, mShelfDownProductsList);
            nslv.setAdapter(shelfDownAdapter);

            // Added as a non-selectable footer so taps on it are not treated as list item clicks.
            xLv.addFooterView(footerView, null, false);

        }


    }

    @Event({R.id.tv_edit, R.id.iv_check_all, R.id.drctv, R.id.iv_back_main})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_main:
                mActivity.finish();
                break;

            // Toggling edit mode swaps the button labels. Both adapters are notified because
            // ShelfDownAdapter draws its checkboxes differently in edit mode.
            case R.id.tv_edit:
                if (isEdit) {
                    isEdit = false;
                    tv_edit.setText("编辑");
                    drctv.setText("结算");
                } else {
                    isEdit = true;
                    tv_edit.setText("保存");
                    drctv.setText("删除");
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (shelfDownAdapter != null) {
                    shelfDownAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.drctv:
                if (isEdit) {

                    // Each checked supplierProductId is appended with a trailing comma, from the
                    // cart groups and then from the shelf-down list. Shelf-down items can only be
                    // checked while in edit mode.
                    StringBuffer buffer = new StringBuffer();
                    int fLength = mList.size();

                    for (int i = 0; i < fLength; i++) {
                        int eSize2 = mList.get(i).supplierChlidProductsVoList.size();
                        for (int j = 0; j < eSize2; j++) {
                            if (mList.get(i).supplierChlidProductsVoList.get(j).isCheck) {
                                buffer.append(mList.get(i).supplierChlidProductsVoList.get(j).supplierProductId + ",");
                            }
                        }
                    }

                    if (mShelfDownProductsList != null && mShelfDownProductsList.size() > 0) {
                        int size = mShelfDownProductsList.size();
                        for (int i = 0; i < size; i++) {
                            if (mShelfDownProductsList.get(i).isCheck) {
                                buffer.append(mShelfDownProductsList.get(i).supplierProductId + ",");
                            }
                        }
                    }

                    // Nothing checked gives an empty buffer, so a toast is shown and no dialog
                    // opens.
                    if (TextUtils.isEmpty(buffer.toString())) {
                        toast("请选择要删除的商品");
                        return;
                    }

                    DialogUtils.twoDialog(mActivity, "提示", "您确定要删除您所选中的商品吗", "确定", "取消", new DialogUtils.ButtomCallBack() {
                        @Override
                        public void right() {

                        }

                        @Override
                        public void left() {

                            // Drops the trailing comma before sending, e.g. "5,9," becomes "5,9".
                            // The buffer is non-empty here, so the substring end is at least 0.
                            deleteCartCommodity(buffer.toString().substring(0, buffer.length() - 1));
                        }

                        @Override
                        public void min() {

                        }
                    });

                } else {


                    // Checkout copies each supplier that has checked products into a new bean
                    // holding only those products, plus grantId, ious and supplierName. number
                    // adds up productsNum over the checked products only.
                    List<CCartBean> cList = new ArrayList<>();
                    double number = 0;
                    boolean isXuanXiang = false;

                    int fLength = mList.size();
                    for (int i = 0; i < fLength; i++) {

                        List<CCartBean> gList = new ArrayList<>();

                        int cLength = mList.get(i).supplierChlidProductsVoList.size();
                        for (int j = 0; j < cLength; j++) {

                            CCartBean commodityBean = mList.get(i).supplierChlidProductsVoList.get(j);
                            if (commodityBean.isCheck) {

                                number += Double.parseDouble(commodityBean.productsNum);

                                gList.add(commodityBean);


                                if (commodityBean.optimizeStatus == 1) {
                                    isXuanXiang = true;
                                }


                                // Limited products may not exceed availableNumber.quantity.
                                // Example: productsNum "5" against quantity "3" shows the limit
                                // toast and stops the whole checkout before anything opens.
                                if (commodityBean.limitStatus == 1) {
                                    if (Double.parseDouble(commodityBean.productsNum) > Double.parseDouble(commodityBean.availableNumber.quantity)) {
                                        toast(commodityBean.name + "限购,您的最大采购数:" + CommodityUtils.storageQtyStr(commodityBean.availableNumber.quantity));
                                        return;
                                    }
                                }
                            }
                        }

                        if (gList.size() > 0) {

                            CCartBean bean = new CCartBean();
                            bean.grantId = mList.get(i).grantId;
                            bean.ious = mList.get(i).ious;
                            bean.supplierName = mList.get(i).supplierName;
                            bean.supplierChlidProductsVoList = gList;

                            cList.add(bean);
                        }

                    }

                    // No checked product in any supplier leaves cList empty, and the user is asked
                    // to select items first.
                    if (cList.size() == 0) {
                        toast("请先选择购买的商品");
                        return;
                    }


                    // Once any checked product has optimizeStatus 1, every checked product must
                    // avoid status 0. A single status-0 product then aborts with a toast. Without
                    // any status-1 product, mixed statuses go straight through.
                    if (isXuanXiang) {

                        int cSize = cList.size();
                        for (int i = 0; i < cSize; i++) {
                            int vSize = cList.get(i).supplierChlidProductsVoList.size();

                            for (int j = 0; j < vSize; j++) {

                                if (cList.get(i).supplierChlidProductsVoList.get(j).optimizeStatus == 0) {
                                    toast("优选商品和普通商品不能同时提交订单，请返回修改信息");
                                    return;
                                }
                            }
                        }

                        // commodityMoney carries the displayed text of tv_number_price, including
                        // the ￥ prefix added by updateSumMoney. Request code 2 is the one
                        // onActivityResult reloads on.
                        startActivityForResult(new Intent(mActivity, CConfirmOrderActivity.class)
                                .putExtra("commoidtyCount", number)
                                .putExtra("commodityMoney", tv_number_price.getText().toString().trim())
                                .putExtra("commodityList", (Serializable) cList), 2);


                    } else {
                        startActivityForResult(new Intent(mActivity, CConfirmOrderActivity.class)
                                .putExtra("commoidtyCount", number)
                                .putExtra("commodityMoney", tv_number_price.getText().toString().trim())
                                .putExtra("commodityList", (Serializable) cList), 2);
                    }
                }
                break;

            // Select-all applies the new flag to every supplier and every product in mList.
            // Shelf-down items are not touched, and updateCheckAll is not needed because all flags
            // now agree.
            case R.id.iv_check_all:
                if (isCheckAll) {
                    isCheckAll = false;
                    iv_check_all.setImageResource(R.drawable.order_item_not_checked);
                } else {
                    isCheckAll = true;
                    iv_check_all.setImageResource(R.drawable.order_item_checked);
                }

                int fLength = mList.size();
                for (int i = 0; i < fLength; i++) {

                    mList.get(i).isCheck = isCheckAll;

                    int cLength = mList.get(i).supplierChlidProductsVoList.size();
                    for (int j = 0; j < cLength; j++) {
                        mList.get(i).supplierChlidProductsVoList.get(j).isCheck = isCheckAll;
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
     * 删除购物车内商品
     *
     * @param shoppingCartIds 商品id
     */
    final void deleteCartCommodity(String shoppingCartIds) {

        // shoppingCartIds is a comma-separated list of supplierProductIds. On success the cart
        // reloads and edit mode is switched off with its labels reset.
        Map map = getMap();
        map.put("supplierProductIds", shoppingCartIds);
        getNetDataCG("/app/api/shopping/carts/del", map, new MyRequestCallBack() {
            @Override
            public void succeed(String json) {
                getNetData(true);
                isEdit = false;
                tv_edit.setText("编辑");
                drctv.setText("结算");
                isCheckAll = false;

                // In CMainActivity, the fragment at index 0, cast to One, is flagged to refresh
                // because the cart contents changed.
                if (mActivity instanceof CMainActivity) {
                    ((One) ((CMainActivity) mActivity).mFragments[0]).refresh = true;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the confirm-order screen started with request code 2
        // triggers a reload.
        if (requestCode == 2 && resultCode == mActivity.RESULT_OK) {
            getNetData(true);
        }
    }

    /**
     * A positive quantity is posted to the cart endpoint as purchaseQuantity for that
     * supplierProductId, and a reload follows on success. The error callback is empty, so a failed
     * update does not reload the cart.
     */
    private void updateCartNumber(CCartBean bean, String number, CartBuyManage cartBuyManage) {

        if (Double.parseDouble(number) > 0) {

            Map map = getMap();
            map.put("supplierProductId", bean.supplierProductId);
            map.put("purchaseQuantity", "" + number);
            getNetDataCG("/app/api/shopping/carts", map, new MyRequestCallBack() {
                @Override
                public void error(String msg) {

                }

                @Override
                public void succeed(String json) {
                    getNetData(true);
                    if (mActivity instanceof CMainActivity) {
                        ((One) ((CMainActivity) mActivity).mFragments[0]).refresh = true;
                    }
                }
            });

        } else {

            // A quantity of zero or less asks whether to delete the product instead. left()
            // deletes it, and right() puts productsNum back to "1" and redraws.
            DialogUtils.twoDialog(mActivity, "系统提示", "您确定要删除这件商品吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                @Override
                public void right() {
                    bean.productsNum = "1";
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void left() {
                    deleteCartCommodity(bean.supplierProductId);
                }

                @Override
                public void min() {

                }
            }).setOnDismissListener(dialog -> {
                // number cannot change after the dialog opens, so this check always passes here.
                // Any dismissal, including after left(), sets productsNum back to "1"; a
                // successful delete then reloads with new beans.
                if (Double.parseDouble(number) <= 0) {
                    bean.productsNum = "1";
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * One row per supplier. Each bind creates a new CCartCommodityAdapter for that supplier's
     * products in a nested NoScollerListView, so refreshing this adapter also redraws every
     * product row.
     */
    private class CCartAdapter extends LVBaseAdapter<CCartBean> {

        public CCartAdapter(Context context, List<CCartBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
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
            nslv.setAdapter(new CCartCommodityAdapter(mActivity, mList.get(position).supplierChlidProductsVoList));

            // Tapping a supplier flips its flag and copies the new value to all its products, then
            // refreshes the rows, the total and the select-all icon.
            iv_select.setOnClickListener(v -> {

                boolean isCheck = mList.get(position).isCheck;
                mList.get(position).isCheck = !isCheck;
                int cSize1 = mList.get(position).supplierChlidProductsVoList.size();
                for (int i = 0; i < cSize1; i++) {
                    mList.get(position).supplierChlidProductsVoList.get(i).isCheck = mList.get(position).isCheck;
                }
                notifyDataSetChanged();
                updateSumMoney();

                updateCheckAll();

            });

            return convertView;
        }

    }

    /**
     * Product rows for one supplier. They read the adapter's own list, which is that supplier's
     * supplierChlidProductsVoList, so position indexes within the supplier only.
     */
    private class CCartCommodityAdapter extends LVBaseAdapter<CCartBean> {

        public CCartCommodityAdapter(Context context, List<CCartBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart_commodity, null);
            }

            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            View tv_youxuan = convertView.findViewById(R.id.tv_youxuan);
            View tv_xiangou = convertView.findViewById(R.id.tv_xiangou);
            ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            ImageView tv_shelfStatus = (ImageView) convertView.findViewById(R.id.tv_shelfStatus);
            CartBuyManage cartBuyManage = (CartBuyManage) convertView.findViewById(R.id.cartBuyManage);
            TextView tv_max_number = (TextView) convertView.findViewById(R.id.tv_max_number);
            LinearLayout ll_deliveryAddress = (LinearLayout) convertView.findViewById(R.id.ll_deliveryAddress);
            LinearLineWrapLayout llwl = (LinearLineWrapLayout) convertView.findViewById(R.id.llwl);
            ImageView iv_show = (ImageView) convertView.findViewById(R.id.iv_show);

            // The warehouse block appears only when deliveryAddress is non-empty. Its chips are
            // rebuilt on every bind because convertView may be reused from another product.
            if (!TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                ll_deliveryAddress.setVisibility(View.VISIBLE);

                llwl.removeAllViews();

                StringBuffer buffer = new StringBuffer();

                if (list.get(position).warehouseNameList != null && list.get(position).warehouseNameList.size() != 0) {
                    ll_deliveryAddress.setVisibility(View.VISIBLE);

                    int size = list.get(position).warehouseNameList.size();
                    for (int i = 0; i < size; i++) {

                        View view = View.inflate(mActivity, R.layout.item_new_two_commodity_list_item, null);
                        TextView tv = (TextView) view.findViewById(R.id.tv);
                        tv.setText(list.get(position).warehouseNameList.get(i));
                        buffer.append(list.get(position).warehouseNameList.get(i));

                        LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(LinearLineWrapLayout.LayoutParams.WRAP_CONTENT,
                                LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, DensityUtil.dip2px(4), DensityUtil.dip2px(4));

                        llwl.addView(view, params);
                    }
                } else {
                    ll_deliveryAddress.setVisibility(View.INVISIBLE);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llwl.getLayoutParams();
                // Collapsed, the chip area is clipped to 18dp; isSelect expands it to its full
                // wrapped height.
                if (list.get(position).isSelect) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    params.height = DensityUtil.dip2px(18);
                }
                llwl.setLayoutParams(params);

                if (TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                    iv_show.setVisibility(View.GONE);
                } else {
                    // The expand arrow appears only when the warehouse names joined together
                    // exceed 15 characters. Example: "North" + "South Hub" is 14 characters, so
                    // the arrow stays hidden.
                    if (buffer.length() > 15) {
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

            // Flips isSelect on the bean and redraws this supplier's product list, which expands
            // or collapses the chips and swaps the arrow icon.
            iv_show.setOnClickListener(v -> {
                list.get(position).isSelect = !list.get(position).isSelect;
                notifyDataSetChanged();
            });


            if (list.get(position).isCheck) {
                iv_select.setImageResource(R.drawable.icon_cart_select_y);
            } else {
                iv_select.setImageResource(R.drawable.icon_cart_select_n);
            }

            // Only shelfStatus 1 hides the off-shelf marker; any other value shows it.
            if (list.get(position).shelfStatus == 1) {
                tv_shelfStatus.setVisibility(View.GONE);
            } else {
                tv_shelfStatus.setVisibility(View.VISIBLE);
            }

            app.getImageLoader().displayImage(AppConfig.JoinQiNiu(list.get(position).primeImageUrl), iv_cover);
            iv_cover.setOnClickListener(v -> {
                // Opens the product detail page in CWebActivity, built from PATH_CAI_GOU and this
                // product's supplierProductId, with isCart set to true.
                startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + list.get(position).supplierProductId).putExtra("isCart", true));
            });

            //优选
            if (list.get(position).optimizeStatus == 0) {
                tv_youxuan.setVisibility(View.GONE);
            } else {
                tv_youxuan.setVisibility(View.VISIBLE);
            }
            //限购
            if (list.get(position).limitStatus == 0) {
                tv_xiangou.setVisibility(View.GONE);
            } else {
                tv_xiangou.setVisibility(View.VISIBLE);
            }

            tv_title.setText(list.get(position).name);
            tv_guige.setText(list.get(position).specificationName);
            tv_money.setText("￥" + list.get(position).sellingPrice);

            // The quantity stepper is seeded with the formatted productsNum and storageQty. Each
            // change goes to updateCartNumber, and the limit warning under the row is recomputed
            // from the new amount.
            cartBuyManage.setCommodityBuyData(1, CommodityUtils.storageQtyStr(list.get(position).productsNum), list.get(position).storageQty, position, new CartBuyClickListener() {
                @Override
                public void buyCommodity(int pos, String numberBuy) {

                    updateCartNumber(list.get(pos), numberBuy, cartBuyManage);

                    MLog.e(pos + ":::::" + numberBuy);

                    //限购
                    if (list.get(pos).limitStatus == 1) {
                        // Example: availableNumber.quantity "10" and a new amount of "12" shows
                        // the warning with limitNumber and purchasedNumber; "8" hides it.
                        if (Double.parseDouble(numberBuy) > Double.parseDouble(list.get(pos).availableNumber.quantity)) {
                            //超出限购
                            tv_max_number.setVisibility(View.VISIBLE);
                            tv_max_number.setText("累计采购量最大为 " + CommodityUtils.storageQtyStr(list.get(pos).limitNumber.quantity) + ",您已采购 " + CommodityUtils.storageQtyStr(list.get(pos).purchasedNumber.quantity));
                        } else {
                            tv_max_number.setVisibility(View.GONE);
                        }
                    } else {
                        tv_max_number.setVisibility(View.GONE);
                    }

                }
            });


            // Runs the same limit check on the stored productsNum at bind time, so the warning
            // stays correct after redraws and reloads.
            if (list.get(position).limitStatus == 1) {
                if (Double.parseDouble(list.get(position).productsNum) > Double.parseDouble(list.get(position).availableNumber.quantity)) {
                    //超出限购
                    tv_max_number.setVisibility(View.VISIBLE);
                    tv_max_number.setText("累计采购量最大为 " + CommodityUtils.storageQtyStr(list.get(position).limitNumber.quantity) + ",您已采购 " + CommodityUtils.storageQtyStr(list.get(position).purchasedNumber.quantity));
                } else {
                    tv_max_number.setVisibility(View.GONE);
                }
            } else {
                tv_max_number.setVisibility(View.GONE);
            }


            // Toggling one product leaves its supplier's isCheck unchanged. That flag is rederived
            // only when getNetData reloads, and updateCheckAll reads it as it stands.
            iv_select.setOnClickListener(v -> {
                list.get(position).isCheck = !list.get(position).isCheck;
                // Notifying the outer adapter rebinds the supplier rows, which builds new product
                // adapters, so the changed checkbox is redrawn that way.
                adapter.notifyDataSetChanged();
                updateSumMoney();
                updateCheckAll();
            });

            return convertView;
        }

    }

    /**
     * Off-shelf products use the same row layout, with the off-shelf marker always shown and the
     * quantity stepper hidden. Their checks matter only to edit-mode delete and never to the
     * total.
     */
    private class ShelfDownAdapter extends LVBaseAdapter<CCartBean> {

        public ShelfDownAdapter(Context context, List<CCartBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_c_three_cart_commodity, null);
            }

            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            View tv_youxuan = convertView.findViewById(R.id.tv_youxuan);
            View tv_xiangou = convertView.findViewById(R.id.tv_xiangou);
            ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            ImageView tv_shelfStatus = (ImageView) convertView.findViewById(R.id.tv_shelfStatus);
            CartBuyManage cartBuyManage = (CartBuyManage) convertView.findViewById(R.id.cartBuyManage);
            LinearLayout ll_deliveryAddress = (LinearLayout) convertView.findViewById(R.id.ll_deliveryAddress);
            LinearLineWrapLayout llwl = (LinearLineWrapLayout) convertView.findViewById(R.id.llwl);
            ImageView iv_show = (ImageView) convertView.findViewById(R.id.iv_show);

            if (!TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                ll_deliveryAddress.setVisibility(View.VISIBLE);

                llwl.removeAllViews();

                StringBuffer buffer = new StringBuffer();

                if (list.get(position).warehouseNameList != null && list.get(position).warehouseNameList.size() != 0) {
                    ll_deliveryAddress.setVisibility(View.VISIBLE);

                    int size = list.get(position).warehouseNameList.size();
                    for (int i = 0; i < size; i++) {

                        View view = View.inflate(mActivity, R.layout.item_new_two_commodity_list_item, null);
                        TextView tv = (TextView) view.findViewById(R.id.tv);
                        tv.setText(list.get(position).warehouseNameList.get(i));
                        buffer.append(list.get(position).warehouseNameList.get(i));

                        LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(LinearLineWrapLayout.LayoutParams.WRAP_CONTENT,
                                LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                        llwl.addView(view, params);
                    }
                } else {
                    ll_deliveryAddress.setVisibility(View.INVISIBLE);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llwl.getLayoutParams();
                if (list.get(position).isSelect) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    params.height = DensityUtil.dip2px(18);
                }
                llwl.setLayoutParams(params);

                if (TextUtils.isEmpty(list.get(position).deliveryAddress)) {
                    iv_show.setVisibility(View.GONE);
                } else {
                    if (buffer.length() > 15) {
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

            iv_show.setOnClickListener(v -> {
                list.get(position).isSelect = !list.get(position).isSelect;
                notifyDataSetChanged();
            });


            // Outside edit mode every checkbox shows a neutral icon, whatever isCheck holds.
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
            iv_cover.setOnClickListener(v -> {

                startActivity(new Intent(mActivity, CWebActivity.class).putExtra("webUrl", AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId=" + list.get(position).supplierProductId).putExtra("isCart", true));
            });

            //优选
            if (list.get(position).optimizeStatus == 0) {
                tv_youxuan.setVisibility(View.GONE);
            } else {
                tv_youxuan.setVisibility(View.VISIBLE);
            }
            //限购
            if (list.get(position).limitStatus == 0) {
                tv_xiangou.setVisibility(View.GONE);
            } else {
                tv_xiangou.setVisibility(View.VISIBLE);
            }

            tv_title.setText(list.get(position).name);
            tv_guige.setText(list.get(position).specificationName);
            tv_money.setText("￥" + list.get(position).sellingPrice);

            cartBuyManage.setVisibility(View.GONE);

            iv_select.setOnClickListener(v -> {

                // Outside edit mode these items cannot be selected, and a toast names the product
                // as off the shelf.
                if (!isEdit) {
                    toast(list.get(position).name + " 已下架");
                    return;
                }

                // Only this footer list is refreshed. The total and select-all are not recomputed
                // because these items are not in mList.
                list.get(position).isCheck = !list.get(position).isCheck;
                notifyDataSetChanged();

            });

            return convertView;
        }

    }

    /**
     * Select-all is on only when every supplier is checked and every product under it is checked.
     * An empty mList leaves it on. Example: two suppliers where the second is unchecked turns it
     * off.
     */
    private void updateCheckAll() {

        //更新全选状态
        boolean allChecked = true;

        int fSizeC = mList.size();
        for (int i = 0; i < fSizeC; i++) {
            if (mList.get(i).isCheck) {
                int cSize = mList.get(i).supplierChlidProductsVoList.size();
                for (int j = 0; j < cSize; j++) {

                    if (!mList.get(i).supplierChlidProductsVoList.get(j).isCheck) {
                        allChecked = false;
                        break;
                    }
                }
            } else {
                allChecked = false;
            }
        }

        if (allChecked) {
            isCheckAll = true;
            iv_check_all.setImageResource(R.drawable.order_item_checked);
        } else {
            isCheckAll = false;
            iv_check_all.setImageResource(R.drawable.order_item_not_checked);
        }

    }

    /**
     * sellingPrice and productsNum must be numeric strings, since the BigDecimal string
     * constructor throws NumberFormatException otherwise.
     */
    private void updateSumMoney() {
        BigDecimal number = new BigDecimal("0");
        BigDecimal money = new BigDecimal("0");

        int fLength = mList.size();
        for (int i = 0; i < fLength; i++) {
            int cLength = mList.get(i).supplierChlidProductsVoList.size();
            for (int j = 0; j < cLength; j++) {
                // Example: checked items 12.50 × 3 and 0.333 × 1 sum to 37.833, shown as ￥37.83
                // after HALF_UP rounding to two places.
                if (mList.get(i).supplierChlidProductsVoList.get(j).isCheck) {
                    money = money.add(new BigDecimal(mList.get(i).supplierChlidProductsVoList.get(j).sellingPrice).multiply(new BigDecimal(mList.get(i).supplierChlidProductsVoList.get(j).productsNum)));
                }
                // The quantity total passed to setRedNumber sums every product's productsNum,
                // checked or not, while money counts only checked products.
                number = number.add(new BigDecimal(mList.get(i).supplierChlidProductsVoList.get(j).productsNum));
            }
        }

        // Two-decimal HALF_UP rounding, so 0.005 is shown as 0.01.
        tv_number_price.setText("￥" + money.setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        // The quantity count is sent to CMainActivity only when it hosts this fragment, rounded to
        // two decimals, e.g. "4.00".
        if (mActivity instanceof CMainActivity) {
            ((CMainActivity) mActivity).setRedNumber(number.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        }

    }
}
