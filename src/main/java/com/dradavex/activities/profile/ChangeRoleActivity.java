/*
 * Lets the user pick a new account role and confirm it in a dialog before sending UpdateAccount.
 * It builds on SimpleChooserActivity's items, selectedIndex, recyclerView and onIndexSelected.
 * Rows come from role.alternatives() of the PassengerInfo passed in the intent, and the same array
 * is indexed again on confirmation, so row positions map to alternatives. oldIndex keeps the
 * earlier selection so that a cancel, a dismissal or a failure event restores it; success closes
 * the screen.
 */
package com.dradavex.activities.profile;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.profile.PassengerInfo;
import com.dradavex.model.profile.ProfileAccountUpdate;
import com.dradavex.model.profile.Role;
import com.dradavex.networking.profile.UpdateAccount;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ChangeRoleActivity extends SimpleChooserActivity {

    /**
     * Intent extra key for the PassengerInfo this screen reads roles and ids from.
     */
    public static final String PASSENGER_INFO_KEY = "passenger info key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarTitleTextView.setText(R.string.role);

        info = (PassengerInfo) (getIntent() != null ?
                getIntent().getSerializableExtra(PASSENGER_INFO_KEY) : null);


        // The list is replaced and stays empty when passenger info, customer info or role is
        // missing; only a filled list gets selectedIndex 0.
        items = new ArrayList<>();
        if (info != null && info.customerInfo != null && info.customerInfo.role != null) {
            for (Role role : info.customerInfo.role.alternatives()) {
                items.add(role.displayValue());
            }

            selectedIndex = 0;
        }
        // Needed because items was replaced after the parent's onCreate attached the adapter.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    //<editor-fold desc="Events">

    private PassengerInfo info;
    /**
     * Selection before the latest tap, used to undo it.
     */
    private int oldIndex;
    @Override
    protected void onIndexSelected(final int index) {
        // Saved before the parent call changes selectedIndex.
        oldIndex = selectedIndex;
        super.onIndexSelected(index);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.change_your_role)
                .setMessage(R.string.are_you_sure_to_change_your_role)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes the same alternatives() array the rows came from; tapping the
                        // second row sends alternatives()[1].
                        changeRoleTo(info.customerInfo.role.alternatives()[index]);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the parent directly so restoring the old selection does not open
                        // another dialog.
                        ChangeRoleActivity.super.onIndexSelected(oldIndex);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ChangeRoleActivity.super.onIndexSelected(oldIndex);
                    }
                })
                .show();

        // Buttons exist only after show(), which is why the colours are set here.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(this, R.color.ride_red));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(this, R.color.light_blue));
    }

    //</editor-fold>



    //<editor-fold desc="Network">

    private void changeRoleTo(Role role) {
        // Only role, customer number and account id are filled in; jobTitle is explicitly null.
        ProfileAccountUpdate update = new ProfileAccountUpdate(null);
        update.accountRole = role.getValue();
        update.customerId = info.customerInfo.customerNo;
        update.entityId = info.accountId;
        update.jobTitle = null;

        showProgress();
        new UpdateAccount(update).execute();
    }

    @Subscribe
    public void on(NetworkEvents.UpdateAccountSuccess event) {
        hideProgress();
        // Success closes the screen without restoring the selection.
        finish();
    }

    @Override
    @Subscribe
    public void on(NetworkEvents.ApiFailure event) {
        super.on(event);
        // After the parent's failure handling, the selection returns to the row chosen before the
        // tap.
        super.onIndexSelected(oldIndex);
    }

    @Override
    @Subscribe
    public void on(NetworkEvents.AuthFailure event) {
        super.on(event);
        // Same restore as for API failure.
        super.onIndexSelected(oldIndex);
    }

    @Override
    @Subscribe
    public void on(NetworkEvents.AuthRefreshFailure event) {
        super.on(event);
        // Same restore as for API failure.
        super.onIndexSelected(oldIndex);
    }

    //</editor-fold>
}
