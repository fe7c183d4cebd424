/*
 * Binds return-order rows: order number, creation time, status text, void reason and a commodity
 * summary. The summary uses a single-item layout for exactly one detail, a two-thumbnail layout
 * for two or more, and neither otherwise. The total quantity is summed with BigDecimal and shown
 * beside the refund amount. Tapping the row or the details button opens MyBackOrderDetailsActivity
 * with the order's recedeOrder. The cancel button asks for confirmation, posts to
 * /boss/recede/cancel and, after the success dialog is closed, removes the row from the list.
 */
package com.evnetix.cg.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.evnetix.cg.activity.my.back.MyBackOrderDetailsActivity;
import com.evnetix.cg.bean.CommodityBackBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.MyRequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CMyBackListAdapter extends LVBaseAdapter<CommodityBackBean> {

    /**
     * The constructor's context cast to BaseActivity, so a context of any other type throws
     * ClassCastException. It is used for inflating, dialogs, network calls and navigation.
     */
    BaseActivity mActivity;

    public CMyBackListAdapter(Context context, List<CommodityBackBean> list ) {
        super(context, list);
        mActivity = ( BaseActivity ) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderHolder mHolder;
        if ( convertView == null ) {
            convertView = View.inflate( mActivity, R.layout.item_c_my_order_back_list, null );
            mHolder = new OrderHolder( convertView );
            convertView.setTag( mHolder );
        } else {
            mHolder = (OrderHolder) convertView.getTag();
        }
        final CommodityBackBean backBean = list.get( position );
        // Both branches hide tv_confirm; they differ only in whether the total line shows.
        // recedeStatus and its value must be non-null here.
        if( backBean.recedeStatus.value.equals( "invalid" )){ // 无效退单的订单只显示查看详情
            mHolder.tv_confirm.setVisibility( View.GONE );
            mHolder.tvNumberAndMoney.setVisibility( View.GONE );
        }else{
            mHolder.tv_confirm.setVisibility( View.GONE );
            mHolder.tvNumberAndMoney.setVisibility( View.VISIBLE );
        }
        // 作废原因
        if( TextUtils.isEmpty( backBean.invalidReason ) ){
            // Hidden for an empty reason so a recycled row does not keep a previous order's text.
            mHolder.tv_remark.setVisibility( View.GONE );
        }else{
            mHolder.tv_remark.setVisibility( View.VISIBLE );
            mHolder.tv_remark.setText( "作废原因："+backBean.invalidReason );
        }
        mHolder.tvTitle.setText( "退单号："+backBean.recedeOrder );

        // createTime must be an epoch-milliseconds string, otherwise Long.parseLong throws. The
        // formatter uses the device's default time zone and locale.
        Date date = new Date( Long.parseLong( backBean.createTime ) );
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss");
        mHolder.tv_createTime.setText( ft.format( date ));
        mHolder.tvState.setText( backBean.recedeStatus.desc );
        // Chooses the layout by detail count. Exactly one shows the single layout; null or empty
        // hides both; two or more shows the multi layout. For example, 3 details show "共3款" with
        // thumbnails of the first two.
        if( backBean.details == null || backBean.details.size() != 1 ){
            if( backBean.details == null || backBean.details.size() < 2 ){
                mHolder.rlSingleCommodity.setVisibility( View.GONE );
                mHolder.rlMoreCommodity.setVisibility( View.GONE );
            }else{
                mHolder.rlSingleCommodity.setVisibility( View.GONE );
                mHolder.rlMoreCommodity.setVisibility( View.VISIBLE );
                mHolder.tvMoreNumber.setText( "共"+backBean.details.size()+"款" );
                ImageLoader.getInstance().displayImage( AppConfig.JoinQiNiu( backBean.details.get( 0 ).productImage ), mHolder.ivMoreOne );
                ImageLoader.getInstance().displayImage( AppConfig.JoinQiNiu( backBean.details.get( 1 ).productImage ), mHolder.ivMoreTwo );
                // Each thumbnail's badge follows its own detail's optimizeStatus, where non-zero
                // means shown.
                if( backBean.details.get( 0 ).optimizeStatus == 0 ){
                    mHolder.iv_youxuan_one.setVisibility( View.GONE );
                }else{
                    mHolder.iv_youxuan_one.setVisibility( View.VISIBLE );
                }
                if( backBean.details.get( 1 ).optimizeStatus == 0 ){
                    mHolder.iv_youxuan_two.setVisibility( View.GONE );
                }else{
                    mHolder.iv_youxuan_two.setVisibility( View.VISIBLE );
                }
            }
        }else{
            mHolder.rlSingleCommodity.setVisibility( View.VISIBLE );
            mHolder.rlMoreCommodity.setVisibility( View.GONE );
            ImageLoader.getInstance().displayImage( AppConfig.JoinQiNiu( backBean.details.get( 0 ).productImage ) , mHolder.ivSingleOne );
            mHolder.tvSingleTitle.setText( backBean.details.get( 0 ).productName );
            // Shows the first detail's quantity prefixed with "x" and its price prefixed with "￥".
            mHolder.tvSingleNumber.setText( "x"+backBean.details.get( 0 ).recedeSum.quantity );
            mHolder.tvSingleGuige.setText( backBean.details.get( 0 ).specifications );
            mHolder.tvSingleMoney.setText( "￥"+backBean.details.get( 0 ).sellingPrice.amount );
            if( backBean.details.get( 0 ).optimizeStatus == 0 ){
                mHolder.iv_youxuan.setVisibility( View.GONE );
            }else{
                mHolder.iv_youxuan.setVisibility( View.VISIBLE );
            }
        }
        if( backBean.details != null ){
            // Every quantity string must parse as a decimal. The sum is shown at two places,
            // rounded half up: for example, "1.5" and "2" give "3.50".
            BigDecimal total = new BigDecimal( "0" );
            for ( int i = 0 , s = backBean.details.size(); i < s ; i++ ) {
                total =  total.add( new BigDecimal( backBean.details.get( i ).recedeSum.quantity ) )  ;
            }
            mHolder.tvNumberAndMoney.setText( "共"+total.setScale( 2, BigDecimal.ROUND_HALF_UP).toString()+"件商品 合计:￥ "+backBean.recedePrice.amount );
            // Set only when details is non-null. For a null list this row view keeps whatever
            // listener it had before.
            mHolder.llGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick ( View v ) {
                    // The row is read from the list at click time rather than through backBean.
                    mActivity.startActivity( new Intent( mActivity , MyBackOrderDetailsActivity.class ).putExtra( "recedeOrder" , list.get(position).recedeOrder ) );
                }
            });
        }
        // 查看详情
        mHolder.tvCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v ) {
                // Opens the same details page as a row tap, using the order number looked up at
                // click time.
                mActivity.startActivity( new Intent( mActivity , MyBackOrderDetailsActivity.class ).putExtra( "recedeOrder" , list.get(position).recedeOrder ) );
            }
        });
        // 取消退货
        mHolder.tv_confirm.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View v ) {
                // Only left() acts: it sends the cancel request. min() and right() close without
                // effect.
                DialogUtils.twoDialog( mActivity, "退货申请", "您确定要取消退货吗？", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left () {
                        // Starts from the activity's parameter map and adds this order's
                        // recedeOrder.
                        Map<String,String> param = mActivity.getMap();
                        param.put( "recedeOrder"  , list.get( position ).recedeOrder );
                        mActivity.getNetDataCG( "/boss/recede/cancel" , param , new MyRequestCallBack() {
                            @Override
                            public void succeed ( String result ) {
                                // The row is removed only after the user closes the success
                                // dialog, not as soon as the request succeeds.
                                DialogUtils.singleDialog( mActivity, "退货申请", "取消退货成功", "关闭", new DialogUtils.ButtomCallBack() {
                                    @Override
                                    public void left () {
                                        // The position captured at bind time is removed. Later
                                        // rows shift up one place, and notifyDataSetChanged
                                        // rebinds them.
                                        list.remove( position );
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void min () {

                                    }

                                    @Override
                                    public void right () {

                                    }
                                } );

                            }
                        } , false , true ) ;
                    }

                    @Override
                    public void min() {

                    }

                    @Override
                    public void right () {

                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views, injected by xUtils from the annotated ids. One holder is created per
     * inflated row and reused through the view's tag.
     */
    private class OrderHolder {
        @ViewInject(R.id.tv_title)
        TextView tvTitle;
        @ViewInject(R.id.tv_state)
        TextView tvState;
        @ViewInject(R.id.tv_single_number)
        TextView tvSingleNumber;
        @ViewInject(R.id.tv_single_money)
        TextView tvSingleMoney;
        @ViewInject(R.id.rl_single_commodity)
        RelativeLayout rlSingleCommodity;
        @ViewInject(R.id.tv_single_title)
        TextView tvSingleTitle;
        @ViewInject(R.id.tv_single_guige)
        TextView tvSingleGuige;
        @ViewInject(R.id.iv_single_one)
        ImageView ivSingleOne;
        @ViewInject(R.id.tv_more_number)
        TextView tvMoreNumber;
        @ViewInject(R.id.rl_more_commodity)
        RelativeLayout rlMoreCommodity;
        @ViewInject(R.id.tv_number_and_money)
        TextView tvNumberAndMoney;
        @ViewInject(R.id.tv_cancel_order)
        TextView tvCancelOrder;

        @ViewInject(R.id.iv_youxuan)
        ImageView iv_youxuan; // 单一
        @ViewInject(R.id.iv_youxuan_one)
        ImageView iv_youxuan_one ; // 大于等于2个时候的  第一个图片区间
        @ViewInject(R.id.iv_youxuan_two)
        ImageView iv_youxuan_two ;

        @ViewInject(R.id.iv_more_one)
        ImageView ivMoreOne;

        @ViewInject(R.id.iv_more_two)
        ImageView ivMoreTwo;

        @ViewInject(R.id.ll_group)
        LinearLayout llGroup;
        @ViewInject(R.id.tv_createTime)
        TextView tv_createTime;
        @ViewInject(R.id.tv_confirm)
        TextView tv_confirm;
        @ViewInject(R.id.tv_remark)
        TextView tv_remark;

        public OrderHolder(View mv) {
            x.view().inject( this, mv );
        }
    }
}
