/*
 * The app's drawer menu: it shows the customer's details, two expandable sections for ride lists
 * and favourites, and rows that open other screens, send feedback mail or log out. During
 * bindViews it looks up the header texts and fills them from the customer held by DataService. It
 * then wires the two SideMenuItemView rows so that opening one section closes the other, and
 * attaches the row click handlers. Most rows first close the drawer through the hosting
 * BaseDrawerActivity and then start their activity. Booking a ride and confirming logout instead
 * restart the task, so the current activity stack is dropped.
 */
package com.dradavex.views.sidemenu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.activities.AllPaymentMethodsActivity;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.RidesActivity;
import com.dradavex.activities.WelcomeActivity;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.activities.earnings.InviteFriendsActivity;
import com.dradavex.activities.earnings.MyEarningsActivity;
import com.dradavex.activities.faq.SupportActivity;
import com.dradavex.activities.favorites.FavoritePlacesActivity;
import com.dradavex.activities.favorites.FavoriteRidesActivity;
import com.dradavex.activities.profile.MyProfileActivity;
import com.dradavex.model.Customer;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.services.WebSocketService;
import com.dradavex.services.notifications.PushNotificationService;
import com.dradavex.views.base.BaseCompoundView;

public class SideMenuView extends BaseCompoundView {

    private SideMenuViewListener listener;
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView mobileTextView;
    private TextView creditValueTextView;

    public void setListener(SideMenuViewListener listener) {
        this.listener = listener;
    }

    public SideMenuView(Context context) {
        super(context);
    }

    public SideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getAnalyticsViewName() {
        return "Side Menu screen";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_side_menu;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        this.nameTextView = view.findViewById(R.id.name);
        this.emailTextView = view.findViewById(R.id.email);
        this.mobileTextView = view.findViewById(R.id.phone);
        this.creditValueTextView = view.findViewById(R.id.credit_value);

        // Customer fields are filled as soon as the text views are bound; loadCustomerInfo is
        // public so callers can refresh them later.
        this.loadCustomerInfo();

        final View ridesHolder = view.findViewById(R.id.rides_holder);
        final View favouritesHolder = view.findViewById(R.id.favourites_holder);
        final SideMenuItemView ridesSideMenuItemView = view.findViewById(R.id.rides);
        final SideMenuItemView favoritesSideMenuItemView = view.findViewById(R.id.favorites);
        // Expanding Rides collapses Favorites through its item view rather than hiding the holder
        // directly. That resets the other row's arrow and open flag, and its onCollapse then hides
        // its holder.
        ridesSideMenuItemView.setListener(new SideMenuItemView.Listener() {
            @Override
            public void onExpand(SideMenuItemView itemView) {
                if (favouritesHolder.getVisibility() == VISIBLE) {
                    favoritesSideMenuItemView.collapse();
                }
                // The holder is shown only after the other section has been collapsed, so both
                // lists are not visible at once.
                ridesHolder.setVisibility(VISIBLE);
            }

            @Override
            public void onCollapse(SideMenuItemView itemView) {
                ridesHolder.setVisibility(GONE);
            }
        });
        favoritesSideMenuItemView.setListener(new SideMenuItemView.Listener() {
            @Override
            public void onExpand(SideMenuItemView itemView) {
                // Keeps one section open at a time: expanding Favorites first collapses Rides if
                // its holder is showing.
                if (ridesHolder.getVisibility() == VISIBLE) {
                    ridesSideMenuItemView.collapse();
                }
                favouritesHolder.setVisibility(VISIBLE);
            }

            @Override
            public void onCollapse(SideMenuItemView itemView) {
                favouritesHolder.setVisibility(GONE);
            }
        });

        // Row handlers are attached last; every id looked up there must exist in the inflated
        // layout, because findViewById returns null for a missing id.
        setupItems();
    }

    /**
     * Shows the track-my-ride row only while rides are in progress; GONE removes it from layout,
     * so the rows below move up.
     */
    public void hasInProgressRides(boolean has) {
        findViewById(R.id.track_my_ride).setVisibility(has ? VISIBLE : GONE);
    }

