package com.evnetix.cg.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

    /** A user's tap: xUtils drops a click that comes within 300 ms of the one before. */
    static void tap(Activity a, int id) {
        AppHost.pump(300);
        a.findViewById(id).performClick();
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
