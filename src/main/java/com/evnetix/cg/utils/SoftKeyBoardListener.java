package com.evnetix.cg.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of the window: a drop of more than 200px means the soft keyboard
 * opened, a rise of as much that it closed. The height passed on is that change.
 */
public class SoftKeyBoardListener {
    private int visibleHeight;

    private SoftKeyBoardListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int h = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = h;
                } else if (visibleHeight - h > 200) {
                    listener.keyBoardShow(visibleHeight - h);
                    visibleHeight = h;
                } else if (h - visibleHeight > 200) {
                    listener.keyBoardHide(h - visibleHeight);
                    visibleHeight = h;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
