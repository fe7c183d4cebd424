/*
 * Moves an ImageView between two screen points along a quadratic curve by animating its
 * translation, so its layout position stays put.
 */
package com.evnetix.cg.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Root layout that flies an image along an arc between two screen points (add-to-cart effect).
 */
public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Start and stop are screen coordinates; the image shows during the flight only. */
    public void drawLine(int startX, int startY, int stopX, int stopY, final ImageView iv) {
        int[] me = new int[2];
        getLocationOnScreen(me);
        // Screen points become translations by subtracting this layout's screen origin and iv's
        // own position, which holds when iv is a direct child.
        final float x0 = startX - me[0] - iv.getLeft(), y0 = startY - me[1] - iv.getTop();
        final float x1 = stopX - me[0] - iv.getLeft(), y1 = stopY - me[1] - iv.getTop();
        // The control point is midway across and a quarter of this layout's height above the
        // higher end: with height 800 and ends at y 600 and 200, cy is 0.
        final float cx = (x0 + x1) / 2, cy = Math.min(y0, y1) - getHeight() / 4f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue(), u = 1 - t;
            iv.setTranslationX(u * u * x0 + 2 * u * t * cx + t * t * x1);
            iv.setTranslationY(u * u * y0 + 2 * u * t * cy + t * t * y1);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The translation stays at the end point; only visibility resets.
                iv.setVisibility(View.GONE);
            }
        });
        iv.setVisibility(View.VISIBLE);
        animator.start();
    }
}
