package com.evnetix.cg.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.activity.LoginNewActivity;
import com.evnetix.cg.config.AppConfig;
import com.evnetix.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host side of the app under Robolectric: the stand-in server, the settings that point at it, and navigation. */
public final class AppHost {
    public static StandInServer server;
    /** xUtils drops an @Event click within 300 ms of the last one, timed statically on the looper's clock. */
    private static Field lastClick;

    private AppHost() {
    }

    /** Starts a fresh stand-in server and points the app's settings (AppConfig) at it. */
    public static StandInServer startServer() throws Exception {
        Field app = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        lastClick = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        clearClickGuard();
        // the user has granted storage, so no screen asks for it again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = StandInServer.start(0);
        String base = server.base();
        AppConfig.PATH_CAI_GOU = base + "/cg";
        AppConfig.PATH_JIN_RONG = base + "/jr";
        AppConfig.PATH_TUAN_CAI = base + "/tc";
        AppConfig.IMAGE_PATH_HEAD = base + "/img/";
        AppConfig.PATH_CERT = base + "/cert/app.cer";
        AppConfig.PATH_VERSION = base + "/version/api/versionsPlus";
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper for about the given real time, moving its clock so that delayed tasks run. */
    public static void pump(long millis) {
        until(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the real time is up; tells whether it held. */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            clearClickGuard();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** A user's taps are seconds apart; the host's are not, so each wait clears xUtils' double-tap guard. */
    private static void clearClickGuard() {
        try {
            lastClick.setLong(null, 0);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the login screen, as a user does, and returns the main screen it opens. */
    public static Activity signIn(String account, String password) throws Exception {
        Activity login = launch(LoginNewActivity.class, new Intent());
        clearClickGuard();
        ((EditText) login.findViewById(R.id.et_name)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.iv_next).performClick();
        return next(10000);
    }

    /** Waits for the app to start an activity and starts it as the system would; null when none comes. */
    @SuppressWarnings("unchecked")
    public static Activity next(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        if (started[0] == null) {
            return null;
        }
        if (started[0].getComponent() == null) {
            System.out.println("intent without a screen: " + started[0]);
            return next(millis);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        return launch(type, started[0]);
    }

    /** The screen as a user sees it: its class, the visible texts and the dialog on top. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(": ");
        out.append(String.join(" | ", texts(activity.getWindow().getDecorView())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n  dialog: ").append(String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        return out.toString();
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
