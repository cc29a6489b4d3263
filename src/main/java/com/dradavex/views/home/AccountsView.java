/*
 * Lists the accounts in a RecyclerView, marks the one held as selected in DataService with a
 * check, and makes a tapped row the new selection. Selecting clears the payment, account
 * requirements and promo tied to the old account. It then saves the account code through
 * UserDefaultsService and notifies the callback. The adapter reads the list from setAccounts
 * directly, so it must be set before the list is laid out.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.Account;
import com.dradavex.services.DataService;
import com.dradavex.services.UserDefaultsService;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class AccountsView extends BaseCompoundView {
    private AccountViewCallback callback;
    /**
     * Shared with the adapter as the same reference; a null list makes getItemCount throw.
     */
    private ArrayList<Account> accounts;

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
    }

    public void setCallback(AccountViewCallback callback) {
        this.callback = callback;
    }

    public AccountsView(Context context) {
        super(context);
    }

    public AccountsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AccountsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_accounts;
    }

    @Override
    public String getAnalyticsViewName() {
        return "Select Account screen";
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // Looked up through this view rather than rootView, which works once the layout is
        // attached to it.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.accounts_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AccountAdapter());
    }

    private class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {
        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the application context rather than the parent's. The parent is used
            // for layout params only, since attachToRoot is false.
            LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.view_account, parent, false);
            return new AccountViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            final Account account = accounts.get(position);
            final ImageView accountImage = (ImageView) holder.itemView.findViewById(R.id.account_image);
            if (account.personal) {
                accountImage.setImageResource(R.drawable.account_personal);
            } else {
                accountImage.setImageResource(R.drawable.account_business);
            }

            final ImageView checkedImage = (ImageView) holder.itemView.findViewById(R.id.checked_image);
            // The check compares with Account.equals against the shared selection. INVISIBLE keeps
            // the row's layout space when the item is unchecked.
            if (account.equals(DataService.data().selectedAccount)) {
                checkedImage.setVisibility(VISIBLE);
            } else {
                checkedImage.setVisibility(INVISIBLE);
            }

            TextView accountName = (TextView) holder.itemView.findViewById(R.id.account_name);
            accountName.setText(account.accountName);

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State derived from the previous account is dropped so it is not applied to
                    // the new one.
                    DataService.data().saveSelectedAccount(account);
                    DataService.data().saveSelectedPayment(null);
                    DataService.data().accountRequirements = null;
                    DataService.data().promo = null;

                    // AccountHeaderView later matches against this stored code to restore the
                    // choice.
                    UserDefaultsService.saveAccountId(DataService.data().selectedAccount.accountCode);
                    // Rebinds every row so the check moves from the old row to the new one.
                    notifyDataSetChanged();

                    if (callback != null) {
                        callback.accountSelected();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }
    }

    private class AccountViewHolder extends RecyclerView.ViewHolder {
        public AccountViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface AccountViewCallback {
        void accountSelected();
    }
}
