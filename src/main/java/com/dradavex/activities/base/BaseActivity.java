/*
 * Supplies common behaviour for the app's screens: event-bus subscription while resumed, a
 * progress HUD, error dialogs, keyboard open/close detection, and logout on authentication
 * failure. onCreate installs a layout listener that compares the root and content heights and
 * reports the keyboard state to registered listeners. onResume registers for events, wires an
 * optional back arrow, logs the screen and starts screenshot observing, and onPause undoes the
 * registration and the observing. Screenshot observing needs READ_EXTERNAL_STORAGE; a static flag
 * stops automatic requests once the user has answered or the permission is found granted. Each
 * screenshot seen while listening opens a preview dialog that can share the image by email.
 */
package com.dradavex.activities.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dradavex.R;
import com.dradavex.activities.WelcomeActivity;
import com.dradavex.events.EventBus;
import com.dradavex.events.NetworkEvents;
import com.dradavex.services.ScreenshotObserverService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.services.WebSocketService;
import com.dradavex.services.analytics.AnalyticsService;
import com.dradavex.util.ViewUtil;
import com.squareup.picasso.Picasso;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.ArrayList;

import net.danlew.android.joda.JodaTimeAndroid;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static, so the value is shared by every activity in the process; the code here only ever
     * sets it to false. That happens after an answered request or a granted check, so the prompt
     * is not repeated on later screens.
     */
    protected static boolean shouldRequestExternalStoragePermission = true;
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST = 13;
    private static final int SEND_SCREENSHOT_REQUEST = 4213;

    /**
     * Listeners are notified on every layout pass, and adding one is ignored if an equal listener
     * is already present.
     */
    private ArrayList<OnKeyboardStateChangeListener> keyboardStateChangeListeners = new ArrayList<>();
    private View baseContentView;
    private KProgressHUD progress;
    private String screenshotPath;


    /**
     * Height difference in pixels above which the keyboard is taken as open. It is set in onCreate
     * from 100dp, for example 300px at a density of 3.
     */
    private int keyboardOpenDiff;

    /**
     * Default null. Subclasses override it to name the screen, and onResume passes the name to
     * AnalyticsService.
     */
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JodaTimeAndroid.init(this);
        // The window's content frame, which subclasses fill afterwards with setContentView. It is
        // kept so each layout pass can compare its height with the root view's.
        baseContentView = findViewById(android.R.id.content);
        keyboardOpenDiff = (int) ViewUtil.dp2px(this, 100);

        baseContentView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: root 2000px and content 1400px give a diff of 600. With a 300px
                // threshold that counts as open, and a diff of 120 counts as closed.
                int heightDiff = baseContentView.getRootView().getHeight() - baseContentView.getHeight();
                boolean isKeyboardOpen = heightDiff > keyboardOpenDiff;

                // Called on every global layout, not only when the state changes, so listeners
                // must tolerate the same value repeatedly.
                for (OnKeyboardStateChangeListener l : keyboardStateChangeListeners) {
                    l.onKeyboardStateChange(isKeyboardOpen);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so events reach only the resumed activity.
        EventBus.register(this);

        View actionBarBackButton = findViewById(R.id.action_bar_back_arrow_holder);
        // The back-arrow holder is optional in layouts. An existing click listener, whether set by
        // a subclass or by an earlier resume, is left in place.
        if (actionBarBackButton != null && !actionBarBackButton.hasOnClickListeners()) {
            actionBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        AnalyticsService.instance.openedScreen(this, getAnalyticsScreenName());
        // Stopped again in onPause, so screenshots are offered only on the screen in front.
        startScreenshotObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.unregister(this);
        ScreenshotObserverService.getInstance().stopListening();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this class's request code is handled. An empty grantResults, which Android returns
        // when the request is interrupted, leaves the flag true so the next resume asks again.
        if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST) {
            if (grantResults.length >= 1) {
                // Set false on both grant and denial, so a denial is not prompted again
                // automatically.
                shouldRequestExternalStoragePermission = false;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ScreenshotObserverService.getInstance().startListening(new ScreenshotObserverService.OnScreenshotTakenListener() {
                        @Override
                        public void onScreenshotTaken(String path) {
                            showScreenshotDialog(path);
                        }
                    });
                }
            }
        }
    }

    public void addOnKeyboardStateChangeListener(OnKeyboardStateChangeListener l) {
        if (!keyboardStateChangeListeners.contains(l))
            keyboardStateChangeListeners.add(l);
    }

    public void removeOnKeyboardStateChangeListener(OnKeyboardStateChangeListener l) {
        keyboardStateChangeListeners.remove(l);
    }

    @Subscribe
    public void on(NetworkEvents.ApiFailure event) {
        hideProgress();
        showErrorMessage(event.content);
    }

    /**
     * AuthFailure and AuthRefreshFailure both lead to the same logout unless a subclass overrides
     * them, as WelcomeActivity does.
     */
    @Subscribe
    public void on(NetworkEvents.AuthFailure event){
        handleAuthFailure();
    }

    @Subscribe
    public void on(NetworkEvents.AuthRefreshFailure event) {
        handleAuthFailure();
    }

    /**
     * Clears both stored tokens by saving empty strings, closes the web socket and restarts
     * WelcomeActivity in a fresh task.
     */
    private void handleAuthFailure(){
        hideProgress();

        // Clear saved access and refresh tokens
        UserDefaultsService.saveRefreshToken("");
        UserDefaultsService.saveAccessToken("");

        // Logout and redirect to login page
        Intent logout = new Intent(this, WelcomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so WelcomeActivity starts
        // as the only one.
        logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        WebSocketService.closeSocket();
        startActivity(logout);
        finish();
    }

    @Subscribe
    public void on(NetworkEvents.NetworkFailure event) {
        hideProgress();
        new AlertDialog.Builder(this)
                .setMessage(event.content)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The HUD is created once per activity and reused by later calls. It is not cancellable, so
     * the user cannot dismiss it while a request runs; only hideProgress removes it.
     */
    public void showProgress() {
        if (progress == null) {
            progress = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);

        }
        progress.show();
    }

    /**
     * Does nothing if showProgress was never called.
     */
    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    public void showErrorMessage(String message) {
        // A null or empty message shows no dialog, because TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showErrorMessageCallUs() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.call_us)
                .setPositiveButton(R.string.call_us_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+1800-555-0100"));
                        startActivity(call);
                    }
                })
                .setNegativeButton(android.R.string.ok, null)
                .show();
    }

    /**
     * There are three cases. If the permission is granted, listening starts now. If it is missing
     * and the flag and the subclass both allow it, a request is made and listening starts in
     * onRequestPermissionsResult. Otherwise nothing happens.
     */
    protected void startScreenshotObserver() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldRequestExternalStoragePermission && allowAutoStoragePermissionRequest()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_REQUEST);
            }
        } else {
            shouldRequestExternalStoragePermission = false;
            ScreenshotObserverService.getInstance().startListening(new ScreenshotObserverService.OnScreenshotTakenListener() {
                @Override
                public void onScreenshotTaken(String path) {
                    showScreenshotDialog(path);
                }
            });
        }
    }

    private void showScreenshotDialog(final String path) {
        // The path is held in a field and cleared when the dialog closes. The share button uses
        // the path given to this dialog.
        this.screenshotPath = path;

        // Inflated without a parent because the dialog hosts it through setView.
        View dialogView =  getLayoutInflater().inflate(R.layout.layout_screenshot_dialog, null);

        new AlertDialog.Builder(this)
                .setTitle(R.string.screenshot_dialog_title)
                .setPositiveButton(R.string.screenshot_dialog_share_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareScreenshotViaMain(path);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        BaseActivity.this.screenshotPath = null;
                    }
                })
                .show();

        // Picasso loads the file from disk into the dialog's image view after the dialog is shown.
        Picasso.with(this).load(new File(path)).into((ImageView) dialogView.findViewById(R.id.screenshot));
    }

    private void shareScreenshotViaMain(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email-capable apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
        // FileProvider turns the file path into a content URI under the authority in
        // file_provider_authority. getUriForFile throws if that authority or path is not
        // configured for the provider.
        Uri uri = FileProvider.getUriForFile(BaseActivity.this,
                getString(R.string.file_provider_authority),
                new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(intent, SEND_SCREENSHOT_REQUEST);
    }

    /**
     * Override this method and return false if you do not intend to request READ_EXTERNAL_STORAGE permission
     * automatically in some activity
     * @return true if the permission may be requested automatically, false otherwise
     */
    protected boolean allowAutoStoragePermissionRequest() {
        return true;
    }
}
