/*
 * Binds each order to a recycled list row and wires the row's buttons to order actions. It also
 * runs a receipt-image popup used both to confirm receipt and to add vouchers afterwards. getView
 * picks the visible buttons from orderStatus, payStatus and payType. Its click handlers either
 * open other activities with the orderId or send requests through the host BaseActivity, then call
 * refreshNetData after actions that change an order. The popup flow shares several fields:
 * updateImageAndReceive resets localImageUris to a "locationAdd" sentinel and builds the grid,
 * selectImage merges the picker's result into that list, and the submit button fetches an upload
 * token before handing off to updateImage, which uploads files one at a time and ends in postData.
 */
package com.evnetix.cg.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.back.MyBackOrderApplyActivity;
import com.evnetix.cg.activity.my.order.LogisticsListMoreActivity;
import com.evnetix.cg.activity.my.order.MyOrderDetailsActivity;
import com.evnetix.cg.activity.my.order.MyOrderLuckImageActivity;
import com.evnetix.cg.activity.my.order.MyOrderPickGoodsActivity;
import com.evnetix.cg.activity.pay.CTwoPayActivity;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.bean.TwoGoCarts;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.BitmapUtils;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.GlideImageLoader;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的订单item适配器
 */
public class CMyOrderListAdapter extends LVBaseAdapter<CommodityBean> {

    /**
     * Callback the host registers so it is told after a cancel, order confirmation, invalidation
     * confirmation or status post succeeds; the adapter never changes its own list in response.
     */
    public interface RefreshNetData {
        void refreshNetData();
    }

    /**
     * May be null; every call site checks it before invoking.
     */
    public RefreshNetData refreshNetData;

    /**
     * Cast from the constructor's context and used for inflation, starting activities, dialogs and
     * every network request.
     */
    BaseActivity mMyOrderActivity;

    View popupAnchor;

    /**
     * The context must be a BaseActivity, since it is cast and then used for navigation, dialogs
     * and network calls. popupAnchor is the view the receipt popup is shown against.
     */
    public CMyOrderListAdapter(Context context, List<CommodityBean> list, View popupAnchor) {
        super(context, list);
        mMyOrderActivity = ((BaseActivity) context);
        this.popupAnchor = popupAnchor;
    }

    /**
     * Replaces any earlier callback; passing null stops the post-action notifications.
     */
    public void setRefreshNetDataCallBack(RefreshNetData r) {
        this.refreshNetData = r;
    }

