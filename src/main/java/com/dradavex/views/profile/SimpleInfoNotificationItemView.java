/*
 * Notification settings row built around a push-notifications Switch: bindViews caches the switch,
 * and setSwitch sets its checked state.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.dradavex.R;
import com.dradavex.views.base.BaseCompoundView;

public class SimpleInfoNotificationItemView extends BaseCompoundView {

	public SimpleInfoNotificationItemView(Context context) {
		super(context);
	}

	public SimpleInfoNotificationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleInfoNotificationItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    private Switch pushNotificationsEnabled;

    protected void bindViews(View view) {
        super.bindViews(view);
        pushNotificationsEnabled = (Switch)view.findViewById(R.id.push_notifications_enabled);
    }

    /**
     * Reuses the SimpleInfoItemView styleable, but getParams only defers to the base class, so the
     * title, titleColor and subtitle attributes are not applied by this class.
     */
    protected int[] getStyleableId() {
        return R.styleable.SimpleInfoItemView;
    }

    protected void getParams(final TypedArray styles) {
        super.getParams(styles);
    }

    protected int getLayoutId() {
        return R.layout.view_profile_simple_info_notification_item;
    }

    /**
     * If a listener is registered on the switch, setChecked notifies it when the state actually
     * changes.
     */
    public void setSwitch(boolean isNotificationOn) {
        pushNotificationsEnabled.setChecked(isNotificationOn);
    }
}
