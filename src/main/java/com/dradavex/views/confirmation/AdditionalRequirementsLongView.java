/*
 * Differs from AdditionalRequirementsShortView only in the layout it inflates. Binding and setData
 * are inherited, so the long layout must contain views with the title, message and check_mark ids,
 * or the cached fields end up null.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dradavex.R;

public class AdditionalRequirementsLongView extends AdditionalRequirementsShortView {

    public AdditionalRequirementsLongView(Context context) {
        super(context);
    }

    public AdditionalRequirementsLongView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdditionalRequirementsLongView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_additional_requirements_long;
    }

}
