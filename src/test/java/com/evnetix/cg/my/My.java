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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetix.cg.AppCase;
import com.evnetix.cg.R;
import com.evnetix.cg.activity.my.order.MyOrderListActivity;
import com.evnetix.cg.bean.CommodityBean;
import com.evnetix.cg.start.AppHost;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.server.Store;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Base of the "my" tests: a fresh stand-in server per test, and the steps they share (profile tab, rows, dialogs, photos). */
public abstract class My extends AppCase {
    Store st;

    @Before
    @Override
    public void startServer() throws Exception {
        super.startServer();
        st = server.store;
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

    static View order(ListView lv, String orderId) {
        return row(lv, CommodityBean.class, b -> b.orderId.equals(orderId));
    }

    /** The text of a view under root, or "-" when it is not shown. */
    static String shown(View root, int id) {
        TextView v = root.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    /** Back office: n new orders of one 番茄 each, waiting for online payment. */
    static void waitpay(Store st, String account, int n) {
        for (int i = 0; i < n; i++) {
            Store.Item item = new Store.Item();
            item.supplierProductId = "P04";
            item.count = BigDecimal.ONE;
            st.applyPay(st.newOrder(st.user(account), null, "S2", new ArrayList<>(List.of(st.fill(item))), "BX" + i), "alipay");
        }
    }

    static int count(ListView lv, Class<?> type) {
        int n = 0;
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) if (type.isInstance(lv.getAdapter().getItem(i))) n++;
        return n;
    }

    /** Loads more once off line, which fails, then again on line; the rows of the type then. */
    int moreAfterAFailure(XListView lv, Class<?> type) {
        TextView more = (TextView) ((ViewGroup) lv.getmFooterView()).getChildAt(0);
        int n = count(lv, type);
        online(false);
        more.performClick();
        AppHost.until(() -> "查看更多".equals(more.getText().toString()), 5000);
        online(true);
        more.performClick();
        AppHost.until(() -> count(lv, type) > n, 5000);
        return count(lv, type);
    }

    /** The next screen the app asks for (permission requests aside), without starting it. */
    static Intent started() {
        Intent[] in = new Intent[1];
        AppHost.until(() -> (in[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(in[0].getAction()), 5000);
        return in[0];
    }

    /** The alert dialog on top (loading dialogs of other requests may come later). */
    /** Opens the page of a VIEW intent, as the browser would, and returns its text. */
    static String browse(Intent view) throws Exception {
        return new String(new URL(view.getDataString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Taps a receipt button of an order row and returns the photo popup it opens. */
    static View popup(View row, int button) {
        row.findViewById(button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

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

    /** Taps the add tile of a photo popup, ticks every picture in the picker, presses 完成, hands the result back; the tiles then. */
    static int pick(Activity host, View popup) throws Exception {
        GridView gv = popup.findViewById(R.id.gv);
        gv.getAdapter().getView(0, null, gv).findViewById(R.id.iv).performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity picker = AppHost.next(5000);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView lv = (ListView) root.getChildAt(0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) lv.getAdapter().getView(i, null, lv).performClick();
        root.getChildAt(1).performClick();
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return gv.getAdapter().getCount();
    }
}