    /**
     * A recycled row reuses the OrderHolder kept in its tag, so every visibility and text below is
     * set on each bind to overwrite what the previous order left behind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderHolder orderHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mMyOrderActivity, R.layout.item_c_my_order_list, null);
            orderHolder = new OrderHolder(convertView);
            convertView.setTag(orderHolder);
        } else {
            orderHolder = (OrderHolder) convertView.getTag();
        }
        // Handlers that call list.get(position) look the order up when clicked, while those using
        // commodityBean use the object captured at bind time.
        final CommodityBean commodityBean = list.get(position);
        orderHolder.tvTitle.setText("下单时间:" + commodityBean.createTime);
        // The spacer above the row is 12dp when isShowOne is set and 4dp otherwise; both branches
        // set it because the view may be recycled.
        if (commodityBean.isShowOne) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) orderHolder.v_height.getLayoutParams();
            layoutParams.weight = -1;
            layoutParams.height = DensityUtil.dip2px(12);
            orderHolder.v_height.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) orderHolder.v_height.getLayoutParams();
            layoutParams.weight = -1;
            layoutParams.height = DensityUtil.dip2px(4);
            orderHolder.v_height.setLayoutParams(layoutParams);
        }
        // The pay button shows for every order that is neither paid nor invalid, independent of
        // the status branches below.
        if (commodityBean.payStatus.equals("paid") || commodityBean.orderStatus.equals("invalid")) {
            orderHolder.tv_pay.setVisibility(View.GONE);
        } else {
            orderHolder.tv_pay.setVisibility(View.VISIBLE);
        }
        // Each branch sets the status label and the whole set of action buttons for one
        // orderStatus; a status matching none of them leaves the label empty and the buttons as
        // the recycled view had them.
        String status = "";
        if (commodityBean.orderStatus.equals("waitpay")) {
            orderHolder.tv_cancel_order.setVisibility(View.GONE);
            orderHolder.tv_confirm.setVisibility(View.GONE);
            orderHolder.tv_get_commodity.setVisibility(View.GONE);
            orderHolder.tv_luck_wl.setVisibility(View.GONE);
            orderHolder.tv_remainingTime.setVisibility(View.GONE);
            orderHolder.tv_back.setVisibility(View.GONE);
            orderHolder.tv_update_image.setVisibility(View.GONE);
            // The sign button appears only for credit orders whose finance signing is not
            // finished; the same test repeats in every branch except invalid, which always hides
            // it.
            if (commodityBean.payType.equals("credit") && !commodityBean.financeSignStatus.equals("finished"))
                orderHolder.tv_sign.setVisibility(View.VISIBLE);
            else orderHolder.tv_sign.setVisibility(View.GONE);
            status = "待付款";
        } else if (commodityBean.orderStatus.equals("unconfirmed")) {
            orderHolder.tv_cancel_order.setVisibility(View.GONE);
            // Here tv_confirm confirms the order itself; its click handler checks orderStatus
            // again to choose the action.
            orderHolder.tv_confirm.setVisibility(View.VISIBLE);
            orderHolder.tv_confirm.setText("确认");
            orderHolder.tv_update_image.setVisibility(View.GONE);
            orderHolder.tv_get_commodity.setVisibility(View.GONE);
            orderHolder.tv_luck_wl.setVisibility(View.GONE);
            orderHolder.tv_remainingTime.setVisibility(View.GONE);
            orderHolder.tv_back.setVisibility(View.GONE);
            if (commodityBean.payType.equals("credit") && !commodityBean.financeSignStatus.equals("finished"))
                orderHolder.tv_sign.setVisibility(View.VISIBLE);
            else orderHolder.tv_sign.setVisibility(View.GONE);
            status = "待确认";
        } else if (commodityBean.orderStatus.equals("unshipped")) {
            // Unshipped orders get no status-specific actions, only pay, sign and re-buy where
            // those apply.
            orderHolder.tv_cancel_order.setVisibility(View.GONE);
            orderHolder.tv_confirm.setVisibility(View.GONE);
            orderHolder.tv_get_commodity.setVisibility(View.GONE);
            orderHolder.tv_update_image.setVisibility(View.GONE);
            orderHolder.tv_luck_wl.setVisibility(View.GONE);
            orderHolder.tv_remainingTime.setVisibility(View.GONE);
            orderHolder.tv_back.setVisibility(View.GONE);
            if (commodityBean.payType.equals("credit") && !commodityBean.financeSignStatus.equals("finished"))
                orderHolder.tv_sign.setVisibility(View.VISIBLE);
            else orderHolder.tv_sign.setVisibility(View.GONE);
            status = "待发货";
        } else if (commodityBean.orderStatus.equals("unreceived")) {
            orderHolder.tv_cancel_order.setVisibility(View.GONE);
            // For unreceived orders tv_confirm opens the receipt popup titled 确认收货, and the
            // logistics button is shown.
            orderHolder.tv_confirm.setVisibility(View.VISIBLE);
            orderHolder.tv_confirm.setText("确认收货");
            orderHolder.tv_get_commodity.setVisibility(View.GONE);
            orderHolder.tv_update_image.setVisibility(View.GONE);
            orderHolder.tv_luck_wl.setVisibility(View.VISIBLE);
            // The auto-confirm countdown line appears only when the server sent a remaining time.
            if (TextUtils.isEmpty(commodityBean.remainingTime)) {
                orderHolder.tv_remainingTime.setVisibility(View.GONE);
            } else {
                orderHolder.tv_remainingTime.setVisibility(View.VISIBLE);
                orderHolder.tv_remainingTime.setText("离系统自动确认收货时间剩余 " + commodityBean.remainingTime);
            }
            orderHolder.tv_back.setVisibility(View.GONE);
            if (commodityBean.payType.equals("credit") && !commodityBean.financeSignStatus.equals("finished"))
                orderHolder.tv_sign.setVisibility(View.VISIBLE);
            else orderHolder.tv_sign.setVisibility(View.GONE);
            status = "待收货";
        } else if (commodityBean.orderStatus.equals("finished")) {
            // Finished orders offer pickup and the voucher button.
            orderHolder.tv_cancel_order.setVisibility(View.GONE);
            orderHolder.tv_confirm.setVisibility(View.GONE);
            orderHolder.tv_get_commodity.setVisibility(View.VISIBLE);
            orderHolder.tv_luck_wl.setVisibility(View.GONE);
            // With no receipt images the voucher button uploads, otherwise it views them; its
            // click handler repeats the same null-or-empty test.
            orderHolder.tv_update_image.setVisibility(View.VISIBLE);
            if (commodityBean.receiveImages == null || commodityBean.receiveImages.size() == 0) {
                orderHolder.tv_update_image.setText("补传凭证");
            } else {
                orderHolder.tv_update_image.setText("查看凭证");
            }
            // viewRebackBtn controls the return button and the return-window note together.
            if (commodityBean.viewRebackBtn) {
                orderHolder.tv_back.setVisibility(View.VISIBLE);
                orderHolder.tv_remainingTime.setVisibility(View.VISIBLE);
                orderHolder.tv_remainingTime.setText("确认收货后15天内可申请退货");
            } else {
                orderHolder.tv_back.setVisibility(View.GONE);
                orderHolder.tv_remainingTime.setVisibility(View.GONE);
            }
            if (commodityBean.payType.equals("credit") && !commodityBean.financeSignStatus.equals("finished"))
                orderHolder.tv_sign.setVisibility(View.VISIBLE);
            else orderHolder.tv_sign.setVisibility(View.GONE);
            status = "已完成";
        } else if (commodityBean.orderStatus.equals("invalid")) {
            orderHolder.tv_cancel_order.setVisibility(View.GONE);
            // Offline-paid invalid orders never get the confirm-invalidation button; for other
            // invalid orders it depends on viewConfirmValid.
            if (commodityBean.payType.equals("offlinePay")) {
                orderHolder.tv_confirm.setVisibility(View.GONE);
            } else if (commodityBean.viewConfirmValid) {
                orderHolder.tv_confirm.setVisibility(View.VISIBLE);
                orderHolder.tv_confirm.setText("确认作废");
            } else {
                orderHolder.tv_confirm.setVisibility(View.GONE);
            }
            orderHolder.tv_get_commodity.setVisibility(View.GONE);
            orderHolder.tv_update_image.setVisibility(View.GONE);
            orderHolder.tv_luck_wl.setVisibility(View.GONE);
            orderHolder.tv_back.setVisibility(View.GONE);
            orderHolder.tv_remainingTime.setVisibility(View.GONE);
            orderHolder.tv_sign.setVisibility(View.GONE);
            status = "已作废";
        }
        orderHolder.tvState.setText(status);
        // The invalid reason shows only for invalid orders with a non-empty reason; otherwise the
        // remark is cleared so a recycled row does not keep another order's text.
        if (TextUtils.isEmpty(commodityBean.invalidReason) || !commodityBean.orderStatus.equals("invalid")) {
            orderHolder.tv_remark.setText("");
        } else {
            orderHolder.tv_remark.setText("作废原因：" + commodityBean.invalidReason);
        }
        // One item fills the single-item layout with its image, name, count, spec and unit price;
        // two or more show only the first two images and the line count; a null or empty list
        // hides both layouts.
        if (commodityBean.orderItems != null && commodityBean.orderItems.size() == 1) {
            orderHolder.rlSingleCommodity.setVisibility(View.VISIBLE);
            orderHolder.rlMoreCommodity.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(commodityBean.orderItems.get(0).imageUrl), orderHolder.ivSingleOne);
            orderHolder.tvSingleTitle.setText(commodityBean.orderItems.get(0).productName);
            orderHolder.tvSingleNumber.setText("x" + commodityBean.orderItems.get(0).count);
            orderHolder.tvSingleGuige.setText(commodityBean.orderItems.get(0).feature);
            orderHolder.tvSingleMoney.setText("￥" + commodityBean.orderItems.get(0).unitPrice);
            // optimizeStatus 0 hides the badge and any other value shows it; the multi-item branch
            // applies the same test to the first two items only.
            if (commodityBean.orderItems.get(0).optimizeStatus == 0) {
                orderHolder.iv_youxuan.setVisibility(View.GONE);
            } else {
                orderHolder.iv_youxuan.setVisibility(View.VISIBLE);
            }
        } else if (commodityBean.orderItems != null && commodityBean.orderItems.size() >= 2) {
            orderHolder.rlSingleCommodity.setVisibility(View.GONE);
            orderHolder.rlMoreCommodity.setVisibility(View.VISIBLE);
            // This counts order lines, not units, so three lines read 共3款 whatever their
            // quantities.
            orderHolder.tvMoreNumber.setText("共" + commodityBean.orderItems.size() + "款");
            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(commodityBean.orderItems.get(0).imageUrl), orderHolder.ivMoreOne);
            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(commodityBean.orderItems.get(1).imageUrl), orderHolder.ivMoreTwo);
            if (commodityBean.orderItems.get(0).optimizeStatus == 0) {
                orderHolder.iv_youxuan_one.setVisibility(View.GONE);
            } else {
                orderHolder.iv_youxuan_one.setVisibility(View.VISIBLE);
            }
            if (commodityBean.orderItems.get(1).optimizeStatus == 0) {
                orderHolder.iv_youxuan_two.setVisibility(View.GONE);
            } else {
                orderHolder.iv_youxuan_two.setVisibility(View.VISIBLE);
            }
        } else {
            orderHolder.rlSingleCommodity.setVisibility(View.GONE);
            orderHolder.rlMoreCommodity.setVisibility(View.GONE);
        }
        // The footer text and the tap-to-detail listener are set only when orderItems is present.
        if (commodityBean.orderItems != null) {
            // Unit counts are summed as BigDecimal and shown to two places, so lines with counts 3
            // and 2 read 共5.00件商品, followed by payPrice rendered bold through Html.fromHtml.
            BigDecimal number = new BigDecimal("0");
            int size = commodityBean.orderItems.size();
            for (int i = 0; i < size; i++) {
                number = number.add(new BigDecimal(commodityBean.orderItems.get(i).count));
            }
            String numberAndMoney = "共";
            numberAndMoney += number.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "件商品 合计:<b>￥" + commodityBean.payPrice + "</b>";
            orderHolder.tvNumberAndMoney.setText(Html.fromHtml(numberAndMoney));

            orderHolder.llGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row body opens the order detail for the orderId at this
                    // position.
                    mMyOrderActivity.startActivity(new Intent(mMyOrderActivity, MyOrderDetailsActivity.class).putExtra("orderId", list.get(position).orderId));
                }
            });
        }
        //去物流
        orderHolder.tv_luck_wl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logistics screen receives only the orderId.
                mMyOrderActivity.startActivity(new Intent(mMyOrderActivity, LogisticsListMoreActivity.class).putExtra("orderId", list.get(position).orderId));
            }
        });
        //再次购买
        orderHolder.tv_again_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入购物车
                DialogUtils.twoDialog(mMyOrderActivity, "提示", "您确定要将该订单的商品添加到购物车吗?添加成功后请到购物车里面刷新查看", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        // Builds one cart entry per order line from its count and
                        // supplierProductId, wraps them in shoppingCartProductsOrders and sends
                        // them as JSON in one batch join request; nothing is refreshed here, only
                        // a toast tells the user to refresh the cart.
                        TwoGoCarts carts = new TwoGoCarts();
                        carts.shoppingCartProductsOrders = new ArrayList<>();
                        int count = list.get(position).orderItems.size();
                        for (int i = 0; i < count; i++) {
                            TwoGoCarts goCarts = new TwoGoCarts();
                            goCarts.purchaseQuantity = list.get(position).orderItems.get(i).count + "";
                            goCarts.supplierProductId = list.get(position).orderItems.get(i).supplierProductId;
                            carts.shoppingCartProductsOrders.add(goCarts);
                        }
                        Map<String, String> map = mMyOrderActivity.getMap();
                        map.put("cartsProducts", JsonUtils.Object2Json(carts));
                        mMyOrderActivity.getNetDataCG("/app/api/shopping/carts/batch/join", map, new MyRequestCallBack() {
                            @Override
                            public void succeed(String result) {
                                toast("商品添加购物车成功，请到购物车查看并刷新");
                            }
                        });
                    }

                    // Only left() acts in these dialogs; right() and min() do nothing.
                    @Override
                    public void right() {

                    }

                    @Override
                    public void min() {

                    }
                });
            }
        });
        //取消订单
        orderHolder.tv_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.twoDialog(mMyOrderActivity, "提示", "您确定取消该订单吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        // The orderId goes both in the request path and as the id parameter; on
                        // success the host callback runs before notifyDataSetChanged redraws the
                        // current list.
                        Map<String, String> netMap = mMyOrderActivity.getMap();
                        netMap.put("id", list.get(position).orderId);
                        mMyOrderActivity.getNetDataCG("/app/api/order/status/del/" + list.get(position).orderId, netMap, new MyRequestCallBack() {
                            @Override
                            public void succeed(String result) {
                                if (refreshNetData != null) refreshNetData.refreshNetData();
                                notifyDataSetChanged();
                                toast("操作成功");
                            }
                        });
                    }

                    @Override
                    public void right() {

                    }

                    @Override
                    public void min() {

                    }
                });

            }
        });
        //确认订单、确认收货、确认作废
        orderHolder.tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the bind-time status in commodityBean, matching the label
                // getView gave tv_confirm.
                if (commodityBean.orderStatus.equals("unconfirmed")) {
                    //确认订单

                    BigDecimal number = new BigDecimal("0");
                    // Unlike the footer this sum is not rescaled, so counts 3 and 2 appear in the
                    // dialog as 5 rather than 5.00.
                    int size = commodityBean.orderItems.size();
                    for (int i = 0; i < size; i++) {
                        number = number.add(new BigDecimal(commodityBean.orderItems.get(i).count));
                    }
                    DialogUtils.twoDialog(mMyOrderActivity, "待确认", "请确认该订单共" + number.toString() + "件商品，合计\n金额为￥" + list.get(position).payPrice + "？", "确定", "关闭", new DialogUtils.ButtomCallBack() {
                        @Override
                        public void left() {
                            // Parameters are built in a new HashMap instead of getMap(), so only
                            // orderId is sent.
                            Map<String, String> map = new HashMap<>();
                            map.put("orderId", list.get(position).orderId);
                            mMyOrderActivity.getNetDataCG("/app/api/order/orders/confirm", map, new MyRequestCallBack() {
                                @Override
                                public void succeed(String result) {
                                    toast("确认成功");
                                    if (refreshNetData != null) refreshNetData.refreshNetData();
                                    notifyDataSetChanged();
                                }
                            }, true, true);
                        }

                        @Override
                        public void right() {

                        }

                        @Override
                        public void min() {

                        }
                    });
                } else if (commodityBean.orderStatus.equals("unreceived")) {
                    // Receipt confirmation goes through the image popup; the status post happens
                    // from there, with or without images.
                    updateImageAndReceive(list.get(position), position, "确认收货");
                } else if (commodityBean.orderStatus.equals("invalid")) {
                    DialogUtils.twoDialog(mMyOrderActivity, "提示", "您确定作废该订单吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                        @Override
                        public void left() {
                            // Posts to a path outside the /app/api prefix used by the other order
                            // requests.
                            Map<String, String> netMap = mMyOrderActivity.getMap();
                            netMap.put("orderId", list.get(position).orderId);
                            mMyOrderActivity.getNetDataCG("/order/orderInvalidConfirm", netMap, new MyRequestCallBack() {
                                @Override
                                public void succeed(String result) {
                                    if (refreshNetData != null) refreshNetData.refreshNetData();
                                    notifyDataSetChanged();
                                    toast("操作成功");
                                }
                            });
                        }

                        @Override
                        public void right() {

                        }

                        @Override
                        public void min() {

                        }
                    });
                }
            }
        });
        //申请退货
        orderHolder.tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the return application and the pickup screens receive only the orderId.
                mMyOrderActivity.startActivity(new Intent(mMyOrderActivity, MyBackOrderApplyActivity.class).putExtra("orderId", commodityBean.orderId));
            }
        });
        //提货
        orderHolder.tv_get_commodity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyOrderActivity.startActivity(new Intent(mMyOrderActivity, MyOrderPickGoodsActivity.class).putExtra("orderId", commodityBean.orderId));
            }
        });
        //打开签署地址
        orderHolder.tv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response's data field is opened as a URL with ACTION_VIEW; optString yields
                // an empty string when the field is missing, and a response that is not JSON is
                // only printed.
                Map<String, String> map = mMyOrderActivity.getMap();
                map.put("orderId", commodityBean.orderId);
                mMyOrderActivity.getNetDataCG("/app/api/order/sign/address", map, new MyRequestCallBack() {
                    @Override
                    public void succeed(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String url = object.optString("data");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mMyOrderActivity.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        //上传或查看凭证图片
        orderHolder.tv_update_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no receipt images this opens the same popup as receipt confirmation, titled
                // 补齐凭证; otherwise the list goes to the viewer as a Serializable extra, which needs
                // its runtime type to be serializable.
                if (commodityBean.receiveImages == null || commodityBean.receiveImages.size() == 0) {
                    updateImageAndReceive(list.get(position), position, "补齐凭证");
                } else {
                    mMyOrderActivity.startActivity(new Intent(mMyOrderActivity, MyOrderLuckImageActivity.class).putExtra("receiveImages", (Serializable) commodityBean.receiveImages));
                }
            }
        });
        //去支付
        orderHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay screen gets orderPrice, ydPrice and orderId unchanged, and payMoney as
                // actualPriceStr prefixed with ￥.
                mMyOrderActivity.startActivity(new Intent(mMyOrderActivity, CTwoPayActivity.class).putExtra("orderPrice", commodityBean.orderPrice).putExtra("ydPrice", commodityBean.ydPrice).putExtra("orderId", commodityBean.orderId).putExtra("payMoney", "￥" + commodityBean.actualPriceStr));
            }
        });
        return convertView;
    }

    private class OrderHolder {
        OrderHolder(View view) {
            x.view().inject(this, view);
        }

        @ViewInject(R.id.tv_title)
        TextView tvTitle;//题目

        @ViewInject(R.id.tv_state)
        TextView tvState;//状态

        @ViewInject(R.id.rl_more_commodity)
        RelativeLayout rlMoreCommodity;//多商品视图

        @ViewInject(R.id.iv_more_one)
        ImageView ivMoreOne;

        @ViewInject(R.id.iv_more_two)
        ImageView ivMoreTwo;

        @ViewInject(R.id.tv_more_number)
        TextView tvMoreNumber;//共3款

        @ViewInject(R.id.rl_single_commodity)
        RelativeLayout rlSingleCommodity;//单商品视图

        @ViewInject(R.id.iv_single_one)
        ImageView ivSingleOne;

        @ViewInject(R.id.tv_single_title)
        TextView tvSingleTitle;//标题

        @ViewInject(R.id.tv_single_guige)
        TextView tvSingleGuige;//规格

        @ViewInject(R.id.tv_single_money)
        TextView tvSingleMoney;//单价

        @ViewInject(R.id.tv_single_number)
        TextView tvSingleNumber;//单数

        @ViewInject(R.id.tv_number_and_money)
        TextView tvNumberAndMoney;//共有xxxx件商品 合计￥23790.38

        @ViewInject(R.id.tv_cancel_order)
        TextView tv_cancel_order;//取消订单

        @ViewInject(R.id.tv_confirm)
        TextView tv_confirm;//确认

        @ViewInject(R.id.tv_get_commodity)
        TextView tv_get_commodity;//提货

        @ViewInject(R.id.tv_again_buy)
        TextView tv_again_buy;

        @ViewInject(R.id.tv_pay)
        TextView tv_pay;

        @ViewInject(R.id.tv_luck_wl)
        TextView tv_luck_wl;//去物流

        @ViewInject(R.id.tv_back)
        TextView tv_back;//申请退货

        @ViewInject(R.id.tv_update_image)
        TextView tv_update_image;//上传图片

        @ViewInject(R.id.tv_remainingTime)
        TextView tv_remainingTime;//剩余时间

        @ViewInject(R.id.iv_youxuan_one)
        ImageView iv_youxuan_one;

        @ViewInject(R.id.iv_youxuan_two)
        ImageView iv_youxuan_two;

        @ViewInject(R.id.iv_youxuan)
        ImageView iv_youxuan;

        @ViewInject(R.id.tv_remark)
        TextView tv_remark;

        @ViewInject(R.id.tv_sign)
        TextView tv_sign;

        @ViewInject(R.id.ll_group)
        LinearLayout llGroup;

        @ViewInject(R.id.v_height)
        View v_height;
    }

    /**
     * Storage keys returned by completed uploads, in upload order; cleared before each submit and
     * sent by postData as the images JSON only when not empty.
     */
    private ArrayList<String> updateImage = new ArrayList<>();//更新的图片

