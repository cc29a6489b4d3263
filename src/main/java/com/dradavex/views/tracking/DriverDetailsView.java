/*
 * A bottom drawer for ride tracking that shows the driver, the pickup time and the ride details,
 * and switches between a collapsed strip and a full sheet. bindViews looks up the child views and
 * wires the taps. Both the arrow hit box and the collapsed holder toggle open or close, then
 * become unclickable until the margin animator finishes. open and close run an expand or collapse
 * routine that animates the ride-details top margin, and at its start also moves the collapsed
 * text, the avatar and the pickup-time block. They then run the base drawer slide and an arrow
 * rotation. Setters fill text from booking and driver models, and those that change the layout
 * height report it through onViewHeightChanged.
 */
package com.dradavex.views.tracking;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrono.android_animations_actions.actions.Actions;
import com.dalrono.android_animations_actions.actions.Interpolations;
import com.google.android.gms.maps.model.LatLng;
import com.dradavex.R;
import com.dradavex.model.BookingResponse;
import com.dradavex.model.DriverInfo;
import com.dradavex.util.CircleTransform;
import com.dradavex.util.DateUtils;
import com.dradavex.util.StringUtils;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.TripView;
import com.dradavex.views.base.BottomDrawerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.Date;

/**
 * Whether the drawer is open comes from the base class through isOpen. The closed height used for
 * positioning and for the reported visible height is the current height of the collapsed holder,
 * so it reads 0 before layout.
 */
public class DriverDetailsView extends BottomDrawerView {

    /**
     * Given in dp and converted with ViewUtil.dp2px each time it is used. At the collapsed end the
     * negative margin pulls the ride details up by this much, and expanding animates it back to 0.
     */
    private static final int RIDE_DETAILS_TOP_MARGIN = -50;
    /**
     * In milliseconds, as the Android animators expect. The alpha fades of the collapsed text use
     * a quarter of it, 500 ms, and every other animation here uses the full 2000 ms.
     */
    private static final int ANIMATION_DURATION = 2000;

    /**
     * May stay null, and every call site checks it before use, so the view works without a
     * callback.
     */
    private DriverDetailsViewCallback listener;

    private View driverDetailsExpandedView;
    private View driverDetailsCollapsedHolder;
    private View driverDetailsCollapsedView;
    private View exactPickupTimeView;

    private TextView driverNameTextView;

    private TextView driverNameExpandedTextView;

    private ImageView arrowImageView;

    private TextView rideNumberTextView;
    private TripView tripView;

    private View rideDetailsView;

    private View driverAvatarHolderView;
    private View topHolderView;
    private View timeLeftToPickupViewHolder;
    private View pickupTimeHolderView;
    private View infoView;

    private TextView driverIdExpandedTextView;

    private TextView carClassExpandedTextView;

    private TextView carClassTextView;

    private TextView licencePlateExpandedTextView;

    private TextView licencePlateTextView;

    private RelativeLayout collapsedDriverDetailsHolder;

    private ImageView driverAvatarImageView;

    private View rideNoteViewHolder;

    private TextView rideNoteTextView;

    private TextView pickupTimeTextView;

    private MKLoader pickupTimeProgressIndicator;

    private TextView durationTitleTextView;

    private ImageView infoAlertImageView;

    private View arrowHitBoxView;

    private TextView infoTitleTextView;

    private TextView infoSubtitleTextView;

    public DriverDetailsView(Context context) {
        super(context);
    }

    public DriverDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DriverDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(DriverDetailsViewCallback listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_tracking_driver_details;
    }

