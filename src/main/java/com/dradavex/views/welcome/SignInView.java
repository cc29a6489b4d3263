/*
 * Shows the sign-in form: email and password fields with clear icons, plus Next, forgot-password
 * and no-account buttons. A shared watcher enables Next only while both fields hold text. A shared
 * focus listener tints the clear icon of the field that reports focus and clears both icons when
 * focus_grabber reports. Next, or Done on the password keyboard, passes the raw email and password
 * to the Listener. The other two buttons send the host to password reset, with the current email,
 * or to registration.
 */
package com.dradavex.views.welcome;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dradavex.util.ValidationUtils;
import com.dradavex.views.base.BaseCompoundView;

public class SignInView extends BaseCompoundView {

    private TextInputLayout emailInputLayout;
    private EditText emailEditText;
    private ImageView deleteEmailImageView;

    private TextInputLayout passwordInputLayout;
    private EditText passwordEditText;
    private ImageView deletePasswordImageView;

    private View forgotPasswordView;
    private View noAccountView;
    private View nextView;

    private Listener listener;
    /**
     * Last keyboard visibility received through showKeyboardState; it starts false.
     */
    private boolean currentKeyboardUpState;

    public SignInView(Context context) {
        super(context);
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_welcome_sign_in;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onShowed();
        void onNext(String email, String password);
        void onForgotPassword(String email);
        void onShowRegister();
    }

    @Override
    public String getAnalyticsViewName() {
        return "Login screen";
    }

    /**
     * The input layouts are found through the view itself and the other views through rootView.
     * Next starts disabled until both fields have text.
     */
    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        emailInputLayout = (TextInputLayout) findViewById(R.id.email_input_layout);
        emailEditText = (EditText) rootView.findViewById(R.id.email);
        deleteEmailImageView = (ImageView) rootView.findViewById(R.id.delete_email);

        passwordInputLayout = (TextInputLayout) findViewById(R.id.password_input_layout);
        passwordEditText = (EditText) rootView.findViewById(R.id.password);
        deletePasswordImageView = (ImageView) rootView.findViewById(R.id.delete_password);

        forgotPasswordView = rootView.findViewById(R.id.forgot_password);
        noAccountView = rootView.findViewById(R.id.no_account);
        nextView = rootView.findViewById(R.id.next);
        nextView.setEnabled(false);

        setupListeners();
    }

    public void show() {
        setVisibility(VISIBLE);

        if (listener != null) {
            listener.onShowed();
        }
    }

    /**
     * Fills in the email and empties the password; the watcher then disables Next until a password
     * is typed.
     */
    public void setUsername(String username) {
        emailEditText.setText(username);
        passwordEditText.setText("");
    }

    private void setupListeners() {
        deleteEmailImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEditText.setText("");
            }
        });

        deletePasswordImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
            }
        });

        OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

            // The branch is picked by view id and hasFocus is not read, so a field that loses
            // focus keeps its own icon tinted until another view reports.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view.getId() == R.id.email) {
                    deleteEmailImageView.setColorFilter(Color.BLACK);
                    deletePasswordImageView.setColorFilter(null);
                }

                if (view.getId() == R.id.password) {
                    deleteEmailImageView.setColorFilter(null);
                    deletePasswordImageView.setColorFilter(Color.BLACK);
                }

                if (view.getId() == R.id.focus_grabber) {
                    deleteEmailImageView.setColorFilter(null);
                    deletePasswordImageView.setColorFilter(null);
                }
            }
        };

        // Shared by both fields. Any edit rechecks both lengths, so Next is enabled only while
        // neither field is empty.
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
                        passwordEditText.getText().length() > 0) {
                    nextView.setEnabled(true);
                } else {
                    nextView.setEnabled(false);
                }
            }
        };

        // focus_grabber gets the same listener, and its branch clears both tints.
        findViewById(R.id.focus_grabber).setOnFocusChangeListener(onFocusChangeListener);
        emailEditText.setOnFocusChangeListener(onFocusChangeListener);
        emailEditText.addTextChangedListener(textWatcher);
        passwordEditText.setOnFocusChangeListener(onFocusChangeListener);
        passwordEditText.addTextChangedListener(textWatcher);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the click on Next, Done submits only while Next is enabled, which means
                // both fields are non-empty. Returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE && nextView.isEnabled()) {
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

        // Passes the email field's current text, which may be empty, so the reset screen can be
        // prefilled.
        forgotPasswordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgotPassword(emailEditText.getText().toString());
                }
            }
        });

        noAccountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowRegister();
                }
            }
        });

        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).addOnKeyboardStateChangeListener(new OnKeyboardStateChangeListener() {
                @Override
                public void onKeyboardStateChange(boolean isUp) {
                    showKeyboardState(isUp);
                }
            });
        }
    }

    /**
     * Sends the values as typed, with no format check on this path; the layout errors are then
     * cleared whether or not a listener received the values.
     */
    private void onNext() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (listener != null) listener.onNext(email, password);

        emailInputLayout.setError("");
        passwordInputLayout.setError("");
    }

    /**
     * Stores the keyboard state only when it differs from the last state stored.
     */
    private void showKeyboardState(boolean isUp) {
        if (currentKeyboardUpState == isUp) {
            return;
        }

        currentKeyboardUpState = isUp;
    }

    /**
     * Marks an invalid email on its layout. An empty password makes the result false but sets no
     * error on the password layout.
     */
    private boolean validateFields() {
        boolean result = true;
        if (!ValidationUtils.isEmailValid(emailEditText.getText().toString())) {
            result = false;
            emailInputLayout.setError(getContext().getString(R.string.enter_valid_email_address));
        } else {
            emailInputLayout.setError("");
        }

        if (passwordEditText.getText().toString().isEmpty()) {
            return false;
        }

        return result;
    }
}
