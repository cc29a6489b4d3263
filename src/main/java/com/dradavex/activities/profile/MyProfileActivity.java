/*
 * Shows the customer's profile summary and accounts in a RecyclerView filled by two chained
 * requests. Each resume clears the list, shows progress and asks for the profile. The profile
 * success event appends the Customer and asks for the accounts by profile id. The account success
 * event stores the accounts in DataService, appends the header, the account rows and the activate
 * row, then hides progress and redraws. Tapping a row opens MyInfoActivity, EditAccountActivity or
 * ActivateCorporateAccountActivity.
 */
package com.dradavex.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.ActivateCorporateAccountActivity;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.model.Customer;
import com.dradavex.networking.customer.GetCustomerAccount;
import com.dradavex.networking.customer.GetCustomerProfile;
import com.dradavex.services.DataService;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.payment.ActivateAccountItemView;
import com.dradavex.views.profile.AccountItemView;
import com.dradavex.views.profile.HeaderItemView;
import com.dradavex.views.profile.ProfileInfoView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;


/**
 * Shows a customer summary row, an "accounts" header with a row per account of the customer and a
 * row for activating a corporate account. No rows appear until the profile request succeeds.
 */
public class MyProfileActivity extends BaseActivity {

    private ImageView backButton;
    private RecyclerView recyclerView;

