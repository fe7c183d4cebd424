/*
 * Centers a TextView's left compound drawable together with its text by translating the canvas by
 * half of the unused width before TextView draws. Without a left drawable nothing is shifted.
 */
package com.evnetix.cg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableLeftCenterTextView extends TextView {
    public DrawableLeftCenterTextView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableLeftCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableLeftCenterTextView(Context context) {
        super(context);
    }

    protected void onDraw(Canvas canvas) {

        Drawable[] drawables = this.getCompoundDrawables();

        if (drawables != null) {
            Drawable drawable = drawables[0];
            if (drawable != null) {
                // The whole text is measured as a single line.
                float textWidth = this.getPaint().measureText(this.getText().toString());
                int textPaddingWidth = this.getCompoundDrawablePadding();
                float bodyWidth = textWidth + drawable.getIntrinsicWidth() + textPaddingWidth;
                // For example, width 200, text 80, drawable 24 and padding 8 give a body of 112
                // and a shift of 44.
                canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
            }
        }

        super.onDraw(canvas);
    }
}
