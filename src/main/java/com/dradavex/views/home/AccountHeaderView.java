/*
 * Shows the currently selected account in the home header: its name, a personal or business icon,
 * and an optional balance. updateSelectedAccountInfo decides which account is selected. During
 * edit, linked or return rides it keeps the selection already in DataService. Otherwise it
 * restores the account saved in UserDefaultsService or falls back to the first list entry, stores
 * that in DataService, and starts a GetAccountRequirements call for it. Display reads back from
 * DataService rather than from the list, so the shared selection is the state these methods hold
 * in common.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.Account;
import com.dradavex.model.Passenger;
import com.dradavex.networking.GetAccountRequirements;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.util.CurrencyUtils;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class AccountHeaderView extends BaseCompoundView {
    private ImageView accountImageView;
    private TextView accountBalanceTextView;
    private TextView accountNameTextView;
    private TextView employeeName;
    private View rideForHolder;
    private View accountHolder;

    public AccountHeaderView(Context context) {
        super(context);
    }

    public AccountHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_account_header;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        accountImageView = (ImageView) rootView.findViewById(R.id.account_image);
        accountBalanceTextView = (TextView) rootView.findViewById(R.id.account_balance);
        accountNameTextView = (TextView) rootView.findViewById(R.id.account_name);
        employeeName = (TextView) rootView.findViewById(R.id.employee_name);
        rideForHolder = rootView.findViewById(R.id.ride_for_holder);
        accountHolder = rootView.findViewById(R.id.account_holder);
    }

    public void updateSelectedAccountInfo(ArrayList<Account> accounts) {
        // In these modes the existing selection is kept as is and only redrawn.
        if (DataService.data().isInEditMode() || DataService.data().isLinkedRide() || DataService.data().returnRide) {
            showSelectedAccount();
        } else {
            // A stored account code means a choice was saved earlier; the list is scanned for it
            // by accountCode.
            if (!UserDefaultsService.loadAccountId().isEmpty()) {
                for (Account account : accounts) {
                    // Null entries are skipped. If no entry matches, the selection in DataService
                    // stays unchanged and no requirements call is made. Each matching entry is
                    // saved and triggers its own call.
                    if (account != null && account.accountCode.equals(UserDefaultsService.loadAccountId())) {
                        DataService.data().saveSelectedAccount(account);

                        // The requirements call uses the code just saved into DataService together
                        // with the profile id.
                        GetAccountRequirements call = new GetAccountRequirements(
                                DataService.data().selectedAccount.accountCode,
                                DataService.data().getProfileId());
                        call.execute();
                    }
                }
            } else {
                // With no stored choice the first account is taken, so an empty list throws
                // IndexOutOfBoundsException here.
                DataService.data().saveSelectedAccount(accounts.get(0));

                GetAccountRequirements call = new GetAccountRequirements(
                        DataService.data().selectedAccount.accountCode,
                        DataService.data().getProfileId());
                call.execute();
            }

            showSelectedAccount();
        }
    }

    public void showSelectedAccount() {
        // With no selected account the header is left as it was.
        if (DataService.data().selectedAccount != null) {
            if (DataService.data().selectedAccount.personal) {
                showAsPersonal(DataService.data().selectedAccount.accountName);
            } else {
                showAsBusiness(DataService.data().selectedAccount.accountName);
            }
        }
    }

    /**
     * Makes the given account the selection and clears the chosen payment. It then draws the
     * account with the business icon, whatever its personal flag says.
     */
    public void setDefaultBusinessAccount(Account account) {
        DataService.data().saveSelectedAccount(account);
        DataService.data().saveSelectedPayment(null);

        showAsBusiness(DataService.data().selectedAccount.accountName);
    }

    public void setAccountBalance(double balance) {
        // A zero or negative balance leaves the field blank rather than showing an amount.
        if (balance > 0) {
            accountBalanceTextView.setText(CurrencyUtils.format(balance, 0));
        } else {
            accountBalanceTextView.setText("");
        }
    }

    private void showAsRideFor(Passenger passenger) {
        rideForHolder.setVisibility(VISIBLE);

        accountHolder.setVisibility(GONE);

        if (Passenger.isGuest(getContext(), passenger)) {
            if (DataService.data().numberOfPassengers > 1) {
                employeeName.setText(getResources().getString(R.string.guest_plural, DataService.data().numberOfPassengers));
            } else {
                employeeName.setText(getResources().getString(R.string.guest_singular, DataService.data().numberOfPassengers));
            }
        } else {
            employeeName.setText(passenger.getSortName());
        }
    }

    /**
     * Shows the account row and hides the ride-for row; the two are never visible together here.
     */
    private void showAsBusiness(String accountName) {
        accountHolder.setVisibility(VISIBLE);
        rideForHolder.setVisibility(GONE);

        accountNameTextView.setText(accountName);
        accountImageView.setImageResource(R.drawable.account_business);
    }

    private void showAsPersonal(String accountName) {
        accountHolder.setVisibility(VISIBLE);
        rideForHolder.setVisibility(GONE);

        accountNameTextView.setText(accountName);
        accountImageView.setImageResource(R.drawable.account_personal);
    }
}
