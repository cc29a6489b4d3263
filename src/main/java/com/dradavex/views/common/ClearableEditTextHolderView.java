/*
 * Wraps a plain EditText inside a TextInputLayout and an AutoCompleteTextView, both from one
 * inflated layout, with a clear button and an optional right-hand icon that share one slot. Text
 * watchers on both fields drive showClearView, which shows the clear button while the last edited
 * field has text and otherwise the icon, and adjusts the EditText's right padding to match.
 * Suggestions arrive as string lists; each list replaces the adapter, opens the drop-down and
 * routes a picked item to the AutocompleteListener method for its kind. Styled attributes set the
 * plain field's hint and whether its floating hint is on.
 */
package com.dradavex.views.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

/**
 * Text input with a clear button, an optional icon and an autocomplete variant
 */

public class ClearableEditTextHolderView extends BaseCompoundView {

    private EditText editText;
    private AutoCompleteTextView autoCompleteTextView;
    private View clearView;
    private TextInputLayout textInputLayout;
    private ImageView optionalView;

    /**
     * The EditText's padding as inflated, in left, top, right, bottom order. It is captured in
     * bindViews before showClearView first changes it, and it is the base for every later padding
     * change.
     */
    private int[] clearVisiblePadding;
    /**
     * Set only by setOptionalDrawable; while it is false this class never makes the icon visible.
     */
    private boolean showOptional;
    private Runnable onOptionalRunnable;
    private ClearListener clearListener;
    private AutocompleteListener listener;
    private TextChangedListener textChangedListener;

    /**
     * Decides which AutocompleteListener selection callback a picked suggestion reaches.
     */
    private enum AutocompleteAdapterType {
        AIRLINE,
        AIRPORT,
        FLIGHT_INFO
    }

    /***
     * Interface definition for a callback to be invoked when the 'X' is clicked on the view
     */
    public interface ClearListener {
        void inputCleared();
    }

    public void setClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public interface AutocompleteListener {
        void onAutocomplete(String query);

        void airlineSelected(String airline);

        void airportSelected(String airport);

        void flightInfoSelected(String flightInfo);
    }

