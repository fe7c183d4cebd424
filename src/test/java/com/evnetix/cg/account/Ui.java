package com.evnetix.cg.account;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.evnetix.cg.AppCg;
import com.evnetix.cg.start.AppHost;
import com.evnetix.cg.utils.SharedUtil;
import com.evnetix.cg.utils.UserShared;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the account tests read off the screen: the dialog on top, its buttons, the app's session. */
final class Ui {
    private Ui() {
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join("\n", AppHost.texts(d.getWindow().getDecorView()));
    }

    /** Clicks the button of the dialog on top that shows the given text. */
    static void click(String button) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        AppHost.pump(100);
    }

    private static boolean click(View v, String text) {
        if (v instanceof Button && v.isShown() && text.contentEquals(((Button) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (click(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static AppCg app() {
        return (AppCg) RuntimeEnvironment.getApplication();
    }

    static String pref(String key) {
        return SharedUtil.readStringMethod(app(), UserShared.FILE_NAME, key, "");
    }
}
