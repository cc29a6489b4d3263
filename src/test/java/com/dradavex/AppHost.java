package com.dradavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.backend.BackendServer;
import com.dradavex.networking.authentication.Auth;
import com.dradavex.networking.base.BaseRequest;
import com.dradavex.services.DataService;
import com.dradavex.services.ScreenshotObserverService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.services.WebSocketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The host's part, as Android does it: starts the backend replacement, points the app's hosts at it,
 * launches activities from their Intents and follows the ones the app starts, pausing the screen below.
 */
public class AppHost implements AutoCloseable {
    public final BackendServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public AppHost() {
        // Each test is a fresh process: the app's static state starts over, as on a device.
        DataService.clear();
        DataService.vehicleType = null;
        DataService.vehicleTypeArray = new ArrayList<>();
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(BaseActivity.class, "shouldRequestExternalStoragePermission", true);
        ReflectionHelpers.setStaticField(ScreenshotObserverService.class, "instance", null);
        server = BackendServer.start(Integer.getInteger("port", 0));
        System.setProperty("dradavex.server", server.url());
    }

    /** Grants permissions as a user would in the system dialog. */
    public AppHost grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        return this;
    }

    /** Signs Anna in as the sign-in screen does and waits for her tokens. */
    public AppHost signIn() {
        new Auth("anna.reed@example.com", "Secret123").execute();
        if (!waitUntil(() -> !UserDefaultsService.loadAccessToken().isEmpty(), 20000)) {
            throw new AssertionError("Anna was not signed in");
        }
        return this;
    }

    /** Starts the launcher activity from the launcher Intent. */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    /** Starts the activity the Intent names on top of the current one. */
    public Activity start(Intent intent) {
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null) top.pause();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        if (top != null) {
            top.stop();
            if (top.get().isFinishing()) {
                top.destroy();
                stack.pop();
            }
        }
        stack.push(next);
        idle();
        return next.get();
    }

    /** Waits for the app to start an activity, then starts it; returns it as the expected class. */
    public <T extends Activity> T follow(Class<T> expected) {
        Intent[] next = new Intent[1];
        // the system's permission dialog (an Intent without a component) is passed over
        if (!waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null, 15000)) {
            throw new AssertionError("no activity started; expected " + expected.getSimpleName());
        }
        return expected.cast(start(next[0]));
    }

    /** Follows the app to HomeActivity and waits, as a user would, until it shows the customer's accounts. */
    public HomeActivity home() {
        HomeActivity home = follow(HomeActivity.class);
        if (!waitUntil(() -> DataService.data().selectedAccount != null, 15000)) {
            throw new AssertionError("Home loaded no account");
        }
        return home;
    }

    public Activity current() {
        return stack.peek().get();
    }

    /**
     * Closes the top activity once it has finished, as Android does: the one below restarts, gets the
     * result when it started the top one for a result, and resumes. Returns the activity now on top.
     */
    public Activity finishTop() {
        // checked before running the looper: an answer the finished screen's request already got waits for the screen below
        if (!stack.peek().get().isFinishing() && !waitUntil(() -> stack.peek().get().isFinishing(), 15000)) {
            throw new AssertionError(stack.peek().get().getClass().getSimpleName() + " did not finish");
        }
        ActivityController<? extends Activity> top = stack.pop();
        Activity done = top.get();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> below = stack.peek();
        below.restart();
        try {
            shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException startedWithoutResult) {
            // started by startActivity: no result to hand back
        }
        below.resume();
        idle();
        return below.get();
    }

    /** Runs the main looper until the condition holds; answers arrive from OkHttp's threads. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits for an alert to show (the progress HUD is a dialog too) and returns the newest one showing. */
    public static AlertDialog alert() {
        AlertDialog[] alert = new AlertDialog[1];
        if (!waitUntil(() -> (alert[0] = newestAlert()) != null, 10000)) throw new AssertionError("no alert shown");
        return alert[0];
    }

    private static AlertDialog newestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        WebSocketService.closeSocket();
        // requests still on their way end at this test's server, not at the next test's
        Dispatcher calls = ReflectionHelpers.<OkHttpClient>getStaticField(BaseRequest.class, "CLIENT").dispatcher();
        waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0, 10000);
        System.clearProperty("dradavex.server");
        server.close();
    }
}
