/*
 * A horizontal quantity stepper made of a minus image, a number text and a plus image, inflated
 * and bound by xUtils injection in init. The owner calls setCommodityBuyData first to supply the
 * quantity string, the stock ceiling, a list position, a CartBuyClickListener and a type that
 * picks which controls show. The plus and minus handlers and the popup opened by tapping the
 * number all read and write those shared fields. After each change the new quantity goes to
 * buyCount and the number text, and is then reported to the listener with the position.
 * setBuyNumber and getBuyNumber let the owner push or read the shown quantity directly.
 */
package com.evnetix.cg.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetix.cg.R;
import com.evnetix.cg.utils.BigDecimalUtils;
import com.evnetix.cg.utils.CommodityUtils;
import com.evnetix.cg.utils.CommonTools;

import java.math.BigDecimal;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CartBuyManage extends LinearLayout {


    @ViewInject(R.id.cart_number_reduce)
    ImageView reduceBtn;
    @ViewInject(R.id.cart_buy_number)
    TextView num;
    @ViewInject(R.id.cart_number_add)
    ImageView addBtn;


    /**
     * Upper bound for the quantity; the plus handler, the popup's OK check and the plus button
     * state all compare against it.
     */
    private double stock;
    /**
     * Passed back unchanged to the listener so the owner can tell which row changed.
     */
    private int position;
    /**
     * Current quantity as a decimal string; BigDecimal and Double.parseDouble parse it, so it must
     * be set to a numeric value before plus, minus or a type 1 or 2 refresh runs.
     */
    private String buyCount;
    /**
     * The plus and minus handlers skip the callback when this is null.
     */
    private CartBuyClickListener listener;

    public CartBuyManage(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CartBuyManage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * showPpp casts this to Activity to dim the window, so the view needs to be built with an
     * Activity context.
     */
    Context context;

    /**
     * Holds the latest popup so the Cancel and OK handlers, created before it is assigned, can
     * dismiss it when clicked.
     */
    PopupWindow popupWindow;

    /**
     * Opens a centred popup to type a quantity. OK rejects empty input, a lone dot and values above stock;
     * equal to stock is accepted. It then updates buyCount and num and reports through the
     * listener, which may still correct them.
     */
    private void showPpp(){
        // A new layout and popup are built on every call, so nothing from an earlier popup is
        // reused.
        View inflate = View.inflate(context, R.layout.c_dialog_add_reduce_prompt, null);
        EditText et_count = (EditText)inflate.findViewById(R.id.dialog_count);
        TextView view2 = inflate.findViewById(R.id.dialog_tv);
        // The dialog's own plus and minus are hidden, so typing is the only way to change the
        // value.
        inflate.findViewById(R.id.dialog_reduce).setVisibility(View.GONE);
        inflate.findViewById(R.id.dialog_add).setVisibility(View.GONE);

        inflate.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        view2.setText("请输入购买的数量");
        // Number input without the decimal flag keeps the dot off the keyboard, limiting entry to
        // whole numbers.
        if(isInt)
        {
            et_count.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        inflate.findViewById(R.id.dialog_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A lone dot passes the empty check but would make Double.parseDouble throw, so it
                // is rejected here.
                if (TextUtils.isEmpty(et_count.getText().toString().trim()) || et_count.getText().toString().trim().equals(".")){
                    Toast.makeText(context,"请输入购买数量",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Double.parseDouble(et_count.getText().toString())>stock){
                    Toast.makeText(context,"最多只能购买:"+stock,Toast.LENGTH_SHORT).show();
                    return;
                }

                buyCount = CommodityUtils.storageQtyStr(et_count.getText().toString());
                num.setText(buyCount);
                listener.buyCommodity(position, buyCount);
                popupWindow.dismiss();
            }
        });
        // Keeps at most two digits after the dot: for "1.234", posDot is 1 and 5 - 1 - 1 = 3 > 2,
        // so delete(4, 5) leaves "1.23". No dot (-1) or a leading dot (0) is left alone.
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int posDot = content.indexOf(".");
                if (posDot <= 0){
                }
                else
                {
                    if (content.length() - posDot - 1 > 2){ //“.”后面超过两位
                        //删除.两位后面的内容，
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
        // Pre-fills the field with the quantity currently shown on the stepper.
        et_count.setText(CommodityUtils.storageQtyStr(num.getText().toString().trim()));
        popupWindow = new PopupWindow(inflate, AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
//点击外部隐藏该弹框
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);


        // Dims the activity window to 0.4 alpha while the popup is open; the dismiss listener
        // below restores it to 1 however the popup closes.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = 0.4f;
        ((Activity) context).getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });

        // num only supplies the window token; the popup is centred in that window.
        popupWindow.showAtLocation(num, Gravity.CENTER, 0, 0);

    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params are set by hand: wrap width, full height,
        // weight 1.
        View rootView = inflater.inflate(R.layout.c_view_cart_buy_manage, null);
        LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,1);
        rootView.setLayoutParams(params);
        //xUtils注解
        x.view().inject(this, rootView);


        // When the number loses focus, empty text is turned into "0".
        num.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (TextUtils.isEmpty(num.getText().toString().trim())||  TextUtils.equals( num.getText().toString().trim(),"0")){
                        num.setText("0");
                    }
                }
            }
        });
        // Applies the same two-decimal trimming as the popup field, using the same dot arithmetic.
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int posDot = content.indexOf(".");
                if (posDot <= 0){
                }
                else
                {
                    if (content.length() - posDot - 1 > 2){ //“.”后面超过两位
                        //删除.两位后面的内容，
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
        addView(rootView);
        // Tapping the number opens the typed-quantity popup.
        num.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPpp();
            }
        });
    }

    /**
     * xUtils 点击事件
     */

    @Event(value = {R.id.cart_number_reduce, R.id.cart_number_add})
    private void onClick(View view) {
        // Both buttons do BigDecimal arithmetic on buyCount at scale 2, so stored values gain two
        // decimals, for example "2" becomes "3.00".
        switch (view.getId()) {
            case R.id.cart_number_reduce:
                // Example: "2.5" gives 1.50, which is kept; "0.5" gives -0.50, so the else branch
                // clamps buyCount to "0".
                BigDecimal result = new BigDecimal(buyCount).subtract(new BigDecimal("1")).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (result.doubleValue() >= 0) {
                    buyCount = result.toString();
                    num.setText(CommodityUtils.storageQtyStr(result.toString()));

                    if (listener != null) {
                        listener.buyCommodity(this.position, result.toString());
                    }
                } else {
                    buyCount = "0";

                    num.setText(CommodityUtils.storageQtyStr(buyCount+""));

                    if (listener != null) {
                        listener.buyCommodity(this.position, buyCount + "");
                    }
                }
                // Re-enables plus when the lowered quantity is below stock, since an earlier plus
                // may have disabled it.
                if (Double.parseDouble(buyCount) < stock) {
                    //表示商品库存够的
                    addBtn.setClickable(true);
                    addBtn.setImageResource(R.drawable.item_add_valid);
                } else {
                    addBtn.setClickable(false);
                    addBtn.setImageResource(R.drawable.item_add_invalid);
                }

                break;

            case R.id.cart_number_add:
                BigDecimal increased = new BigDecimal(buyCount).add(new BigDecimal("1")).setScale(2, BigDecimal.ROUND_HALF_UP);
                // When BigDecimalUtils.compareTo returns false the increase is kept; otherwise
                // buyCount is set to stock, so stock 5.0 yields "5.0".
                if (!BigDecimalUtils.compareTo(increased, new BigDecimal(stock))) {
                    num.setText(CommodityUtils.storageQtyStr(increased.toString()));
                    // Shows minus and the number, because type 0 starts with them hidden.
                    reduceBtn.setVisibility(VISIBLE);
                    num.setVisibility(VISIBLE);
                    buyCount = increased.toString();
                    addBtn.setImageResource(R.drawable.item_add_valid);
                    if (listener != null) {
                        listener.buyCommodity(this.position, buyCount);
                    }
                } else {
                    try {
                        buyCount = stock + "";
                        num.setText(CommodityUtils.storageQtyStr(stock + ""));
                        addBtn.setImageResource(R.drawable.item_add_invalid);
                        if (listener != null) {
                            // The limit toast is shown only when a listener is set, together with
                            // the callback.
                            Toast.makeText(context, "已到最大购买数量:" + buyCount, Toast.LENGTH_SHORT).show();
                            listener.buyCommodity(this.position, buyCount);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                break;

        }
    }


    /**
     * Leaves isInt as it was, so a value from an earlier six-argument call stays in effect.
     */
    public void setCommodityBuyData(int type, String commodityBuyCount, double stockQuantity
            , int position, CartBuyClickListener listener) {


        this.buyCount = commodityBuyCount;
        this.stock = stockQuantity;
        this.position = position;
        this.listener = listener;

        judgeButtonResource(type);
    }
    /**
     * Set only by the six-argument overload; when true, the popup field accepts whole numbers
     * only.
     */
    boolean isInt=false;
    public void setCommodityBuyData(int type, String commodityBuyCount, double stockQuantity
            , int position, CartBuyClickListener listener,boolean isInt) {
        this.isInt=isInt;
        this.buyCount = commodityBuyCount;
        this.stock = stockQuantity;
        this.position = position;
        this.listener = listener;

        judgeButtonResource(type);
    }

    /**
     * 根据类型设置增减按钮和数量的显示状态
     * 0.隐藏减号和数量，加号不可点击
     * 1.显示减号和数量
     * 2.显示减号并刷新数量
     */

    private void judgeButtonResource(int type) {

        // Any type other than 0, 1 or 2 changes nothing.
        if (type == 0) {
            reduceBtn.setVisibility(GONE);
            num.setVisibility(GONE);
            addBtn.setClickable(false);
            addBtn.setImageResource(R.drawable.item_add_invalid);

        } else if (type == 1) {
            reduceBtn.setVisibility(VISIBLE);
            num.setVisibility(VISIBLE);
            // Type 1 enables plus only while buyCount is below stock.
            if (Double.parseDouble(buyCount) < stock) {
                addBtn.setClickable(true);
                addBtn.setImageResource(R.drawable.item_add_valid);
            } else {
                addBtn.setImageResource(R.drawable.item_add_invalid);
            }

            // Removing the watcher around setText keeps the programmatic value from running
            // myTextWatcher and its toast.
            num.removeTextChangedListener(myTextWatcher);
            num.setText(CommodityUtils.storageQtyStr(""+buyCount));
            num.addTextChangedListener(myTextWatcher);
        } else if (type == 2) {
            reduceBtn.setVisibility(VISIBLE);
            num.removeTextChangedListener(myTextWatcher);
            num.setText(CommodityUtils.storageQtyStr(""+buyCount));
            num.addTextChangedListener(myTextWatcher);
            if (Double.parseDouble(buyCount) < stock) {
                addBtn.setClickable(true);
                addBtn.setImageResource(R.drawable.item_add_valid);
            } else {
                addBtn.setClickable(false);
                addBtn.setImageResource(R.drawable.item_add_invalid);
            }
        }


    }


    /**
     * Runs only while it is attached; judgeButtonResource and setBuyNumber detach it around their
     * own setText calls.
     */
    private TextWatcher myTextWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            //最多小数点后两位
            if (TextUtils.isEmpty(s.toString())) {
                return;
            }

            // When CommonTools.check2Number is true, the toast is shown and the last character is
            // dropped.
            if (CommonTools.check2Number(s.toString())) {
                Toast.makeText(getContext(), "最多输入两位小数", Toast.LENGTH_SHORT).show();
                try {
                    // Example: "1.234" is cut to "1.23", parsed to 1.23 and written back through
                    // storageQtyStr. That setText runs this watcher again with the new text.
                    double cartBuyNumVal = Double.parseDouble(s.toString().substring(0, s.toString().length() - 1));
                    num.setText(CommodityUtils.storageQtyStr(""+cartBuyNumVal));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * number becomes the quantity; a positive one is shown, anything else hides the stepper. number
     * must parse as a double, or this throws.
     */
    public void setBuyNumber( String  number) {
        // buyCount takes the raw string, while the view shows it formatted through storageQtyStr.
        buyCount = number;
        if(Double.parseDouble(number)>0)
        {
            num.removeTextChangedListener(myTextWatcher);
            num.setVisibility(VISIBLE);
            reduceBtn.setVisibility(VISIBLE);
            num.setText(CommodityUtils.storageQtyStr(number));
            num.addTextChangedListener(myTextWatcher);
        }
        else
            {
                // This "0" is set with the watcher still attached, and the number stays hidden
                // afterwards.
                num.setText("0");
                reduceBtn.setVisibility(GONE);
                num.setVisibility(GONE);
        }


    }

    /**
     * Reads the shown text, not buyCount, so it reflects popup entries and the focus-loss "0";
     * text that does not parse, such as "", returns 0.0.
     */
    public double getBuyNumber() {
        try {
            return Double.parseDouble(num.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0.0;
    }
}
