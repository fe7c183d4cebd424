package com.evnetix.cg.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.my.order.MyOrderListActivity;
import com.evnetix.cg.start.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Steps the "my" tests share: the profile tab, list rows, dialogs, toasts and photos. */
final class My {
    private My() {
    }

    /** Signs in and shows the profile tab (Four). */
    static Activity profile(String account) throws Exception {
        Activity main = AppHost.signIn(account, "123456");
        main.findViewById(R.id.rb_four).performClick();
        AppHost.pump(500);
        return main;
    }

    /** Clicks a view; xUtils drops an @Event click within 300 ms of the previous one, hence the pause. */
    static void click(View v) {
        AppHost.pump(350);
        v.performClick();
    }

    /** Clicks a view and starts the screen it opens. */
    static Activity open(View v) throws Exception {
        click(v);
        return AppHost.next(5000);
    }

    /** The order list opened from a profile row, at the tab that row asks for. */
    static MyOrderListActivity orders(int row) throws Exception {
        return (MyOrderListActivity) open(profile("13800000001").findViewById(row));
    }

    static ListView tab(MyOrderListActivity a, int i) {
        return a.mFragment[i].getView().findViewById(R.id.xlv);
    }

    /** Waits for a list item the test accepts and returns its row as the adapter draws it (null if none comes). */
    @SuppressWarnings("unchecked")
    static <T> View row(ListView lv, Class<T> type, Predicate<T> f) {
        int[] at = {-1};
        AppHost.until(() -> {
            Adapter ad = lv.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++)
                if (type.isInstance(ad.getItem(i)) && f.test((T) ad.getItem(i))) return (at[0] = i) >= 0;
            return false;
        }, 5000);
        return at[0] < 0 ? null : lv.getAdapter().getView(at[0], null, lv);
    }

    static int count(ListView lv, Class<?> type) {
        int n = 0;
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) if (type.isInstance(lv.getAdapter().getItem(i))) n++;
        return n;
    }

    /** The next screen the app asks for, without starting it. */
    static Intent started() {
        Intent[] in = new Intent[1];
        AppHost.until(() -> (in[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        return in[0];
    }

    /** The alert dialog on top (loading dialogs of other requests may come later). */
    static Dialog dialog() {
        Dialog[] top = new Dialog[1];
        AppHost.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) top[0] = d;
            return top[0] != null;
        }, 5000);
        return top[0];
    }

    static String dialogText() {
        return String.join(" | ", AppHost.texts(dialog().getWindow().getDecorView()));
    }

    /** Presses the positive button of the dialog on top. */
    static void ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(300);
    }

    static boolean toast(String text) {
        return AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Writes a small real PNG into the device's Pictures folder, where the picker finds it. */
    static File png(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xff0000);
        File f = new File(dir, name);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Taps the add tile of a photo grid, ticks every picture in the picker, presses 完成 and hands the result back. */
    static void pick(Activity host, View addTile) throws Exception {
        addTile.performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = AppHost.next(5000);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView lv = (ListView) root.getChildAt(0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) lv.getAdapter().getView(i, null, lv).performClick();
        root.getChildAt(1).performClick();
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }
}
