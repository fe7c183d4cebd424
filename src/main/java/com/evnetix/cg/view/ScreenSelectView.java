/*
 * Shows a row of three sort tabs plus a category label, tracks which tab is active and which way
 * its arrows point, and reports each choice to one listener as a pair of ints. Taps arrive in
 * onClick, which first moves the label highlight through clickTextPosition and then runs a per-tab
 * handler that flips that tab's direction flag, repaints the arrow images and calls screenClick.
 * setBtnClickColor lets the host pick a tab from code through the same highlight step and
 * fixed-direction handlers. The three direction flags and olderIndex are shared state, and each
 * sales or price handler clears the other tabs' flags, so switching tabs restarts in the first
 * branch.
 */
package com.evnetix.cg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetix.cg.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ScreenSelectView extends LinearLayout implements View.OnClickListener {
    private Context context;


    @ViewInject(R.id.screen_synthesize_layout)
    LinearLayout synthesizeLayout;// 综合布局
    @ViewInject(R.id.screen_sales_layout)
    LinearLayout salesLayout;// 销量布局
    @ViewInject(R.id.screen_price_layout)
    LinearLayout priceLayout;// 价格布局
    @ViewInject(R.id.drctv_select_type)
    DrawableRightCenterTextView drctv_select_type;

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

    /**
     * Tab labels in tab order, so the indexes 0, 1 and 2 used by onClick and setBtnClickColor map
     * to synthesize, sales and price.
     */
    private TextView[] textViews;

    /**
     * Index in textViews of the label now selected; starts at 0 to match the label that init
     * selects.
     */
    private int olderIndex = 0;

    /**
     * One direction flag per tab: a handler reads its own flag to choose a branch, flips it, and
     * clears the other two.
     */
    private boolean isSynthesizeTop = true;
    private boolean isSalesTop = false;
    private boolean isPriceTop = false;


    /**
     * Single receiver of screenClick; while it is null the handlers only repaint.
     */
    private onScreenClickListener listener;

    public ScreenSelectView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScreenSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setOnScreenClickListener(onScreenClickListener listener) {
        this.listener = listener;
    }


    /**
     * The layout is inflated without a parent, so MATCH_PARENT by WRAP_CONTENT params are set
     * before adding it. Injection must run before textViews is built, since the annotated fields
     * stay null until then.
     */
    private void init() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = li.inflate(R.layout.c_view_result_screen_select, null);
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        x.view().inject(ScreenSelectView.this, ll);
        textViews = new TextView[]{synthesizeTxt, salesTxt, priceTxt};
        textViews[0].setSelected(true);
        synthesizeLayout.setOnClickListener(this);
        salesLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        drctv_select_type.setOnClickListener(this);
        addView(ll);
    }

    @Override
    public void onClick(View v) {
        // Each tab tap moves the highlight before its handler fires, so the listener sees the new
        // tab already selected. The category label only reports (3, 1) and changes no sort state.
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
            case R.id.drctv_select_type://分类名称
                if (listener != null) {
                    listener.screenClick(3, 1);
                }
                break;
        }
    }

    /**
     * Selects a tab from code: 0, 1 or 2 pick synthesize, sales or price in their first direction,
     * and any other value does nothing. The chosen handler still calls the listener; for example 1
     * reports (1, 1) and leaves the sales flag set, so the next user tap on sales reports (1, 2).
     */
    public void setBtnClickColor(int clickColor) {
        switch (clickColor) {
            case 0:
                clickTextPosition(0);
                noListenSynthesize();
                break;
            case 1:
                clickTextPosition(1);
                noListenClickSales();
                break;
            case 2:
                clickTextPosition(2);
                noListenClickPrice();
                break;
        }
    }

    /**
     * 设置按钮上的文字
     *
     * @param synthesizeStr 综合
     * @param salesStr      销售
     * @param priceStr      价格
     */
    public void setButtonText(String synthesizeStr, String salesStr, String priceStr) {
        // An empty or null string keeps that label's current text, so a caller can change one
        // label by passing null for the others.
        if (!TextUtils.isEmpty(synthesizeStr)) {
            synthesizeTxt.setText(synthesizeStr);// 设置综合布局文字
        }
        if (!TextUtils.isEmpty(salesStr)) {
            salesTxt.setText(salesStr);// 设置销量布局文字
        }
        if (!TextUtils.isEmpty(priceStr)) {
            priceTxt.setText(priceStr);// 设置价格布局文字
        }
    }

    /**
     * 设置按钮文字
     */
    public void setSynthesizeText(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            synthesizeTxt.setText(txt);// 设置综合布局文字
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

        // Both branches report the same (0, -1) and reset the sales and price arrows to normal.
        if (isSynthesizeTop == false) {
            isSynthesizeTop = true;
            showSynthesize(2);
            if (listener != null) {
                listener.screenClick(0, -1);
            }
        } else {
            isSynthesizeTop = false;
            showSynthesize(1);
            if (listener != null) {
                listener.screenClick(0, -1);
            }
        }
    }

    /**
     * Forces the synthesize flag to true, resets the arrows and reports the same (0, -1) as a tap.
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
            listener.screenClick(0, -1);
        }
    }

    /**
     * 销售
     */
    private void clickSales() {
        isSynthesizeTop = false;
        isPriceTop = false;

        // Tapping toggles direction: coming from another tab the flag is false, so the first tap
        // lights the up arrow and reports (1, 1), the second lights the down arrow and reports (1,
        // 2), and a third returns to (1, 1).
        if (isSalesTop == false) {
            isSalesTop = true;
            showSalesImg(1);
            if (listener != null) {
                listener.screenClick(1, 1);
            }
        } else {
            isSalesTop = false;
            showSalesImg(2);
            if (listener != null) {
                listener.screenClick(1, 2);
            }
        }
    }

    /**
     * Puts sales in its up state and reports (1, 1) with the flag set, so a following tap on sales
     * moves to the down state.
     */
    private void noListenClickSales() {
        isSynthesizeTop = false;
        isPriceTop = false;

        boolean isShenxu = true;
        isSalesTop = true;

        if (isShenxu) {
            showSalesImg(1);
            if (listener != null) {
                listener.screenClick(1, 1);
            }
        } else {
            showSalesImg(2);
            if (listener != null) {
                listener.screenClick(1, 2);
            }
        }
    }

    /**
     * 价格
     */
    private void clickPrice() {
        isSynthesizeTop = false;
        isSalesTop = false;

        // Same toggle as sales: (2, 1) with the up arrow on the first tap after another tab, (2,
        // 2) with the down arrow on the next.
        if (isPriceTop == false) {
            isPriceTop = true;
            showPriceImg(1);
            if (listener != null) {
                listener.screenClick(2, 1);
            }
        } else {
            isPriceTop = false;
            showPriceImg(2);
            if (listener != null) {
                listener.screenClick(2, 2);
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
                listener.screenClick(2, 1);
            }
        } else {
            showPriceImg(2);
            if (listener != null) {
                listener.screenClick(2, 2);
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
    }

    /**
     * 销售
     */
    private void showSalesImg(int pos) {
        // pos 1 lights only the up arrow, 2 only the down arrow and 0 neither; the price arrows
        // are reset each time so only one tab shows a highlight.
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
    }


    /**
     * 价格
     */
    private void showPriceImg(int pos) {
        // Mirrors showSalesImg for the price arrows and resets the sales arrows so they lose any
        // highlight.
        if (pos == 0) {
            priceImgTop.setImageResource(R.drawable.seach_normal_top);
            priceImgDown.setImageResource(R.drawable.seach_normal_down);
        } else if (pos == 1) {
            priceImgTop.setImageResource(R.drawable.seach_selected_top);
            priceImgDown.setImageResource(R.drawable.seach_normal_down);
        } else if (pos == 2) {
            priceImgTop.setImageResource(R.drawable.seach_normal_top);
            priceImgDown.setImageResource(R.drawable.seach_selected_down);
        }
        salesImgTop.setImageResource(R.drawable.seach_normal_top);
        salesImgDown.setImageResource(R.drawable.seach_normal_down);
    }

    /**
     * @param text 分类名称
     */
    public void setSelectCategoryName(String text) {
        // The text is set as given, without the empty check the tab setters use.
        drctv_select_type.setText(text);//设置分类名称
    }


    /**
     * changeType 0, 1 and 2 are the three tabs and 3 the category label; param is -1 for
     * synthesize, 1 or 2 for the sales and price arrow direction, and 1 for the category.
     */
    public interface onScreenClickListener {
        /**
         * @param changeType 排序类型
         * @param param      搜索参数
         */
        void screenClick(int changeType, int param);
    }

}
