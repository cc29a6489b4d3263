/*
 * Drives the welcome screen's sign-in, register and reset-password forms through real clicks under
 * Robolectric, and checks the dialogs, field errors and next screens each answer leads to. setUp
 * gives every test a new host with location and storage granted, launched and followed to
 * WelcomeActivity, so forms are reached only through that activity's buttons. Small helpers open a
 * form by its button, fill its fields, and wait for the newest showing alert to read its message,
 * which is how each server answer is checked.
 */
package com.dradavex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.AppHost;
import com.dradavex.R;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign in, register and reset password: WelcomeActivity's forms against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * A new host for each test, closed in tearDown; follow on it gives the screen an action has
     * opened, as the class asked for.
     */
    private AppHost host;
    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        // Permissions are granted before launch, so they are in place from the first screen on.
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        host.launch();
        // Strings are read and forms found through this instance, so it must be the screen the
        // launch ended on.
        welcome = host.follow(WelcomeActivity.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A wrong password first, then the right one opens Home with the business account as default. */
    @Test
    public void signInOpensHome() {
        View form = open(R.id.sign_in, R.id.sign_in_view);
        type(form, R.id.email, "anna.reed@example.com");
        // Differs from the right password only in the case of its first letter, so this is a wrong
        // password for a known user.
        type(form, R.id.password, "secret123");
        form.findViewById(R.id.next).performClick();
        // The first failure leaves 4 attempts; with the lock on the fifth failure in the next
        // test, that makes five tries in all.
        assertEquals(welcome.getString(R.string.remaining_attempts, 4), message(latestDialog()));

        // Only the password is retyped; the e-mail typed before stays in the same form view.
        type(form, R.id.password, "Secret123");
        form.findViewById(R.id.next).performClick();
        HomeActivity home = host.follow(HomeActivity.class);
        // The extra defaults to false, so this passes only if the screen that started Home set it
        // to true.
        assertTrue(home.getIntent().getBooleanExtra("set_business_account_as_default", false));
        // A stored non-empty access token shows the sign-in was saved, not just navigated past.
        assertFalse(UserDefaultsService.loadAccessToken().isEmpty());
    }

    /** The last allowed failure locks the account; an unknown e-mail gets the plain message. */
    @Test
    public void lockedAccountAndUnknownUserHaveTheirOwnDialogs() {
        View form = open(R.id.sign_in, R.id.sign_in_view);
        type(form, R.id.email, "ben.okafor@example.com");
        type(form, R.id.password, "nope");
        // Each dialog is dismissed so that latestDialog waits for the next one instead of
        // returning the one still showing.
        for (int i = 0; i < 4; i++) {
            form.findViewById(R.id.next).performClick();
            latestDialog().dismiss();
        }
        // The fifth failure, 4 + 1, is the one that locks.
        form.findViewById(R.id.next).performClick();
        assertEquals(welcome.getString(R.string.account_locked), message(latestDialog()));
        latestDialog().dismiss();

        // An unknown e-mail gets the incorrect-credentials text, not an attempts count, even with
        // a well-formed password.
        type(form, R.id.email, "nobody@example.com");
        type(form, R.id.password, "Secret123");
        form.findViewById(R.id.next).performClick();
        assertEquals(welcome.getString(R.string.credentials_incorrect), message(latestDialog()));
    }

    /** A weak password is refused on the form; then the free e-mail leads to the profile and Home. */
    @Test
    public void registerCreatesProfileAndOpensHome() {
        View form = open(R.id.register, R.id.register_view);
        type(form, R.id.email, "dana.fox@example.com");
        type(form, R.id.phone, "4155552671");
        // Ten raw digits are formatted as they are typed: the area code goes in brackets, then
        // groups of 3 and 4 digits.
        assertEquals("(415) 555-2671", ((EditText) form.findViewById(R.id.phone)).getText().toString());
        // All lower case, so the case rule fails and the form shows its error on the password's
        // TextInputLayout instead of moving on.
        type(form, R.id.password, "secret12");
        form.findViewById(R.id.next).performClick();
        assertEquals(welcome.getString(R.string.password_state_case_invalid),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.password_input_layout)).getError()));

        // Same length with one capital letter now passes the case rule.
        type(form, R.id.password, "Secret12");
        form.findViewById(R.id.next).performClick();
        CreateProfileActivity profile = host.follow(CreateProfileActivity.class);
        // android.R.id.content is the root of the activity's own layout, so the type helper can
        // search the profile screen the way it searches a form.
        type(profile.findViewById(android.R.id.content), R.id.first_name, "Dana");
        type(profile.findViewById(android.R.id.content), R.id.last_name, "Fox");
        profile.findViewById(R.id.next).performClick();
        host.follow(HomeActivity.class);
        // The customer loads after Home opens, so the test waits up to 10 seconds instead of
        // reading it at once.
        assertTrue(AppHost.waitUntil(() -> DataService.data().getCustomer() != null, 10000));
        // The shown (415) 555-2671 is stored as +14155552671: a leading +1, with the brackets,
        // space and dash dropped.
        assertEquals("+14155552671", DataService.data().getCustomer().phone);
    }

    /** A taken e-mail gives the "already registered" dialog, whose Sign in opens the filled sign-in form. */
    @Test
    public void takenEmailOffersSignIn() {
        View form = open(R.id.register, R.id.register_view);
        type(form, R.id.email, "carla.nunez@example.com");
        type(form, R.id.phone, "4155552671");
        type(form, R.id.password, "Secret12");
        form.findViewById(R.id.next).performClick();
        AlertDialog dialog = latestDialog();
        // Only containment is checked, since the message wraps the e-mail in other text.
        assertTrue(message(dialog).contains("carla.nunez@example.com"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        View signIn = welcome.findViewById(R.id.sign_in_view);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        // The e-mail carries over into the sign-in form, so it need not be typed again.
        assertEquals("carla.nunez@example.com", ((EditText) signIn.findViewById(R.id.email)).getText().toString());
    }

    /** An unknown e-mail gets the server's message; a known one the "mail sent" dialog, whose OK goes back to sign-in. */
    @Test
    public void resetPasswordSendsTheMail() {
        View signIn = open(R.id.sign_in, R.id.sign_in_view);
        // A misspelling of the known address, so no account matches it.
        type(signIn, R.id.email, "anna.reid@example.com");
        signIn.findViewById(R.id.forgot_password).performClick();
        View reset = welcome.findViewById(R.id.reset_password_view);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Nothing is typed into the reset form before this submit; it uses the e-mail carried over
        // from sign-in.
        reset.findViewById(R.id.next).performClick();
        // The server's own text is compared literally, not through a string resource.
        assertEquals("No account for this e-mail", message(latestDialog()));
        latestDialog().dismiss();

        type(reset, R.id.email, "anna.reed@example.com");
        reset.findViewById(R.id.next).performClick();
        AlertDialog sent = latestDialog();
        assertEquals(welcome.getString(R.string.reset_mail_sent), message(sent));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The OK leaves the reset form INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, reset.getVisibility());
        assertEquals(View.VISIBLE, signIn.getVisibility());
    }

    /**
     * Clicks a welcome-screen button and returns the form view it should reveal, found by id;
     * visibility is not checked here.
     */
    private View open(int button, int form) {
        welcome.findViewById(button).performClick();
        return welcome.findViewById(form);
    }

    /**
     * setText runs the field's text watchers, so formatting such as the phone's applies as it
     * would for typing.
     */
    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * android.R.id.message is the platform id of an alert's message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for an alert that the last action opened (the progress HUD is a dialog too). */
    private static AlertDialog latestDialog() {
        // The newest dialog must be an AlertDialog and showing; a dismissed alert keeps the wait
        // going until a new one opens, or until 10 seconds pass and the assertion fails.
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