    /**
     * Holds one Customer, HeaderMarker, Account, PersonalAccountMarker or ActivateAccountMarker
     * per row, and the adapter picks each row's view from the element's class. A customer with one
     * personal account and one other account ends up with five rows: customer, header, personal
     * marker, account and activate row.
     */
    private ArrayList<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_my_profile);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter has to be set before onResume, since refreshProfile notifies it through
        // getAdapter.
        recyclerView.setAdapter(new Adapter());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "My Profile screen";
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshProfile();
    }

    /**
     * Rows are appended, not replaced. refreshProfile clears the list before each request: this
     * response adds the profile row and asks for the accounts, whose response adds the header, one
     * row per account and the activate row.
     */
    @Subscribe
    public void on(NetworkEvents.GetCustomerProfileSuccess getCustomerProfileSuccess) {
        items.add(getCustomerProfileSuccess.content);
        // Asked for on every refresh, as Home does, so accounts left or activated since are shown.
        new GetCustomerAccount(DataService.data().getProfileId()).execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerAccountSuccess event) {
        hideProgress();

        // The accounts are kept in DataService as well as shown, replacing any list stored there
        // before.
        DataService.data().customerAccounts = event.content;
        items.add(new HeaderMarker(getString(R.string.accounts)));
        for (Account account : DataService.data().customerAccounts) {
            // A personal account is shown through a marker, so its Account object is not in the
            // list, and its row opens EditAccountActivity with no account extra.
            items.add(account.isPersonal() ? new PersonalAccountMarker() : account);
        }
        items.add(new ActivateAccountMarker());

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void refreshProfile() {
        // The list is cleared and the adapter is notified, so no rows show until the response
        // calls notifyDataSetChanged.
        items.clear();
        recyclerView.getAdapter().notifyDataSetChanged();

        showProgress();
        new GetCustomerProfile().execute();
    }

    private void openProfileInfo() {
        Intent intent = new Intent(this, MyInfoActivity.class);
        startActivity(intent);
    }

    private void openAccount(Account account) {
        Intent intent = new Intent(this, EditAccountActivity.class);

        // A null account, as passed for the personal row, starts EditAccountActivity without the
        // "account type key" extra.
        if (account != null) {
            intent.putExtra("account type key", account);
        }
        startActivity(intent);
    }

    private void openActivateAccount() {
        Intent intent = new Intent(this, ActivateCorporateAccountActivity.class);
        startActivity(intent);
    }

    /**
     * Chooses each row's view from the item's runtime class. Account and PersonalAccountMarker
     * share ACCOUNT_TYPE and are told apart again in onBindViewHolder.
     */
    private class Adapter extends RecyclerView.Adapter<ViewUtil.TypedViewHolder> {

        private final int PROFILE_INFO_TYPE = 0;
        private final int HEADER_TYPE = 1;
        private final int ACCOUNT_TYPE = 2;
        private final int ACTIVATE_ACCOUNT_TYPE = 3;

        @Override
        public ViewUtil.TypedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case PROFILE_INFO_TYPE:
                    return new ProfileInfoViewHolder(new ProfileInfoView(MyProfileActivity.this));
                case HEADER_TYPE:
                    return new HeaderViewHolder(new HeaderItemView(MyProfileActivity.this));
                case ACCOUNT_TYPE:
                    return new AccountViewHolder(new AccountItemView(MyProfileActivity.this));
                case ACTIVATE_ACCOUNT_TYPE:
                    return new ActivateAccountViewHolder(new ActivateAccountItemView(MyProfileActivity.this));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ViewUtil.TypedViewHolder holder, int position) {
            final Object item = items.get(position);
            switch (getItemViewType(position)) {
                case PROFILE_INFO_TYPE:
                    Customer customer = (Customer) item;
                    ProfileInfoView profileInfoView = ((ProfileInfoViewHolder) holder).getTypedItemView();
                    profileInfoView.setCustomer(customer);
                    // A tap anywhere on the summary row opens MyInfoActivity.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProfileInfo();
                        }
                    });
                    break;
                case HEADER_TYPE:
                    HeaderMarker headerMarker = (HeaderMarker) item;
                    HeaderItemView headerItemView = ((HeaderViewHolder) holder).getTypedItemView();
                    headerItemView.setTitle(headerMarker.name);
                    break;
                case ACCOUNT_TYPE:
                    // Both account kinds share one view: the personal row takes the fixed look
                    // from setAsPersonalAccount, and the other rows are drawn from their Account.
                    if (item instanceof PersonalAccountMarker) {
                        ((AccountViewHolder)holder).getTypedItemView().setAsPersonalAccount();
                    } else {
                        ((AccountViewHolder)holder).getTypedItemView().setAccount((Account) item);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAccount(item instanceof PersonalAccountMarker ? null : (Account) item);
                        }
                    });
                    break;
                // This row's view is bound with no data, only the click listener.
                case ACTIVATE_ACCOUNT_TYPE:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openActivateAccount();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);

            if (item instanceof Customer) {
                return PROFILE_INFO_TYPE;
            } else if (item instanceof HeaderMarker) {
                return HEADER_TYPE;
            } else if (item instanceof Account || item instanceof PersonalAccountMarker) {
                return ACCOUNT_TYPE;
            } else if (item instanceof ActivateAccountMarker) {
                return ACTIVATE_ACCOUNT_TYPE;
            }

            // Any other class gives -1, for which onCreateViewHolder returns null.
            return -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ProfileInfoViewHolder extends ViewUtil.TypedViewHolder<ProfileInfoView> {

        public ProfileInfoViewHolder(ProfileInfoView itemView) {
            super(itemView);
        }
    }

    private static class HeaderViewHolder extends ViewUtil.TypedViewHolder<HeaderItemView> {

        public HeaderViewHolder(HeaderItemView itemView) {
            super(itemView);
        }
    }

    private static class AccountViewHolder extends ViewUtil.TypedViewHolder<AccountItemView> {

        public AccountViewHolder(AccountItemView itemView) {
            super(itemView);
        }
    }

    private static class ActivateAccountViewHolder extends ViewUtil.TypedViewHolder<ActivateAccountItemView> {

        public ActivateAccountViewHolder(ActivateAccountItemView itemView) {
            super(itemView);
        }
    }

    private static class HeaderMarker {
        String name;

        public HeaderMarker(String name) {
            this.name = name;
        }
    }

    /**
     * Empty markers whose class alone matters: one stands in for the personal account, the other
     * for the activate row.
     */
    private static class PersonalAccountMarker {}
    private static class ActivateAccountMarker {}

}
