package com.evnetix.cg.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.CMainActivity;
import com.evnetix.cg.start.AppHost;
import com.evnetix.server.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

/** Steps the cart and checkout tests share: the purchaser 13800000001 (grantId G1001) and the screens on his way. */
final class Shop {
    static final String ME = "G1001";

    private Shop() {
    }

    static Store store() {
        return AppHost.server.store;
    }

    /** Replaces the purchaser's cart with the given supplierProductId/quantity pairs (in that order; off-shelf ones too). */
    static void cart(Object... lines) {
        store().cart(ME).clear();
        for (int i = 0; i < lines.length; i += 2) {
            Store.Product p = store().product((String) lines[i]);
            boolean shelf = p.shelf;
            p.shelf = true;
            store().setCart(ME, p.supplierProductId, new BigDecimal(lines[i + 1].toString()));
            p.shelf = shelf;
        }
    }

    /** Signs in, opens the cart tab and waits for its rows; returns the main screen. */
    static Activity cartTab() throws Exception {
        Activity main = AppHost.signIn("13800000001", "123456");
        main.findViewById(R.id.rb_three).performClick();
        waitFor(() -> ((android.widget.ListView) three(main).findViewById(R.id.xLv)).getAdapter() != null
                || three(main).findViewById(R.id.error_data_layout).isShown());
        return main;
    }

    /** The cart fragment's view (other tabs reuse some ids). */
    static View three(Activity main) {
        return ((CMainActivity) main).mFragments[2].getView();
    }

    /** Clicks after a pause: xUtils drops an @Event click within 300 ms of the previous one. */
    static void click(View v) {
        AppHost.pump(350);
        v.performClick();
        AppHost.pump(100);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** The row view (within root) that shows the text, searched up to the ancestor holding the id. */
    static View in(View root, String text, int id) {
        View hit = find(root, text);
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View x = v.findViewById(id);
            if (x != null && x.isShown()) return x;
        }
        throw new AssertionError("no " + text + " in " + AppHost.texts(root));
    }

    static View find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    static boolean has(Activity a, String part) {
        return String.join("|", texts(a)).contains(part);
    }

    /** Waits (a few seconds at most) for what the user should then see; fails when it does not come. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        if (!AppHost.until(condition, 5000)) throw new AssertionError("did not happen in time");
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest message dialog shown (the loading dialog is passed over). */
    static AlertDialog dialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        return null;
    }

    /** Presses the latest dialog's first button (确定) and lets the calls it makes answer. */
    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(300);
    }

    /** Cart tab, tick everything, 结算: the confirm screen with its settlement loaded. */
    static Activity checkout() throws Exception {
        Activity main = cartTab();
        click(main, R.id.iv_check_all);
        click(three(main).findViewById(R.id.drctv));
        Activity confirm = AppHost.next(3000);
        waitFor(() -> has(confirm, " 件商品 合计 : "));
        return confirm;
    }

    /** 提交订单 on the confirm screen: the pay-method screen with its methods loaded. */
    static Activity cashier(Activity confirm) throws Exception {
        click(confirm, R.id.drctv);
        Activity pay = AppHost.next(3000);
        waitFor(() -> has(pay, "线下支付"));
        return pay;
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void back(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        AppHost.pump(300);
    }

    /** On a pay screen: picks the method's row, ticks its contracts and presses 确认支付. */
    static void choose(Activity pay, int row) {
        click(pay, row);
        ViewGroup deals = pay.findViewById(R.id.ll_hetong);
        for (int i = 0; i < deals.getChildCount(); i++) ((CheckBox) deals.getChildAt(i).findViewById(R.id.cb)).setChecked(true);
        click(pay, R.id.tv_next);
    }

    /** Pays on the cashier by the method's row and returns the screen the order then opens. */
    static Activity place(Activity confirm, int row) throws Exception {
        Activity pay = cashier(confirm);
        choose(pay, row);
        back(confirm, pay);
        return AppHost.next(5000);
    }

    /** The next screen the app asks for, without starting it (null when none comes). */
    static Intent started(long millis) {
        Intent[] next = new Intent[1];
        AppHost.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !String.valueOf(next[0].getAction()).endsWith("REQUEST_PERMISSIONS"), millis);
        return next[0];
    }

    static String screen(Intent i) {
        return i == null || i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Opens a page of the stand-in server as the browser would; returns its text. */
    static String browse(Intent view) throws Exception {
        try (java.io.InputStream in = new java.net.URL(view.getDataString()).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    static Store.Order lastOrder() {
        List<Store.Order> all = store().orders;
        return all.get(all.size() - 1);
    }
}
