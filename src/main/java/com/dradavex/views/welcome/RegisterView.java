/*
 * Hosts the registration form: email, phone and password fields, each with a clear icon, a note
 * line and a Next button. One shared text watcher keeps Next enabled only while all three fields
 * hold text. A second watcher on the phone field reformats the number as the user types. Focus
 * changes tint the focused field's clear icon and switch the note between a privacy-policy message
 * and the password rules. Next, or Done on the password keyboard, validates all fields, normalizes
 * the phone number and passes a RegistrationInfo to the Listener.
 */
package com.dradavex.views.welcome;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.activities.base.OnKeyboardStateChangeListener;
import com.dradavex.model.registration.RegistrationInfo;
import com.dradavex.util.ValidationUtils;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.base.BaseCompoundView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

public class RegisterView extends BaseCompoundView {

    private TextInputLayout emailInputLayout;
    private ImageView clearEmailImageView;
    private EditText emailEditText;

    private TextInputLayout phoneInputLayout;
    private ImageView clearPhoneImageView;
    private EditText phoneEditText;

    private TextInputLayout passwordInputLayout;
    private ImageView clearPasswordImageView;
    private EditText passwordEditText;

    private TextView noteTextView;
    private View nextView;

    private Listener listener;
    /**
     * Last keyboard visibility received through showKeyboardUpState; it starts false, which means
     * the keyboard is down.
     */
    private boolean currentKeyboardUpState;
    private boolean changeFromUser;

    public RegisterView(Context context) {
        super(context);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_welcome_register;
    }

    @Override
    public String getAnalyticsViewName() {
        return "Register screen";
    }

    /**
     * The fields must be bound before setupListeners runs, because every listener there reads
     * them. Next starts disabled until the shared watcher sees all three fields filled.
     */
    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        emailInputLayout = (TextInputLayout) findViewById(R.id.email_input_layout);
        clearEmailImageView = (ImageView) findViewById(R.id.delete_email);
        emailEditText = (EditText) findViewById(R.id.email);

        phoneInputLayout = (TextInputLayout) findViewById(R.id.phone_input_layout);
        clearPhoneImageView = (ImageView) findViewById(R.id.delete_phone);
        phoneEditText = (EditText) findViewById(R.id.phone);

        passwordInputLayout = (TextInputLayout) findViewById(R.id.password_input_layout);
        clearPasswordImageView = (ImageView) findViewById(R.id.delete_password);
        passwordEditText = (EditText) findViewById(R.id.password);

        noteTextView = (TextView) findViewById(R.id.note);
        setNoteTextViewPrivacyPolicyLink();

        nextView = findViewById(R.id.next);
        nextView.setEnabled(false);

