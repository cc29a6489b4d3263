/*
 * Shows the one or two rides just booked and offers follow-up actions: saving a ride, booking a
 * return ride or a new one, emailing the bookings, adding the first booking to the device
 * calendar, or sending it to TripIt. The ride list is built once in onCreate from DataService's
 * first and second ride, and RidesAdapter renders it, reading savedRides to decide each row's
 * saved state. Share actions work on cloned copies held in bookingsToShare. A calendar write may
 * have to wait for the permission callback. Email sends are counted in loadingCount so that the
 * confirmation dialog appears only after the last success event.
 */
package com.dradavex.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.BookingResponse;
import com.dradavex.networking.job.SendJobConfirmationEmail;
import com.dradavex.services.CalendarEventService;
import com.dradavex.services.DataService;
import com.dradavex.services.MailSenderService;
import com.dradavex.util.ValidationUtils;
import com.dradavex.util.ViewUtil;
import com.smartlook.sdk.smartlook.Smartlook;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ThankYouActivity extends BaseDrawerActivity {

    public static final int WRITE_EVENT_TO_CALENDAR_REQUEST = 22;
    public static final int SEND_TO_TRIPIT_REQUEST = 32;

    /**
     * Request code matched in onRequestPermissionsResult to resume the calendar write after the
     * user grants access.
     */
    private final int WRITE_CALENDAR_PERMISSION_REQUEST = 11;
    /**
     * Base request code for SaveRideActivity; the ride's index in rides is added to it, so ride 0
     * reports back as 72 and ride 1 as 73, and onActivityResult subtracts it again.
     */
    private final int SAVE_RIDE_REQUEST_CODE = 72;

    /**
     * Rides in display order; an index here is both the adapter position and the request-code
     * offset used by saveRide.
     */
    private ArrayList<BookingResponse> rides = new ArrayList<>();
    /**
     * Cloned snapshot of rides taken by each share action; the permission callback reads it, so it
     * has to be filled before the permission request is made.
     */
    private ArrayList<BookingResponse> bookingsToShare = new ArrayList();
    /**
     * Rides shown as saved; membership is tested with contains, so it depends on how
     * BookingResponse defines equality.
     */
    private ArrayList<BookingResponse> savedRides = new ArrayList<>();

    private RecyclerView ridesRecyclerView;
    private TextView bookANewRide;

    /**
     * Ordinal label per adapter position; a position past the end of this array gets an empty
     * ordinal.
     */
    private int[] ordinalIds = new int[] { R.string.first, R.string.second };

    /**
     * Number of confirmation emails sent but not yet reported back as successful.
     */
    private int loadingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Smartlook.stopRecording();

        // Filled before the adapter is attached, so the first getItemCount already sees the final
        // list.
        fillRides();

        bookANewRide = (TextView) findViewById(R.id.book_a_new_ride);
        bookANewRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking data is cleared, then HomeActivity starts as a new task with the old
                // task cleared, so Back cannot return to this screen.
                DataService.clear();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        ridesRecyclerView = (RecyclerView) findViewById(R.id.rides_recycler_view);
        ridesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ridesRecyclerView.setAdapter(new RidesAdapter());

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRidesActivity(RidesActivity.RidesFilter.NEXT);
            }
        });

        findViewById(R.id.hamburger_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSideMenu();
            }
        });

        findViewById(R.id.email_booking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmailBookingAlertDialog();
            }
        });

        findViewById(R.id.add_to_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy is taken before the permission check so that onRequestPermissionsResult
                // still has the bookings after a grant; only the first booking is written to the
                // calendar.
                bookingsToShare = createRidesHardCopy(rides);
                if (ActivityCompat.checkSelfPermission(ThankYouActivity.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    String[] permission = {Manifest.permission.WRITE_CALENDAR};
                    ActivityCompat.requestPermissions(ThankYouActivity.this, permission, WRITE_CALENDAR_PERMISSION_REQUEST);
                } else if (!bookingsToShare.isEmpty()) {
                    CalendarEventService.saveEventToCalendar(bookingsToShare.get(0), ThankYouActivity.this);
                }
            }
        });

        findViewById(R.id.send_to_tripit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the calendar action, only the first booking is sent.
                bookingsToShare = createRidesHardCopy(rides);

                if (!bookingsToShare.isEmpty()) {
                    MailSenderService.sendRidesToTripit(bookingsToShare.get(0), ThankYouActivity.this);
                }
            }
        });

        // The linked-ride dialog appears only when the current booking was an edit whose info
        // names a linked job.
        if (DataService.data().editInfo != null && DataService.data().editInfo.linkedJobId != null) {
            showLinkedRideSavedDialog();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Thank You screen";
    }

    @Override
    public void onBackPressed() {
        // bookNewRide clears data, opens HomeActivity and finishes; the default back handling then
        // runs as well.
        bookNewRide();
        super.onBackPressed();
    }

    private void startRidesActivity(RidesActivity.RidesFilter ridesFilter) {
        Intent intent = new Intent(getApplicationContext(), RidesActivity.class);
        intent.putExtra("ride_filter", ridesFilter);
        // The intent is started from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK when an activity is launched from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_thank_you;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissionsResult[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionsResult, grantResults);
        // Only the calendar request with exactly one granted result continues; a denial does
        // nothing. It uses the copy made by the click handler.
        if (requestCode == WRITE_CALENDAR_PERMISSION_REQUEST && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!bookingsToShare.isEmpty()) {
                CalendarEventService.saveEventToCalendar(bookingsToShare.get(0), this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps the request code back to a ride index, e.g. 73 - 72 = 1. Other request codes such
        // as 22 or 32 give negative values, which the range check rejects along with cancelled
        // results.
        int rideIndex = requestCode - SAVE_RIDE_REQUEST_CODE;
        if (resultCode == RESULT_OK && rideIndex >= 0 && rideIndex < rides.size()) {
            BookingResponse savedRide = rides.get(rideIndex);
            // Avoids duplicate entries; notifyItemChanged rebinds the row so that the star and
            // caption switch to the saved state.
            if (!savedRides.contains(savedRide)) {
                savedRides.add(savedRide);
            }
            ridesRecyclerView.getAdapter().notifyItemChanged(rideIndex);
        }
    }

    @Subscribe
    public void on(NetworkEvents.SendJobConfirmationEmailSuccess event) {
        // One event arrives per successful send. With two bookings loadingCount starts at 2: the
        // first event leaves 1 and returns early, and the second reaches 0 and shows the dialog.
        loadingCount--;
        if (loadingCount > 0) return;

        hideProgress();
        new AlertDialog.Builder(this)
                .setTitle(R.string.your_booking_has_been_emailed)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Drops the flight info, prepares DataService for the return leg and opens HomeActivity
     * without finishing, so this screen stays on the back stack.
     */
    private void bookReturnRide() {
        DataService.data().flightInfo = null;
        DataService.data().setupReturnRide();
        startActivity(new Intent(this, HomeActivity.class));
    }

    private void saveRide(BookingResponse ride) {
        Intent intent = new Intent(this, SaveRideActivity.class);
        intent.putExtra("booking response extra", ride);
        // The ride's position is added to the base code; a ride not in the list gives indexOf -1,
        // i.e. code 71, which onActivityResult rejects.
        startActivityForResult(intent, SAVE_RIDE_REQUEST_CODE + rides.indexOf(ride));
    }

    /**
     * The first ride's saved flag comes from originalRideData when that exists and from the
     * current data otherwise; the second ride always uses the current data.
     */
    private void fillRides() {
        rides.clear();

        if (DataService.data().firstRide != null) {
            rides.add(DataService.data().firstRide);
            if (DataService.originalRideData() != null) {
                if (DataService.originalRideData().isSavedRide()) {
                    savedRides.add(DataService.data().firstRide);
                }
            } else {
                if (DataService.data().isSavedRide()) {
                    savedRides.add(DataService.data().firstRide);
                }
            }
        }
        if (DataService.data().secondRide != null) {
            rides.add(DataService.data().secondRide);
            if (DataService.data().isSavedRide()) {
                savedRides.add(DataService.data().secondRide);
            }
        }
    }

    private void bookNewRide() {
        DataService.clear();
        Intent bookNewRideIntent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP, an existing HomeActivity in the task has the activities above it removed
        // instead of a second copy being stacked.
        bookNewRideIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bookNewRideIntent.putExtra("show_menu", true);
        startActivity(bookNewRideIntent);
        finish();
    }

    private class RidesAdapter extends RecyclerView.Adapter<RideViewHolder> {

        @Override
        public RideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_ride_info, parent, false);
            return new RideViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RideViewHolder holder, int position) {
            String ordinal = "";
            // Positions past the ordinal table keep the empty string rather than indexing out of
            // bounds.
            if (position < ordinalIds.length) {
                ordinal = getString(ordinalIds[position]);
            }
            holder.setRide(rides.get(position), ordinal);
        }

        @Override
        public int getItemCount() {
            return rides.size();
        }

    }

    /**
     * Holds the ride last bound to it, so the save click always acts on the row's current ride
     * even after the view is recycled.
     */
    private class RideViewHolder extends RecyclerView.ViewHolder {

        private TextView rideIdView;
        private TextView rideAddressView;
        private ImageView starImageView;
        private TextView saveRideCaptionTextView;
        private ImageView reverseIconImageView;
        private TextView returnRideCaptionTextView;
        private View bookReturnRideView;
        private TextView bookingActionMessageTextView;

        private BookingResponse ride;

        RideViewHolder(View itemView) {
            super(itemView);
            rideIdView = (TextView) itemView.findViewById(R.id.ride_id);
            rideAddressView = (TextView) itemView.findViewById(R.id.ride_address);
            starImageView = (ImageView) itemView.findViewById(R.id.star_icon);
            saveRideCaptionTextView = (TextView) itemView.findViewById(R.id.save_ride_caption);
            reverseIconImageView = (ImageView) itemView.findViewById(R.id.reverse_icon);
            returnRideCaptionTextView = (TextView) itemView.findViewById(R.id.return_ride_caption);
            bookReturnRideView = itemView.findViewById(R.id.book_return_ride);

            bookReturnRideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookReturnRide();
                }
            });

            itemView.findViewById(R.id.save_ride).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saving is skipped for a ride that is already saved, so SaveRideActivity is
                    // not opened twice for it.
                    if (!savedRides.contains(ride)) {
                        saveRide(ride);
                    }
                }
            });

            bookingActionMessageTextView = (TextView) itemView.findViewById(R.id.booking_action_message);
        }

        private void setRide(BookingResponse ride, String ordinal) {
            this.ride = ride;

            rideIdView.setText("Your Ride #" + ride.reservationNumber);

            // Every view is reset on each bind because holders are reused between rows.
            boolean saved = savedRides.contains(ride);
            starImageView.setImageResource(saved ? R.drawable.star : R.drawable.star_light_gray);
            saveRideCaptionTextView.setText(saved ? R.string.ride_has_been_saved : R.string.save_ride);

            reverseIconImageView.clearColorFilter();
            returnRideCaptionTextView.setText(R.string.book_a_return_ride);
            bookReturnRideView.setVisibility(View.VISIBLE);
            // The return-ride option is hidden when the current booking is itself a return ride.
            if (DataService.data().returnRide) {
                bookReturnRideView.setVisibility(View.GONE);
            }

        }

    }


    /**
     * The title carries the edited job's id and the message the linked job's id; OK dismisses and
     * passes the linked id to editLinkedRide, and Cancel only dismisses.
     */
    private void showLinkedRideSavedDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_changes_to_linked_ride_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.changes_to_linked_ride_saved_title, String.valueOf(DataService.data().editInfo.jobId)))
                .setView(dialogView)
                .show();

        TextView message = (TextView) dialogView.findViewById(R.id.message);
        message.setText(getString(R.string.changes_to_linked_ride_saved_message, String.valueOf(DataService.data().editInfo.linkedJobId)));

        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                editLinkedRide(DataService.data().editInfo.linkedJobId);
            }
        });

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void editLinkedRide(int linkedJobId) {
    }

    /**
     * Clones each booking; a booking whose clone throws CloneNotSupportedException is left out, so
     * the copy can be shorter than the input.
     */
    private ArrayList<BookingResponse> createRidesHardCopy(ArrayList<BookingResponse> bookings) {
        ArrayList<BookingResponse> copyList = new ArrayList<>(bookings.size());
        for (BookingResponse booking : bookings) {
            try {
                copyList.add((BookingResponse)booking.clone());
            } catch (CloneNotSupportedException ignored) {
            }
        }
        return copyList;
    }

    /**
     * Builds a dialog with one text field, and Send is enabled only while the text passes
     * ValidationUtils.isEmailValid.
     */
    private void showEmailBookingAlertDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.email_booking_to);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        final int marginH = (int) ViewUtil.dp2px(this, 20);
        layoutParams.setMargins(marginH, 0, marginH, 0);
        container.addView(input, layoutParams);

        alertDialog.setView(container);

        alertDialog.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                bookingsToShare = createRidesHardCopy(rides);
                // Sends every booking to the same address, taking them from the head until the
                // list is empty, so bookingsToShare is empty afterwards.
                while (!bookingsToShare.isEmpty()) {
                    sendRidesViaEmail(input.getText().toString(), bookingsToShare.get(0));
                    bookingsToShare.remove(0);
                }
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = alertDialog.show();
        // The initial check runs after show() because getButton returns null before the dialog is
        // shown, and the watcher fires only when the text changes.
        if (!ValidationUtils.isEmailValid(input.getText().toString())) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(ValidationUtils.isEmailValid(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void sendRidesViaEmail(String email, BookingResponse booking) {
        // Bookings without a job id are skipped and add nothing to loadingCount, so the counter
        // matches the success events that can arrive.
        if (booking.jobId == null) return;
        showProgress();
        loadingCount++;
        new SendJobConfirmationEmail(booking.jobId, email).execute();
    }

}