    @Override
    protected void bindViews(View view) {
        // Super runs first so the base drawer is bound before the fields here are looked up.
        super.bindViews(view);

        arrowImageView = (ImageView) view.findViewById(R.id.arrow);
        infoView = view.findViewById(R.id.info_view);
        topHolderView = view.findViewById(R.id.top_holder);
        driverAvatarHolderView = view.findViewById(R.id.driver_avatar_holder);

        driverAvatarImageView = (ImageView) view.findViewById(R.id.driver_avatar_icon);

        driverNameTextView = (TextView) view.findViewById(R.id.driver_name);

        carClassTextView = (TextView) view.findViewById(R.id.driver_car_class);

        licencePlateTextView = (TextView) findViewById(R.id.licence_plate);

        driverNameExpandedTextView = (TextView) view.findViewById(R.id.driver_name_expanded);

        driverIdExpandedTextView = (TextView) view.findViewById(R.id.driver_id);

        carClassExpandedTextView = (TextView) view.findViewById(R.id.driver_car_class_expanded);

        licencePlateExpandedTextView = (TextView) view.findViewById(R.id.licence_plate_expanded);

        pickupTimeTextView = (TextView) view.findViewById(R.id.pickup_time);

        pickupTimeProgressIndicator = (MKLoader) view.findViewById(R.id.pickup_time_progress_indicator);

        durationTitleTextView = (TextView) view.findViewById(R.id.duration_title);

        infoAlertImageView = (ImageView) view.findViewById(R.id.info_alert_image);

        infoTitleTextView = (TextView) view.findViewById(R.id.info_title);

        infoSubtitleTextView = (TextView) view.findViewById(R.id.info_subtitle);

        driverDetailsCollapsedHolder = view.findViewById(R.id.driver_details_collapsed_holder);

        driverDetailsCollapsedView = view.findViewById(R.id.driver_details_collapsed_view);

        pickupTimeHolderView = view.findViewById(R.id.pickup_time_holder);
        timeLeftToPickupViewHolder = view.findViewById(R.id.time_left_to_pickup_holder);
        exactPickupTimeView = view.findViewById(R.id.exact_pickup_time_holder);

        driverDetailsExpandedView = view.findViewById(R.id.driver_details_expanded);

        rideNumberTextView = (TextView) view.findViewById(R.id.tracking_ride_number);

        tripView = (TripView) view.findViewById(R.id.tracking_trip_info_view);

        rideNoteViewHolder = view.findViewById(R.id.ride_note_holder);

        rideNoteTextView = (TextView) view.findViewById(R.id.ride_note_to_driver);

        rideDetailsView = findViewById(R.id.ride_details);

        // Both calls run once here, leaving the embedded trip view showing only the trip data
        // inside this panel.
        tripView.hideJobStatusView();

        tripView.hideTripHeaderView();

        view.findViewById(R.id.call_driver_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.callDriverSelected();
                }
            }
        });

        arrowHitBoxView = view.findViewById(R.id.arrow_hit_box);
        // Disabling happens after open or close has started. During the 2000 ms animation further
        // taps cannot start a competing toggle, and the margin animator's end callback makes the
        // control clickable again.
        arrowHitBoxView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen()) {
                    close();
                } else {
                    open();
                }

                disableArrowHitBoxView();
            }
        });

        collapsedDriverDetailsHolder = (RelativeLayout) view.findViewById(R.id.collapsed_driver_details_holder);
        // Uses the same toggle-and-disable logic as the arrow, so a tap anywhere on the collapsed
        // strip opens or closes the drawer.
        collapsedDriverDetailsHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen()) {
                    close();
                } else {
                    open();
                }

                disableArrowHitBoxView();
            }
        });
    }

    @Override
    protected void onPostLayoutInit() {
        // Runs at the end of postLayoutInit, so the listener can read getVisibleHeight once the
        // content has its position.
        if (listener != null) {
            listener.viewHeightChanged();
        }
    }

    /**
     * Open reports the whole view height, closed reports only the collapsed strip. For example, an
     * 800 px view with a 150 px strip reports 800 open and 150 closed.
     */
    @Override
    public int getVisibleHeight() {
        if (isOpen()) {
            return getHeight();
        }

        return getClosedScreenHeight();
    }

    @Override
    protected int getClosedScreenHeight() {
        return findViewById(R.id.collapsed_driver_details_holder).getHeight();
    }

    /**
     * When closed, the content is shifted down so that only the collapsed strip stays on screen.
     * For example, 800 - 150 = 650 puts the content's top at 650, while open places it at 0.
     */
    @Override
    protected void postLayoutInit() {
        if (isOpen()) {
            getContentView().setY(0);
        } else {
            getContentView().setY(getMeasuredHeight() - getClosedScreenHeight());
        }

        onPostLayoutInit();
    }

    @Override
    public void open() {
        // The expand animation starts before the base slide, so its start callback moves the
        // avatar, the collapsed text and the pickup block together with the drawer.
        expandDriverDetailsView();

        open(2.0f, null);

        // Turns the arrow to 180 degrees while open. close turns it back to 0, so its rotation
        // follows the drawer state.
        Actions.play(
          Actions.rotateTo(180.0f, 0.3f),
            arrowImageView
        );


        // The listener is told after the animations are already running, not after they end.
        if (listener != null) {
            listener.onOpening();
        }
    }

    @Override
    public void close() {
        // Offset passed to the base close: full height minus the collapsed strip, the place
        // postLayoutInit gives. The negative ride-details margin that collapse applies tucks the
        // details under the strip and moves nothing above it. Example: 600 - 120 = 480.
        final int date = (getHeight() - getClosedScreenHeight());

        collapseDriverDetailsView();

        // The collapse animations have already been started by the previous call, and the base
        // slide uses the offset computed above.
        close(2.0f, date, null);

        Actions.play(
          Actions.rotateTo(0.0f, 0.3f),
          arrowImageView
        );

        if (listener != null) {
            listener.onClosing();
        }
    }

    /**
     * The ride number is formatted into a string resource. The note holder is only made visible,
     * and a height change only reported, when the special instructions are non-empty.
     */
    public void setRideInfo(BookingResponse bookingResponse) {
        rideNumberTextView.setText(getContext().getString(R.string.tracking_ride_number, bookingResponse.reservationNumber));

        tripView.setTripInfo(bookingResponse, true);

        if (!TextUtils.isEmpty(bookingResponse.specialInstructions)) {
            rideNoteViewHolder.setVisibility(VISIBLE);

            rideNoteTextView.setText(bookingResponse.specialInstructions);

            onViewHeightChanged();
        }
    }

    /**
     * Returns early when the text is unchanged, which avoids another layout pass and height
     * notification. The posted runnable runs after the new text is laid out, so infoView's
     * measured height is current. The top holder's margin is set to that height minus 25 dp,
     * making it overlap the info view's bottom by 25 dp.
     */
    public void setInfoTitle(final String infoTitle){
        if (infoTitleTextView.getText().equals(infoTitle)) {
            return;
        }

        infoTitleTextView.setText(infoTitle);

        infoTitleTextView.post(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topHolderView.getLayoutParams();
                params.topMargin = infoView.getMeasuredHeight() - (int) ViewUtil.dp2px(getContext(), 25.f);
                topHolderView.setLayoutParams(params);

                onViewHeightChanged();
            }
        });
    }

    /**
     * Same flow as setInfoTitle: skip unchanged text, then after layout recompute the top holder's
     * margin from infoView's height and report the height change.
     */
    public void setInfoSubtitle(final String infoSubtitle) {
        if (infoSubtitleTextView.getText().equals(infoSubtitle)) {
            return;
        }

        infoSubtitleTextView.setText(infoSubtitle);

        infoSubtitleTextView.post(new Runnable() {
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topHolderView.getLayoutParams();
                params.topMargin = infoView.getMeasuredHeight() - (int) ViewUtil.dp2px(getContext(), 25.f);
                topHolderView.setLayoutParams(params);

                onViewHeightChanged();
            }
        });
    }

    public void showInfoSubtitle() {
        infoSubtitleTextView.setVisibility(View.VISIBLE);
    }

    public void hideInfoSubtitle() {
        // GONE removes the subtitle from layout, unlike INVISIBLE, so the info view gets shorter.
        // No height notification is sent here.
        infoSubtitleTextView.setVisibility(View.GONE);
    }

    public void setInfoTitleColor(int color) {
        infoTitleTextView.setTextColor(color);
    }

    public void showInfoAlertImage(boolean isToShow) {
        infoAlertImageView.setVisibility(isToShow ? View.VISIBLE : View.GONE);
    }

    /**
     * driverInfo must be non-null, since its licencePlate and imgUrl fields are read directly.
     * Name and car class go to both the collapsed and expanded labels in word-caps case. The
     * licence plate and driver id labels are left as they were when their values are empty, and
     * the separator is made visible on every call.
     */
    public void setDriverInfo(DriverInfo driverInfo) {
        setDriverInfoAvatarImage(driverInfo);

        String driverName = StringUtils.toWordCapsCase(DriverInfo.fullName(driverInfo));
        driverNameTextView.setText(driverName);

        String driverClass = StringUtils.toWordCapsCase(DriverInfo.carClass(driverInfo));
        carClassTextView.setText(driverClass);

        if (!TextUtils.isEmpty(driverInfo.licencePlate)) {
            String licencePlate = getContext().getString(R.string.drivers_licence_plate, driverInfo.licencePlate);
            licencePlateTextView.setText(licencePlate);
            licencePlateExpandedTextView.setText(licencePlate);
        }

        findViewById(R.id.expanded_details_separator).setVisibility(View.VISIBLE);

        driverNameExpandedTextView.setText(driverName);
        carClassExpandedTextView.setText(driverClass);

        String driverID = DriverInfo.driverId(driverInfo);
        if (!TextUtils.isEmpty(driverID)) {
            driverIdExpandedTextView.setText(getContext().getString(R.string.driver_id, driverID));
        }
    }

    /**
     * Switches to the ETA display: the exact-time view is hidden, the holder shown and the loader
     * removed. eta is passed as a double into the pickup_eta format string.
     */
    public void setTimeForJob(String title, double eta) {
        exactPickupTimeView.setVisibility(View.GONE);
        pickupTimeHolderView.setVisibility(View.VISIBLE);

        durationTitleTextView.setText(title);
        pickupTimeTextView.setText(getResources().getString(R.string.pickup_eta, eta));

        pickupTimeProgressIndicator.setVisibility(View.GONE);
    }

    /**
     * Hides only the ETA holder; the exact-pickup-time view keeps its own visibility.
     */
    public void hideTimeView() {
        pickupTimeHolderView.setVisibility(View.GONE);
    }

    /**
     * Hides the loader and shows the exact time. The zone abbreviation, the hours and minutes and
     * the AM/PM label are each worked out by DateUtils from the same date and location. The ETA
     * holder's visibility is left unchanged.
     */
    public void setExactPickupTime(Date date, LatLng latLng) {
        pickupTimeProgressIndicator.setVisibility(View.GONE);
        exactPickupTimeView.setVisibility(View.VISIBLE);

        TextView timeTextView = (TextView) findViewById(R.id.exact_pickup_time);
        TextView timeZoneTextView = (TextView) findViewById(R.id.exact_pickup_time_zone);
        TextView amPmTextView = (TextView) findViewById(R.id.exact_pickup_am_pm);

        String tz = DateUtils.getAbbreviatedTimeZone(date, latLng);
        timeZoneTextView.setText(tz);

        String tripTime = DateUtils.toTripHoursMinutes(date, latLng);
        timeTextView.setText(tripTime);

        String amPm = DateUtils.toTripAmPm(date, latLng);
        amPmTextView.setText(amPm);
    }

    /**
     * The bundled avatar is used both when there is no URL and when the Picasso load fails.
     * Otherwise the image is cropped by CircleTransform.
     */
    private void setDriverInfoAvatarImage(DriverInfo driverInfo) {
        if (TextUtils.isEmpty(driverInfo.imgUrl)) {
            driverAvatarImageView.setImageResource(R.drawable.driver_avatar);
            return;
        }

        Picasso.with(getContext())
                .load(driverInfo.imgUrl)
                .transform(new CircleTransform())
                .into(driverAvatarImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Intentionally blank
                    }

                    @Override
                    public void onError() {
                        driverAvatarImageView.setImageResource(R.drawable.driver_avatar);
                    }
                });
    }

    /**
     * Animates the ride-details top margin from the negative dp value to 0, revealing the details,
     * while the expanded view fades in alongside. Each frame rewrites the LinearLayout params, so
     * rideDetailsView's parent must be a LinearLayout or the cast fails. The start callback
     * launches the other movements, and the end callback makes the toggles clickable again.
     */
    private void expandDriverDetailsView() {
        Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(ANIMATION_DURATION);
        fadeInAnimation.setInterpolator(Interpolations.CircularEaseOut);

        int newMarginValue =
                (int) ViewUtil.dp2px(getContext(), RIDE_DETAILS_TOP_MARGIN);

        ValueAnimator anim = ValueAnimator.ofInt(newMarginValue, 0);
        anim.setDuration(ANIMATION_DURATION);
        anim.setInterpolator(Interpolations.CircularEaseOut);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rideDetailsView.getLayoutParams();
                layoutParams.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                rideDetailsView.setLayoutParams(layoutParams);
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                translateFadeOutCollapsedDriverDetailsView();

                scaleUpAndTranslateDriverAvatar();

                translateExpandedPickupTimeView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                enableArrowHitBoxView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Intentionally blank
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Intentionally blank
            }
        });

        anim.start();

        driverDetailsExpandedView.startAnimation(fadeInAnimation);
    }

    /**
     * Mirror of expandDriverDetailsView: the margin runs from 0 to the negative value and the
     * expanded view fades out. The start callback returns the collapsed text, avatar and pickup
     * block to their resting places, and the end callback makes the toggles clickable again.
     */
    private void collapseDriverDetailsView() {
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(ANIMATION_DURATION);
        fadeOutAnimation.setInterpolator(Interpolations.CircularEaseOut);

        int newMarginValue = (int) ViewUtil.dp2px(getContext(), RIDE_DETAILS_TOP_MARGIN);

        ValueAnimator anim = ValueAnimator.ofInt(0, newMarginValue);
        anim.setDuration(ANIMATION_DURATION);
        anim.setInterpolator(Interpolations.CircularEaseOut);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rideDetailsView.getLayoutParams();
                layoutParams.setMargins(0, (Integer) animation.getAnimatedValue(), 0, 0);
                rideDetailsView.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                translateFadeInCollapsedDriverDetailsView();

                scaleDownAndTranslateDriverAvatar();

                translateCollapsedPickupTimeView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                enableArrowHitBoxView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Intentionally blank
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Intentionally blank
            }
        });
        anim.start();

        driverDetailsExpandedView.startAnimation(fadeOutAnimation);
    }

    /**
     * The target is worked out in int division before the float sum. For example, with the
     * expanded view at x 0 and 400 wide, and the collapsed view 200 wide, xMoveBy = 0 + 200 - 50 =
     * 150. yMoveBy puts it 20 dp above the collapsed holder's bottom edge. The fade takes 500 ms,
     * so the text is gone long before the 2000 ms move ends. The animate() chain starts on its own
     * without start().
     */
    private void translateFadeOutCollapsedDriverDetailsView() {
        float xMoveBy = driverDetailsExpandedView.getX() +
                driverDetailsExpandedView.getWidth()/2 -
                driverDetailsCollapsedView.getMeasuredWidth()/4;

        float yMoveBy = driverDetailsCollapsedHolder.getY() +
                driverDetailsCollapsedHolder.getMeasuredHeight() -
                ViewUtil.dp2px(getContext(), 20);

        ObjectAnimator.ofFloat(driverDetailsCollapsedView, View.ALPHA, 0f)
                .setDuration(ANIMATION_DURATION/4)
                .start();

        driverDetailsCollapsedView.animate()
                .translationX(xMoveBy)
                .translationY(yMoveBy)
                .setDuration(ANIMATION_DURATION);
    }

    /**
     * Translations go back to 0 and alpha back to 1, undoing
     * translateFadeOutCollapsedDriverDetailsView from wherever it stopped.
     */
    private void translateFadeInCollapsedDriverDetailsView() {
        ObjectAnimator.ofFloat(driverDetailsCollapsedView, View.ALPHA, 1f)
                .setDuration(ANIMATION_DURATION/4)
                .start();

        driverDetailsCollapsedView.animate()
                .translationX(0)
                .translationY(0)
                .setDuration(ANIMATION_DURATION);
    }

    /**
     * The x offset is the collapsed holder's centre minus half the avatar holder's width. For
     * example, 0 + 180 - 40 = 140 px, used as a translation from the avatar's laid-out place. It
     * is enlarged to 1.2 and lifted by 1 dp.
     */
    private void scaleUpAndTranslateDriverAvatar() {
        float xMoveBy = (driverDetailsCollapsedHolder.getX() +
                driverDetailsCollapsedHolder.getWidth()/2) -
                driverAvatarHolderView.getWidth()/2;

        float yMoveBy = ViewUtil.dp2px(getContext(), -1);

        driverAvatarHolderView.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .translationX(xMoveBy)
                .translationY(yMoveBy)
                .setDuration(ANIMATION_DURATION);
    }

    /**
     * Resets the scale to 1 and the translation to 0, which undoes
     * scaleUpAndTranslateDriverAvatar.
     */
    private void scaleDownAndTranslateDriverAvatar() {
        driverAvatarHolderView.animate()
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(ANIMATION_DURATION);
    }

    private void translateCollapsedPickupTimeView() {
        pickupTimeHolderView.animate()
                .translationX(0)
                .translationY(0)
                .setDuration(ANIMATION_DURATION);
    }

    /**
     * Shifts the pickup block left by the holder width, less the pickup width, the call-button
     * width and 25 dp. For example, with a 360 px holder, a 100 px pickup block, an 80 px call
     * button and 25 dp at 25 px, the move is -(360 - 100 - 80 - 25) = -155.
     */
    private void translateExpandedPickupTimeView() {
        View callDriverHolderView =
                findViewById(R.id.call_driver_holder);

        float xMoveBy = -(driverDetailsCollapsedHolder.getWidth() -
                pickupTimeHolderView.getWidth() -
                callDriverHolderView.getWidth() -
                ViewUtil.dp2px(getContext(), 25));

        pickupTimeHolderView.animate()
                .translationX(xMoveBy)
                .translationY(0)
                .setDuration(ANIMATION_DURATION);
    }

    /**
     * Both controls share the toggle handler, so they are enabled and disabled together, or the
     * other one could start a second animation mid-run.
     */
    private void enableArrowHitBoxView() {
        arrowHitBoxView.setClickable(true);
        collapsedDriverDetailsHolder.setClickable(true);
    }

    private void disableArrowHitBoxView() {
        arrowHitBoxView.setClickable(false);
        collapsedDriverDetailsHolder.setClickable(false);
    }

    /**
     * Implemented by the screen hosting the drawer. viewHeightChanged fires after layout and after
     * info or note changes so the host can re-read getVisibleHeight.
     */
    public interface DriverDetailsViewCallback {

        void callDriverSelected();

        void onOpening();

        void onClosing();

        void viewHeightChanged();
    }
}