        setupListeners();
    }

    /**
     * Shows the view first, then tells the listener if one is set; a listener attached after this
     * call gets no onShowed for it.
     */
    public void show() {
        setVisibility(VISIBLE);

        if (listener != null) {
            listener.onShowed();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host: onShowed when the form appears, and onNext with the entered data once
     * every field passes validation.
     */
    public interface Listener {
        void onShowed();
        void onNext(RegistrationInfo registrationInfo);
    }

    private void setupListeners() {
        clearEmailImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEditText.setText("");
            }
        });

        clearPhoneImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText("");
            }
        });

        clearPasswordImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
            }
        });

        // One listener is shared by all three fields, so tinting is decided in one place: the
        // reporting field's clear icon turns black and the other two lose their tint.
        OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // The branch is picked by view id only and hasFocus is not read, so a field losing
                // focus runs its own branch as well. Other ids, such as focus_grabber, match no
                // case and change nothing.
                switch (view.getId()) {
                    case R.id.email:
                        clearEmailImageView.setColorFilter(Color.BLACK);
                        clearPhoneImageView.setColorFilter(null);
                        clearPasswordImageView.setColorFilter(null);
                        setNoteTextViewPrivacyPolicyLink();
                        break;
                    case R.id.phone:
                        clearEmailImageView.setColorFilter(null);
                        clearPhoneImageView.setColorFilter(Color.BLACK);
                        clearPasswordImageView.setColorFilter(null);
                        setNoteTextViewPrivacyPolicyLink();
                        break;
                    case R.id.password:
                        clearEmailImageView.setColorFilter(null);
                        clearPhoneImageView.setColorFilter(null);
                        clearPasswordImageView.setColorFilter(Color.BLACK);
                        // While the password field reports focus, the note shows the password
                        // rules in place of the privacy message; the email and phone branches put
                        // the privacy message back.
                        noteTextView.setText(R.string.password_specification);
                        break;
                }
            }
        };

        // Shared by all three fields. Any edit in any field rechecks all three lengths, so
        // clearing one field with its icon disables Next again.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (emailEditText.getText().length() > 0 &&
                        phoneEditText.getText().length() > 0 &&
                        passwordEditText.getText().length() > 0) {
                    nextView.setEnabled(true);
                } else {
                    nextView.setEnabled(false);
                }
            }
        };

        // The same focus listener goes on focus_grabber and on each field; the phone field also
        // gets the formatting watcher below.
        findViewById(R.id.focus_grabber).setOnFocusChangeListener(onFocusChangeListener);
        emailEditText.setOnFocusChangeListener(onFocusChangeListener);
        emailEditText.addTextChangedListener(textWatcher);
        phoneEditText.setOnFocusChangeListener(onFocusChangeListener);
        phoneEditText.addTextChangedListener(textWatcher);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The formatter's own setText calls back into this method synchronously; this
                // branch consumes that nested call and resets the flag, so the formatted text is
                // not parsed again.
                if (changeFromUser) {
                    changeFromUser = false;
                    return;
                }

                try {
                    // A '+' anywhere means the number is parsed with no default region and shown
                    // in INTERNATIONAL format; otherwise it is read as a US number and shown in
                    // NATIONAL format, for example 2015550123 becomes (201) 555-0123.
                    boolean isInternational = s.toString().contains("+");
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(getContext());
                    Phonenumber.PhoneNumber phone = phoneUtil.parse(s.toString(), isInternational ? null : "US");
                    final String formattedPhone = phoneUtil.format(phone, isInternational ? PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL : PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

                    // Set just before setText so the nested afterTextChanged call returns at once.
                    changeFromUser = true;
                    phoneEditText.setText(formattedPhone);
                    // setText puts the cursor at the start, so it is moved to the end to let
                    // typing continue after the formatted text.
                    phoneEditText.setSelection(phoneEditText.getText().toString().length());
                } catch (NumberParseException e) {
                    // not a parseable number yet; keep the raw input
                }
            }
        });
        passwordEditText.setOnFocusChangeListener(onFocusChangeListener);
        passwordEditText.addTextChangedListener(textWatcher);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password keyboard runs the same path as Next, even while Next is
                // disabled; validateFields still rejects empty or malformed input. Returning false
                // leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNext();
                }

                return false;
            }
        });

        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });

        // Keyboard changes are tracked only when the view sits in a BaseActivity; in any other
        // context the listener is not registered.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).addOnKeyboardStateChangeListener(new OnKeyboardStateChangeListener() {
                @Override
                public void onKeyboardStateChange(boolean isUp) {
                    showKeyboardUpState(isUp);
                }
            });
        }
    }

    /**
     * Restores the registration message and turns its privacy-policy text into a link. The
     * LinkMovementMethod is what makes taps on the link reach it. Runs at bind time and whenever
     * the email or phone field reports focus.
     */
    private void setNoteTextViewPrivacyPolicyLink() {
        noteTextView.setText(R.string.registration_fields_message);
        noteTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtil.setUrlLinks(noteTextView, "https://carservice.example/privacy-policy");
    }

    /**
     * Does nothing without a listener or when any field fails validation; the error messages from
     * validateFields stay visible in that case.
     */
    private void onNext() {

        if (listener != null && validateFields()) {
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String phone = phoneEditText.getText().toString();
            // Removes brackets, parentheses, commas, spaces and hyphens. If exactly ten characters
            // remain, they are taken as a US number: (201) 555-0123 becomes 2015550123 and is sent
            // as +12015550123.
            phone = phone.replaceAll("[()\\[\\], ,\\-]", "");
            if (phone.length() == 10) {
                phone = "+1".concat(phone);
            } else {
                // For any other length, the text is sent exactly as shown. For example, +1
                // 201-555-0123 strips to twelve characters, so it is passed on with its
                // formatting.
                phone = phoneEditText.getText().toString();
            }
            listener.onNext(new RegistrationInfo(email, phone, password));

            // Errors are cleared only after the listener has received the data.
            emailInputLayout.setError("");
            phoneInputLayout.setError("");
            passwordInputLayout.setError("");
        }
    }

    /**
     * Stores the keyboard state only when it differs from the last state stored.
     */
    private void showKeyboardUpState(boolean isUp) {
        if (currentKeyboardUpState == isUp) {
            return;
        }

        currentKeyboardUpState = isUp;
    }

    /**
     * Checks all three fields and sets or clears an error on each one, so a single tap shows every
     * problem at once. Returns true only if all three pass.
     */
    private boolean validateFields() {
        boolean result = true;
        Context context = getContext();
        if (!ValidationUtils.isEmailValid(emailEditText.getText().toString())) {
            result = false;
            emailInputLayout.setError(context.getString(R.string.enter_valid_email_address));
        } else {
            emailInputLayout.setError("");
        }

        if (!ValidationUtils.isPhoneValid(getContext(), phoneEditText.getText().toString())) {
            result = false;
            phoneInputLayout.setError(context.getString(R.string.enter_valid_phone_number));
        } else {
            phoneInputLayout.setError("");
        }

        // isPasswordValid is called twice, once to compare the state and once to read its message.
        // Returning early here skips nothing, because this is the last check and the other two
        // errors are already set.
        if (ValidationUtils.isPasswordValid(passwordEditText.getText().toString()) != ValidationUtils.PasswordState.Valid) {
            passwordInputLayout.setError(ValidationUtils.isPasswordValid(passwordEditText.getText().toString()).getErrorMessage());
            return false;
        } else {
            passwordInputLayout.setError("");
        }

        return result;
    }
}
