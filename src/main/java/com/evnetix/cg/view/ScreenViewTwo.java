/*
 * A sort-and-filter bar with three sort tabs and a delivery-place button. It reports each choice
 * through onScreenClickListener.screenClick(showTag, successTag). Tapping a tab moves the
 * highlighted label, flips that tab's direction flag, repaints the arrow icons and reports the tab
 * with showTag "0", "1" or "2". The delivery button opens a PopupWindow with places on the left
 * and the chosen place's warehouses on the right. A pick there is reported with showTag "3".
 * selectOne, selectTwo and the select flags on the beans are shared between the popup rows and
 * setDeliveryName, and initDeliver must run before the delivery button is tapped.
 */
package com.evnetix.cg.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.bean.DeliveryBean;
import com.evnetix.cg.utils.JsonUtils;
import com.evnetix.cg.utils.MLog;
import com.evnetix.cg.utils.ViewUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ScreenViewTwo extends LinearLayout implements View.OnClickListener {

    @ViewInject(R.id.screen_synthesize_layout)
    LinearLayout synthesizeLayout;
    @ViewInject(R.id.screen_synthesize_txt)
    TextView synthesizeTxt;
    @ViewInject(R.id.screen_sales_layout)
    LinearLayout salesLayout;
    @ViewInject(R.id.screen_sales_txt)
    TextView salesTxt;
    @ViewInject(R.id.screen_sales_img_top)
    ImageView salesImgTop;
    @ViewInject(R.id.screen_sales_img_down)
    ImageView salesImgDown;
    @ViewInject(R.id.screen_price_layout)
    LinearLayout priceLayout;
    @ViewInject(R.id.screen_price_txt)
    TextView priceTxt;
    @ViewInject(R.id.screen_price_img_top)
    ImageView priceImgTop;
    @ViewInject(R.id.screen_price_img_down)
    ImageView priceImgDown;

    @ViewInject(R.id.drctv)
    TextView drctv;

    /**
     * Anchor view that the delivery popup drops down below; it is filled by injection from the
     * inflated layout.
     */
    @ViewInject(R.id.v)
    public  View v;
    /**
     * Indexed as clickTextPosition expects: 0 synthesize, 1 sales, 2 price, 3 delivery label,
     * although onClick never passes 3, so opening the delivery popup leaves the sort highlight
     * where it was.
     */
    private TextView textViews[];

    /**
     * Index into textViews of the highlighted label; it starts at 0 because init selects
     * synthesizeTxt.
     */
    private int olderIndex = 0;

    /**
     * Direction flags of the three tabs. Every method that writes them clears the other two, so at
     * most one is true at any time.
     */
    private boolean isSynthesizeTop = true;

    private boolean isSalesTop = false;

    private boolean isPriceTop = false;

    /**
     * Pixel height subtracted from the screen height when sizing the delivery popup.
     */
    public int showHeight = DensityUtil.dip2px(50);

    /**
     * Non-null only while a delivery popup is open; the dismiss listener sets it back to null.
     */
    PopupWindow popupWindow;

    /**
     * Index into deliveryList of the chosen place. initSelectLeft assumes the bean whose select
     * flag is set sits at this index.
     */
    int selectOne;

    /**
     * Index into the chosen place's warehouseInfoList, or -1 when no warehouse is picked; at -1,
     * initSelectLeft picks warehouse 0 and reports it.
     */
    int selectTwo = -1;

    /**
     * Set by initDeliver; used to inflate the popup rows and in the popup's dismiss listener, so
     * the popup needs initDeliver first.
     */
    Activity mActivity;

    List<DeliveryBean> deliveryList;

    private Context context;

    public ScreenViewTwo(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScreenViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The layout is inflated separately and added as the only child, with its views bound to the
     * annotated fields.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.c_view_result_screen_search_details, null);
        view.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Injection must come before the textViews array is built, or the array would hold nulls.
        x.view().inject(this, view);
        textViews = new TextView[]{synthesizeTxt, salesTxt, priceTxt, drctv};
        // Highlights synthesize to match olderIndex 0.
        textViews[0].setSelected(true);
        synthesizeLayout.setOnClickListener(this);
        salesLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        drctv.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View v) {
        // Each sort tab moves the highlight before its click method runs; the delivery label only
        // opens the popup.
        switch (v.getId()) {
            case R.id.screen_synthesize_layout:
                clickTextPosition(0);
                clickSynthesize();
                break;
            case R.id.screen_sales_layout:
                clickTextPosition(1);
                clickSales();
                break;
            case R.id.screen_price_layout:
                clickTextPosition(2);
                clickPrice();
                break;
            case R.id.drctv:
                clickDelivery();
                break;
        }
    }

    /**
     * 初始化发货地
     */
    public void initDeliver(Activity activity,int visibility,List<DeliveryBean> deliveryBeans) {
        MLog.e("发货地控件：" + JsonUtils.Object2Json(deliveryBeans));
        mActivity = activity;
        drctv.setVisibility(visibility);
        deliveryList = deliveryBeans;
        // A new list starts with no warehouse picked: the old index may not fit its places.
        selectTwo = -1;
        // Takes the first bean whose select flag is set. If none is flagged, selectOne keeps its
        // previous value, which starts at 0.
        for (int i = 0, n = deliveryBeans.size(); i < n; i++) {
            if (deliveryBeans.get(i).select) {
                selectOne = i;
                break;
            }
        }
    }

    public interface OnClickDeliverName {
        void onClickDeliverName(String name, String deliveryWarehouse);
    }

    /**
     * 把选中的发货地和仓库名字传过来。
     */
    public void setDeliveryName(String name, String deliveryId) {
        // Does nothing before initDeliver. Two empty values only reset the label and leave the
        // flags as they are. Otherwise the flag is set only on the bean whose deliveryId matches,
        // and every bean needs a non-null deliveryId. Another place drops the warehouse picked in
        // the old one.
        if (deliveryList != null) {
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(deliveryId)) {
                drctv.setText("发货地");
            } else {
                for (int i = 0, n = deliveryList.size(); i < n; i++) {
                    if (deliveryList.get(i).deliveryId.equals(deliveryId)) {
                        if (selectOne != i) {
                            selectTwo = -1;
                        }
                        selectOne = i;
                        deliveryList.get(i).select = true;
                    } else {
                        deliveryList.get(i).select = false;
                    }
                }
                drctv.setText(name);
            }
        }
    }

    /**
     * Builds a new popup each time it is opened and fills it through initSelectLeft, so it reads
     * deliveryList and mActivity from initDeliver.
     */
    private void clickDelivery() {
        View view = View.inflate(context, R.layout.ppp_new_two_select_delivery, null);
        LinearLayout ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
        LinearLineWrapLayout llwl = (LinearLineWrapLayout) view.findViewById(R.id.llwl);
        view.findViewById(R.id.ll_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // For example, a 1920 px screen with showHeight at 150 px and 48.5 dp converting to 146 px
        // gives a 1624 px tall popup.
        int height = DensityUtil.getScreenHeight() - showHeight - DensityUtil.dip2px(48.5f);
        MLog.e(height + ":popop高度");
        int width = DensityUtil.getScreenWidth();
        MLog.e(width + ":popop宽度");
        popupWindow = new PopupWindow(view, width, height);
        initSelectLeft(ll_left, llwl);
        // Focusable, a background and outside touches together let a tap outside the popup dismiss
        // it; 0x44000000 is a translucent black backdrop.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x44000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(v, 0, 0, Gravity.RIGHT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the activity's window attributes and writes them back unchanged.
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                mActivity.getWindow().setAttributes(lp);
                popupWindow = null;
            }
        });
    }

    /**
     * Receives showTag "0" for synthesize, "1" for sales, "2" for price and "3" for delivery, plus
     * a direction or id string as successTag.
     */
    private onScreenClickListener listener;

    public void setOnScreenClickListener(onScreenClickListener listener) {
        this.listener = listener;
    }

    public interface onScreenClickListener {
        void screenClick(String showTag, String successTag);
    }

    public ScreenView.OnClickDeliverName onClickDeliverName;

    public void setOnClickDeliverName(ScreenView.OnClickDeliverName onClickDeliverName) {
        this.onClickDeliverName = onClickDeliverName;
    }

    /**
     * Rebuilds the left column of places. For the flagged place it draws a check mark, makes sure
     * a warehouse is flagged, rebuilds the right column and passes the place name and id to
     * onClickDeliverName. A tapped row flags its place, clears selectTwo and calls this method
     * again. That call flags warehouse 0, reports "3" with the place id and shows the place name,
     * so tapping a place filters at once.
     */
    private void initSelectLeft(final LinearLayout ll, final LinearLineWrapLayout llwl) {
        ll.removeAllViews();
        for (int i = 0, n = deliveryList.size(); i < n; i++) {
            View view = View.inflate(mActivity, R.layout.item_c_select_delivery, null);
            DrawableRightCenterTextView tv = (DrawableRightCenterTextView) view.findViewById(R.id.tv);
            if (deliveryList.get(i).select) {
                ViewUtils.setImageTextRight(context, tv, R.mipmap.icon_new_two_select_gou);
                if (selectTwo == -1) {
                    // Clears every warehouse flag of the chosen place before flagging the first
                    // one. This needs a non-empty warehouseInfoList.
                    for (int j = 0, m = deliveryList.get(selectOne).warehouseInfoList.size(); j < m; j++) {
                        deliveryList.get(selectOne).warehouseInfoList.get(j).select = false;
                    }
                    deliveryList.get(selectOne).warehouseInfoList.get(0).select = true;
                    if (listener != null) {
                        listener.screenClick("3", deliveryList.get(selectOne).deliveryId);
                    }
                    drctv.setText(deliveryList.get(selectOne).deliveryName);
                } else {
                    // Keeps the warehouse picked earlier flagged when the popup is reopened for
                    // the same place.
                    deliveryList.get(i).warehouseInfoList.get(selectTwo).select = true;
                }
                initRight(llwl, deliveryList.get(i).warehouseInfoList);
                if (onClickDeliverName != null) {
                    onClickDeliverName.onClickDeliverName(deliveryList.get(i).deliveryName, deliveryList.get(i).deliveryId);
                }
            } else {
                ViewUtils.setImageTextRight(context, tv, 0);
            }
            tv.setText(deliveryList.get(i).deliveryName);
            // Each place row is 90 dp wide.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(90), LayoutParams.WRAP_CONTENT);
            final int finalI = i;
            tv.setOnClickListener(v -> {
                for (int m = 0, n1 = deliveryList.size(); m < n1; m++) {
                    deliveryList.get(m).select = false;
                }
                selectOne = finalI;
                deliveryList.get(finalI).select = true;
                selectTwo = -1;
                initSelectLeft(ll, llwl);

            });
            ll.addView(view, params);
        }
    }

    /**
     * Rebuilds the right column of warehouses for one place, coloring flagged ones in the theme
     * color and others in black. A tapped warehouse becomes the only one flagged and its index
     * goes to selectTwo. The sort flags are set back to the synthesize state, but the icons and
     * highlight are left unchanged.
     */
    private void initRight(final LinearLineWrapLayout llwl, final List<DeliveryBean> list) {
        llwl.removeAllViews();
        for (int i = 0, n = list.size(); i < n; i++) {
            View view = View.inflate(mActivity, R.layout.item_c_select_delivery_warehouse, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            if (list.get(i).select) {
                tv.setTextColor(context.getResources().getColor(R.color.themeColor));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.heise));
            }
            tv.setText(list.get(i).deliveryWarehouseAbbr);
            final int finalI = i;
            tv.setOnClickListener(v -> {
                for (int m = 0, n1 = list.size(); m < n1; m++) {
                    list.get(m).select = false;
                }
                list.get(finalI).select = true;
                selectTwo = finalI;
                isSalesTop = false;
                isPriceTop = false;
                isSynthesizeTop = true;
                if (listener != null) {
                    // successTag joins place id and warehouse id with a comma, e.g. place "A1" and
                    // warehouse "W2" give "A1,W2".
                    listener.screenClick("3", deliveryList.get(selectOne).deliveryId + "," + list.get(finalI).deliveryWarehouseId);
                    // A warehouse with an empty id shows the place name on the label instead of a
                    // warehouse abbreviation.
                    if(!TextUtils.isEmpty(list.get(finalI).deliveryWarehouseId)){
                        drctv.setText(list.get(finalI).deliveryWarehouseAbbr);
                    }else{
                        drctv.setText(deliveryList.get(selectOne).deliveryName);
                    }
                    // The popup is dismissed here only when a listener is set.
                    popupWindow.dismiss();
                }
            });
            LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.px2dip(30), DensityUtil.px2dip(15), 0);
            llwl.addView(view, params);
        }
    }

    /**
     * Swaps the selected state only when the index changes, so tapping the same tab again keeps
     * its highlight.
     */
    private void clickTextPosition(int newerIndex) {
        if (olderIndex != newerIndex) {
            textViews[newerIndex].setSelected(true);
            textViews[olderIndex].setSelected(false);
            olderIndex = newerIndex;
        }
    }

    /**
     * Flips the synthesize flag and repaints; both directions report ("0", "-1").
     */
    public void clickSynthesize() {
        isSalesTop = false;
        isPriceTop = false;
        isSynthesizeTop = !isSynthesizeTop;
        if (isSynthesizeTop) {
            showSynthesize(2);
            if (listener != null) {
                listener.screenClick("0", "-1");
            }
        } else {
            showSynthesize(1);
            if (listener != null) {
                listener.screenClick("0", "-1");
            }
        }
    }

    /**
     * Forces the synthesize flag to true and reports ("0", "-1") without moving the highlighted
     * label.
     */
    public void noListenSynthesize() {
        isSalesTop = false;
        isPriceTop = false;
        isSynthesizeTop = true;
        if (isSynthesizeTop) {
            showSynthesize(2);
        } else {
            showSynthesize(1);
        }
        if (listener != null) {
            listener.screenClick("0", "-1");
        }
    }

    /**
     * The other click methods set isSalesTop to false, so the first tap after another tab turns it
     * true: the up arrow is shown and ("1", "1") is reported. A second tap reports ("1", "2") with
     * the down arrow.
     */
    private void clickSales() {
        isSynthesizeTop = false;
        isPriceTop = false;
        isSalesTop = !isSalesTop;
        if (isSalesTop) {
            showSalesImg(1);
            if (listener != null) {
                listener.screenClick("1", "1");
            }
        } else {
            showSalesImg(2);
            if (listener != null) {
                listener.screenClick("1", "2");
            }
        }
    }

    /**
     * Forces the sales flag to true, shows the up arrow and reports ("1", "1"), without moving the
     * highlighted label.
     */
    private void noListenClickSales() {
        isSynthesizeTop = false;
        isPriceTop = false;
        isSalesTop = true;
        if (isSalesTop) {
            showSalesImg(1);
            if (listener != null) {
                listener.screenClick("1", "1");
            }
        } else {
            showSalesImg(2);
            if (listener != null) {
                listener.screenClick("1", "2");
            }
        }
    }

    /**
     * Same toggle as clickSales: the first tap after another tab reports ("2", "1") with only the
     * up arrow visible, and the next tap reports ("2", "2") with only the down arrow.
     */
    private void clickPrice() {
        isSynthesizeTop = false;
        isSalesTop = false;
        isPriceTop = !isPriceTop;
        if (isPriceTop) {
            showPriceImg(1);
            if (listener != null) {
                listener.screenClick("2", "1");
            }
        } else {
            showPriceImg(2);
            if (listener != null) {
                listener.screenClick("2", "2");
            }

        }
    }

    /**
     * Highlights price and shows the up arrow without calling the listener. The next tap toggles
     * from flag, so after true it goes to the down arrow.
     */
    public void clickPrice(boolean flag) {
        clickTextPosition(2);
        isSynthesizeTop = false;
        isSalesTop = false;
        isPriceTop = flag;
        showPriceImg(1);
    }

    /**
     * Forces the price flag to true, shows only the up arrow and reports ("2", "1"), without
     * moving the highlighted label.
     */
    private void noListenClickPrice() {
        isSynthesizeTop = false;
        isSalesTop = false;
        isPriceTop = true;
        if (isPriceTop) {
            showPriceImg(1);
            if (listener != null) {
                listener.screenClick("2", "1");
            }
        } else {
            showPriceImg(2);
            if (listener != null) {
                listener.screenClick("2", "2");
            }

        }
    }

    /**
     * Puts both sales and price arrows back to their normal images and shows both price arrows
     * again, since showPriceImg may have hidden one.
     */
    private void showSynthesize(int flag) {
        salesImgTop.setImageResource(R.drawable.seach_normal_top);
        salesImgDown.setImageResource(R.drawable.seach_normal_down);
        priceImgTop.setImageResource(R.drawable.seach_normal_top);
        priceImgDown.setImageResource(R.drawable.seach_normal_down);
        priceImgTop.setVisibility(View.VISIBLE);
        priceImgDown.setVisibility(View.VISIBLE);
    }

    /**
     * flag 0 shows neither sales arrow highlighted, 1 the top arrow, 2 the down arrow. Price
     * arrows are made visible again because showPriceImg may have hidden one.
     */
    private void showSalesImg(int flag) {
        if (flag == 0) {
            salesImgTop.setImageResource(R.drawable.seach_normal_top);
            salesImgDown.setImageResource(R.drawable.seach_normal_down);
        } else if (flag == 1) {
            salesImgTop.setImageResource(R.drawable.seach_selected_top);
            salesImgDown.setImageResource(R.drawable.seach_normal_down);
        } else if (flag == 2) {
            salesImgTop.setImageResource(R.drawable.seach_normal_top);
            salesImgDown.setImageResource(R.drawable.seach_selected_down);
        }
        priceImgTop.setImageResource(R.drawable.seach_normal_top);
        priceImgDown.setImageResource(R.drawable.seach_normal_down);
        priceImgTop.setVisibility(View.VISIBLE);
        priceImgDown.setVisibility(View.VISIBLE);
    }

    /**
     * flag 1 highlights the up arrow and hides the down one, and flag 2 does the opposite. flag 0
     * sets normal images without changing visibility. The sales arrows are always reset to normal.
     */
    private void showPriceImg(int flag) {
        if (flag == 0) {
            priceImgTop.setImageResource(R.drawable.seach_normal_top);
            priceImgDown.setImageResource(R.drawable.seach_normal_down);
        } else if (flag == 1) {
            priceImgTop.setImageResource(R.drawable.seach_selected_top);
            priceImgDown.setImageResource(R.drawable.seach_normal_down);
            priceImgTop.setVisibility(View.VISIBLE);
            priceImgDown.setVisibility(View.GONE);
        } else if (flag == 2) {
            priceImgTop.setImageResource(R.drawable.seach_normal_top);
            priceImgDown.setImageResource(R.drawable.seach_selected_down);
            priceImgTop.setVisibility(View.GONE);
            priceImgDown.setVisibility(View.VISIBLE);
        }
        salesImgTop.setImageResource(R.drawable.seach_normal_top);
        salesImgDown.setImageResource(R.drawable.seach_normal_down);
    }
}
