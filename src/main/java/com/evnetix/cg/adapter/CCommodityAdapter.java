/*
 * Binds each row of a commodity list: cover image, title, subtitle, badges, spec, stock, price
 * trend, single price or price range, warehouse tags that can expand, and the cart quantity with
 * its minus, number and plus controls. getView reuses the Holder kept in the row view's tag. Every
 * click listener captures the row position, edits that list item in place and calls
 * notifyDataSetChanged, so the row is rebuilt from the item. Quantity changes reach the owner
 * through the SelectNumber callback, which has to be set with setOnSelectNumber before a quantity
 * control is tapped. partnerGrantId and partnerName are set from outside and passed on when a row
 * opens the detail page.
 */
package com.evnetix.cg.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.bean.CommodityChildBean;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.cg.utils.BigDecimalUtils;
import com.evnetix.cg.utils.CommodityUtils;
import com.evnetix.cg.utils.DialogUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.view.LinearLineWrapLayout;
import com.evnetix.cg.view.MyMoneyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CCommodityAdapter extends LVBaseAdapter<CommodityBean> {

    /**
     * Used to start the detail page, to load the trend icons and as the owner of the quantity
     * dialog.
     */
    Activity activity ;
    /**
     * Called on every quantity change with the product id and the new quantity as text. It is not
     * null-checked, so it has to be set before a quantity control is tapped.
     */
    public SelectNumber selectNumber ;
    View rootV ;
    public void setOnSelectNumber ( SelectNumber selectNumber ){
        this.selectNumber = selectNumber ;
    }

    /**
     * qty is the quantity text after the change. For a minus tap it is the old count less one, or
     * "0" if that would go negative. For a plus tap past stock it is the stock value.
     */
    public interface SelectNumber{
        void onSelectNumber ( String supplierProductId , String qty ) ;
    }

    /**
     * This is the same object as activity, cast once, so the constructor throws ClassCastException
     * if the activity is not a BaseActivity.
     */
    BaseActivity baseActivity;

    public CCommodityAdapter ( Activity activity , List<CommodityBean> list , View rootV ) {
        super( activity , list );
        this.activity = activity ;
        baseActivity = ( BaseActivity ) activity;
        this.rootV = rootV ;
    }

    /**
     * These are read when a row is clicked, not when it is bound, so a value set after binding
     * still reaches the detail page.
     */
    public String partnerGrantId ;
    public String partnerName ;
    @Override
    public View getView ( final int position , View convertView , ViewGroup parent ) {
        Holder mHolder ;
        if( convertView == null ){
            convertView = View.inflate( context , R.layout.item_c_commodity_list , null );
            mHolder = new Holder( convertView );
            convertView.setTag( mHolder );
        }else{
            mHolder = ( Holder ) convertView.getTag();
        }
        // 仓库/送货地点
        mHolder.llwl.removeAllViews();
        // The wrap layout's params object is changed in place and then reapplied with
        // setLayoutParams, so the new height takes effect on a recycled row.
        LinearLayout.LayoutParams llwlParams = (LinearLayout.LayoutParams) mHolder.llwl.getLayoutParams();
        // An expanded row wraps its content and shows every tag. A collapsed row is clipped to
        // 18dp, which fits one line.
        if(list.get(position).isSelect){
            llwlParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            llwlParams.height = DensityUtil.dip2px(18);
        }
        mHolder.llwl.setLayoutParams(llwlParams);
        // Collects every warehouse name joined with no separator. Only its length is used, to
        // decide whether the expand arrow appears.
        StringBuffer stringBuffer = new StringBuffer();
        if(list.get(position).warehouseNameList  == null || list.get(position).warehouseNameList.size() == 0){
            // INVISIBLE rather than GONE keeps the space for the address line when there are no
            // warehouses.
            mHolder.ll_deliveryAddress.setVisibility(View.INVISIBLE);
        }else {
            mHolder.ll_deliveryAddress.setVisibility(View.VISIBLE);
            final int size = list.get(position).warehouseNameList.size();
            for (int j = 0; j < size; j++) {
                // Each warehouse name becomes its own tag view. The 4dp right and bottom margins
                // space the tags along and between wrapped lines.
                View inflate = View.inflate(baseActivity, R.layout.item_new_two_commodity_list_item, null);
                TextView tv = inflate.findViewById(R.id.tv);
                tv.setText(list.get(position).warehouseNameList.get(j));
                stringBuffer.append(list.get(position).warehouseNameList.get(j));
                LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                mHolder.llwl.addView(inflate, params);
            }
        }
        // The arrow shows only when deliveryAddress is non-empty and the joined names are longer
        // than 17 characters. For example, names of 15 and 4 characters give 19, so the arrow
        // shows; a single 10-character name hides it.
        if(TextUtils.isEmpty(list.get(position).deliveryAddress)){
            mHolder.iv_show.setVisibility(View.GONE);
        }else {
            if(stringBuffer.length()>17){
                mHolder.iv_show.setVisibility(View.VISIBLE);
            }else {
                mHolder.iv_show.setVisibility(View.GONE);
            }
        }
        if(list.get(position).isSelect){
            mHolder.iv_show.setImageResource(R.mipmap.icon_youjiantou_shang);
        }else {
            mHolder.iv_show.setImageResource(R.mipmap.icon_youjiantou_xia);

        }
        // Flipping isSelect and rebinding switches both the tag area height and the arrow icon
        // above.
        mHolder.iv_show.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View v ) {
                list.get(position).isSelect = !list.get(position).isSelect ;
                notifyDataSetChanged();
            }
        } );
        // Opens the detail page. The URL is PATH_CAI_GOU plus the detail path, with this row's
        // supplierProductId as the query value.
        convertView.findViewById( R.id.rl_group ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick ( View v ) {
                activity.startActivity( new Intent( activity , CWebActivity.class )
                .putExtra( "partnerGrantId" , partnerGrantId )
                .putExtra( "partnerName" , partnerName )
                .putExtra( "webUrl" , AppConfig.PATH_CAI_GOU + "/app/api/products/query/detail?supplierProductId="+list.get( position ).supplierProductId )
                .putExtra( "isCart" , true  ) );
            }
        } );
        ImageLoader.getInstance().displayImage( AppConfig.JoinQiNiu( list.get( position ).primeImageUrl ) , mHolder.iv_cover );
        mHolder.tv_title.setText( list.get( position ).name );
        // 副标题
        if( !TextUtils.isEmpty(list.get(position).subtitle)){
            mHolder.tv_subject.setVisibility( View.VISIBLE );
            mHolder.tv_subject.setText(list.get(position).subtitle );
        }else{
            mHolder.tv_subject.setVisibility( View.GONE );
        }
        // Any non-zero status shows the badge. The same rule applies to limitStatus below.
        if( list.get( position ).optimizeStatus == 0 ){
            mHolder.tv_youxuan.setVisibility( View.GONE );
        }else{
            mHolder.tv_youxuan.setVisibility( View.VISIBLE );
        }
        if( list.get( position ).limitStatus == 0  ){
            mHolder.tv_xiangou.setVisibility( View.GONE );
        }else{
            mHolder.tv_xiangou.setVisibility( View.VISIBLE );
        }
        mHolder.tv_guige.setText( list.get( position ).valueName + " | " );
        // storageQty is turned into text before formatting, so CommodityUtils.storageQtyStr always
        // receives a String.
        mHolder.tv_kucun.setText( "库存 "+ CommodityUtils.storageQtyStr(list.get( position ).storageQty+"" )  );
        // Stays null unless the status is exactly "UP" or "DOWN". A null drawable clears any icon
        // left from a recycled row.
        Drawable drawable = null ;
        if( TextUtils.isEmpty( list.get( position ).priceUpdateStatus )){
            mHolder.tv_priceUpdateDescribe.setVisibility( View.GONE );
        }else{
            if( list.get( position ).priceUpdateStatus.equals( "UP" ) ){
                mHolder.tv_priceUpdateDescribe.setVisibility( View.VISIBLE );
                mHolder.tv_priceUpdateDescribe.setText(  CommodityUtils.priceStr( list.get( position ).priceUpdateDescribe )  );
                drawable = activity.getResources().getDrawable( R.drawable.icon_commodity_up );
            }else if( list.get( position ).priceUpdateStatus.equals( "DOWN" ) ){
                mHolder.tv_priceUpdateDescribe.setVisibility( View.VISIBLE );
                mHolder.tv_priceUpdateDescribe.setText( CommodityUtils.priceStr( list.get( position ).priceUpdateDescribe ) );
                drawable = activity.getResources().getDrawable( R.drawable.icon_commodity_down );
            }else{
                mHolder.tv_priceUpdateDescribe.setVisibility( View.GONE );
            }
        }
        if( drawable != null ){
            // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
            // icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mHolder.tv_priceUpdateDescribe.setCompoundDrawablePadding(3);
            mHolder.tv_priceUpdateDescribe.setCompoundDrawables( drawable , null , null , null );
        }else{
            mHolder.tv_priceUpdateDescribe.setCompoundDrawables(null, null, null,  null);
        }
        // 商品最大钱 和最小钱
        if( list.get( position ).productLevelPriceList == null || list.get( position ).productLevelPriceList.size() == 0 ){
            // With no tier list the plain selling price is shown. One tier shows that tier's
            // amount.
            mHolder.m_m_v.setPrice( list.get(position).sellingPrice );
        }else{
            if( list.get( position ).productLevelPriceList.size() == 1 ){
                mHolder.m_m_v.setPrice( list.get(position).productLevelPriceList.get( 0 ).levelPrice.amount );
            }else{
                // With several tiers, the first and last tier amounts are passed as the two ends.
                // For tiers 10, 9 and 8, setPrice receives 10 and 8.
                mHolder.m_m_v.setPrice( list.get(position).productLevelPriceList.get( 0 ).levelPrice.amount ,
                      list.get(position).productLevelPriceList.get( list.get(position).productLevelPriceList.size()-1 ) .levelPrice.amount  );
            }

        }
        // A null shoppingCartNum, a null quantity or a non-numeric quantity all throw here and
        // fall into the catch. That path treats the count as zero.
        try {
            if( Double.parseDouble( list.get( position ).shoppingCartNum.quantity ) > 0 ){
                mHolder.tv_shop_number.setText( CommodityUtils.storageQtyStr(list.get( position ).shoppingCartNum.quantity ));  // 购物车中商品的数量
                mHolder.tv_shop_number.setVisibility( View.VISIBLE );
                mHolder.iv_jian.setVisibility( View.VISIBLE );
            }else{
                // The text is set to "0" even while hidden, because the minus and plus handlers
                // read the current count from this text.
                mHolder.tv_shop_number.setText( "0"  );
                mHolder.tv_shop_number.setVisibility( View.GONE );
                mHolder.iv_jian.setVisibility( View.GONE );
            }
        } catch (Exception e) {
            mHolder.tv_shop_number.setText( "0"  );
            mHolder.tv_shop_number.setVisibility( View.GONE );
            mHolder.iv_jian.setVisibility( View.GONE );
        }
        // An effectively final copy of the holder, so the lambdas and inner classes below can
        // capture it.
        Holder finalMHolder = mHolder;
        mHolder.iv_jian.setOnClickListener( v -> {
                // The current count comes from the displayed text, not from the item. For example,
                // "3" becomes "2", which is stored and reported.
                String desc = BigDecimalUtils.subtract(new BigDecimal( finalMHolder.tv_shop_number.getText().toString().trim()),  new BigDecimal( 1 ));
                // A negative result is clamped. For example, "0.5" gives -0.5, so "0" is stored
                // and reported, and the minus and number views are hidden at once.
                if( Double.parseDouble( desc ) >= 0 ){
                    list.get( position ).shoppingCartNum.quantity = desc ;
                    selectNumber.onSelectNumber( list.get( position ).supplierProductId  , desc );
                }else{
                    list.get( position ).shoppingCartNum.quantity = "0" ;
                    selectNumber.onSelectNumber( list.get( position ).supplierProductId  , list.get( position ).shoppingCartNum.quantity );
                    finalMHolder.iv_jian.setVisibility( View.GONE );
                    finalMHolder.tv_shop_number.setVisibility( View.GONE );
                }
            notifyDataSetChanged();
        } );
        mHolder.tv_shop_number.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick ( View v ) {
                String storageQty =  list.get( position ).storageQty + "" ;
                // Opens an edit dialog with the stock and the current text. Its callback reports
                // the entered value, stores it on the item and rebinds.
                DialogUtils.cartNumberEditMsg( activity , "修改购买数量:"+list.get( position ).name,storageQty ,  finalMHolder.tv_shop_number.getText().toString().trim(), "请输入购买数量", new DialogUtils.EditMsgCallBack() {
                    @Override
                    public void editMsgCallBack ( String desc ) {
                        selectNumber.onSelectNumber( list.get( position ).supplierProductId  , desc );
                        list.get( position ).shoppingCartNum.quantity = desc;
                        notifyDataSetChanged();
                    }
                } );
            }
        } );
        mHolder.iv_jia.setOnClickListener( v -> {
                try {
                    // A non-numeric or empty count throws here, which skips all updates and the
                    // callback.
                    String desc = BigDecimalUtils.add(new BigDecimal( finalMHolder.tv_shop_number.getText().toString().trim()),  new BigDecimal( 1 ));
                    double storageQty = list.get( position ).storageQty;
                    // Within stock, the incremented count is stored and reported, creating
                    // shoppingCartNum if the item has none. Past stock, the count is clamped
                    // instead. For example, with stock 5 and text "5", desc is 6, so the quantity
                    // becomes "5.0" (the text of a double) and the limit toast shows.
                    if( storageQty >= Double.parseDouble( desc ) ){
                        if( list.get( position ).shoppingCartNum == null ) {
                            list.get( position ).shoppingCartNum = new CommodityChildBean();
                        }
                        list.get( position ).shoppingCartNum.quantity = desc + "";
                        selectNumber.onSelectNumber( list.get( position ).supplierProductId  , desc );
                        // 将加号在屏幕上的坐标广播出去
                        int[] location = new int[2];
                        finalMHolder.iv_jia.getLocationOnScreen(location);
                        // The broadcast is sent only when the increment is accepted, not when it
                        // is clamped. Receivers of "CG_DRAW_LINE_STR" get clickX and clickY as int
                        // extras.
                        context.sendBroadcast(new Intent( "CG_DRAW_LINE_STR" ) .putExtra( "clickX", location[0]).putExtra("clickY", location[1] ));
                        MLog. e("当前控件x:"+location[0]+"--当前控件y:"+location[1]);
                    }else{
                        if( list.get( position ).shoppingCartNum == null ) {
                            list.get( position ).shoppingCartNum = new CommodityChildBean();
                        }
                        list.get( position ).shoppingCartNum.quantity = storageQty+"" ;
                        selectNumber.onSelectNumber( list.get( position ).supplierProductId  , list.get( position ).shoppingCartNum.quantity); // 库存数量和当前的数量
                        toast("已到最大购买数量："+storageQty);
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    MLog.e("数量不能为空了");
                }
        } );
        return convertView;
    }

    /**
     * Holds one row's views, filled by xUtils injection from the annotated ids. One Holder is
     * created per inflated row and kept in its tag.
     */
    private class Holder{
        @ViewInject(R.id.iv_cover)
        ImageView iv_cover ;
        @ViewInject(R.id.tv_subject)
        TextView tv_subject;
        @ViewInject(R.id.tv_title)
        TextView  tv_title ;
        @ViewInject( R.id.tv_priceUpdateDescribe )
        TextView tv_priceUpdateDescribe ; // 价格变化趋势
        @ViewInject(R.id.tv_kucun)
        TextView tv_kucun ;
        @ViewInject(R.id.tv_guige)
        TextView tv_guige ;
        @ViewInject(R.id.m_m_v)
        MyMoneyView m_m_v ;
        @ViewInject(R.id.tv_youxuan)
        TextView tv_youxuan ;
        @ViewInject(R.id.tv_xiangou)
        TextView tv_xiangou ;
        @ViewInject(R.id.iv_jia)
        ImageView iv_jia  ; // +
        @ViewInject(R.id.tv_shop_number)
        TextView tv_shop_number ; // 购买数量
        @ViewInject(R.id.iv_jian )
        ImageView iv_jian ; // -
        @ViewInject(R.id.llwl)
        LinearLineWrapLayout llwl;
        @ViewInject(R.id.ll_deliveryAddress)
        LinearLayout ll_deliveryAddress;
        @ViewInject(R.id.iv_show)
        ImageView iv_show;
        public Holder(View mv ){
            x.view().inject( this, mv );
        }
    }
}
