package com.dradavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradavex.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android does it: starts the backend replacement, points the app's hosts at it,
 * launches activities from their Intents and follows the ones the app starts, pausing the screen below.
 */
public class AppHost implements AutoCloseable {
    public final BackendServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public AppHost() {
        server = BackendServer.start(Integer.getInteger("port", 0));
        System.setProperty("dradavex.server", server.url());
    }

    /** Grants permissions as a user would in the system dialog. */
    public AppHost grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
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
        if (!waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 15000)) {
            throw new AssertionError("no activity started; expected " + expected.getSimpleName());
        }
        return expected.cast(start(next[0]));
    }

    public Activity current() {
        return stack.peek().get();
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        System.clearProperty("dradavex.server");
        server.close();
    }
}
