package com.evnetix.cg.credit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.start.AppHost;
import com.evnetix.cg.view.xList.XListView;
import com.evnetix.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Shared steps of the credit tests: the seeded purchaser with credit open, the screens' texts, credit orders. */
final class Credit {
    private Credit() {
    }

    /** Signs in as the seeded purchaser and taps a row of the home tab's header (shown when credit is open); returns the screen it opens. */
    static Activity fromHeader(int row) throws Exception {
        Activity main = AppHost.signIn("13800000001", "123456");
        assertTrue(AppHost.until(() -> shown(main, row), 10000));
        AppHost.pump(350);
        main.findViewById(row).performClick();
        return AppHost.next(5000);
    }

    /** The list's rows without the header and footer views. */
    static ListAdapter rows(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** The texts of a view's TextViews of those ids (row views a list made, even off screen). */
    static String texts(View v, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> ((TextView) v.findViewById(id)).getText().toString()).collect(Collectors.joining(" | "));
    }

    /** Taps the load-more footer ("查看更多") of a paged list. */
    static void more(XListView lv) {
        TextView footer = (TextView) ((ViewGroup) lv.getmFooterView()).getChildAt(0);
        assertTrue(footer.getVisibility() == View.VISIBLE && footer.getText().toString().equals("查看更多"));
        footer.performClick();
    }

    /** The activity the app asked to start next, without starting it. */
    static Intent started() {
        AppHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    static String texts(Activity a) {
        return String.join(" | ", AppHost.texts(a.getWindow().getDecorView()));
    }

    /** Waits until the screen shows all the texts, and returns it. */
    static Activity shows(Activity a, String... texts) {
        AppHost.until(() -> Arrays.stream(texts).allMatch(t -> texts(a).contains(t)), 5000);
        for (String t : texts) assertTrue(t + " not in " + texts(a), texts(a).contains(t));
        return a;
    }

    /** A credit order of the purchaser (as the checkout makes it), made daysAgo, signed or not; returns its loan. */
    static Store.Loan creditOrder(Store st, int daysAgo, boolean signed) {
        Store.Item i = new Store.Item();
        i.supplierProductId = "P01";
        i.count = java.math.BigDecimal.ONE;
        Store.Order o = st.newOrder(st.user("13800000001"), null, "S1", new ArrayList<>(Arrays.asList(st.fill(i))), st.id("B"));
        st.applyPay(o, "credit");
        if (signed) st.sign(o.orderId);
        Store.Loan l = st.loans.get(st.loans.size() - 1);
        o.createTime = l.createTime = System.currentTimeMillis() - daysAgo * Store.DAY;
        return l;
    }
}
