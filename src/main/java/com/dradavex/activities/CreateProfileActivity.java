/*
 * Collects first and last name as the last sign-up step, then registers and logs the user in. It
 * fills the names into the RegistrationInfo passed in the launching intent, builds a
 * RegistrationRequest and runs Register. The event bus then delivers RegistrationSuccess, whose
 * handler runs Auth with the same email and password. After that it delivers AuthSuccess, whose
 * handler stores the auth data and opens HomeActivity. Next is enabled only while both name fields
 * are non-empty.
 */
package com.dradavex.activities;

import android.content.Intent;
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
import com.dradavex.services.DataService;
import com.dradavex.util.ViewUtil;

import org.greenrobot.eventbus.Subscribe;

public class CreateProfileActivity extends BaseActivity {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private ImageView clearFirstNameImageView;
    private ImageView clearLastNameImageView;
    private View nextView;

    /**
     * Comes from the "registration_info" extra and stays null if the intent has no extras. The
     * Next handler and the RegistrationSuccess handler both read it.
     */
    private RegistrationInfo registrationInfo;

    @Override
    protected String getAnalyticsScreenName() {
        return "Create Account screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_profile);

        TextView disclaimer = (TextView) findViewById(R.id.disclaimer_view);
        // Makes the links in the disclaimer text tappable.
        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtil.setUrlLinks(disclaimer, "https://limo-service.example/privacy-policy");

        firstNameEditText = (EditText) findViewById(R.id.first_name);
        clearFirstNameImageView = (ImageView) findViewById(R.id.clear_first_name);
        lastNameEditText = (EditText) findViewById(R.id.last_name);
        clearLastNameImageView = (ImageView) findViewById(R.id.clear_last_name);
        nextView = findViewById(R.id.next);

        if (getIntent().getExtras() != null) {
            registrationInfo = (RegistrationInfo) getIntent().getExtras().get("registration_info");
        }

        // Tints the clear icon of the field that reported the change and removes the tint from the
        // other. hasFocus is not checked, so a field losing focus also tints its own icon, and the
        // final tint follows whichever callback runs last.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == R.id.first_name) {
                    clearFirstNameImageView.setColorFilter(0xFF000000);
                    clearLastNameImageView.setColorFilter(null);
                } else {
                    clearFirstNameImageView.setColorFilter(null);
                    clearLastNameImageView.setColorFilter(0xFF000000);
                }
            }
        };

        // One watcher is shared by both fields, so an edit in either one re-checks both lengths.
        TextWatcher changeChecker = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (firstNameEditText.getText().length() > 0 && lastNameEditText.getText().length() > 0) {
                    nextView.setEnabled(true);
                } else {
                    nextView.setEnabled(false);
                }
            }
        };

        firstNameEditText.setOnFocusChangeListener(onFocusChangeListener);
        firstNameEditText.addTextChangedListener(changeChecker);
        lastNameEditText.setOnFocusChangeListener(onFocusChangeListener);
        lastNameEditText.addTextChangedListener(changeChecker);

        // setText("") fires the watcher, which disables Next because one field is now empty.
        clearLastNameImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastNameEditText.setText("");
            }
        });

        clearFirstNameImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameEditText.setText("");
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrationInfo.firstName = firstNameEditText.getText().toString();
                registrationInfo.lastName = lastNameEditText.getText().toString();

                RegistrationRequest registrationRequest = new RegistrationRequest();
                registrationRequest.email = registrationInfo.email;
                registrationRequest.userPassword = registrationInfo.password;
                registrationRequest.userFirstName = registrationInfo.firstName;
                registrationRequest.userLastName = registrationInfo.lastName;
                // The mobile number is sent with formatting characters stripped.
                registrationRequest.phoneNumber = filterMobilePhone(registrationInfo.mobile);

                new Register(registrationRequest).execute();
                // Progress stays shown until a later event handler hides it.
                showProgress();
            }
        });
    }

    @Subscribe
    public void on(NetworkEvents.RegistrationSuccess eventResponse) {
        // A null content is treated as failure: progress is hidden and a retry message shown.
        // Otherwise progress stays up through the login call that follows.
        if (eventResponse.content == null) {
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
    public void on(NetworkEvents.AuthSuccess eventResponse) {
        // Stores the auth data for later screens. finish() takes this screen off the back stack
        // after HomeActivity starts.
        DataService.data().authData = eventResponse.content;
        hideProgress();

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("set_business_account_as_default", true);
        startActivity(intent);
        finish();
    }

    private String filterMobilePhone(String mobilePhone) {
        // Keeps only digits and plus signs, for example "+1 (555) 010-2000" becomes
        // "+15550102000".
        return mobilePhone.replaceAll("[^0-9+]", "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings Next in line with the current field contents on each resume, which disables it on
        // first display when both fields are empty.
        if (firstNameEditText.getText().toString().isEmpty() || lastNameEditText.getText().toString().isEmpty()) {
            nextView.setEnabled(false);
        } else {
            nextView.setEnabled(true);
        }
    }
}
