/*
 * Lets the customer see and change which notifications they get: SMS, push, and confirmation,
 * cancellation and receipt emails. Each resume attaches the switch listeners, shows progress and
 * asks for the stored preferences for the customer id from DataService. The success event fills
 * the five boolean fields and then the switches. From then on the listeners keep the fields in
 * step with the switches. The save button builds a NotificationsPreferences from the fields, not
 * from the switches, and sends it as an update; the update's success event closes the screen.
 */
package com.dradavex.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.profile.NotificationsPreferences;
import com.dradavex.model.profile.NotificationsPreferencesUpdate;
import com.dradavex.networking.profile.GetNotificationsPreferences;
import com.dradavex.services.DataService;

import org.greenrobot.eventbus.Subscribe;

public class NotificationsPreferencesActivity extends BaseActivity {

    /**
     * Switch views looked up in onCreate; the listeners that drive the fields below are attached
     * only in onResume.
     */
    Switch smsSwitch;
    Switch pushSwitch;
    Switch confirmationSwitch;
    Switch cancellationSwitch;
    Switch receiptSwitch;

    /**
     * Mirror of the switch states and the only source the save button reads. updateSwitchs writes
     * them from the loaded preferences, and the switch listeners write them afterwards; all start
     * false until the load succeeds.
     */
    boolean smsChecked;
    boolean pushChecked;
    boolean confirmationChecked;
    boolean cancellationChecked;
    boolean receiptChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications_preferences);

        // Save
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress shown here stays up until the update success event hides it and
                // finishes the activity.
                showProgress();
                NotificationsPreferences notificationsPreferences = new NotificationsPreferences(null);
                notificationsPreferences.smsNotification = smsChecked;
                notificationsPreferences.pushNotification = pushChecked;
                notificationsPreferences.confirmationEmail = confirmationChecked;
                notificationsPreferences.cancellationEmail = cancellationChecked;
                notificationsPreferences.receiptEmail = receiptChecked;
                // The customer id comes from DataService, as in the load request in onResume.
                notificationsPreferences.customerId = DataService.data().getCustomerId();
                new NotificationsPreferencesUpdate(notificationsPreferences).execute();
            }
        });

        // Cancel sends no update and leaves through onCancel and onBackPressed, so switch changes
        // that were not saved are dropped.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        smsSwitch = (Switch) findViewById(R.id.smsSwitch);
        pushSwitch = (Switch) findViewById(R.id.pushSwitch);
        confirmationSwitch = (Switch) findViewById(R.id.confirmationSwitch);
        cancellationSwitch = (Switch) findViewById(R.id.cancellationSwitch);
        receiptSwitch = (Switch) findViewById(R.id.receiptSwitch);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Notifications Preferences";
    }

    @Override
    protected void onResume() {
        // The listeners are attached before the load is requested, so the setChecked calls in
        // updateSwitchs also run through them, and each one writes back the value just loaded.
        super.onResume();

        // At least one of SMS and push stays enabled: the last enabled one can't be switched off
        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning SMS off is accepted only while push is on; otherwise the switch is set
                // back on, which fires this listener again with true. Example: sms on and push on,
                // the user turns sms off, so smsChecked becomes false and the block below makes
                // push unclickable.
                if (isChecked)
                    smsChecked = isChecked;
                else if (pushChecked)
                    smsChecked = isChecked;
                else
                    smsSwitch.setChecked(true);

                // Whichever of the two is the only one on becomes unclickable. When both are off,
                // no branch matches and clickability is left as it was.
                if (smsChecked && pushChecked == false) {
                    smsSwitch.setClickable(false);
                    pushSwitch.setClickable(true);
                } else if (smsChecked == false && pushChecked) {
                    smsSwitch.setClickable(true);
                    pushSwitch.setClickable(false);
                } else if (smsChecked && pushChecked) {
                    smsSwitch.setClickable(true);
                    pushSwitch.setClickable(true);
                }
            }
        });

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as the SMS listener with the roles swapped: push may go off only while
                // smsChecked is true.
                if (isChecked)
                    pushChecked = isChecked;
                else if (smsChecked)
                    pushChecked = isChecked;
                else
                    pushSwitch.setChecked(true);

                if (smsChecked && pushChecked == false) {
                    smsSwitch.setClickable(false);
                    pushSwitch.setClickable(true);
                } else if (smsChecked == false && pushChecked) {
                    smsSwitch.setClickable(true);
                    pushSwitch.setClickable(false);
                } else if (smsChecked && pushChecked) {
                    smsSwitch.setClickable(true);
                    pushSwitch.setClickable(true);
                }
            }
        });

        // The three email switches are independent and just copy their state into the fields.
        confirmationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmationChecked = isChecked;
            }
        });

        cancellationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cancellationChecked = isChecked;
            }
        });

        receiptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                receiptChecked = isChecked;
            }
        });

        // Runs on every resume, so coming back to this screen reloads the stored values over any
        // changes that were not saved.
        showProgress();
        new GetNotificationsPreferences(DataService.data().getCustomerId()).execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetNotificationsPreferencesSuccess event) {
        hideProgress();
        updateSwitchs(event.content);
    }

    private void updateSwitchs(NotificationsPreferences notificationsPreferences) {
        // The fields are set before any setChecked call, so when a switch change fires its
        // listener, the SMS/push guard sees the loaded value of the other switch. Example: the
        // load gives sms false and push true while sms is shown on; smsSwitch.setChecked(false)
        // reaches the listener with pushChecked already true, so sms is allowed to go off.
        smsChecked = notificationsPreferences.smsNotification;
        pushChecked = notificationsPreferences.pushNotification;
        confirmationChecked = notificationsPreferences.confirmationEmail;
        cancellationChecked = notificationsPreferences.cancellationEmail;
        receiptChecked = notificationsPreferences.receiptEmail;

        // Applies the same clickability rule as the listeners before the switches change, so a
        // channel that is the only one enabled is locked at once.
        if (smsChecked && !pushChecked) {
            smsSwitch.setClickable(false);
            pushSwitch.setClickable(true);
        } else if (!smsChecked && pushChecked) {
            smsSwitch.setClickable(true);
            pushSwitch.setClickable(false);
        } else if (smsChecked && pushChecked) {
            smsSwitch.setClickable(true);
            pushSwitch.setClickable(true);
        }

        smsSwitch.setChecked(smsChecked);
        pushSwitch.setChecked(pushChecked);
        confirmationSwitch.setChecked(confirmationChecked);
        cancellationSwitch.setChecked(cancellationChecked);
        receiptSwitch.setChecked(receiptChecked);
    }

    private void onCancel() {
        onBackPressed();
    }

    @Subscribe
    public void on(NetworkEvents.UpdateNotificationsPreferencesSuccess event) {
        // Ends the save started by the button: hides its progress and closes the screen.
        hideProgress();
        finish();
    }

}
