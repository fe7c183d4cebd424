package com.evnetix.cg.sell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetix.cg.AppCase;
import com.evnetix.cg.R;
import com.evnetix.cg.start.AppHost;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.cg.z_sell.SellCommodityListActivity;
import com.evnetix.cg.z_sell.SellMainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the salesman tests: a fresh stand-in server for each, and the steps they share (signing in, list rows, dialogs, results). */
public abstract class SellCase extends AppCase {
    /** Logs in on the login screen; its button is an xUtils @Event, so a click just before (say, the last test's) is let pass first. */
    static Activity login(String account, String password) throws Exception {
        AppHost.pump(350);
        return AppHost.signIn(account, password);
    }

    static SellMainActivity signIn() throws Exception {
        return (SellMainActivity) login("13900000001", "123456");
    }

    /** The salesman's 代下单 on 鲜果超市 (G1001, whose cart holds 3 番茄 and 1 off-shelf 巨峰葡萄). */
    static SellCommodityListActivity orderFor() throws Exception {
        ListView customers = rows(in(signIn(), R.id.fragment_one, R.id.xlv), 2);
        row(customers, 1).findViewById(R.id.tv_replase_order).performClick();
        return (SellCommodityListActivity) AppHost.next(5000);
    }

    /** A view of one of the main screen's tab fragments. */
    static <T extends View> T in(FragmentActivity a, int fragmentId, int viewId) {
        return a.getSupportFragmentManager().findFragmentById(fragmentId).getView().findViewById(viewId);
    }

    static ListAdapter adapter(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView lv) {
        return adapter(lv) == null ? 0 : adapter(lv).getCount();
    }

    /** Row i as the list draws it. */
    static View row(ListView lv, int i) {
        return adapter(lv).getView(i, null, lv);
    }

    /** The rows' texts, one a line, once one of them holds the given text. */
    static String shown(ListView lv, String text) {
        StringBuilder b = new StringBuilder();
        AppHost.until(() -> {
            b.setLength(0);
            for (int i = 0; i < count(lv); i++) b.append(texts(row(lv, i))).append('\n');
            return b.indexOf(text) >= 0;
        }, 5000);
        return b.toString();
    }

    /** Loads more once off line, which fails, then again on line, as a user retries; waits for n rows. */
    ListView moreAfterAFailure(ListView lv, int n) {
        View more = ((ViewGroup) ((XListView) lv).getmFooterView()).getChildAt(0);
        online(false);
        more.performClick();
        AppHost.until(() -> "数据请求失败,请联系服务人员".equals(ShadowToast.getTextOfLatestToast()), 5000);
        online(true);
        more.performClick();
        return rows(lv, n);
    }

    /** Waits until the list holds n rows. */
    static ListView rows(ListView lv, int n) {
        AppHost.until(() -> count(lv) == n, 5000);
        return lv;
    }

    /** The visible texts under a view, attached or not, joined by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The first view of a type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The content of the latest popup window, once one is shown. */
    static View popup() {
        AppHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks a view an xUtils @Event handles (it ignores a click within 300 ms of the last one). */
    static void click(View v) {
        AppHost.pump(350);
        v.performClick();
    }

    /** The screen the app started next, as an intent (not started); null when none. */
    static Intent started() {
        AppHost.pump(100);
        Intent i;
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); while (i != null && i.getComponent() == null);
        return i;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static AlertDialog dialog() {
        AppHost.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the latest dialog's first button and returns its message. */
    static String confirm() {
        AlertDialog d = dialog();
        String msg = texts(d.getWindow().getDecorView());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(60);
        return msg;
    }
}
