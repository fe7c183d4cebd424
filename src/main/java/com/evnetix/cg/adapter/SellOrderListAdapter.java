/*
 * Binds a list of CommodityBean orders to rows of the item_c_sell_order_list layout, reusing each
 * row's OrderHolder through the view tag. getView fills in the buyer name, time, payment and order
 * status, an optional remark, and a product summary chosen by how many order items there are, then
 * totals the item counts. The single flag, set through setSingle, switches the header between name
 * plus time and a lone time label. It is read on each getView call. Tapping a row opens
 * MyOrderDetailsActivity with that order's orderId.
 */
package com.evnetix.cg.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.base.BaseActivity;
import com.evnetix.cg.activity.base.LVBaseAdapter;
import com.evnetix.cg.activity.my.order.MyOrderDetailsActivity;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SellOrderListAdapter extends LVBaseAdapter<CommodityBean> {

    /**
     * Cast from the constructor's Context, so the adapter must be built with a BaseActivity; it is
     * used to inflate rows, resolve colors and start the details screen.
     */
    BaseActivity mActivity;
    /**
     * When true, rows hide the buyer name and tv_time and show tv_time_sign instead; false until
     * setSingle is called.
     */
    boolean single = false;
    View anchorView;

    /**
     * The data list is handed to LVBaseAdapter, which exposes it as list; passing a Context that
     * is not a BaseActivity throws ClassCastException here.
     */
    public SellOrderListAdapter(Context context, List<CommodityBean> data, View view) {
        super(context, data);
        mActivity = (BaseActivity) context;
        this.anchorView = view;
    }

    /**
     * Only stores the flag and does not refresh the list, so rows already shown change only when
     * they are next bound.
     */
    public void setSingle(boolean single) {
        this.single = single;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderHolder holder = null;
        // A holder is made once per inflated row and stored as the view's tag, so a recycled view
        // skips inflation and view injection.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_c_sell_order_list, null);
            holder = new OrderHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (OrderHolder) convertView.getTag();
        CommodityBean comBean = list.get(position);
        holder.tvTitle.setText(comBean.userName);
        holder.tv_time.setText(comBean.createTime);
        // Both time views always get the text, so switching single only changes which one is
        // visible.
        holder.tv_time_sign.setText(comBean.createTime);
        if (single) {
            holder.tvTitle.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_time_sign.setVisibility(View.VISIBLE);
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time_sign.setVisibility(View.GONE);
        }
        // Only the exact value "paid" gets the grey border, liu3 text and the paid label; every
        // other value gets accent styling and the unpaid label.
        if (comBean.payStatus.equals("paid")) {
            holder.tv_pay.setBackgroundResource(R.drawable.rectangle_border_cccccc);
            holder.tv_pay.setTextColor(mActivity.getResources().getColor(R.color.liu3));
            holder.tv_pay.setText("已付款");
        } else {
            holder.tv_pay.setBackgroundResource(R.drawable.rectangle_border_accent);
            holder.tv_pay.setTextColor(mActivity.getResources().getColor(R.color.colorAccent));
            holder.tv_pay.setText("未付款");
        }
        // Of the seven listed statuses only "unshipped" uses the accent style. A status outside
        // the list sets no style here, so the view keeps whatever style it last had.
        if (comBean.orderStatus.equals("waitpay")) {
            holder.tvState.setBackgroundResource(R.drawable.rectangle_border_cccccc);
            holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.liu3));
        } else if (comBean.orderStatus.equals("unconfirmed")) {
            holder.tvState.setBackgroundResource(R.drawable.rectangle_border_cccccc);
            holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.liu3));
        } else if (comBean.orderStatus.equals("unchecked")) {
            holder.tvState.setBackgroundResource(R.drawable.rectangle_border_cccccc);
            holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.liu3));
        } else if (comBean.orderStatus.equals("unshipped")) {
            holder.tvState.setBackgroundResource(R.drawable.rectangle_border_accent);
            holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.colorAccent));
        } else if (comBean.orderStatus.equals("unreceived")) {
            holder.tvState.setBackgroundResource(R.drawable.rectangle_border_cccccc);
            holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.liu3));
        } else if (comBean.orderStatus.equals("finished")) {
            holder.tvState.setBackgroundResource(R.drawable.rectangle_border_cccccc);
            holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.liu3));
        } else if (comBean.orderStatus.equals("invalid")) {
            holder.tvState.setBackgroundResource(R.drawable.rectangle_border_cccccc);
            holder.tvState.setTextColor(mActivity.getResources().getColor(R.color.liu3));
        }
        // The label comes from orderStatusName, so the text and the color come from two separate
        // fields.
        holder.tvState.setText(list.get(position).orderStatusName);
        // TextUtils.isEmpty is true for both null and "", so either hides the remark row.
        if (TextUtils.isEmpty(comBean.remark)) {
            holder.tv_remark.setVisibility(View.GONE);
        } else {
            holder.tv_remark.setVisibility(View.VISIBLE);
            // The grey label and black remark are built as font tags and rendered by
            // Html.fromHtml.
            String s = "<font color='#999999'>备注：</font>" + "<font color='#000000'>" + comBean.remark + "</font>";
            holder.tv_remark.setText(Html.fromHtml(s));
        }

        // A one-item order shows the single layout with image, name, count, feature and unit
        // price. Two or more items show the multi layout, where three items read "共3款" but only
        // items 0 and 1 get images. A null or empty list hides both layouts.
        if (comBean.orderItems != null && comBean.orderItems.size() == 1) {
            holder.rlSingleCommodity.setVisibility(View.VISIBLE);
            holder.rlMoreCommodity.setVisibility(View.GONE);
            // The image URL passes through AppConfig.JoinQiNiu, and ImageLoader then loads it into
            // the view asynchronously.
            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(comBean.orderItems.get(0).imageUrl), holder.ivSingleOne);
            holder.tvSingleTitle.setText(comBean.orderItems.get(0).productName);
            holder.tvSingleNumber.setText("x" + comBean.orderItems.get(0).count);
            holder.tvSingleGuige.setText(comBean.orderItems.get(0).feature);
            holder.tvSingleMoney.setText("￥" + comBean.orderItems.get(0).unitPrice);
            // An optimizeStatus of 0 hides the badge and any other value shows it; the same rule
            // applies to both badges in the multi layout.
            if (comBean.orderItems.get(0).optimizeStatus == 0) {
                holder.iv_youxuan.setVisibility(View.GONE);
            } else {
                holder.iv_youxuan.setVisibility(View.VISIBLE);
            }
        } else if (comBean.orderItems != null && comBean.orderItems.size() >= 2) {
            holder.rlSingleCommodity.setVisibility(View.GONE);
            holder.rlMoreCommodity.setVisibility(View.VISIBLE);
            holder.tvMoreNumber.setText("共" + comBean.orderItems.size() + "款");
            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(comBean.orderItems.get(0).imageUrl), holder.ivMoreOne);
            ImageLoader.getInstance().displayImage(AppConfig.JoinQiNiu(comBean.orderItems.get(1).imageUrl), holder.ivMoreTwo);
            if (comBean.orderItems.get(0).optimizeStatus == 0) {
                holder.iv_youxuan_one.setVisibility(View.GONE);
            } else {
                holder.iv_youxuan_one.setVisibility(View.VISIBLE);
            }
            if (comBean.orderItems.get(1).optimizeStatus == 0) {
                holder.iv_youxuan_two.setVisibility(View.GONE);
            } else {
                holder.iv_youxuan_two.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rlSingleCommodity.setVisibility(View.GONE);
            holder.rlMoreCommodity.setVisibility(View.GONE);
        }
        // Counts are summed as BigDecimal and shown with two decimals, so counts 2 and 3 read
        // "共5.00件商品". A row with null items shows a count of 0.00. The text and the click
        // listener are set on every row, so a recycled view keeps nothing of its last order.
        BigDecimal num = new BigDecimal("0");
        if (comBean.orderItems != null) {
            for (int i = 0, length = comBean.orderItems.size(); i < length; i++) {
                num = num.add(new BigDecimal(comBean.orderItems.get(i).count));
            }
        }
        // payPrice is appended as given, with no rounding, so items with counts 1 and 2 and a
        // payPrice of "30" read "共3.00件商品 合计:￥ 30".
        holder.tvNumberAndMoney.setText("共" + num.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "件商品 合计:￥ " + comBean.payPrice);
        // The lambda captures position and reads list.get(position) when tapped, so it opens the
        // order that sits at that index at tap time.
        holder.llGroup.setOnClickListener(v -> {
            mActivity.startActivity(new Intent(mActivity, MyOrderDetailsActivity.class)
                    .putExtra("orderId", list.get(position).orderId));
        });

        return convertView;
    }

    private class OrderHolder {

        @ViewInject(R.id.tv_title)
        TextView tvTitle;
        @ViewInject(R.id.tv_state)
        TextView tvState;
        @ViewInject(R.id.ll_group)
        LinearLayout llGroup;
        @ViewInject(R.id.iv_single_one)
        ImageView ivSingleOne;
        @ViewInject(R.id.tv_single_title)
        TextView tvSingleTitle;
        @ViewInject(R.id.tv_single_number)
        TextView tvSingleNumber;
        @ViewInject(R.id.tv_single_guige)
        TextView tvSingleGuige;
        @ViewInject(R.id.tv_single_money)
        TextView tvSingleMoney;
        @ViewInject(R.id.rl_single_commodity)
        RelativeLayout rlSingleCommodity;
        @ViewInject(R.id.iv_more_one)
        ImageView ivMoreOne;
        @ViewInject(R.id.iv_more_two)
        ImageView ivMoreTwo;
        @ViewInject(R.id.tv_more_number)
        TextView tvMoreNumber;
        @ViewInject(R.id.rl_more_commodity)
        RelativeLayout rlMoreCommodity;
        @ViewInject(R.id.tv_number_and_money)
        TextView tvNumberAndMoney;
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_pay)
        TextView tv_pay;
        @ViewInject(R.id.tv_time_sign)
        TextView tv_time_sign;
        @ViewInject(R.id.tv_remark)
        TextView tv_remark;
        @ViewInject(R.id.iv_youxuan_one)
        ImageView iv_youxuan_one;
        @ViewInject(R.id.iv_youxuan_two)
        ImageView iv_youxuan_two;
        @ViewInject(R.id.iv_youxuan)
        ImageView iv_youxuan;

        public OrderHolder(View v) {
            // xUtils looks up each annotated id under v and assigns the found view to the matching
            // field.
            x.view().inject(this, v);

        }


    }


}
