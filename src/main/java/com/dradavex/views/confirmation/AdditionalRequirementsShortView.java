/*
 * Shows one additional requirement as a title, a message line and a check mark. setData keeps its
 * inputs in public fields and then updates the views. An invalid entry with a non-empty message
 * shows that message in one fixed color and hides the check mark. A valid entry uses another fixed
 * color and shows the check mark.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class AdditionalRequirementsShortView extends BaseCompoundView {

    /**
     * These public fields mirror the last setData call, so callers can read an entry back without
     * querying views.
     */
    public boolean valid;
    public String title;
    public String message;
    public Integer udfId;

    private TextView titleTextView;
    private TextView messageTextView;
    private ImageView checkMark;

    public AdditionalRequirementsShortView(Context context) {
        super(context);
    }

    public AdditionalRequirementsShortView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdditionalRequirementsShortView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        titleTextView = (TextView) v.findViewById(R.id.title);
        messageTextView= (TextView) v.findViewById(R.id.message);
        checkMark = (ImageView) v.findViewById(R.id.check_mark);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_additional_requirements_short;
    }

    public void setData(Integer udfId, String title, String msg, boolean isValid) {
        this.udfId = udfId;
        this.title = title;
        this.message = msg;
        this.valid = isValid;

        // An invalid entry with a null or empty message changes only the title, so the earlier
        // message text, color and check-mark state stay as they were.
        if (!valid && msg != null && !msg.equalsIgnoreCase("")) {
            messageTextView.setText(msg);
            messageTextView.setTextColor(Color.parseColor("#D0021B"));
            checkMark.setVisibility(View.GONE);
        }
        if (valid) {
            // A valid entry with a null or empty message keeps the earlier message text but still
            // switches the color and shows the check mark.
            if (msg != null) {
                if (!msg.equalsIgnoreCase(""))
                    messageTextView.setText(msg);
            }

            messageTextView.setTextColor(Color.parseColor("#9D7A52"));
            checkMark.setVisibility(View.VISIBLE);
        }


        titleTextView.setText(title);
    }
}
