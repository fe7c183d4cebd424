package com.evnetix.cg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Shows a price as "￥12.50", or a range as "￥8.00-10.00" with the lower end first.
 */
public class MyMoneyView extends TextView {

    public MyMoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrice(String price) {
        setText("￥" + price);
    }

    public void setPrice(String one, String two) {
        try {
            if (new BigDecimal(one).compareTo(new BigDecimal(two)) > 0) {
                String t = one;
                one = two;
                two = t;
            }
        } catch (Exception e) {
            // not numbers: keep the given order
        }
        setText("￥" + one + "-" + two);
    }
}
