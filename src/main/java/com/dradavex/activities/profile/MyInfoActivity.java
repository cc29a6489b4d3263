/*
 * Builds the customer's info screen as one flat list of marker objects, drawn by an inner
 * RecyclerView adapter that picks each row view from the marker's class. refreshData reads the
 * customer from DataService on each resume and after a reloaded profile. It turns the fields into
 * editable info rows, the push setting into a switch row, and four actions into runnable rows.
 * Toggling the switch, resetting the password and deleting the profile each start a network
 * request, and the result comes back as an event-bus event handled by an on(...) method. A profile
 * update is followed by a profile reload, and only that reload's success hides the progress and
 * rebuilds the list.
 */
package com.dradavex.activities.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.WelcomeActivity;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Customer;
import com.dradavex.model.profile.CustomerUpdate;
import com.dradavex.networking.authentication.CloseProfile;
import com.dradavex.networking.customer.GetCustomerProfile;
import com.dradavex.networking.profile.ResetPassword;
import com.dradavex.networking.profile.UpdateProfile;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.services.WebSocketService;
import com.dradavex.services.notifications.PushNotificationService;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.profile.ActionItemView;
import com.dradavex.views.profile.HeaderItemView;
import com.dradavex.views.profile.SimpleInfoItemView;
import com.dradavex.views.profile.SimpleInfoNotificationItemView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class MyInfoActivity extends BaseActivity {

    private ImageView backButton;
    private RecyclerView recyclerView;

    /**
     * Rows in display order; each entry is a HeaderMarker, InfoMarker, NotificationInfoMarker or
     * ActionMarker. The adapter reads this list directly, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_my_info);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set here, before onResume runs, because refreshData redraws through
        // recyclerView.getAdapter(), which would be null until this call.
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "My Info screen";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on each resume, so changes made to the stored customer while another screen was
        // on top show on return; this reads DataService and sends no request.
        refreshData();
    }

    /**
     * Clears and rebuilds the whole list. With no customer loaded, only the spacer header and the
     * action rows appear.
     */
    private void refreshData() {
        // Clearing first keeps repeated calls from stacking rows. With a loaded customer the
        // result is 11 rows: the info header, four field rows, the notification row, a blank
        // header and four action rows.
        items.clear();

        items.add(new HeaderMarker(getString(R.string.info)));

        Customer customer = DataService.data().getCustomer();
        if (customer != null) {
            items.add(new InfoMarker(customer.firstName, getString(R.string.first_name), EditInfoActivity.Purpose.FirstName));
            items.add(new InfoMarker(customer.lastName, getString(R.string.last_name), EditInfoActivity.Purpose.LastName));

            String email = "";
            // A null email leaves an empty row title; lowering the case changes only the shown
            // copy, since Java strings are immutable and the customer keeps its own value.
            if (customer.email != null && customer.email != null) {
                email = customer.email.toLowerCase();
            }
            items.add(new InfoMarker(email, getString(R.string.email), EditInfoActivity.Purpose.Email));

            // A number containing "+" is parsed with no default region and shown in international
            // format. Any other number is read as a US number and shown in national format, e.g.
            // "2125550100" becomes "(212) 555-0100". A number that does not parse is shown as stored.
            boolean isInternational = customer.phone.contains("+");

            // A new util instance is created on each refresh, using the application context rather
            // than this activity.
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(App.getContext());

            try {
                PhoneNumber phoneNumber = phoneUtil.parse(customer.phone, isInternational ? null : "US");
                PhoneNumberUtil.PhoneNumberFormat format = isInternational ?
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL :
                        PhoneNumberUtil.PhoneNumberFormat.NATIONAL;
                String formattedNumber = phoneUtil.format(phoneNumber, format);

                items.add(new InfoMarker(formattedNumber, getString(R.string.mobile_phone), EditInfoActivity.Purpose.Mobile));
            } catch (NumberParseException e) {
                // The unparsed fallback keeps the Mobile row in the list, so its edit entry stays
                // reachable even when the stored number cannot be parsed.
                items.add(new InfoMarker(customer.phone, getString(R.string.mobile_phone), EditInfoActivity.Purpose.Mobile));
            }


            // Carries the push flag as it was at this refresh; the switch's click handler inverts
            // this captured value rather than reading the customer again.
            items.add(new NotificationInfoMarker(customer.pushNotificationEnabled));
        }

        // The blank header and the four actions are added whether or not a customer is loaded, so
        // the actions are always listed.
        items.add(new HeaderMarker(""));
        items.add(new ActionMarker(getString(R.string.notifications_preferences), new Runnable() {
            @Override
            public void run() {
                onNotificationsPreferences();
            }
        }));
        items.add(new ActionMarker(getString(R.string.manage_communication_preferences), new Runnable() {
            @Override
            public void run() {
                onManageCommunicationPreferences();
            }
        }));
        items.add(new ActionMarker(getString(R.string.change_password), new Runnable() {
            @Override
            public void run() {
                onResetPassword();
            }
        }));
        items.add(new ActionMarker(getString(R.string.delete_profile), new Runnable() {
            @Override
            public void run() {
                onDeleteProfile();
            }
        }));

        // A full redraw rather than per-row notices, since every row may have changed after the
        // clear.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Maps each marker class to a row view. getItemViewType chooses the type from the marker's
     * runtime class, and onCreateViewHolder and onBindViewHolder switch on the same constants, so
     * a new marker needs a case in all three.
     */
    private class Adapter extends RecyclerView.Adapter<ViewUtil.TypedViewHolder> {

        private final int INFO_TYPE = 0;
        private final int HEADER_TYPE = 1;
        private final int ACTION_TYPE = 2;
        private final int INFO_TYPE_NOTIFICATION = 3;

        @Override
        public ViewUtil.TypedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case INFO_TYPE:
                    return new InfoViewHolder(new SimpleInfoItemView(MyInfoActivity.this));
                case HEADER_TYPE:
                    return new HeaderViewHolder(new HeaderItemView(MyInfoActivity.this));
                case INFO_TYPE_NOTIFICATION:
                    return new InfoViewNotificationHolder(new SimpleInfoNotificationItemView(MyInfoActivity.this));
                case ACTION_TYPE:
                    return new ActionViewHolder(new ActionItemView(MyInfoActivity.this));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(ViewUtil.TypedViewHolder holder, int position) {
            // The item and its type come from the same position, so each cast below matches the
            // class that getItemViewType tested.
            final Object item = items.get(position);
            switch (getItemViewType(position)) {
                case INFO_TYPE:
                    final InfoMarker infoMarker = (InfoMarker) item;

                    SimpleInfoItemView simpleInfoItemView = ((InfoViewHolder) holder).getTypedItemView();
                    simpleInfoItemView.setTitle(infoMarker.title);
                    simpleInfoItemView.setSubtitle(infoMarker.subtitle);
                    // Tapping a field row opens EditInfoActivity with that row's Purpose through
                    // onEditInfo.
                    simpleInfoItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onEditInfo(infoMarker.purpose);
                        }
                    });
                    break;
                case INFO_TYPE_NOTIFICATION:
                    final NotificationInfoMarker notificationInfoMarker = (NotificationInfoMarker) item;

                    SimpleInfoNotificationItemView simpleInfoItemNotificationView = ((InfoViewNotificationHolder) holder).getTypedItemView();
                    simpleInfoItemNotificationView.setSwitch(notificationInfoMarker.notification);
                    simpleInfoItemNotificationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The update copies the whole current customer and changes only the
                            // push flag, to the opposite of the value this row was bound with; a
                            // row bound with true sends false. The progress shown here is hidden
                            // only once UpdateProfileSuccess has led to GetCustomerProfileSuccess.
                            CustomerUpdate customerUpdate = new CustomerUpdate(DataService.data().getCustomer());
                            if (notificationInfoMarker.notification) {
                                customerUpdate.pushNotificationEnabled = false;
                            } else {
                                customerUpdate.pushNotificationEnabled = true;
                            }
                            showProgress();
                            new UpdateProfile(customerUpdate).execute();
                        }
                    });
                    break;
                case HEADER_TYPE:
                    HeaderMarker headerMarker = (HeaderMarker) item;
                    HeaderItemView headerItemView = ((HeaderViewHolder) holder).getTypedItemView();
                    headerItemView.setTitle(headerMarker.title);
                    break;
                 case ACTION_TYPE:

                     final ActionMarker actionMarker = (ActionMarker) item;
                     ((ActionViewHolder) holder).getTypedItemView().setTitle(actionMarker.actionName);
                     // The listener is set on the holder's root view; an action whose runnable is
                     // null does nothing when tapped.
                     holder.itemView.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             if(actionMarker.actionRunnable != null){
                                 actionMarker.actionRunnable.run();
                             }
                         }
                     });

                     break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);

            if (item instanceof InfoMarker) {
                return INFO_TYPE;
            } else if (item instanceof NotificationInfoMarker) {
                return INFO_TYPE_NOTIFICATION;
            } else if (item instanceof HeaderMarker) {
                return HEADER_TYPE;
            } else if(item instanceof ActionMarker){
                return ACTION_TYPE;
            }

            // Any other class gives -1, which matches no case in onCreateViewHolder, so it returns
            // null.
            return -1;
        }
    }

    private static class InfoViewHolder extends ViewUtil.TypedViewHolder<SimpleInfoItemView> {

        public InfoViewHolder(SimpleInfoItemView itemView) {
            super(itemView);
        }
    }

    private static class InfoViewNotificationHolder extends ViewUtil.TypedViewHolder<SimpleInfoNotificationItemView> {

        public InfoViewNotificationHolder(SimpleInfoNotificationItemView itemView) {
            super(itemView);
        }
    }

    private static class HeaderViewHolder extends ViewUtil.TypedViewHolder<HeaderItemView> {

        public HeaderViewHolder(HeaderItemView itemView) {
            super(itemView);
        }
    }

    private static class ActionViewHolder extends ViewUtil.TypedViewHolder<ActionItemView> {

        public ActionViewHolder(ActionItemView itemView) {
            super(itemView);
        }
    }

    /**
     * One customer field row: title holds the shown value, subtitle the field's label, and purpose
     * is passed on when the row is tapped.
     */
    private static class InfoMarker {
        String title;
        String subtitle;
        EditInfoActivity.Purpose purpose;

        public InfoMarker(String title, String subtitle, EditInfoActivity.Purpose purpose) {
            this.title = title;
            this.subtitle = subtitle;
            this.purpose = purpose;
        }
    }

    /**
     * The push switch row; notification is both the state the switch is drawn with and the state a
     * tap inverts.
     */
    private static class NotificationInfoMarker {
        boolean notification;

        public NotificationInfoMarker(boolean notification) {
            this.notification = notification;
        }
    }

    /**
     * A tappable row labelled by actionName; refreshData binds each runnable to one of the on...
     * methods below.
     */
    private static class ActionMarker {
        String actionName;
        Runnable actionRunnable;

        public ActionMarker(String actionLabel, Runnable actionRun) {
            this.actionName = actionLabel;
            this.actionRunnable = actionRun;
        }
    }

    /**
     * Section header row; refreshData gives one an empty title to separate the fields from the
     * actions.
     */
    private static class HeaderMarker {
        String title;

        public HeaderMarker(String title) {
            this.title = title;
        }
    }

    private void onEditInfo(EditInfoActivity.Purpose purpose) {
        Intent intent = new Intent(this, EditInfoActivity.class);

        // The "purpose key" string is the only link to the receiving screen, so it must stay
        // identical to the key read there.
        intent.putExtra("purpose key", purpose);
        startActivity(intent);
    }

    private void onNotificationsPreferences() {
        Intent intent = new Intent(this, NotificationsPreferencesActivity.class);
        startActivity(intent);
    }

    private void onManageCommunicationPreferences() {
        // Does nothing when no customer is loaded or the stored email is null or empty.
        if (DataService.data().getCustomer() != null) {
            String email = DataService.data().getCustomer().email;
            if (!TextUtils.isEmpty(email)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // The email is Base64-encoded without line breaks and then percent-encoded,
                // because Base64 output can hold '+', '/' and '=', which a query parameter would
                // otherwise alter.
                String emailEncoded = Uri.encode(Base64.encodeToString(email.getBytes(), Base64.NO_WRAP));

                String url = "https://www.rides.example/marketing-preferences?v=" + emailEncoded;

                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }
    /**
     * Deleting needs confirmation: only the positive button calls tryToDeleteProfile, and cancel
     * just closes the dialog.
     */
    private void onDeleteProfile() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_profile_title)
                .setMessage(R.string.delete_profile_info)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryToDeleteProfile();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // AlertDialog creates its buttons on show(), so the recolouring has to come after the show
        // call.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));
    }

    private void tryToDeleteProfile() {
        // No progress is shown here; the outcome arrives as CloseProfileSuccess or
        // CloseProfileFailure.
        new CloseProfile().execute();
    }

    private void onResetPassword() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                                    .setTitle(R.string.reset_password_dialog_title)
                                    .setMessage(R.string.reset_password_dialog_message)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            tryToResetPassword();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
        // As with the delete dialog, the buttons exist only after show(), so they are recoloured
        // here.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));
    }

    private void tryToResetPassword() {
        Customer customer = DataService.data().getCustomer();

        // The reset goes to the stored email, so with no customer or an empty email an error
        // dialog is shown and no request is sent.
        if (customer != null && customer.email != null && !TextUtils.isEmpty(customer.email)) {
            showProgress();
            new ResetPassword(customer.email).execute();
        } else {
            new AlertDialog.Builder(this)
                .setMessage(R.string.reset_password_dialog_error_no_default_email)
                .setPositiveButton(R.string.ok, null)
                .show();
        }
    }

    @Subscribe
    public void on(NetworkEvents.ResetPasswordSuccess event) {
        // Hides the progress shown by tryToResetPassword before confirming that the reset was
        // sent.
        hideProgress();
        new AlertDialog.Builder(this)
            .setMessage(R.string.reset_password_success)
            .setPositiveButton(R.string.ok, null)
            .show();
    }

    @Subscribe
    public void on(NetworkEvents.UpdateProfileSuccess updateProfileSuccess) {
        // The update response does not refresh the screen itself; the profile is fetched again,
        // and the list is rebuilt when that fetch succeeds.
        new GetCustomerProfile().execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerProfileSuccess getCustomerProfileSuccess) {
        hideProgress();
        // Hides the progress shown by the notification toggle and rebuilds every row from
        // DataService's customer.
        refreshData();
    }

    @Subscribe
    public void on(NetworkEvents.CloseProfileSuccess event) {
        // The logout steps run only after the user taps OK on this dialog.
        new AlertDialog.Builder(this).setTitle(R.string.close_profile_success_title)
                .setMessage(R.string.profile_successfully_closed)
                .setPositiveButton(R.string.ok, (dialog, which) -> {

                    // Push is shut down and both stored tokens are emptied before the socket is
                    // closed and the welcome screen starts.
                    PushNotificationService.instance.shutdown();

                    UserDefaultsService.saveRefreshToken("");
                    UserDefaultsService.saveAccessToken("");

                    Intent intent = new Intent(this, WelcomeActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                    // WelcomeActivity starts as the only one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    WebSocketService.closeSocket();
                    startActivity(intent);
                    finish();
                }).show();
    }

    @Subscribe
    public void on(NetworkEvents.CloseProfileFailure event) {
        // The failure's content string becomes the dialog message, under a fixed title.
        String content = event.content;

        new AlertDialog.Builder(this).setTitle(R.string.close_profile_failure_title).setMessage(content).setPositiveButton(R.string.ok, null).show();
    }
}
