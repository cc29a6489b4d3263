/*
 * Collects a guest's first name, last name, email and mobile phone, and enables the next button
 * only while all four fields hold text. Every text change in any field reruns checkFields, and the
 * phone field also rewrites its own text into international format after each user edit. Pressing
 * next requires a last name, marks or clears a phone error, then builds a guest Passenger from the
 * field values and passes it to the callback. The callback must be set before next is pressed, or
 * the built passenger goes nowhere.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.R;
import com.dradavex.model.Passenger;
import com.dradavex.util.ValidationUtils;
import com.dradavex.views.base.BaseCompoundView;
import com.dradavex.views.common.ClearableEditTextHolderView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

public class GuestInformationView extends BaseCompoundView {

    private ClearableEditTextHolderView firstNameEditTextHolderView;
    private ClearableEditTextHolderView lastNameEditTextHolderView;
    private ClearableEditTextHolderView emailEditTextHolderView;
    private ClearableEditTextHolderView mobilePhoneEditTextHolderView;


    private Switch sendSMSSwitch;
    private Switch sendEmailSwitch;

    private View nextView;
    private GuestInformationViewCallback callback;
    private boolean isValidatedFirstTime;
    // set while the phone field is reformatted, so the resulting text change is not reformatted again
    private boolean changeMobilePhoneTextProgrammatically = false;

    public void setCallback(GuestInformationViewCallback callback){
        this.callback = callback;
    }

    public GuestInformationView(Context context) {
        super(context);
    }

    public GuestInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuestInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_guest_information;
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);

        firstNameEditTextHolderView = (ClearableEditTextHolderView) parent.findViewById(R.id.first_name);
        lastNameEditTextHolderView = (ClearableEditTextHolderView) parent.findViewById(R.id.last_name);
        emailEditTextHolderView = (ClearableEditTextHolderView) parent.findViewById(R.id.email);
        mobilePhoneEditTextHolderView = (ClearableEditTextHolderView) parent.findViewById(R.id.mobile_phone);

        firstNameEditTextHolderView.setEditTextInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // The direct setInputType on the EditText comes after the holder's setting, giving names a
        // text keyboard that capitalises the first letter.
        firstNameEditTextHolderView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        lastNameEditTextHolderView.setEditTextInputType(InputType.TYPE_TEXT_VARIATION_URI);
        lastNameEditTextHolderView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        emailEditTextHolderView.setEditTextInputType(InputType.TYPE_TEXT_VARIATION_URI);
        mobilePhoneEditTextHolderView.setEditTextInputType(InputType.TYPE_CLASS_PHONE);


        nextView = parent.findViewById(R.id.next);
        // Starts disabled because every field is empty at bind time; checkFields turns it on once
        // all four have text.
        nextView.setEnabled(false);


        firstNameEditTextHolderView.setOnTextChangedListener(new ClearableEditTextHolderView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                checkFields();
            }
        });



        lastNameEditTextHolderView.setOnTextChangedListener(new ClearableEditTextHolderView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                checkFields();
            }
        });

        emailEditTextHolderView.setOnTextChangedListener(new ClearableEditTextHolderView.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                checkFields();
            }
        });

        emailEditTextHolderView.getEditText();
        final EditText mobilePhoneEditText = mobilePhoneEditTextHolderView.getEditText();

        // A raw TextWatcher is used here, not the holder's listener, because afterTextChanged must
        // be able to rewrite the field's own text.
        mobilePhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkFields();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setText below fires this watcher again from inside itself; the flag makes that
                // nested pass skip formatting and reset the flag, so the next user keystroke is
                // formatted normally.
                if (changeMobilePhoneTextProgrammatically) {
                    changeMobilePhoneTextProgrammatically = false;
                    return;
                }
                PhoneNumberUtil phoneUtil = null;
                // A new PhoneNumberUtil is created on every user edit of the phone field.
                phoneUtil = PhoneNumberUtil.createInstance(getContext());
                try {
                    // "US" is the default region, so digits typed without a leading plus are read
                    // as a US number; a US number is then shown in international form as "+1 "
                    // followed by its grouped digits. Text that cannot be parsed throws
                    // NumberParseException and stays exactly as typed.
                    Phonenumber.PhoneNumber usNumberProto = phoneUtil.parse(editable.toString(), "US");
                    final String formatLocal = phoneUtil.format(usNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    changeMobilePhoneTextProgrammatically = true;
                    mobilePhoneEditText.setText(formatLocal);
                    // setText leaves the cursor at the start, so it is moved to the end so typing
                    // can continue where the user left off.
                    mobilePhoneEditText.setSelection(mobilePhoneEditText.getText().toString().length());
                } catch (NumberParseException e) {

                }
            }
        });

        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isValidatedFirstTime = true;

                String lastName = lastNameEditTextHolderView.getQuery();
                // Last name is the only field rechecked here; the other fields are only covered by
                // the button being disabled while any of them is empty.
                if (lastName == null || lastName.isEmpty()) {
                    showAlertDialog(R.string.enter_last_name);
                }
                else {
                    String email = emailEditTextHolderView.getQuery();
                    String smsNumber = mobilePhoneEditTextHolderView.getQuery();

                    // Validity is checked on the EditText's displayed text, which may already be
                    // in international format, while the stored phone comes from getQuery.
                    if (ValidationUtils.isPhoneValid(getContext(), mobilePhoneEditText.getText().toString())) {
                        // An empty string clears the error shown under the phone field.
                        mobilePhoneEditTextHolderView.setError("");
                    }
                    else {
                        mobilePhoneEditTextHolderView.setError(getContext().getString(R.string.enter_valid_phone_number));
                    }

                    String firstName = firstNameEditTextHolderView.getQuery();

                    Passenger passenger = Passenger.createGuestPassenger(getContext());
                    // The type is left empty, not "GUEST", so in the passenger list a tap on this
                    // passenger takes the non-guest branch.
                    passenger.type = "";
                    passenger.firstName = firstName;
                    passenger.lastName = lastName;
                    passenger.email = email;
                    passenger.phone = smsNumber;

                    if (callback != null) {
                        callback.addPassengerSelected(passenger);
                    }
                }
            }
        });
    }

    /**
     * getQuery must not return null here; equalsIgnoreCase("") is only an emptiness test, so a
     * field holding just spaces counts as filled.
     */
    private void checkFields(){
        boolean isEnabled = true;
        if(firstNameEditTextHolderView.getQuery().equalsIgnoreCase("")) isEnabled = false;
        if(lastNameEditTextHolderView.getQuery().equalsIgnoreCase("")) isEnabled = false;
        if(emailEditTextHolderView.getQuery().equalsIgnoreCase("")) isEnabled = false;
        if(mobilePhoneEditTextHolderView.getQuery().equalsIgnoreCase("")) isEnabled = false;

        nextView.setEnabled(isEnabled);
    }

    public void setSendSMSSwitchSelected(boolean isSelected) {
        sendSMSSwitch.setChecked(isSelected);
    }

    public void setSendEmailSwitchSelected(boolean isSelected) {
        sendEmailSwitch.setChecked(isSelected);
    }

    /**
     * Prefills the fields from a saved passenger; a null passenger changes nothing, and each null
     * field leaves its current text in place.
     */
    public void setPassenger(Passenger passenger) {
        if (passenger == null) {
            return;
        }
        if (passenger.firstName != null) {
            firstNameEditTextHolderView.setText(passenger.firstName);
        }
        if(passenger.lastName != null) {
            lastNameEditTextHolderView.setText(passenger.lastName);
        }
        if(passenger.email != null) {
            emailEditTextHolderView.setText(passenger.email);
        }
        if(passenger.phone != null) {
            mobilePhoneEditTextHolderView.setText(passenger.phone);
        }
    }

    private void showAlertDialog(int resId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(resId);

        alertDialog.setPositiveButton(R.string.ok, null);
        // Not cancelable, so only the OK button closes the alert.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void setEmailError(String text) {
        emailEditTextHolderView.setError(text);
    }

    private void setSMSError(String text) {
        mobilePhoneEditTextHolderView.setError(text);
    }


    /**
     * Implemented by the host to receive the guest passenger built when next is pressed.
     */
    public interface GuestInformationViewCallback {
        void addPassengerSelected(Passenger passenger);

    }
}
