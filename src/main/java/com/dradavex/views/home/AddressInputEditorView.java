/*
 * A single address field for the home screen, with an icon, an editable location text, a clear
 * button, an optional tag prefix and a ride-now time line. It forwards user actions to a Listener:
 * focus gained, highlight on tap, text edits made while focused, and taps on the clear button.
 * Losing focus drops the tag prefix, and the clear button is shown only while there is text. The
 * icon and hint can be set from XML attributes through getParams or from code.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.TagState;
import com.dradavex.views.base.BaseCompoundView;

import java.util.Locale;

public class AddressInputEditorView extends BaseCompoundView {
    private ImageView iconImageView;
    private EditText locationEditText;
    private View deleteLocationView;
    private View contentHolder;
    private TextView tagStateView;
    private TagState tagState;
    /**
     * Last text seen while focused. It starts null, so the first focused change is only recorded,
     * not reported.
     */
    private String oldText;
    private Listener listener;
    public boolean isHighlighted;
    public boolean isFocused;

    public AddressInputEditorView(Context context) {
        super(context);
    }

    public AddressInputEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressInputEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int[] getStyleableId() {
        return R.styleable.AddressInputEditorView;
    }

    @Override
    protected void getParams(TypedArray attrs) {
        // Uses iconImageView and locationEditText, so those views must already be bound when this
        // runs.
        super.getParams(attrs);
        // styleable indices: 0 = hint, 1 = icon
        Drawable iconResource = attrs.getDrawable(1);
        // Without an icon attribute the layout's own image is kept.
        if (iconResource != null) {
            iconImageView.setImageDrawable(iconResource);
        }

        String locationHint = attrs.getString(0);
        locationEditText.setHint(locationHint);
    }

    public void setIcon(int drawableRes) {
        iconImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableRes));
    }

    public void setLocationText(String text) {
        locationEditText.setText(text);
    }

    /**
     * Stores the state so getTagState can return it until focus is lost or hideTagPrefix runs.
     */
    public void showTagPrefix(TagState tagState) {
        tagStateView.setVisibility(VISIBLE);
        tagStateView.setText(tagState.value);
        this.tagState = tagState;
    }

    public void hideTagPrefix() {
        tagStateView.setVisibility(GONE);
        tagState = null;
    }

    public TagState getTagState() {
        return tagState;
    }

    public String getLocationText() {
        return locationEditText.getText().toString();
    }

    public void setLocationHint(String hint) {
        locationEditText.setHint(hint);
    }

    public void focusEditText() {
        locationEditText.requestFocus();
    }

    public void focusPassengerEditText() {
        locationEditText.requestFocus();
    }

    /**
     * Moves the caret to the end of the current text before opening the keyboard.
     */
    public void requestFocusForLocationEditText() {
        locationEditText.requestFocus();
        locationEditText.setSelection(locationEditText.getText().length());
        App.showKeyboard(locationEditText);
    }

    public void clearFocusForLocationEditText() {
        locationEditText.clearFocus();
    }

    public void hideEditorCursor() {
        locationEditText.setCursorVisible(false);
    }

    public void showEditorCursor() {
        locationEditText.setCursorVisible(true);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        contentHolder = rootView.findViewById(R.id.content_holder);
        iconImageView = (ImageView)rootView.findViewById(R.id.icon);
        deleteLocationView = rootView.findViewById(R.id.delete_location);
        locationEditText = (EditText)rootView.findViewById(R.id.location_edit_text);
        tagStateView = (TextView)rootView.findViewById(R.id.tag_prefix);

        locationEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus notifies the listener, if one is set. Losing focus removes the tag
                // prefix whether or not a listener is set.
                if (listener != null && hasFocus) {
                    listener.onFocused();
                } if (!hasFocus) {
                    hideTagPrefix();
                }
            }
        });

        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits made while the field has focus are reported, so setLocationText on an
                // unfocused field neither notifies nor updates oldText. Example: focused with
                // oldText null, typing "a" just records "a"; typing "b" next reports "ab".
                if (locationEditText.hasFocus()) {
                    if (oldText != null && !oldText.equals(s.toString())) {
                        if (listener != null) {
                            listener.onTextChanged(s.toString());
                        }
                    }
                    oldText = s.toString();
                }
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear button when the text is empty, keeping its space with INVISIBLE.
                deleteLocationView.setVisibility(s.length() == 0 ? INVISIBLE : VISIBLE);
            }
        });

        locationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action closes the keyboard and clears focus. Returning false leaves
                // the default action handling in place.
                App.closeKeyboard(textView);
                locationEditText.clearFocus();
                return false;
            }
        });

        // A tap on the text field highlights this editor.
        locationEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputEditorHighlited();
            }
        });

        deleteLocationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button only notifies; clearing the text is left to the listener.
                if (listener != null) {
                    listener.onClearLocation();
                }
            }
        });
    }

    public boolean hasEditorFocus() {
        return locationEditText.hasFocus();
    }

    public void setAddressInputEditorListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * The flag is set only when a listener is registered, so a tap without one does not set it.
     */
    public void setInputEditorHighlited() {
        if (listener != null) {
            listener.onHighlighted();
            isHighlighted = true;
        }

    }
    public void setInputEditorFocus() {
        if (listener != null)
            listener.onFocused();
    }
    public void clearInputEditorFocus() {
        // Resource 0 removes the background before focus is cleared.
        contentHolder.setBackgroundResource(0);
        clearFocusForLocationEditText();
    }
    public boolean isInputEditorFocused() {
        return true;
    }
    public boolean isInputEditorHighlighted() {
        return isHighlighted;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_address_input_editor;
    }
    public void showRideNowView(Double rideNowInMinutes) {
        findViewById(R.id.ride_now_holder).setVisibility(VISIBLE);
        TextView rideNowView = (TextView) findViewById(R.id.ride_now_time);
        String rideNowTimeText = getResources().getString(R.string.ride_now_time_home);
        // Locale.US fixes the decimal separator to a dot. The resource must hold a format
        // specifier that accepts a Double.
        rideNowView.setText(String.format(Locale.US, rideNowTimeText, rideNowInMinutes));
        findViewById(R.id.ride_now_time).setVisibility(VISIBLE);

    }
    public void hideRideNowView() {
        // The holder becomes INVISIBLE and keeps its space, while the time text is removed with
        // GONE. isRideNowViewVisible checks only the holder.
        findViewById(R.id.ride_now_holder).setVisibility(INVISIBLE);
        findViewById(R.id.ride_now_time).setVisibility(GONE);
    }

    public boolean isRideNowViewVisible() {
        return findViewById(R.id.ride_now_holder).getVisibility() == VISIBLE;
    }

    public void hideIcon() {
        iconImageView.setVisibility(INVISIBLE);
    }

    public interface Listener {
        void onFocused();
        void onHighlighted();
        void onTextChanged(String text);
        void onClearLocation();
        void onEditorFocused();
    }

}