    /**
     * Fetched from /boss/common/getQiNiuToken on each submit and used for every upload in that
     * run.
     */
    String updateToken;

    /**
     * Horizontal, non-cancelable progress shown during uploads; postData dismisses it if it is
     * still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Index into localImageUris of the next image to upload; 0 is the sentinel.
     */
    private int updatePosition;

    /**
     * Grid contents: updateImageAndReceive puts the "locationAdd" sentinel at index 0, drawn as
     * the add button, and local file paths follow it.
     */
    private ArrayList<String> localImageUris = new ArrayList<>();

    /**
     * The picker's current selection, handed back to the picker in the IMAGES extra; reset to null
     * each time the popup opens.
     */
    ArrayList<ImageItem> locationSelectImages = null;// 选中的本地图片

    /**
     * Request code used when the host activity launches the image picker with
     * startActivityForResult.
     */
    public int REQUEST_IMAGE = 999;
    /**
     * Both are created by updateImageAndReceive, and selectImage uses gv, so a popup must have
     * been opened before picker results arrive; selectPopupWindow is cleared again on dismiss.
     */
    PopupWindow  selectPopupWindow;
    GridView gv;


    /***
     * 选择图片
     */
    public void selectImage(Serializable items) {
        // Puts the picker's chosen items in the grid list; a null selection returns without
        // changing anything.
        locationSelectImages = (ArrayList<ImageItem>) items;
        if (locationSelectImages == null) {
            return;
        }
        // The picker returns the whole selection, so the grid keeps only what is still picked and
        // stays one ahead of locationSelectImages, as deleting expects.
        localImageUris.subList(1, localImageUris.size()).clear();
        // A path already in the grid is skipped, so a selection of a, b, a leaves the grid as
        // sentinel, a, b.
        int size = locationSelectImages.size();
        for (int i = 0; i < size; i++) {
            String path = locationSelectImages.get(i).path;
            boolean isAdd = false;
            int addimageSize = localImageUris.size();
            for (int j = 1; j < addimageSize; j++) {
                String uri = localImageUris.get(j);
                if (uri.equals(path)) {
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                localImageUris.add(path);
            }
        }
        // updateImageAndReceive normally creates addAdapter already, so this usually just
        // refreshes the grid.
        if (addAdapter == null) {
            addAdapter = new ImageAddAdapter(mMyOrderActivity, localImageUris);
            gv.setAdapter(addAdapter);
        } else {
            addAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter for the popup: the sentinel entry draws the add icon with no delete mark, and
     * each path entry loads the image through Glide and shows a delete mark.
     */
    private class ImageAddAdapter extends LVBaseAdapter<String> {
        public ImageAddAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mMyOrderActivity, R.layout.item_c_my_publish_three_image, null);
            }
            ImageView itemNetImage = (ImageView) convertView.findViewById(R.id.iv);
            ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_xx);
            if (list.get(position).equals("locationAdd")) {
                ivDelete.setVisibility(View.GONE);
                itemNetImage.setImageResource(R.mipmap.icon_add_image);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
                GlideImageLoader.displayImage(mMyOrderActivity, list.get(position), itemNetImage, true);
            }
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the path and the picker item one index lower, because the sentinel
                    // at index 0 offsets the grid from locationSelectImages.
                    localImageUris.remove(position);
                    locationSelectImages.remove(position - 1);
                    notifyDataSetChanged();
                }
            });
            itemNetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).equals("locationAdd")) {
                        // The list includes the sentinel, so a size of 10 means nine images are
                        // already chosen.
                        if (list.size() >= 10) {
                            toast("最多选择9张图片");
                            return;
                        }
                        // The picker's result returns to the host activity under REQUEST_IMAGE,
                        // not to this adapter.
                        Intent intent = new Intent(mMyOrderActivity, ImageGridActivity.class);
                        intent.putExtra("IMAGES", locationSelectImages);
                        mMyOrderActivity.startActivityForResult(intent, REQUEST_IMAGE);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Recreated over localImageUris each time updateImageAndReceive opens the popup.
     */
    ImageAddAdapter addAdapter;

    /**
     * Opens a full-screen popup over popupAnchor for attaching receipt images to bean, resetting
     * the shared image state first so leftovers from an earlier popup are not submitted; only the
     * title differs between receipt confirmation and adding vouchers, and both end in postData.
     */
    private void updateImageAndReceive(final CommodityBean bean, final int position, String title) {
        localImageUris.clear();
        localImageUris.add("locationAdd");
        locationSelectImages = null;
        final View contentView = View.inflate(mMyOrderActivity, R.layout.ppp_c_my_order_list, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        // The popup fills the screen, and a tap on its content view itself dismisses it.
        selectPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gv = (GridView) contentView.findViewById(R.id.gv);


            addAdapter = new ImageAddAdapter(mMyOrderActivity, localImageUris);
            gv.setAdapter(addAdapter);

        selectPopupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM, 0, 0);
        // The reference is cleared on dismiss, which is why postData checks for null before
        // dismissing.
        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = mMyOrderActivity.getWindow().getAttributes();
                mMyOrderActivity.getWindow().setAttributes(params);
                selectPopupWindow = null;
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPopupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有添加按钮时直接提交
                if (localImageUris.size() - 1 == 0) {
                    updateImage.clear();
                    postData(bean,position);
                    return;
                }

                // With images chosen, a fresh upload token is requested first; an empty token
                // stops with a toast and nothing is uploaded.
                mMyOrderActivity.getNetDataCG("/boss/common/getQiNiuToken", mMyOrderActivity.getMap(), new MyRequestCallBack() {
                    @Override
                    public void succeed(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            updateToken = obj.getString("uptoken");
                            if (TextUtils.isEmpty(updateToken)) {
                                toast("后台异常,图片库异常");
                                return;
                            }
                            progressDialog = new ProgressDialog(mMyOrderActivity);
                            progressDialog.setTitle("图片上传中,请耐心等待...");
                            progressDialog.setCancelable(false);
                            // The maximum counts the chosen images without the sentinel, and the
                            // dialog cannot be cancelled, so it stays until postData runs or an
                            // upload fails.
                            progressDialog.setMax(localImageUris.size() - 1);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.show();
                            updateImage.clear();
                            // Starting at 0 means the first step skips the sentinel before any
                            // upload.
                            updatePosition = 0;
                            updateImage(bean,position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * bean and position are only carried through to postData.
     */
    private void updateImage(final CommodityBean bean, final int position) {
        // Uploads run one at a time. Each completion advances updatePosition and calls back in
        // here, and once the index passes the end the order status is posted. The size check alone
        // also sends a sentinel-only list straight to postData.
        if (updatePosition < localImageUris.size() && localImageUris.size() > 1) {
            String uri = localImageUris.get(updatePosition);
            // The sentinel is passed over by advancing the index and recursing without an upload.
            if (uri.equals("locationAdd")) {
                updatePosition++;
                updateImage(bean,position);
                return;
            }
            // A new UploadManager is created for each file; with a null key the storage service
            // names the object, and the key in its response is what gets recorded.
            new UploadManager().put(BitmapUtils.qualityBitmap(localImageUris.get(updatePosition)), null, updateToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    try {
                        // A null response counts as failure: the dialog closes and the user is
                        // asked to submit again with the popup still open, and the next submit
                        // clears updateImage and restarts from index 0.
                        if (response != null) {
                            MLog.e(response.getString("key") + "上传了一张图片");
                            // The index advances before recursing, so the next call handles the
                            // following path.
                            progressDialog.setProgress(++updatePosition);
                            updateImage.add(response.getString("key"));
                            updateImage(bean,position);
                        } else {
                            progressDialog.dismiss();
                            toast("请重新点击发布");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        } else {
            postData(bean,position);
        }
    }


    /**
     * Posts the status change for bean to /app/api/order/status/{orderId}, with images only when
     * uploads produced keys, so an empty selection sends just the id; on success it closes the
     * popup if open, calls the host callback and shows a toast.
     */
    public void postData(final CommodityBean bean, final int position) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        Map<String, String> getNetMap = mMyOrderActivity.getMap();
        getNetMap.put("id", bean.orderId);
        if (updateImage.size() > 0) getNetMap.put("images", JsonUtils.Object2Json(updateImage));
        mMyOrderActivity.getNetDataCG("/app/api/order/status/" + bean.orderId, getNetMap, new MyRequestCallBack() {
            @Override
            public void succeed(String result) {
                // The popup may already be gone after a dismiss, hence the null and isShowing
                // checks.
                if (selectPopupWindow != null && selectPopupWindow.isShowing()) selectPopupWindow.dismiss();
                if (REQUEST_IMAGE == 4444) {
                    if (refreshNetData != null) refreshNetData.refreshNetData();
                    toast("操作成功");
                } else  {
                    if (refreshNetData != null) refreshNetData.refreshNetData();
                    toast("操作成功");
                }
            }
        },true,true);
    }

}
