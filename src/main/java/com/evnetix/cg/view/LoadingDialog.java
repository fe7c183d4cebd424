/*
 * A dialog showing just a ProgressBar on a transparent window.
 */
package com.evnetix.cg.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Untitled dialog showing only a spinner, built in code.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        // Must come before setContentView; requesting a feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(cancelable);
        // Back cancels only when cancelable is true; outside taps never do.
        setCanceledOnTouchOutside(false);
    }
}