    /**
     * With no customer, the header is blanked and the credit row hidden. With a customer, a null
     * email or phone falls back to empty text, and the credit row and value are left as they are.
     */
    public void loadCustomerInfo() {
        Customer customer = DataService.data().getCustomer();
        if (customer != null) {
            this.nameTextView.setText(customer.firstName + " " + customer.lastName);
            this.emailTextView.setText(customer.email != null ? customer.email : "");
            this.mobileTextView.setText(customer.phone != null ? customer.phone : "");
        } else {
            this.nameTextView.setText("");
            this.emailTextView.setText("");
            this.mobileTextView.setText("");

            this.findViewById(R.id.credit_value_holder).setVisibility(GONE);
            this.creditValueTextView.setText("");
        }
    }

    private void setupItems() {
        findViewById(R.id.book_a_ride).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cached data is cleared before Home restarts. NEW_TASK with CLEAR_TASK drops
                // every activity in the task, and finish ends this one. The cast requires the
                // view's context to be an Activity.
                DataService.clear();
                Activity activity = (Activity) getContext();
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        findViewById(R.id.track_my_ride).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                startRidesActivity(RidesActivity.RidesFilter.IN_PROGRESS);
            }
        });
        // These three rows differ only in the filter passed; startRidesActivity closes the drawer
        // and opens RidesActivity with it.
        findViewById(R.id.rides_next_30_days).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRidesActivity(RidesActivity.RidesFilter.NEXT);
            }
        });
        findViewById(R.id.rides_past_30_days).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRidesActivity(RidesActivity.RidesFilter.PAST);
            }
        });
        findViewById(R.id.rides_canceled).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRidesActivity(RidesActivity.RidesFilter.CANCELED);
            }
        });
        findViewById(R.id.favourites_rides).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourites, payments, earnings, invite, profile and support rows all follow
                // one pattern: close the drawer, then start the target activity with no extras.
                closeMenu();
                Intent intent = new Intent(getContext(), FavoriteRidesActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.favourites_places).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                Intent intent = new Intent(getContext(), FavoritePlacesActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.payments).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                Intent intent = new Intent(getContext(), AllPaymentMethodsActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.my_earnings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                Intent intent = new Intent(getContext(), MyEarningsActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.share_and_earn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                Intent intent = new Intent(getContext(), InviteFriendsActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.my_profile).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                Intent intent = new Intent(getContext(), MyProfileActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.support).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                Intent intent = new Intent(getContext(), SupportActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.email_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                // A SENDTO intent with a mailto URI targets mail apps, and NEW_TASK lets it start
                // from a non-Activity context. If no app handles it, startActivity throws
                // ActivityNotFoundException and a short toast is shown instead of crashing.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.mail_services_are_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.logout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Does nothing when the view isn't hosted by a BaseDrawerActivity, so rows still navigate but
     * the drawer stays as it is.
     */
    private void closeMenu() {
        if (getContext() instanceof BaseDrawerActivity) {
            ((BaseDrawerActivity) getContext()).closeSideMenu();
        }
    }

    /**
     * The filter enum travels as a Serializable extra under "ride_filter", so RidesActivity must
     * read the same key.
     */
    private void startRidesActivity(RidesActivity.RidesFilter filter) {
        closeMenu();
        Intent intent = new Intent(getContext(), RidesActivity.class);
        intent.putExtra("ride_filter", filter);
        getContext().startActivity(intent);
    }

    /**
     * Asks for confirmation first; only the positive button acts, and the negative one, having a
     * null listener, just dismisses the dialog.
     */
    private void logout() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.are_your_sure)
                .setTitle(R.string.logout)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Push notifications are stopped and both saved tokens replaced with empty
                        // strings. The socket is then closed before WelcomeActivity is started and
                        // this activity finished.
                        PushNotificationService.instance.shutdown();
                        UserDefaultsService.saveRefreshToken("");
                        UserDefaultsService.saveAccessToken("");
                        final Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                        // WelcomeActivity starts as the only one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        WebSocketService.closeSocket();
                        getContext().startActivity(intent);
                        ((Activity) getContext()).finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
        // Button colours are set after show() because AlertDialog only creates its buttons then;
        // before that, getButton would return null.
        Button posButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        posButton.setTextColor(ContextCompat.getColor(getContext(), R.color.ride_red));
        Button negButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));
    }

    public interface SideMenuViewListener {
        void trackMyRideSelected();
    }
}
