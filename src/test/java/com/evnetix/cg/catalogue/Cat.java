package com.evnetix.cg.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnetix.cg.AppCase;
import com.evnetix.cg.R;
import com.evnetix.cg.activity.CMainActivity;
import com.evnetix.cg.start.AppHost;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.server.Store;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The stand-in server around each catalogue test, and small helpers the tests share. */
abstract class Cat extends AppCase {
    /** Signs in and waits for the home list. */
    static CMainActivity home(String account) throws Exception {
        CMainActivity m = (CMainActivity) AppHost.signIn(account, "123456");
        AppHost.until(() -> titles(tab(m, 0, R.id.xlv)).size() > 0 && text(tab(m, 1, R.id.tv_address)).length() > 0, 10000);
        AppHost.pump(350);
        return m;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T tab(CMainActivity m, int i, int id) {
        return (T) m.mFragments[i].getView().findViewById(id);
    }

    static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** A freshly bound row, with its listeners. */
    static View row(ListView lv, int i) {
        return data(lv).getView(i, null, lv);
    }

    /** The product names of a list, row by row. */
    static List<String> titles(ListView lv) {
        return texts(lv, R.id.tv_title);
    }

    /** The text of one view of each row (0: the row itself). */
    static List<String> texts(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; data(lv) != null && i < data(lv).getCount(); i++) out.add(text(id == 0 ? row(lv, i) : row(lv, i).findViewById(id)));
        return out;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A click on an @Event view (xUtils drops a second one within 300 ms), then the replies. */
    static void tap(View v) {
        v.performClick();
        AppHost.pump(400);
    }

    static boolean waitTitles(ListView lv, List<String> want) {
        return AppHost.until(() -> titles(lv).equals(want), 5000);
    }

    /** The next screen the app asked for (not started). */
    static Intent started() {
        AppHost.pump(200);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the positive button of the dialog on top. */
    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(300);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The first view under root that passes the test. */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), test);
            if (v != null) return v;
        }
        return null;
    }

    static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text(v).equals(text));
    }

    /** Types into the dialog on top and confirms. */
    static void positive(String typed) {
        ((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(typed);
        positive();
    }

    /** A finger pulling the list by dy pixels (down > 0). */
    static void pull(ListView lv, int dy) {
        long t = SystemClock.uptimeMillis();
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 4; i++) lv.onTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 100 + dy * i / 4f, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
        AppHost.pump(300);
    }

    /** Taps the home banner at i. */
    static void banner(CMainActivity m, int i) {
        ViewPager vp = tab(m, 0, R.id.vp_banner);
        ((View) vp.getAdapter().instantiateItem(new FrameLayout(m), i)).findViewById(R.id.iv).performClick();
    }

    /** The load-more footer of a list. */
    static View more(ListView lv) {
        return ((ViewGroup) ((XListView) lv).getmFooterView()).getChildAt(0);
    }

    /** Back office: a new product on shelf, as the seed's rows are. */
    static Store.Product product(String id, String name, String supplier, int cat2, double price, double sales) {
        Store st = AppHost.server.store;
        Store.Product p = new Store.Product();
        p.supplierProductId = id;
        p.name = p.brand = name;
        p.spec = "1箱";
        p.image = "p/x.jpg";
        p.supplierId = supplier;
        p.cat1 = cat2 / 10;
        p.cat2 = cat2;
        p.warehouses = List.of("W1");
        p.price = BigDecimal.valueOf(price);
        p.sales = BigDecimal.valueOf(sales);
        p.stock = BigDecimal.TEN;
        st.products.add(p);
        return p;
    }

    static BigDecimal cart(String grantId, String spid) {
        return AppHost.server.store.cartQty(grantId, spid);
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static Activity launch(Intent i) throws Exception {
        return AppHost.launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }
}
