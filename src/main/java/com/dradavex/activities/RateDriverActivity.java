/*
 * Shows the driver of a finished job so the user can give a star rating with an optional comment,
 * mark the driver as preferred, or skip. The job id and driver come from intent extras and are
 * also saved through UserDefaultsService until the screen is left. Network calls are fired without
 * waiting, and their results arrive as EventBus events in the on(...) methods, which hide the
 * spinner, set the switch or leave the screen. Skipping and both outcomes of rating end in
 * startHomeActivity, which clears DataService and the saved model and restarts HomeActivity as a
 * fresh task.
 */
package com.dradavex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.activities.base.OnKeyboardStateChangeListener;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.DriverInfo;
import com.dradavex.model.RateDriverRequest;
import com.dradavex.networking.driver.DeletePreferredDriver;
import com.dradavex.networking.driver.GetPreferredDrivers;
import com.dradavex.networking.driver.RateDriver;
import com.dradavex.networking.driver.SetPreferredDriver;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.util.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;

public class RateDriverActivity extends BaseActivity {
    public static final String JOB_ID_KEY = "job_id";
    public static final String DRIVER_INFO_KEY = "driver_info";
    /**
     * Stays 0 when the activity is started without extras.
     */
    private int jobId;
    private DriverInfo driverInfo;
    private ImageView driverImageView;
    private TextView driverFullNameTextView;
    private RatingBar ratingBarView;
    private Switch preferredDriverSwitch;
    private EditText commentsEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_driver);
        // Without extras, jobId stays 0 and driverInfo stays null, so setDriverDetails shows the
        // placeholder and the preferred switch sends nothing.
        if (getIntent().getExtras() != null) {
            jobId = getIntent().getExtras().getInt(JOB_ID_KEY);
            driverInfo = (DriverInfo) getIntent().getExtras().getSerializable(DRIVER_INFO_KEY);

            RateDriverModel rateDriverModel = new RateDriverModel();
            rateDriverModel.driverInfo = driverInfo;
            rateDriverModel.jobId = jobId;

            // The saved model is reset to null in startHomeActivity, so it lives only while this
            // screen is in use.
            UserDefaultsService.saveRateDriverModel(rateDriverModel);
        }

        driverImageView = (ImageView) findViewById(R.id.driver_image_view);
        driverFullNameTextView = (TextView) findViewById(R.id.driver_full_name);
        ratingBarView = (RatingBar) findViewById(R.id.driver_rating_view);
        preferredDriverSwitch = (Switch) findViewById(R.id.preferred_driver_switch);
        commentsEditText = (EditText) findViewById(R.id.note_edit_text);

        findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHomeActivity();
            }
        });

        // Must run after the findViewById calls above, because it writes straight into those
        // views.
        setDriverDetails();


        // The listener also fires when on(GetPreferredDriversSuccess) calls setChecked with a
        // changed value, so loading the list can itself send a set or delete request.
        preferredDriverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a driver id no request is sent and no spinner is shown.
                if (driverInfo != null && !TextUtils.isEmpty(driverInfo.driverId)) {
                    if (isChecked) {
                        new SetPreferredDriver(driverInfo.driverId).execute();
                    } else {
                        new DeletePreferredDriver(driverInfo.driverId).execute();
                    }
                    showProgress();
                }

            }
        });


        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float that the cast truncates, so half a star gives 0 and is
                // rejected, while 3.5 stars is sent as 3.
                int rating = (int) ratingBarView.getRating();
                if (rating < 1) {
                    showErrorMessage(getString(R.string.please_rate_your_driver));
                } else {
                    showProgress();
                    RateDriverRequest rateDriverRequest = new RateDriverRequest();
                    // A null account code is sent as an empty string, while the customer id is
                    // passed on as it is.
                    rateDriverRequest.accountId = DataService.data().getAccountCode() != null ? DataService.data().getAccountCode() : "";
                    rateDriverRequest.comments = commentsEditText.getText().toString();
                    rateDriverRequest.customerId = DataService.data().getCustomerId();
                    rateDriverRequest.jobId = jobId;
                    rateDriverRequest.rating = (int) ratingBarView.getRating();
                    // Null when there is no driver info; the rating is still sent.
                    rateDriverRequest.driverId = driverInfo != null ? driverInfo.driverId : null;

                    new RateDriver(rateDriverRequest).execute();
                    showProgress();
                }
            }
        });

        addOnKeyboardStateChangeListener(new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardStateChange(boolean opened) {
                // Hides the driver block while the soft keyboard is open and shows it again when
                // the keyboard closes.
                findViewById(R.id.driver_details_view).setVisibility(opened ? View.GONE : View.VISIBLE);
            }
        });

        // Fetches the preferred list on each create so the switch matches the server; the success
        // handler hides the spinner again.
        new GetPreferredDrivers().execute();
        showProgress();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Rate Driver screen";
    }

    @Subscribe
    public void on(NetworkEvents.GetPreferredDriversSuccess event) {
        hideProgress();
        if (driverInfo != null && !TextUtils.isEmpty(driverInfo.driverId)) {
            // Checked only when the returned collection contains this driver's id.
            preferredDriverSwitch.setChecked(event.content.contains(driverInfo.driverId));
        } else {
            preferredDriverSwitch.setChecked(false);
        }
    }

    @Subscribe
    public void on(NetworkEvents.SetPreferredDriverSuccess event) {
        hideProgress();
    }

    @Subscribe
    public void on(NetworkEvents.DeletePreferredDriverSuccess event) {
        hideProgress();
    }

    /**
     * Rating success and failure both leave the screen the same way, and neither shows a message.
     */
    @Subscribe
    public void on(NetworkEvents.RateDriverSuccess event) {
        startHomeActivity();
    }

    @Subscribe
    public void on(NetworkEvents.RateDriverFailure event) {
        startHomeActivity();
    }

    /**
     * Shared exit path: drops the spinner, clears session data and the saved model, then replaces
     * the whole task with HomeActivity.
     */
    private void startHomeActivity() {
        hideProgress();
        DataService.clear();
        UserDefaultsService.saveRateDriverModel(null);
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from Home cannot
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void setDriverDetails() {
        if (driverInfo == null) {
            driverImageView.setImageResource(R.drawable.driver_avatar);
            driverFullNameTextView.setVisibility(View.GONE);
            findViewById(R.id.your_driver_title).setVisibility(View.GONE);

        } else {
            String title = DriverInfo.fullName(driverInfo);
            // Prefixes the name with the id when the id is not empty; id "42" and name "Ann Lee"
            // give "42 Ann Lee".
            if (!DriverInfo.driverId(driverInfo).isEmpty()) {
                title = DriverInfo.driverId(driverInfo) + " " + title;
            }
            driverFullNameTextView.setText(title);

            if (TextUtils.isEmpty(driverInfo.imgUrl)) driverImageView.setImageResource(R.drawable.driver_avatar);
            else {
                // Picasso loads the image asynchronously and crops it to a circle; the placeholder
                // avatar is used only when loading fails.
                Picasso.with(this).load(driverInfo.imgUrl)
                        .transform(new CircleTransform())
                        .into(driverImageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                driverImageView.setImageResource(R.drawable.driver_avatar);
                            }
                        });
            }
        }
    }

    /**
     * Holds the job id and driver passed to UserDefaultsService.saveRateDriverModel.
     */
    public class RateDriverModel {
        public DriverInfo driverInfo;
        public int jobId;
    }
}
