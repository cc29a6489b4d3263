/*
 * Collects an account number and an activation code and asks the server to activate the corporate
 * account. Next is enabled only while both fields have text; a shared watcher re-checks both on
 * every edit. activateAccount shows progress and sends the request, and success closes the screen.
 * An invalid code reveals the error and the customer-service button. An already-activated account
 * triggers a GetCustomerAccount load, whose success handler shows a dialog naming that account.
 */
package com.dradavex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.networking.authentication.ActivateCorporateAccount;
import com.dradavex.networking.customer.GetCustomerAccount;
import com.dradavex.services.DataService;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ActivateCorporateAccountActivity extends BaseActivity {

    /**
     * Failure codes that the ActivateCorporateAccountFailure handler matches against
     * event.content.
     */
    public static final int ACCOUNT_ALREADY_ACTIVATED = 14000;
    public static final int INVALID_ACTIVATION_CODE = 24000;

    private EditText accountNumberView;
    private ImageView clearAccountNumberImageView;
    private EditText accountCodeView;
    private ImageView clearAccountCodeImageView;
    private View nextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_corporate_account);

        accountNumberView = findViewById(R.id.account_number);
        clearAccountNumberImageView = findViewById(R.id.clear_account_number);
        accountCodeView = findViewById(R.id.account_code);
        clearAccountCodeImageView = findViewById(R.id.clear_account_code);
        nextView = findViewById(R.id.next);

        // One listener serves both fields. It tints the clear icon of the field that raised the
        // event black and removes the other icon's tint. It checks only which view fired, not
        // hasFocus, so a lose-focus event also tints that field's own icon.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == R.id.account_number) {
                    clearAccountNumberImageView.setColorFilter(Color.BLACK);
                    clearAccountCodeImageView.setColorFilter(null);
                } else {
                    clearAccountNumberImageView.setColorFilter(null);
                    clearAccountCodeImageView.setColorFilter(Color.BLACK);
                }
            }
        };

        // Shared by both fields, so an edit in either one re-checks both lengths. For example,
        // account number "A1" with an empty code gives false and disables Next.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isValid = accountNumberView.getText().length() > 0 &&
                        accountCodeView.getText().length() > 0;
                hasAccountNumberAndCode(isValid);
            }
        };

        accountNumberView.setOnFocusChangeListener(onFocusChangeListener);
        accountNumberView.addTextChangedListener(textWatcher);

        accountCodeView.setOnFocusChangeListener(onFocusChangeListener);
        accountCodeView.addTextChangedListener(textWatcher);

        // setText("") fires the watcher, so clearing either field also disables Next.
        clearAccountNumberImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountNumberView.setText("");
            }
        });

        clearAccountCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountCodeView.setText("");
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.call_customer_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer service line ConfirmationActivity dials. ACTION_DIAL only fills in
                // the dialer; the user places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100102")));
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateAccount();
            }
        });
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Activate Corporate Account screen";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputes the Next state on each resume, so text already in the fields enables the
        // button without a new edit.
        if (!accountNumberView.getText().toString().isEmpty() &&
                !accountCodeView.getText().toString().isEmpty()) {
            hasAccountNumberAndCode(true);
        } else {
            hasAccountNumberAndCode(false);
        }
    }

    /**
     * The progress shown by activateAccount is hidden before the screen closes.
     */
    @Subscribe
    public void on(NetworkEvents.ActivateCorporateAccountSuccess event) {
        hideProgress();
        finish();
    }

    @Subscribe
    public void on(NetworkEvents.ActivateCorporateAccountFailure event) {

        // Codes other than the two constants are ignored. For ACCOUNT_ALREADY_ACTIVATED, progress
        // is not hidden here: the customer's accounts are loaded, and their handler names the
        // account in the "already activated" dialog and hides it.
        switch (event.content) {
            case ACCOUNT_ALREADY_ACTIVATED:
                new GetCustomerAccount(DataService.data().getProfileId()).execute();
                break;

            case INVALID_ACTIVATION_CODE:
                // Reveals the error message together with the call-customer-service button.
                findViewById(R.id.error).setVisibility(View.VISIBLE);
                findViewById(R.id.call_customer_service).setVisibility(View.VISIBLE);
                hideProgress();
                break;
        }
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerAccountSuccess event) {
        // The entered number is lower-cased, so the match below ignores case: "AB12" matches an
        // account code "ab12".
        String accountNumber = accountNumberView.getText().toString().toLowerCase();
        String accountName = "";
        // Every account is checked, so if several codes match, the last one's name is used. With
        // no match the dialog gets an empty name.
        for (Account account : (ArrayList<Account>) (ArrayList) event.content) {
            if (account.accountCode.toLowerCase().equals(accountNumber)) {
                accountName = account.accountName;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.account_already_activated, accountName));
        // "Activate another account" resets the form for a fresh attempt: both fields emptied,
        // Next disabled and the error hidden. The dialog closes and the screen stays open.
        builder.setPositiveButton(R.string.activate_another_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                accountNumberView.setText("");
                accountCodeView.setText("");
                nextView.setEnabled(false);
                findViewById(R.id.error).setVisibility(View.GONE);
            }
        });
        // Dismiss closes both the dialog and this screen.
        builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
        hideProgress();
    }

    /**
     * The single place that toggles Next, used by both the watcher and onResume.
     */
    private void hasAccountNumberAndCode(boolean state) {
        nextView.setEnabled(state);
    }

    private void activateAccount() {
        // Both values are sent exactly as typed, without trimming.
        String accountNumber = accountNumberView.getText().toString();
        String accountCode = accountCodeView.getText().toString();

        showProgress();
        (new ActivateCorporateAccount(accountNumber, accountCode)).execute();
    }
}
