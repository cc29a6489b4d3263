/*
 * Base for screens with a side drawer. It puts the subclass's layout, chosen by getContentLayout,
 * inside a shared drawer layout and locks the drawer so only code opens it, through the hamburger
 * button or the open, close and toggle methods. The side menu's track-my-ride choice opens
 * tracking for the first ride in DataService. hasInProgressRides sends a request whose success
 * event is forwarded to the side menu, and a JobSearchSuccess event opens tracking for one job or
 * the in-progress rides list for several.
 */
package com.dradavex.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dradavex.R;
import com.dradavex.activities.RidesActivity;
import com.dradavex.activities.TrackingActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.networking.job.HasInProgressRides;
import com.dradavex.services.DataService;
import com.dradavex.views.sidemenu.SideMenuView;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseDrawerActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private SideMenuView sideMenuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_drawer);
        // The subclass layout is inflated into content_container and attached there.
        // getContentLayout runs during onCreate, before any subclass fields are set.
        getLayoutInflater().inflate(getContentLayout(), (ViewGroup) findViewById(R.id.content_container));

        drawerLayout = findViewById(R.id.drawer_layout);

        // LOCKED_CLOSED blocks opening the drawer by swipe, while openDrawer and closeDrawer still
        // work from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        sideMenuView = findViewById(R.id.side_menu_view);
        sideMenuView.setListener(new SideMenuView.SideMenuViewListener(){

            @Override
            public void trackMyRideSelected() {
                // Opens TrackingActivity with the reservation number of the first ride under the
                // "job id key" extra, so ridesForTracking is expected to hold at least one ride.
                if(DataService.data().ridesForTracking.size() > 1){
                    Intent intent = new Intent(BaseDrawerActivity.this, TrackingActivity.class);
                    intent.putExtra("job id key", DataService.data().ridesForTracking.get(0).reservationNumber);
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(BaseDrawerActivity.this, TrackingActivity.class);
                    intent.putExtra("job id key", DataService.data().ridesForTracking.get(0).reservationNumber);
                    startActivity(intent);
                }
            }
        });


        // The hamburger button is optional in the layout; without it the menu opens only through
        // the public methods.
        View openDrawerButton = findViewById(R.id.hamburger_button);
        if (openDrawerButton != null) {
            openDrawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSideMenu();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe
    public void on(NetworkEvents.JobSearchSuccess event) {
        // The HUD is hidden even for an empty result, which then opens nothing.
        hideProgress();

        if (event.content.data.isEmpty()) {
            return;
        }

        // Exactly one job opens TrackingActivity with its jobId, while two or more open
        // RidesActivity filtered to in-progress rides.
        if (event.content.data.size() == 1) {  // single order
            Intent trackingIntent = new Intent(this, TrackingActivity.class);
            trackingIntent.putExtra("job id key", event.content.data.get(0).jobId);
            startActivity(trackingIntent);
        } else {  // multiple orders - show rides list
            Intent trackingIntent = new Intent(this, RidesActivity.class);
            trackingIntent.putExtra("ride_filter", RidesActivity.RidesFilter.IN_PROGRESS);
            startActivity(trackingIntent);
        }
    }

    @Subscribe
    public void on(NetworkEvents.HasInProgressRidesSuccess event) {
        // Passes the event's result to the side menu.
        getSideMenuView().hasInProgressRides(event.content);
    }

    public SideMenuView getSideMenuView() {
        return sideMenuView;
    }

    protected abstract int getContentLayout();

    /**
     * Opens the drawer only if it is closed; closeSideMenu likewise closes it only if it is open.
     */
    public void openSideMenu() {
        if (!drawerLayout.isDrawerOpen(sideMenuView)) {
            showSideMenu();
        }
    }

    public boolean isSideMenuOpen() {
        return drawerLayout.isDrawerOpen(sideMenuView);
    }

    public void closeSideMenu() {
        if (drawerLayout.isDrawerOpen(sideMenuView)) {
            drawerLayout.closeDrawer(sideMenuView);
        }
    }

    public void toggleSideMenu() {
        if (drawerLayout.isDrawerOpen(sideMenuView)) {
            drawerLayout.closeDrawer(sideMenuView);
        } else {
            showSideMenu();
        }
    }

    protected void hasInProgressRides() {
        // Sends the selected account's code only when that account is admin; for no account or a
        // non-admin one, accountId is null. The answer arrives as HasInProgressRidesSuccess and is
        // passed to the side menu.
        String accountId = (DataService.data().selectedAccount != null && DataService.data().selectedAccount.isAdmin())
                ? DataService.data().selectedAccount.accountCode
                : null;
        new HasInProgressRides(accountId).execute();
    }

    private void showSideMenu() {
        drawerLayout.openDrawer(sideMenuView);
    }

}
