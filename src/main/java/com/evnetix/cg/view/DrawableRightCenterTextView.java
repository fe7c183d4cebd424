/*
 * Centers a TextView's right compound drawable together with its text. On each draw it sets the
 * right padding to the unused width, then shifts the canvas by half of that width before TextView
 * draws. A view with no right drawable draws unchanged.
 */
package com.evnetix.cg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableRightCenterTextView extends TextView {
    public DrawableRightCenterTextView(Context context, AttributeSet attrs, int defStyle){
        super(context ,attrs ,defStyle);
    }

    public DrawableRightCenterTextView(Context context, AttributeSet attrs){
        super(context ,attrs);
    }
    public DrawableRightCenterTextView(Context context){
        super(context);
    }

    protected void onDraw (Canvas canvas){
        Drawable[] drawables=this.getCompoundDrawables();
        //获取四周的图片
        if (drawables!=null){
            //判断是否为空
            Drawable drawableRight=drawables[2];
            //获取右边的图标

            if (drawableRight!=null){
                //如果右边图标存在则进行绘制
                float textWidth=this.getPaint().measureText(this.getText().toString());
                //返回字符串画笔的宽度
                int textPaddingWidth=this.getCompoundDrawablePadding();
                //获取图片和文字的间距，即getCompoundDrawablePadding()的返回值

                float bodyWidth=textWidth+drawableRight.getIntrinsicWidth()+textPaddingWidth;
                //文字、图片及其间距的总宽度
                //dx -位图在文本视图里的起始位置X坐标
                int w=(int)(this.getWidth()-bodyWidth) ;
                // With zero left padding, the content area becomes exactly body wide, so the right
                // drawable sits directly after the text; the int cast truncates, for example 150.6
                // becomes 150.
                this.setPadding(0,0, w,0 );
                // For example, width 300 and a body of 150 give a right padding of 150 and a shift
                // of 75, which places the group in the middle.
                canvas.translate((this.getWidth()-bodyWidth) / 2,0);
            }
        }
        super .onDraw(canvas);
    }
}