    public void setListener(AutocompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Interface definition for a callback to be invoked
     * when a text is changed in this view
     */
    public interface TextChangedListener {
        void onTextChanged(String query);
    }

    public void setOnTextChangedListener(TextChangedListener listener) {
        this.textChangedListener = listener;
    }

    public ClearableEditTextHolderView(Context context) {
        super(context);
    }

    public ClearableEditTextHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditTextHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showAutocompleteEditText() {
        // The plain field goes with its TextInputLayout: left shown around a hidden EditText, the
        // layout asks for a new layout pass on every measure.
        textInputLayout.setVisibility(View.GONE);
        autoCompleteTextView.setVisibility(View.VISIBLE);
    }

    public void setAirlineAdapter(ArrayList<String> airlines) {
        setAutocompleteAdapter(airlines, AutocompleteAdapterType.AIRLINE);
    }

    public void setAirportAdapter(ArrayList<String> airports) {
        setAutocompleteAdapter(airports, AutocompleteAdapterType.AIRPORT);
    }

    public void setFlightInfoAdapter(ArrayList<String> flightInfo) {
        setAutocompleteAdapter(flightInfo, AutocompleteAdapterType.FLIGHT_INFO);
    }

    /**
     * The adapter is built before the early return, so a skipped list leaves the previous adapter
     * and item listener in place.
     */
    private void setAutocompleteAdapter(ArrayList<String> items, final AutocompleteAdapterType type) {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items);

        // Skip when the only suggestion is what is already typed
        if (items.size() == 1 && items.get(0).equals(autoCompleteTextView.getText().toString())) {
            // Example: with "ABC" typed, a list of just "ABC" returns here and shows nothing.
            // "ABC" plus "ABCD", or a single "abc" (the match is case sensitive), goes on to open
            // the drop-down.
            return;
        }

        autoCompleteTextView.setAdapter(adapter);

        autoCompleteTextView.showDropDown();

        // A new click listener is set on each call and captures this call's type. The listener
        // field is read at click time, so a later setListener still takes effect.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String query = (String) adapterView.getItemAtPosition(i);

                if (listener != null) {
                    switch (type) {
                        case AIRLINE:
                            listener.airlineSelected(query);
                            break;
                        case AIRPORT:
                            listener.airportSelected(query);
                            break;
                        case FLIGHT_INFO:
                            listener.flightInfoSelected(query);
                            break;
                    }
                }

                // The list closes after a pick whether or not a listener is set.
                autoCompleteTextView.dismissDropDown();
            }
        });
    }

    public void addTextChangedListener(TextWatcher watcher) {
        // Only the plain field gets this watcher; the autocomplete field does not.
        this.editText.addTextChangedListener(watcher);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Re-runs showClearView so that the icon appears at once when the plain field is empty; when
     * text is present, the clear button keeps the slot.
     */
    public void setOptionalDrawable(int optionalDrawable) {
        optionalView.setImageResource(optionalDrawable);
        showOptional = true;

        showClearView(editText.getText().length() != 0);
    }

    public void setOptionalTint(int color) {
        optionalView.setColorFilter(color);
    }

    public void setOnOptional(Runnable runnable) {
        onOptionalRunnable = runnable;
    }

    public String getQuery() {
        return editText.getText().toString();
    }

    public String getAutocompleteQuery() {
        return autoCompleteTextView.getText().toString();
    }

    public void setOnEditTextFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    public void setOnAutocompleteTextViewFocusChangeListener(OnFocusChangeListener l) {
        autoCompleteTextView.setOnFocusChangeListener(l);
    }

    public void setOnAutocompleteTextViewEditorActionListener(TextView.OnEditorActionListener listener) {
        autoCompleteTextView.setOnEditorActionListener(listener);
    }

    public void setAutocompleteHint(int hint) {
        autoCompleteTextView.setHint(hint);
    }

    /**
     * Setting both fields fires both text watchers, so a set AutocompleteListener gets
     * onAutocomplete and a set TextChangedListener gets onTextChanged, each with this text.
     */
    public void setText(String text) {
        editText.setText(text);
        autoCompleteTextView.setText(text);
    }

    public void moveCursorToEnd() {
        editText.setSelection(editText.getText().length());
        autoCompleteTextView.setSelection(autoCompleteTextView.getText().length());
    }

    public void setError(String error) {
        textInputLayout.setError(error);
    }

    public void setEditTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setAutocompleteEditTextInputType(int inputType) {
        autoCompleteTextView.setInputType(inputType);
    }

    //region Initialization
    @Override
    protected int[] getStyleableId() {
        return R.styleable.ClearableEditTextHolderView;
    }

    @Override
    protected void getParams(TypedArray ta) {
        // Runs only from the constructors that take an AttributeSet, and after bindViews, so the
        // fields used here are already set.
        super.getParams(ta);

        // Attributes are read by index, which follows the order of entries in the
        // ClearableEditTextHolderView styleable: 0 is read as the hint and 1 as the floating-hint
        // flag, which defaults to off.
        String hint = ta.getString(0);
        editText.setHint(hint);

        boolean enableFloatingHint = ta.getBoolean(1, false);
        textInputLayout.setHintEnabled(enableFloatingHint);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        textInputLayout = view.findViewById(R.id.text_input_layout);
        editText = view.findViewById(R.id.edit_text);
        clearView = view.findViewById(R.id.clear);
        optionalView = view.findViewById(R.id.optional);
        // Looked up from this view rather than the inflated root. It still resolves because the
        // base class adds the inflated layout before calling bindViews.
        autoCompleteTextView = findViewById(R.id.autocomplete_edit_text);

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both watchers share the clear slot, so whichever field changed last decides
                // whether the clear button shows.
                boolean hasText = editable.length() != 0;
                showClearView(hasText);

                if (listener != null) {
                    listener.onAutocomplete(editable.toString());
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                boolean hasText = s.length() != 0;
                showClearView(hasText);

                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s.toString());
                }
            }
        });

        optionalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOptionalRunnable != null) {
                    onOptionalRunnable.run();
                }
            }
        });

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each setText fires its field's watcher, so clearing also hides the clear button
                // and sends empty strings to onAutocomplete and onTextChanged before inputCleared
                // runs.
                autoCompleteTextView.setText("");
                editText.setText("");

                //Reset Focus
                if (editText.getVisibility() == View.VISIBLE) {
                    editText.requestFocus();
                }

                // Checked after the plain field, so when both fields are visible the autocomplete
                // field ends up with focus.
                if (autoCompleteTextView.getVisibility() == View.VISIBLE) {
                    autoCompleteTextView.requestFocus();
                }

                if (clearListener != null) {
                    clearListener.inputCleared();
                }
            }
        });

        clearVisiblePadding = getPadding(editText);

        // Sets the starting state: no clear button, and, since showOptional is still false here, a
        // right padding equal to the left.
        showClearView(false);
    }

    private void showClearView(boolean show) {
        int[] clearVisiblePadding = this.clearVisiblePadding;
        if (show) {
            clearView.setVisibility(View.VISIBLE);
            optionalView.setVisibility(View.GONE);
            // Whether the clear button or the icon is shown, the inflated right padding is kept,
            // leaving room for the slot.
            editText.setPadding(clearVisiblePadding[0], clearVisiblePadding[1], clearVisiblePadding[2], clearVisiblePadding[3]);
        } else {
            clearView.setVisibility(View.GONE);

            // Example: inflated padding 16, 8, 48, 8 becomes 16, 8, 16, 8 when neither the clear
            // button nor the icon is shown, and returns to 16, 8, 48, 8 once either one shows.
            if (showOptional) {
                optionalView.setVisibility(View.VISIBLE);
                editText.setPadding(clearVisiblePadding[0], clearVisiblePadding[1], clearVisiblePadding[2], clearVisiblePadding[3]);
            } else {
                // No icon on the right, so mirror the left padding
                editText.setPadding(clearVisiblePadding[0], clearVisiblePadding[1], clearVisiblePadding[0], clearVisiblePadding[3]);
            }
        }
    }

    private int[] getPadding(View view) {
        return new int[]{view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom()};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_common_holder_clearable_edit_text;
    }
    //endregion
}
