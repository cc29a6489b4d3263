/*
 * Edits one profile field chosen by the Purpose extra: first or last name, email, mobile phone, or
 * the job title held on a business account. onCreate sets the title, prefills the field from the
 * stored customer or the passed passenger info, enables Next only for non-blank text, and for
 * Mobile reformats the number as it is typed. Next copies the current customer into a
 * CustomerUpdate with the one field changed and sends UpdateProfile, whose success refetches the
 * profile before the screen closes. The job title instead goes through UpdateAccount and closes on
 * its own success event.
 */
package com.dradavex.activities.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Customer;
import com.dradavex.model.profile.CustomerInfo;
import com.dradavex.model.profile.CustomerUpdate;
import com.dradavex.model.profile.PassengerInfo;
import com.dradavex.model.profile.ProfileAccountUpdate;
import com.dradavex.networking.customer.GetCustomerProfile;
import com.dradavex.networking.profile.UpdateAccount;
import com.dradavex.networking.profile.UpdateProfile;
import com.dradavex.services.DataService;
import com.dradavex.views.common.ClearableEditTextHolderView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberFormat;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import org.greenrobot.eventbus.Subscribe;

public class EditInfoActivity extends BaseActivity {
    /**
     * Must be supplied: getActivityTitle switches on the purpose during onCreate, and a switch on
     * a null enum throws NullPointerException.
     */
    public static final String PURPOSE_KEY = "purpose key";
    /**
     * Used only for JobTitle, whose prefill and update read its customerInfo.
     */
    public static final String PASSENGER_INFO_KEY = "passenger info key";

    private Purpose purpose = null;
    private ClearableEditTextHolderView editTextHolderView;

    private PassengerInfo passengerInfo;

