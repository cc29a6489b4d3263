/*
 * Lets the user pick one of the customer's accounts and confirm it with Done. onResume reloads the
 * stored selection and the account list from DataService. The adapter draws one row per account
 * and puts a check on the selected one. A row tap only changes the local selectedAccount. Done
 * writes that choice back into DataService, and into the original ride data when both exist. It
 * then clears payment and promo, starts a GetAccountRequirements request for the chosen account
 * and closes the screen.
 */
package com.dradavex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.model.Account;
import com.dradavex.model.PassengerAccount;
import com.dradavex.networking.GetAccountRequirements;
import com.dradavex.services.DataService;

import java.util.ArrayList;

public class AccountsActivity extends BaseActivity {

    private RecyclerView accountsRecyclerView;
    private ImageView backButton;

    /**
     * On every onResume this field is pointed at DataService's customerAccounts list, so it may be
     * null. The adapter reads it through the outer instance rather than holding its own list.
     */
    private ArrayList<Account> itemsAccount = new ArrayList<>();
    private ArrayList<PassengerAccount> passengerAccounts = new ArrayList<>();

    /**
     * The working choice for this screen. It is seeded from DataService on each resume and
     * overwritten by row taps, and only Done persists it.
     */
    private Account selectedAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);


        accountsRecyclerView = findViewById(R.id.accounts_recycler_view);
        accountsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        backButton = findViewById(R.id.back_button);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no account chosen, Done does nothing and the screen stays open.
                if (selectedAccount == null) {
                    return;
                }
                // The original ride data gets the same account and loses its promo and preview
                // mode, but only when both it and the current data exist.
                if ((DataService.originalRideData() != null) && (DataService.data() != null)) {
                    DataService.originalRideData().saveSelectedLinkedAccount(selectedAccount);
                    DataService.originalRideData().promo = null;
                    DataService.originalRideData().cancelPreviewMode();
                }

                //This is final point for going to previous screen with feedback from user
                DataService.data().saveSelectedAccount(selectedAccount);

                // Switching account clears the saved payment and promo, so the next screens start
                // without them.
                DataService.data().saveSelectedPayment(null);
                DataService.data().promo = null;
                DataService.data().cancelPreviewMode();

                // finish() runs right after the request is started, so this screen does not wait
                // for the requirements response.
                showProgress();
                (new GetAccountRequirements(selectedAccount.accountCode, DataService.data().getProfileId())).execute();
                finish();
            }
        });
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Select Account screen";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reading on each resume discards any row tap that was not confirmed with Done before
        // the screen was left.
        selectedAccount = DataService.data().selectedAccount;
        itemsAccount = DataService.data().customerAccounts;

        // The adapter is created once. Later resumes only ask it to rebind all rows against the
        // reloaded list and selection.
        if (accountsRecyclerView.getAdapter() == null) {
            accountsRecyclerView.setAdapter(new AccountAdapter());

        } else {
            accountsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        /**
         * The only view type getItemViewType returns; onCreateViewHolder and onBindViewHolder
         * handle this case alone.
         */
        private final int ACCOUNT_TYPE = 1;

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case ACCOUNT_TYPE:
                    return new BusinessAccountViewHolder(getLayoutInflater().inflate(R.layout.view_account, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case ACCOUNT_TYPE:
                    final Account account = itemsAccount.get(position);
                    holder.bindAccount(account);
                    // Selection is compared with equals, so a stored account that is a different
                    // object but equal to the row's account still shows the check.
                    holder.setAsSelected(selectedAccount != null && selectedAccount.equals(account));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedAccount = account;
                            // Rebinding every row moves the check: in the same pass the old row
                            // gets setAsSelected(false) and the tapped row gets
                            // setAsSelected(true).
                            notifyDataSetChanged();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (itemsAccount.get(position) instanceof Account) {
                return ACCOUNT_TYPE;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list.
            return itemsAccount != null ? itemsAccount.size() : 0;
        }
    }

    /**
     * Base holder whose bind and select methods do nothing; BusinessAccountViewHolder overrides
     * both to fill in the row.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {

        public AccountViewHolder(View itemView) {
            super(itemView);
        }

        public void bindAccount(Account account) {

        }

        public void setAsSelected(boolean selected) {

        }
    }

    private static class BusinessAccountViewHolder extends AccountViewHolder {

        private TextView accountNameView;
        private ImageView checkedImage;
        private ImageView accountImage;
        private RelativeLayout rlHolder;
        private TextView davElText;

        /**
         * Background, text colour and the hidden label are set once per holder, not on each bind;
         * the icon is also set on each bind.
         */
        public BusinessAccountViewHolder(View view) {
            super(view);
            davElText = (TextView) view.findViewById(R.id.davElText);
            davElText.setVisibility(View.GONE);
            rlHolder = (RelativeLayout) view.findViewById(R.id.rl_holder);
            rlHolder.setBackgroundColor(Color.parseColor("#ffffff"));
            accountImage = (ImageView) view.findViewById(R.id.account_image);
            checkedImage = (ImageView) view.findViewById(R.id.checked_image);
            accountNameView = (TextView) view.findViewById(R.id.account_name);
            accountImage.setImageResource(R.drawable.icon_black_circle_business);
            accountNameView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
        }

        @Override
        public void bindAccount(Account account) {
            accountNameView.setText(account.accountName);
            // Personal accounts get the personal icon; all others get the business icon.
            if(account.personal){
                accountImage.setImageResource(R.drawable.icon_black_circle_personal);
            } else {
                accountImage.setImageResource(R.drawable.icon_black_circle_business);
            }
        }

        @Override
        public void setAsSelected(boolean selected) {
            // INVISIBLE rather than GONE keeps the check's space, so the row layout does not shift
            // when the selection moves.
            checkedImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
