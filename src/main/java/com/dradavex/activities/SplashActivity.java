/*
 * Runs app start-up. On each resume it shows progress, makes sure the location permissions have
 * been granted or answered, then asks the server whether the app needs updating. Depending on the
 * answer it shows no dialog, an optional update dialog, or a blocking one that only opens the
 * store link. When the user may go on, a stored access token decides between the welcome screen
 * and fetching the customer profile, whose success opens the home screen. Authentication failures
 * also lead to the welcome screen, and each move goes through goTo, which closes this screen.
 */
package com.dradavex.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.login.AppVersionResponse;
import com.dradavex.networking.authentication.CheckAppVersion;
import com.dradavex.networking.customer.GetCustomerProfile;
import com.dradavex.services.UserDefaultsService;
import com.smartlook.sdk.smartlook.Smartlook;

import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends BaseActivity {

    private static final int PERMISSIONS_REQUEST = 1111;
    /**
     * Set once the user has answered the permission request, whatever the answer, so later resumes
     * go straight to the version check.
     */
    private boolean permissionsAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Smartlook.setup("YOUR_SMARTLOOK_API_KEY");
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected boolean allowAutoStoragePermissionRequest() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the permission dialog or from the store link
        // repeats the permission step and the version check.
        showProgress();
        requestPermissions();
    }

    private void requestPermissions() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        // The version check starts once both location permissions are granted or the user has
        // answered the request. Otherwise both are requested together.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) || permissionsAnswered) {
            new CheckAppVersion().execute();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST);
        }
    }

    /**
     * A refusal is not asked again: onResume, which follows the answer, goes on to the version
     * check. An empty result means the request was interrupted, so it is asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST && grantResults.length > 0) {
            permissionsAnswered = true;
        }
    }

    @Subscribe
    public void on(NetworkEvents.CheckAppVersionFailure event) {
        showErrorMessage(event.content);
    }

    @Subscribe
    public void on(NetworkEvents.ApiFailureCallUs event) {
        showErrorMessageCallUs();
    }

    @Subscribe
    public void on(NetworkEvents.CheckAppVersionSuccess event) {
        final AppVersionResponse appVersionResponse = event.content;
        // When an update is not even recommended, both dialogs are skipped.
        if (!appVersionResponse.isAppUpdateRecommended) {
            // No update required
            if (UserDefaultsService.loadAccessToken().isEmpty()) {
                goTo(WelcomeActivity.class);
            } else {
                new GetCustomerProfile().execute();
            }
            return;
        }
        // Required update: the dialog cannot be cancelled and offers no way past it. After the
        // store opens, the next resume checks the version again.
        if (appVersionResponse.isAppUpdateRequired) {
            // Prominent alert message
            new AlertDialog.Builder(SplashActivity.this)
                    .setTitle("App update required")
                    .setMessage("There is an app update waiting on the Play store. It is required to update to the latest version to continue using the app.")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appVersionResponse.storeUrl));
                            startActivity(intent);
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            new AlertDialog.Builder(SplashActivity.this)
                    .setTitle("App update available")
                    .setMessage("There is an app update waiting on the Play store. It is recommended to update to the latest version of the app.")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appVersionResponse.storeUrl));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Later goes on exactly as when no update is recommended.
                            if (UserDefaultsService.loadAccessToken().isEmpty()) {
                                goTo(WelcomeActivity.class);
                            } else {
                                new GetCustomerProfile().execute();
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerProfileSuccess event) {
        goTo(HomeActivity.class);
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerProfileFailure event) {
        showErrorMessage(event.content);
    }

    @Override
    @Subscribe
    public void on(NetworkEvents.AuthFailure event) {
        // An authentication failure of a request made here sends the user to the welcome screen
        // rather than to an error message.
        goTo(WelcomeActivity.class);
    }

    @Override
    @Subscribe
    public void on(NetworkEvents.AuthRefreshFailure event) {
        goTo(WelcomeActivity.class);
    }

    private void goTo(Class<? extends Activity> activityClass) {
        hideProgress();
        Intent intent = new Intent(this, activityClass);
        // Only the home screen receives this flag, set to true.
        if (activityClass.equals(HomeActivity.class)) {
            intent.putExtra("set_business_account_as_default", true);
        }
        startActivity(intent);
        // Finishing takes the splash off the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }
}
