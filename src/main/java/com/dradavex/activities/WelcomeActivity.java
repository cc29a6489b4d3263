/*
 * Runs the entry screen where a user signs in, registers or asks for a password reset, switching
 * among three overlay views under one shared title. Each view's listener fires a network request
 * and shows the progress HUD, and the results come back as event-bus events handled by the on(...)
 * methods. Registration first sends a probe sign-in with the entered email. The
 * registrationAuthExecuted flag then tells the AuthFailure handler to read the failure as an
 * answer about that email rather than as a bad login. A successful sign-in stores the auth data in
 * DataService and hands over to HomeActivity.
 */
package com.dradavex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.registration.RegistrationInfo;
import com.dradavex.networking.authentication.Auth;
import com.dradavex.networking.authentication.UpdatePassword;
import com.dradavex.services.DataService;
import com.dradavex.util.StringUtils;
import com.dradavex.views.welcome.RegisterView;
import com.dradavex.views.welcome.ResetPasswordView;
import com.dradavex.views.welcome.SignInView;

import org.greenrobot.eventbus.Subscribe;

public class WelcomeActivity extends BaseActivity {

    /**
     * Intent extra key under which the entered RegistrationInfo is passed to
     * CreateProfileActivity.
     */
    public static final String REGISTRATION_INFO = "registration_info";

    private SignInView signInView;
    private RegisterView registerView;
    private ResetPasswordView resetPasswordView;
    private TextView titleView;

    /**
     * Registration details kept from RegisterView's onNext until the probe fails. They are then
     * passed on to CreateProfileActivity, or their email prefills the sign-in or reset form.
     */
    private RegistrationInfo registrationInfo;
    /**
     * True only between a registration probe and the AuthFailure that answers it, which resets it
     * to false; without it the shared failure handler could not tell a probe from a real sign-in.
     */
    private boolean registrationAuthExecuted;

