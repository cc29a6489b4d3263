/*
 * Runs the last sign-up step: it takes an optional invitation code and then drives a chain of
 * network calls through EventBus events. Next builds a RegistrationRequest from the
 * RegistrationInfo passed in the intent and runs Register. RegistrationSuccess triggers Auth with
 * the same email and password, and AuthSuccess triggers IsEuIPAddress with the address fetched on
 * resume. Its success or failure both lead to adding the stored card, if there is one, and then
 * opening home. The progress shown on Next is hidden at the end of each branch, including a failed
 * registration.
 */
package com.dradavex.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.registration.RegistrationInfo;
import com.dradavex.model.registration.RegistrationRequest;
import com.dradavex.networking.authentication.Auth;
import com.dradavex.networking.authentication.Register;
import com.dradavex.networking.gdpr.GetIPAddress;
import com.dradavex.networking.gdpr.IsEuIPAddress;
import com.dradavex.networking.payment.AddCreditCard;
import com.dradavex.util.ViewUtil;

import org.greenrobot.eventbus.Subscribe;

public class InvitationCodeActivity extends BaseActivity  {

    /**
     * Set by GetIPAddressSuccess and read by the AuthSuccess handler; it is still null if that
     * fetch has not answered yet.
     */
    private String ipAddress;
    private RegistrationInfo registrationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invitation_code);

        // set disclaimer view
        TextView disclaimer = (TextView) findViewById(R.id.disclaimer_view);
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtil.setUrlLinks(disclaimer, "https://ride-company.example/privacy-policy",
                "https://ride-company.example/terms-and-conditions");

        final EditText invitationCodeTextView = (EditText) findViewById(R.id.invitation_code);
        final ImageView clearInvitationCodeView = (ImageView) findViewById(R.id.clear_invitation_code);
        invitationCodeTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is tinted black only while there is text.
                if (s.toString().isEmpty()) {
                    clearInvitationCodeView.setColorFilter(null);
                } else {
                    clearInvitationCodeView.setColorFilter(Color.BLACK);
                }
                // Every edit is written into registrationInfo, so Next sends the current code.
                registrationInfo.inviteCode = s.toString();
            }
        });
        clearInvitationCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitationCodeTextView.setText("");
            }
        });

        // Without extras registrationInfo stays null.
        if (getIntent().getExtras() != null) {
            registrationInfo = (RegistrationInfo) getIntent().getExtras().get("registration_info");
        }

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationRequest registrationRequest = new RegistrationRequest();
                registrationRequest.email = registrationInfo.email;
                registrationRequest.userPassword = registrationInfo.password;
                registrationRequest.userFirstName = registrationInfo.firstName;
                registrationRequest.userLastName = registrationInfo.lastName;
                // Only digits and '+' are kept in the phone number sent to the server.
                registrationRequest.phoneNumber = filterMobilePhone(registrationInfo.mobile);
                registrationRequest.invitationCode = registrationInfo.inviteCode;
                new Register(registrationRequest).execute();
                showProgress();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The IP address is fetched again on every resume.
        new GetIPAddress().execute();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Invite Code screen";
    }

    @Subscribe
    public void on(NetworkEvents.GetIPAddressSuccess event) {
        ipAddress = event.content;
    }

    @Subscribe
    public void on(NetworkEvents.IsEuIPAddressSuccess event) {
        proceedWithRegistrationProcess();
    }

    @Subscribe
    public void on(NetworkEvents.IsEuIPAddressFailure event) {
        proceedWithRegistrationProcess();
    }

    @Subscribe
    public void on(NetworkEvents.RegistrationSuccess event) {
        // A null content means registration failed. Otherwise it signs in with the credentials
        // just registered, and the flow goes on at AuthSuccess.
        if (event.content == null) { // registration failure
            hideProgress();
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_try_again)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }
        new Auth(registrationInfo.email, registrationInfo.password).execute();
    }

    @Subscribe
    public void on(NetworkEvents.AuthSuccess event) {
        new IsEuIPAddress(ipAddress).execute();
    }

    @Subscribe
    public void on(NetworkEvents.AddCreditCardSuccess event) {
        hideProgress();
        showHome();
    }

    /**
     * With a stored card it starts AddCreditCard and waits for AddCreditCardSuccess before going
     * home; otherwise it goes home at once.
     */
    private void proceedWithRegistrationProcess() {
        if (registrationInfo.customerFop != null) {
            new AddCreditCard(registrationInfo.customerFop).execute();
            return;
        }
        hideProgress();
        showHome();
    }

    private void showHome() {
        final Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back does not return to the sign-up
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private String filterMobilePhone(String mobilePhone) {
        // Strips everything but digits and '+', e.g. "+1 (555) 010-0199" becomes "+15550100199".
        return mobilePhone.replaceAll("[^0-9+]", "");
    }

}