    /**
     * Set just before the watcher writes the formatted number, so the afterTextChanged call caused
     * by that write is skipped and clears the flag instead of formatting again endlessly.
     */
    private boolean changeMobilePhoneTextProgrammatically;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit_info);

        purpose = getIntent() != null ? (Purpose) getIntent().getSerializableExtra(PURPOSE_KEY) : null;
        passengerInfo = getIntent() != null ? (PassengerInfo) getIntent().getSerializableExtra(PASSENGER_INFO_KEY) : null;
        ((TextView) findViewById(R.id.action_bar_title)).setText(getActivityTitle());


        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        final View nextView = findViewById(R.id.next);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });

        editTextHolderView = findViewById(R.id.edit_text_holder);
        editTextHolderView.setOnTextChangedListener(new ClearableEditTextHolderView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Text made only of spaces counts as empty and disables Next.
                nextView.setEnabled(!TextUtils.isEmpty(text.trim()));
            }
        });

        if (purpose == Purpose.Mobile) {
            editTextHolderView.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (changeMobilePhoneTextProgrammatically) {
                        changeMobilePhoneTextProgrammatically = false;
                        return;
                    }
                    try {
                        // Input without a leading + is read as a US number, so "4155550123"
                        // becomes "+1 415-555-0123"; text that does not parse, such as a partial
                        // entry, stays as typed.
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(App.getContext());
                        Phonenumber.PhoneNumber number = phoneUtil.parse(s.toString(), "US");
                        String formattedPhoneNumber = phoneUtil.format(number, PhoneNumberFormat.INTERNATIONAL);
                        changeMobilePhoneTextProgrammatically = true;
                        editTextHolderView.getEditText().setText(formattedPhoneNumber);
                        // Replacing the text moves the cursor, so it is put back at the end.
                        editTextHolderView.getEditText().setSelection(editTextHolderView.getEditText().getText().toString().length());
                    } catch (NumberParseException e) {
                        // do nothing
                    }
                }
            });
        }

        setupInput(editTextHolderView.getEditText());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Edit My Info screen";
    }

    private void onNext() {
        // Starts from the stored customer so only the chosen field differs in the update.
        CustomerUpdate customerUpdate = new CustomerUpdate(DataService.data().getCustomer());
        String query = editTextHolderView.getQuery();
        switch (purpose) {
            case FirstName:
                customerUpdate.userFirstName = query;
                break;
            case LastName:
                customerUpdate.userLastName = query;
                break;
            case Email:
                customerUpdate.email = query;
                break;
            case Mobile:
                customerUpdate.phoneNumber = query;
                break;
            case JobTitle:
                // Without passenger info or customer info the method returns with no request and
                // the screen stays open.
                if (passengerInfo != null && passengerInfo.customerInfo != null) {
                    CustomerInfo customerInfo = passengerInfo.customerInfo;
                    ProfileAccountUpdate profileAccountUpdate = new ProfileAccountUpdate(null);
                    // customerInfo.role must be non-null here.
                    profileAccountUpdate.accountRole = customerInfo.role.getValue();
                    profileAccountUpdate.customerId = customerInfo.customerNo;
                    profileAccountUpdate.entityId = passengerInfo.accountId;
                    profileAccountUpdate.jobTitle = query;
                    showProgress();
                    new UpdateAccount(profileAccountUpdate).execute();
                }
                // Returns so the UpdateProfile request below is not sent for a job title.
                return;
            default:
                // Every Purpose constant has a case, so this fires only if the enum gains a new
                // one.
                throw new RuntimeException("EditInfoActivity.onNext() added new purpose?");
        }

        showProgress();
        new UpdateProfile(customerUpdate).execute();
    }

    @Subscribe
    public void on(NetworkEvents.UpdateProfileSuccess e) {
        // The profile is fetched again after the update, and the screen closes only when that
        // reply arrives.
        new GetCustomerProfile().execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerProfileSuccess e) {
        hideProgress();
        finish();
    }

    @Subscribe
    public void on(NetworkEvents.UpdateAccountSuccess e) {
        hideProgress();
        finish();
    }

    private void onCancel() {
        onBackPressed();
    }

    private String getActivityTitle() {
        switch (purpose)
        {
            case FirstName:
                return getString(R.string.change_first_name);
            case LastName:
                return getString(R.string.change_last_name);
            case Email:
                return getString(R.string.change_email);
            case Mobile:
                return getString(R.string.change_mobile_phone);
            case JobTitle:
                return getString(R.string.change_job_title);
            default:
                throw new RuntimeException("EditInfoActivity.getActivityTitle() added new purpose?");
        }
    }

    private void setupInput(EditText edit) {
        // The customer must be loaded for the four personal purposes; JobTitle reads passengerInfo
        // instead, which must then be non-null.
        Customer customer = DataService.data().getCustomer();
        switch (purpose) {
            case FirstName:
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                edit.setHint(R.string.first_name);
                edit.setText(customer.firstName);
                break;
            case LastName:
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                edit.setHint(R.string.last_name);
                edit.setText(customer.lastName);
                break;
            case Email:
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                edit.setHint(R.string.email);
                edit.setText(customer.email != null ? customer.email : "");
                break;
            case Mobile:
                edit.setInputType(InputType.TYPE_CLASS_PHONE);
                edit.setHint(R.string.mobile_phone);
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(App.getContext());
                try {
                    // The stored phone is parsed with US as the default region. One that does not
                    // parse is shown as stored.
                    Phonenumber.PhoneNumber number = phoneUtil.parse(customer.phone, "US");
                    String formattedPhoneNumber = phoneUtil.format(number, PhoneNumberFormat.INTERNATIONAL);
                    edit.setText(formattedPhoneNumber);
                } catch (NumberParseException e) {
                    edit.setText(customer.phone);
                }
                break;
            case JobTitle:
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                edit.setHint(R.string.job_title);
                edit.setText(passengerInfo.customerInfo != null ? passengerInfo.customerInfo.jobTitle : "");
                break;
            default:
                throw new RuntimeException("EditInfoActivity.setupInput(EditText) added new purpose?");
        }
        // Puts the cursor after the prefilled text.
        edit.setSelection(edit.getText().length());
    }

    public enum Purpose
    {
        FirstName,
        LastName,
        Email,
        Mobile,
        JobTitle;
    }
}