    private static final int PERMISSIONS_REQUEST = 1111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);


        titleView = findViewById(R.id.title_view);
        signInView = findViewById(R.id.sign_in_view);
        registerView = findViewById(R.id.register_view);
        resetPasswordView = findViewById(R.id.reset_password_view);

        // The title stays hidden until one of these buttons is picked, and onBackPressed hides it
        // again.
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInView.show();
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.sign_in);
            }
        });

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerView.show();
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.create_an_account);
            }
        });

        registerView.setListener(new RegisterView.Listener() {
            @Override
            public void onNext(RegistrationInfo registrationInfo) {
                // Fire auth call in order to check if username (email) is already used
                new Auth("customer:" + registrationInfo.email, "1").execute();
                showProgress();
                // Marks the coming AuthFailure as the answer to this probe, not as a failed
                // sign-in.
                registrationAuthExecuted = true;
                WelcomeActivity.this.registrationInfo = registrationInfo;
            }

            @Override
            public void onShowed() {

            }
        });

        signInView.setListener(new SignInView.Listener() {
            @Override
            public void onShowed() {

            }

            @Override
            public void onForgotPassword(String username) {
                // Sign-in is hidden and the username typed there is copied into the reset form, so
                // the user need not enter it again.
                signInView.setVisibility(View.INVISIBLE);
                resetPasswordView.show();
                resetPasswordView.setUsername(username);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.reset_password);
            }

            @Override
            public void onShowRegister() {
                signInView.setVisibility(View.INVISIBLE);
                registerView.show();
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.create_an_account);
            }

            @Override
            public void onNext(String username, String password) {
                // A real sign-in leaves registrationAuthExecuted false, so a failure is reported
                // as bad credentials, remaining attempts or a locked account.
                new Auth(username, password).execute();
                showProgress();
            }
        });

        resetPasswordView.setListener(new ResetPasswordView.Listener() {
            @Override
            public void onNext(String username) {
                // On success a mail-sent dialog appears; on failure the server's message is shown.
                new UpdatePassword(username).execute();
                showProgress();
            }

            @Override
            public void onShowed() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time this screen comes to the front, including after handleAuthFailure
        // restarts it, so the shared data starts empty before a new sign-in fills authData.
        DataService.clear();
    }

    @Override
    protected boolean allowAutoStoragePermissionRequest() {
        // Returning false stops BaseActivity from prompting for storage permission on this screen;
        // screenshots are still observed if the permission was granted earlier.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Reset is checked first, so back from reset returns to sign-in. Back from sign-in or
        // register hides that view and the title, and otherwise the default back handling leaves
        // the screen.
        if (resetPasswordView.getVisibility() == View.VISIBLE) {
            resetPasswordView.setVisibility(View.INVISIBLE);
            signInView.show();
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.sign_in);
        } else if (signInView.getVisibility() == View.VISIBLE) {
            signInView.setVisibility(View.GONE);
            titleView.setVisibility(View.INVISIBLE);
        } else if (registerView.getVisibility() == View.VISIBLE) {
            registerView.setVisibility(View.GONE);
            titleView.setVisibility(View.INVISIBLE);
        } else
            super.onBackPressed();
    }

    @Subscribe
    public void on(NetworkEvents.AuthSuccess event) {
        // Stored before HomeActivity starts, so the next screen finds the auth data in
        // DataService.
        DataService.data().authData = event.content;
        hideProgress();

        Intent homeActivity = new Intent(this, HomeActivity.class);
        // Passes a true flag to HomeActivity under this key.
        homeActivity.putExtra("set_business_account_as_default", true);

        startActivity(homeActivity);

        // Finishing removes the welcome screen, so back from HomeActivity does not return here.
        finish();
    }

    @Subscribe
    @Override
    public void on(NetworkEvents.AuthFailure event) {
        hideProgress();

        // For a probe, a non-null remainingAttempts is taken to mean the email already has an
        // account, and the user is offered sign-in or reset. A null value lets registration
        // continue in CreateProfileActivity with the entered info.
        if (registrationAuthExecuted) {
            if (event.content.remainingAttempts != null) {
                showRegistrationAlertDialog(registrationInfo.email);
            } else {
                Intent createProfile = new Intent(WelcomeActivity.this, CreateProfileActivity.class);
                createProfile.putExtra(REGISTRATION_INFO,registrationInfo);
                startActivity(createProfile);
            }
            registrationAuthExecuted = false;
        } else {
            if (event.content.remainingAttempts != null) {
                // Example: remainingAttempts 2 shows the remaining_attempts text formatted with 2,
                // and 0 shows the locked-account message.
                if (event.content.remainingAttempts > 0) {
                    String message = getString(R.string.remaining_attempts, event.content.remainingAttempts);
                    new AlertDialog.Builder(this)
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.account_locked)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }


            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.credentials_incorrect)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }

    }

    @Subscribe
    @Override
    public void on(NetworkEvents.AuthRefreshFailure event) {
        hideProgress();
    }

    @Subscribe
    public void on(NetworkEvents.UpdatePasswordSuccess event) {
        hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_mail_sent);
        // Not cancelable, so only OK closes it; OK calls onBackPressed, which finds the reset view
        // visible and returns to sign-in.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        builder.show();
    }

    @Subscribe
    public void on(NetworkEvents.UpdatePasswordFailure event) {
        hideProgress();
        // The server's message is shown with no button. The dialog keeps the builder's default
        // cancelable setting, so back or a tap outside closes it.
        new AlertDialog.Builder(this)
                .setMessage(event.content)
                .show();
    }

    /**
     * The email argument is used only in the message; both buttons prefill from
     * registrationInfo.email.
     */
    private void showRegistrationAlertDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose sign-in or reset; each choice hides the register
        // view and shows the chosen form with the email filled in.
        builder.setCancelable(false);
        // The formatted string may hold HTML markup, and fromHtml renders it as styled text.
        builder.setMessage(StringUtils.fromHtml(getString(R.string.registration_alert_message, email)));
        builder.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerView.setVisibility(View.GONE);
                signInView.show();
                signInView.setUsername(registrationInfo.email);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.sign_in);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.reset_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerView.setVisibility(View.GONE);
                resetPasswordView.show();
                resetPasswordView.setUsername(registrationInfo.email);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.reset_password);
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
