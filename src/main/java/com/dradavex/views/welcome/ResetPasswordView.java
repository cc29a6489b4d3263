/*
 * Shows the reset-password step: one email field with a clear icon and a Next button. A watcher
 * enables Next only while the field holds text. Focus on the field tints its clear icon. Next
 * passes the field's current text to the Listener's onNext. The host can prefill the field through
 * setUsername.
 */
package com.dradavex.views.welcome;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class ResetPasswordView extends BaseCompoundView {

    private EditText emailEditText;
    private ImageView deleteEmailImageView;
    private View nextView;

    private Listener listener;

    public ResetPasswordView(Context context) {
        super(context);
    }

    public ResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_welcome_reset_password;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onShowed();
        void onNext(String email);
    }

    @Override
    public String getAnalyticsViewName() {
        return "Reset Password screen";
    }

    /**
     * Views are found through rootView. Next starts disabled, and its click sends the raw email
     * text as typed, with no format check in this class; nothing happens while no listener is set.
     */
    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        emailEditText = (EditText) rootView.findViewById(R.id.email);
        deleteEmailImageView = (ImageView) rootView.findViewById(R.id.delete_email);
        nextView = rootView.findViewById(R.id.next);
        nextView.setEnabled(false);

        setupListeners();

        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext(emailEditText.getText().toString());
                }
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);

        if (listener != null) {
            listener.onShowed();
        }
    }

    /**
     * setText fires the watcher, so Next becomes enabled when the username is non-empty.
     * requestFocus gives the field focus, and the focus listener then tints the clear icon.
     */
    public void setUsername(String username) {
        emailEditText.setText(username);
        emailEditText.requestFocus();
    }

    private void setupListeners() {
        deleteEmailImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEditText.setText("");
            }
        });

        // Tint follows hasFocus for the email field; a focus_grabber report clears the tint in
        // either case.
        OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // For the email field, hasFocus decides whether the icon is tinted or cleared.
                if (view.getId() == R.id.email) {
                    if (hasFocus) {
                        deleteEmailImageView.setColorFilter(Color.BLACK);
                    } else {
                        deleteEmailImageView.setColorFilter(null);
                    }
                }

                if (view.getId() == R.id.focus_grabber) {
                    deleteEmailImageView.setColorFilter(null);
                }
            }
        };

        // Next is enabled only while the email field is non-empty; the clear icon empties it and
        // so disables Next.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (emailEditText.getText().length() > 0) {
                    nextView.setEnabled(true);
                } else {
                    nextView.setEnabled(false);
                }
            }
        };

        // In this class, the focus listener and the watcher are attached only to the email field.
        emailEditText.setOnFocusChangeListener(onFocusChangeListener);
        emailEditText.addTextChangedListener(textWatcher);
    }
}
