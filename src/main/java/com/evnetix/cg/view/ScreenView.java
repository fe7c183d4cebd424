/*
 * Shows a sort bar that reports choices as string pairs and adds a two-level picker of places and
 * their warehouses behind the drctv label. Sort taps go through onClick, which moves the label
 * highlight and then runs a per-tab handler that flips its direction flag, repaints the arrows and
 * calls screenClick. The picker needs initDeliver first, which stores the activity and the place
 * list and sets selectOne; setDeliveryName can later resync the flags from a name and id. Tapping
 * drctv builds a popup whose place column (initSelectLeft) and warehouse grid (initRight) read and
 * write the select flags on the shared DeliveryBean list and the selectOne and selectTwo indexes,
 * and either may call screenClick with type "3".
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

public class ScreenView extends LinearLayout implements View.OnClickListener {
    private Context context;


    @ViewInject(R.id.screen_synthesize_layout)
    LinearLayout synthesizeLayout;// 综合布局
    @ViewInject(R.id.screen_sales_layout)
    LinearLayout salesLayout;// 销量布局
    @ViewInject(R.id.screen_price_layout)
    LinearLayout priceLayout;// 价格布局
    @ViewInject(R.id.drctv)
    TextView drctv;
    @ViewInject(R.id.v)
    public View v;

    @ViewInject(R.id.screen_synthesize_txt)
    TextView synthesizeTxt;// 综合文字
    @ViewInject(R.id.screen_sales_txt)
    TextView salesTxt;// 销量文字
    @ViewInject(R.id.screen_price_txt)
    TextView priceTxt;// 价格文字

    @ViewInject(R.id.screen_sales_img_top)
    ImageView salesImgTop;
    @ViewInject(R.id.screen_sales_img_down)
    ImageView salesImgDown;
    @ViewInject(R.id.screen_price_img_top)
    ImageView priceImgTop;
    @ViewInject(R.id.screen_price_img_down)
    ImageView priceImgDown;

    private TextView[] textViews;

    /**
     * Index in textViews of the label now selected; starts at 0 to match the label init selects.
     */
    private int olderIndex = 0;

    /**
     * One direction flag per tab, read by its handler to choose a branch and cleared by the other
     * handlers.
     */
    private boolean isSynthesizeTop = true;
    private boolean isSalesTop = false;
    private boolean isPriceTop = false;
    /**
     * Popup built by the latest clickDelivery; null again once it is dismissed.
     */
    PopupWindow popupWindow;


    private onScreenClickListener listener;
    /**
     * Set by initDeliver and read when inflating picker rows and on dismiss, so the picker needs
     * initDeliver first.
     */
    Activity mActivity;
    /**
     * Index in deliveryList of the place now selected; stays 0 until initDeliver, setDeliveryName
     * or a place tap changes it.
     */
    int selectOne;
    /**
     * Public pixel amount subtracted, with fixed dp amounts, from the screen height when
     * clickDelivery sizes the popup; starts as 50 dp in pixels.
     */
    public int showHeight = DensityUtil.dip2px(50);
    /**
     * Index of the picked warehouse inside the selected place's list; -1 means none, which makes
     * initSelectLeft pick the first warehouse and notify the listener.
     */
    int selectTwo = -1;

    /**
     * Both values are strings: "0" with "-1" for synthesize, "1" or "2" with "1" or "2" for the
     * sales and price directions, and "3" with a place id or "placeId,warehouseId" from the
     * picker.
     */
    public interface onScreenClickListener {
        /**
         * @param changeType 排序类型
         * @param param      搜索参数
         */
        void screenClick(String changeType, String param);
    }

    public ScreenView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setOnScreenClickListener(onScreenClickListener listener) {
        this.listener = listener;
    }


    /**
     * Injection must run before textViews is built, since the annotated fields are null until
     * then. textViews also holds drctv at index 3, while the tab handlers only pass 0 to 2.
     */
    private void init() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = li.inflate(R.layout.c_view_result_screen, null);
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        x.view().inject(ScreenView.this, ll);
        textViews = new TextView[]{synthesizeTxt, salesTxt, priceTxt, drctv};
        textViews[0].setSelected(true);
        synthesizeLayout.setOnClickListener(this);
        salesLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        drctv.setOnClickListener(this);
        addView(ll);
    }

    @Override
    public void onClick(View v) {

        // Tab taps move the highlight before their handler fires; a drctv tap only opens the
        // picker and leaves the highlight as it is.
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
     * Held by reference: the picker and setDeliveryName change the select flags of these beans in
     * place, so the caller's list shows the same flags.
     */
    List<DeliveryBean> deliveryList;

    /**
     * 发货地
     */
    public void initDeliver(Activity mActivity, int isShow, List<DeliveryBean> deliveryList) {
        // isShow goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE, and
        // deliveryList must not be null.
        MLog.e("发货地控件：" + JsonUtils.Object2Json(deliveryList));
        this.mActivity = mActivity;
        drctv.setVisibility(isShow);

        this.deliveryList = deliveryList;
        // A new list starts with no warehouse picked: the old index may not fit its places.
        selectTwo = -1;
        // selectOne becomes the first flagged entry, e.g. flags false, true, true give 1; with no
        // flagged entry it keeps its old value.
        int size = deliveryList.size();
        for (int i = 0; i < size; i++) {
            if (deliveryList.get(i).select) {
                selectOne = i;
                break;
            }
        }
    }

    public void setDeliveryName(String name, String cityId) {
        // Does nothing until initDeliver has stored a list. An empty name puts the default label
        // back and leaves the flags untouched.
        if (deliveryList != null) {
            if (TextUtils.isEmpty(name)) {
                drctv.setText("发货地");
            } else {
                int size = deliveryList.size();
                for (int i = 0; i < size; i++) {
                    // Marks the entry matching cityId as the only selected one. deliveryId must be
                    // non-null on every entry. If nothing matches, all flags are cleared while
                    // selectOne stays as it was. Another place drops the warehouse picked in the
                    // old one.
                    if (deliveryList.get(i).deliveryId.equals(cityId)) {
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
     * 发货地
     */
    private void clickDelivery() {
        // A new popup is built on each tap; the dismiss listener clears the reference to the
        // earlier one.
        View viewPop = View.inflate(context, R.layout.ppp_new_two_select_delivery, null);
        LinearLayout llLeft = (LinearLayout) viewPop.findViewById(R.id.ll_left);
        LinearLineWrapLayout llWL = (LinearLineWrapLayout) viewPop.findViewById(R.id.llwl);
        viewPop.findViewById(R.id.ll_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Height is the screen height less showHeight, 48.5 dp, 25 dp, 40 dp and this bar's
        // current height; at 2 px per dp on a 1920 px screen with the default showHeight and a 100
        // px bar, 1920 - (100 + 97 + 50 + 100 + 80) = 1493. Width leaves out 92 dp of the screen
        // width.
        int height = DensityUtil.getScreenHeight() - (showHeight + DensityUtil.dip2px(48.5f) + DensityUtil.dip2px(25) + getHeight() + DensityUtil.dip2px(40));
        MLog.e(height + ":popop高度");
        int width = DensityUtil.getScreenWidth() - DensityUtil.dip2px(92);
        MLog.e(width + ":popop宽度");
        popupWindow = new PopupWindow(viewPop, width, height);
        // Rows are built before the popup is shown, so with no warehouse picked yet the listener
        // can already get a type "3" call here.
        initSelectLeft(llLeft, llWL);
        popupWindow.setFocusable(true);
        //点击空白处时，隐藏掉pop窗口
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x44000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Anchored below the view injected as v (this method has no parameter, so v is the field)
        // and aligned to the right.
        popupWindow.showAsDropDown(v, 0, 0, Gravity.RIGHT);
        /**
         * 关闭时重设窗口属性
         */
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads mActivity, so initDeliver must have run; clearing popupWindow lets the
                // next tap build a fresh popup.
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                mActivity.getWindow().setAttributes(lp);
                popupWindow = null;
            }
        });
    }


    /**
     * Called only when a tap in the place column moves the selection to a different place, with
     * that place's name and id.
     */
    public OnClickDeliverName onClickDeliverName;

    public interface OnClickDeliverName {
        void onClickDeliverName(String name, String cityId);
    }

    public void setOnClickDeliverName(OnClickDeliverName onClickDeliverName) {
        this.onClickDeliverName = onClickDeliverName;
    }

    private void initSelectLeft(LinearLayout llLeft, LinearLineWrapLayout llWL) {
        // Rebuilds the whole place column from the flags each time, and row taps call it again to
        // redraw. A flagged place gets the check icon and fills the warehouse grid through
        // initRight; if several are flagged, the last one fills the grid.
        llLeft.removeAllViews();
        MLog.e(selectOne + "," + selectTwo);
        int size = deliveryList.size();
        for (int i = 0; i < size; i++) {
            View view = View.inflate(mActivity, R.layout.item_c_select_delivery, null);
            DrawableRightCenterTextView tv = (DrawableRightCenterTextView) view.findViewById(R.id.tv);
            if (deliveryList.get(i).select) {
                ViewUtils.setImageTextRight(context, tv, R.mipmap.icon_new_two_select_gou);
                //未选择仓库时，默认选择第一个
                if (selectTwo == -1) {
                    // With no warehouse picked, every warehouse of selectOne is cleared and the
                    // first is flagged, so that list must not be empty. The listener then gets
                    // ("3", placeId) and the label shows the place name.
                    int warehouseCount = deliveryList.get(selectOne).warehouseInfoList.size();
                    for (int j = 0; j < warehouseCount; j++) {
                        deliveryList.get(selectOne).warehouseInfoList.get(j).select = false;
                    }
                    deliveryList.get(selectOne).warehouseInfoList.get(0).select = true;
                    if (listener != null) {
                        listener.screenClick("3", deliveryList.get(selectOne).deliveryId);
                    }
                    drctv.setText(deliveryList.get(selectOne).deliveryName);
                } else {
                    // Otherwise the remembered warehouse index is flagged again and must be in
                    // range for this place's list; initDeliver, setDeliveryName and place taps set
                    // selectTwo to -1 when the place may change.
                    deliveryList.get(i).warehouseInfoList.get(selectTwo).select = true;
                }
                initRight(llWL, deliveryList.get(i).warehouseInfoList);
            } else {
                ViewUtils.setImageTextRight(context, tv, 0);
            }
            tv.setText(deliveryList.get(i).deliveryName);
            // Each place row is 90 dp wide and wraps its content in height (-2).
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(90), -2);
            int finalI = i;
            // A tap makes that place the only selected one and resets selectTwo to -1. The rebuild
            // then takes the default-first-warehouse path and notifies the listener again. Only a
            // tap on another place reports the new place through onClickDeliverName.
            tv.setOnClickListener(v -> {
                boolean changed = selectOne != finalI;
                int size1 = deliveryList.size();
                for (int i1 = 0; i1 < size1; i1++) {
                    deliveryList.get(i1).select = false;
                }
                selectOne = finalI;
                deliveryList.get(finalI).select = true;
                selectTwo = -1;
                initSelectLeft(llLeft, llWL);
                if (changed && onClickDeliverName != null) {
                    onClickDeliverName.onClickDeliverName(deliveryList.get(finalI).deliveryName, deliveryList.get(finalI).deliveryId);
                }
            });
            llLeft.addView(view, lp);
        }
    }

    private void initRight(LinearLineWrapLayout llwl, List<DeliveryBean> warehouseInfoList) {
        // Fills the grid for one place: the flagged warehouse gets the theme color and the rest
        // the other color.
        llwl.removeAllViews();
        int size = warehouseInfoList.size();
        for (int i = 0; i < size; i++) {
            View view = View.inflate(mActivity, R.layout.item_c_select_delivery_warehouse, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            if (warehouseInfoList.get(i).select) {
                tv.setTextColor(context.getResources().getColor(R.color.themeColor));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.heise));
            }
            tv.setText(warehouseInfoList.get(i).deliveryWarehouseAbbr);
            int finalI = i;
            // A tap makes this warehouse the only flagged one, stores it in selectTwo, puts the
            // sort flags back in the synthesize state and reports ("3", "placeId,warehouseId"),
            // e.g. place "12" and warehouse "7" give "12,7". With a listener set, the label then
            // shows the warehouse abbreviation, or the place name when the warehouse id is empty,
            // and the popup closes.
            tv.setOnClickListener(v -> {
                int size1 = warehouseInfoList.size();
                for (int i1 = 0; i1 < size1; i1++) {
                    warehouseInfoList.get(i1).select = false;
                }
                warehouseInfoList.get(finalI).select = true;
                selectTwo = finalI;

                isSalesTop = false;
                isPriceTop = false;
                isSynthesizeTop = true;

                if (listener != null) {
                    listener.screenClick("3", deliveryList.get(selectOne).deliveryId + "," + warehouseInfoList.get(finalI).deliveryWarehouseId);
                    if (!TextUtils.isEmpty(warehouseInfoList.get(finalI).deliveryWarehouseId)) {
                        drctv.setText(warehouseInfoList.get(finalI).deliveryWarehouseAbbr);
                    } else {
                        drctv.setText(deliveryList.get(selectOne).deliveryName);
                    }
                    popupWindow.dismiss();
                }
            });
            LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams(-2, -2);
            lp.setMargins(0, DensityUtil.px2dip(30), DensityUtil.px2dip(15), 0);
            llwl.addView(view, lp);
        }
    }

    /**
     * 点击位置
     */
    private void clickTextPosition(int newSelectIndex) {
        // A repeated tap on the same tab skips this, so exactly one label stays selected.
        if (olderIndex != newSelectIndex) {
            textViews[newSelectIndex].setSelected(true);
            textViews[olderIndex].setSelected(false);
            olderIndex = newSelectIndex;
        }
    }


    /**
     * 综合
     */
    public void clickSynthesize() {
        isSalesTop = false;
        isPriceTop = false;

        // Both branches report ("0", "-1") and reset the sales and price arrows to normal and
        // visible.
        if (isSynthesizeTop == false) {
            isSynthesizeTop = true;
            showSynthesize(2);
            if (listener != null) {
                listener.screenClick("0", "-1");
            }
        } else {
            isSynthesizeTop = false;
            showSynthesize(1);
            if (listener != null) {
                listener.screenClick("0", "-1");
            }
        }
    }

    /**
     * Forces the synthesize flag to true, resets the arrows and reports the same ("0", "-1") as a
     * tap.
     */
    public void noListenSynthesize() {
        isSalesTop = false;
        isPriceTop = false;

        boolean isShenxu = true;
        isSynthesizeTop = true;

        if (isShenxu) {
            showSynthesize(2);
        } else {
            showSynthesize(1);
        }
        if (listener != null) {
            listener.screenClick("0", "-1");
        }
    }

    /**
     * 销售
     */
    private void clickSales() {
        isSynthesizeTop = false;
        isPriceTop = false;

        // Tapping toggles direction: coming from another tab the first tap lights the up arrow and
        // reports ("1", "1"), the next the down arrow with ("1", "2").
        if (isSalesTop == false) {
            isSalesTop = true;
            showSalesImg(1);
            if (listener != null) {
                listener.screenClick("1", "1");
            }
        } else {
            isSalesTop = false;
            showSalesImg(2);
            if (listener != null) {
                listener.screenClick("1", "2");
            }
        }
    }

    private void noListenClickSales() {
        isSynthesizeTop = false;
        isPriceTop = false;

        boolean isShenxu = true;
        isSalesTop = true;

        if (isShenxu) {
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
     * 价格
     */
    private void clickPrice() {
        isSynthesizeTop = false;
        isSalesTop = false;

        // Same toggle as sales: ("2", "1") with the up arrow on the first tap after another tab,
        // ("2", "2") with the down arrow on the next.
        if (isPriceTop == false) {
            isPriceTop = true;
            showPriceImg(1);
            if (listener != null) {
                listener.screenClick("2", "1");
            }
        } else {
            isPriceTop = false;
            showPriceImg(2);
            if (listener != null) {
                listener.screenClick("2", "2");
            }
        }

    }

    private void noListenClickPrice() {
        isSynthesizeTop = false;
        isSalesTop = false;

        boolean isShenxu = true;
        isPriceTop = true;
        // isShenxu 为 true 时默认显示向上的箭头
        if (isShenxu) {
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
     * 综合：上下的灰色箭头
     */
    private void showSynthesize(int pos) {
        // 销量的
        salesImgTop.setImageResource(R.drawable.seach_normal_top);
        salesImgDown.setImageResource(R.drawable.seach_normal_down);
        // 价格的
        priceImgTop.setImageResource(R.drawable.seach_normal_top);
        priceImgDown.setImageResource(R.drawable.seach_normal_down);

        // showPriceImg hides one of the price arrows, so both are made visible again here.
        priceImgTop.setVisibility(VISIBLE);
        priceImgDown.setVisibility(VISIBLE);
    }

    /**
     * 销售
     */
    private void showSalesImg(int pos) {
        if (pos == 0) {
            salesImgTop.setImageResource(R.drawable.seach_normal_top);
            salesImgDown.setImageResource(R.drawable.seach_normal_down);
        } else if (pos == 1) {
            salesImgTop.setImageResource(R.drawable.seach_selected_top);
            salesImgDown.setImageResource(R.drawable.seach_normal_down);
        } else if (pos == 2) {
            salesImgTop.setImageResource(R.drawable.seach_normal_top);
            salesImgDown.setImageResource(R.drawable.seach_selected_down);
        }

        priceImgTop.setImageResource(R.drawable.seach_normal_top);
        priceImgDown.setImageResource(R.drawable.seach_normal_down);
        // Makes both price arrows visible again after showPriceImg has hidden one.
        priceImgTop.setVisibility(VISIBLE);
        priceImgDown.setVisibility(VISIBLE);
    }

    /**
     * 价格
     */
    private void showPriceImg(int pos) {
        // Unlike the sales arrows, only the active price arrow stays visible: pos 1 hides the down
        // arrow and pos 2 the up one, while pos 0 leaves visibility as it is.
        if (pos == 0) {
            priceImgTop.setImageResource(R.drawable.seach_normal_top);
            priceImgDown.setImageResource(R.drawable.seach_normal_down);
        } else if (pos == 1) {
            priceImgTop.setImageResource(R.drawable.seach_selected_top);
            priceImgDown.setImageResource(R.drawable.seach_normal_down);

            priceImgTop.setVisibility(VISIBLE);
            priceImgDown.setVisibility(GONE);
        } else if (pos == 2) {
            priceImgTop.setImageResource(R.drawable.seach_normal_top);
            priceImgDown.setImageResource(R.drawable.seach_selected_down);
            priceImgTop.setVisibility(GONE);
            priceImgDown.setVisibility(VISIBLE);
        }
        // The sales arrows are reset so only price shows a highlight.
        salesImgTop.setImageResource(R.drawable.seach_normal_top);
        salesImgDown.setImageResource(R.drawable.seach_normal_down);
    }


}
