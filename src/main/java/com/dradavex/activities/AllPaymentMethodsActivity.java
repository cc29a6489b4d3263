/*
 * Lists the profile's payment cards grouped under their accounts, with rows to add cards and a way
 * to delete them. Each resume runs a two-step load. The customer-accounts request goes first, and
 * its success handler stores the accounts and then requests all forms of payment. That second
 * success rebuilds the flat row list and redraws it. The shared accountsAndPayments list feeds
 * PaymentsAdapter, which puts a share-and-earn row above it and an activate-account row below it,
 * and a confirmed delete request triggers the same reload once it succeeds.
 */
package com.dradavex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.activities.earnings.InviteFriendsActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.model.AddingPaymentItem;
import com.dradavex.model.AddingPaymentType;
import com.dradavex.model.CreditCard;
import com.dradavex.model.Payment;
import com.dradavex.model.PaymentAccount;
import com.dradavex.model.PaymentGroup;
import com.dradavex.networking.customer.GetCustomerAccount;
import com.dradavex.networking.payment.DeleteAccountCreditCard;
import com.dradavex.networking.payment.DeleteAccountGlobalCreditCard;
import com.dradavex.networking.payment.DeleteCustomerFormOfPayment;
import com.dradavex.networking.payment.GetAllFormOfPayments;
import com.dradavex.services.DataService;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.earnings.ShareAndEarnView;
import com.dradavex.views.payment.ActivateAccountItemView;
import com.dradavex.views.payment.AddPaymentItemView;
import com.dradavex.views.payment.PaymentAccountItemView;
import com.dradavex.views.payment.PaymentItemView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

public class AllPaymentMethodsActivity extends BaseActivity {

    /**
     * View type of the top row; it only has to differ from the four view types declared inside the
     * adapter.
     */
    private static final int TYPE_SHARE_AND_EARN = 5555;
    /**
     * Latest forms of payment from the server; replaced whole on each load and read by getCards
     * when cards are matched to groups.
     */
    private ArrayList<Payment> payments = new ArrayList<>();
    /**
     * Rows shown between the two fixed rows, in display order: PaymentGroup, Payment and
     * AddingPaymentItem objects. The adapter reads it with position - 1.
     */
    private ArrayList<Object> accountsAndPayments = new ArrayList<>();
    /**
     * Null until the first account response arrives; the request chain stores it before any row
     * build walks it.
     */
    private ArrayList<Account> accounts;
    private RecyclerView paymentsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_payment_methods);

        paymentsRecyclerView = findViewById(R.id.payment_methods_recycler_view);
        paymentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set once and reads the activity's fields directly, so each later load
        // only swaps the lists and notifies it.
        paymentsRecyclerView.setAdapter(new PaymentsAdapter());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "All Payments screen";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a card added in CreditCardActivity shows up when the user
        // comes back.
        refresh();
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerAccountSuccess event) {
        accounts = event.content;
        // The payments request starts only after accounts are stored, because building the rows
        // walks accounts; firing both at once could let the payments reply be handled first.
        new GetAllFormOfPayments().execute();
        return;
    }

    @Subscribe
    public void on(NetworkEvents.GetAllFormOfPaymentsSuccess event) {
        // Ends the spinner that refresh showed. The rows are rebuilt wholesale and the adapter is
        // told that everything changed, because rows can appear, vanish or shift.
        hideProgress();
        payments = event.content;
        accountsAndPayments = getAccountsAndPayments();
        paymentsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Subscribe
    public void on(NetworkEvents.DeleteAccountCreditCardSuccess event) {
        // A delete success re-runs the full load instead of removing the row locally, so the list
        // is rebuilt from the server's reply.
        refresh();
    }

    @Subscribe
    public void on(NetworkEvents.DeleteAccountGlobalCreditCardSuccess event) {
        refresh();
    }

    @Subscribe
    public void on(NetworkEvents.DeleteCustomerFormOfPaymentSuccess event) {
        refresh();
    }

    private void refresh() {
        // The progress shown here is hidden only by the form-of-payment success at the end of the
        // chain.
        new GetCustomerAccount(DataService.data().getProfileId()).execute();
        showProgress();
    }

    /**
     * Builds the flat row list. If payments is null or empty, or there are no groups, the result
     * is a single PERSONAL add row. Otherwise each group adds its group row and its cards, then a GLOBAL add row
     * when the group's account is admin and not personal, then one PERSONAL or BUSINESS add row.
     * Example: a personal group plus an admin business account A, with no cards, gives [P, add
     * PERSONAL, A, add GLOBAL(A), add BUSINESS(A)], which is 5 items and 7 adapter rows.
     */
    private ArrayList<Object> getAccountsAndPayments() {
        ArrayList<Object> itemsToShow = new ArrayList<>();
        ArrayList<PaymentGroup> paymentGroups = getPaymentGroups();

        if (payments != null && !payments.isEmpty()) {
            if (paymentGroups.isEmpty()) {
                AddingPaymentItem insertingPaymentItem = new AddingPaymentItem();
                insertingPaymentItem.type = AddingPaymentType.PERSONAL;
                itemsToShow.add(insertingPaymentItem);
                return itemsToShow;
            }

            boolean isPersonal = paymentGroups.get(0).isPersonal;
            AddingPaymentItem insertingPaymentItem;
            for (PaymentGroup group : paymentGroups) {
                itemsToShow.add(group);
                itemsToShow.addAll(getCards(group));

                insertingPaymentItem = new AddingPaymentItem();
                if (group.isPersonal) {
                    insertingPaymentItem.type = AddingPaymentType.PERSONAL;
                } else {
                    // An admin of a business account gets an extra add-global row before the
                    // add-business row. Both rows carry the account id so CreditCardActivity is
                    // told which account to add to.
                    if (isAdminAccount(group.account)) {
                        AddingPaymentItem addingGlobalPayment = new AddingPaymentItem();
                        addingGlobalPayment.type = AddingPaymentType.GLOBAL;
                        addingGlobalPayment.accountCode = group.account.id;
                        itemsToShow.add(addingGlobalPayment);
                    }
                    insertingPaymentItem.accountCode = group.account.id;
                    insertingPaymentItem.type = AddingPaymentType.BUSINESS;
                }
                itemsToShow.add(insertingPaymentItem);
            }
            return itemsToShow;
        }

        AddingPaymentItem insertingPaymentItem = new AddingPaymentItem();
        insertingPaymentItem.type = AddingPaymentType.PERSONAL;
        itemsToShow.add(insertingPaymentItem);
        return itemsToShow;
    }

    /**
     * Makes one group per account from the account response, in that order, with isPersonal taken
     * from the account. Payments play no part here, so an account with no cards still gets a group
     * row and an add row.
     */
    private ArrayList<PaymentGroup> getPaymentGroups() {
        ArrayList<Payment> paymentsWithAccount = new ArrayList<>();
        ArrayList<PaymentGroup> paymentGroups = new ArrayList<>();
        for (Account account : getMissingAccounts()) {
            PaymentGroup group = new PaymentGroup(account.toPaymentAccount());
            group.isPersonal = account.isPersonal();
            paymentGroups.add(group);
        }

        return paymentGroups;
    }

    /**
     * The group's cards, one Payment row each as PaymentMethodsActivity lists them: personal cards
     * under the personal account, individual and global corporate cards under a business account.
     */
    private ArrayList<Payment> getCards(PaymentGroup group) {
        ArrayList<Payment> cards = new ArrayList<>();
        for (Payment payment : payments) {
            // Only payments tagged with this group's account id contribute cards.
            if (!group.account.id.equals(payment.accountCode)) continue;
            for (ArrayList<CreditCard> list : Arrays.asList(payment.cardList, payment.globalCardList)) {
                // A null card list counts as empty.
                for (CreditCard card : list != null ? list : new ArrayList<CreditCard>()) {
                    // Personal groups keep only cards typed CREDIT_CARD, in any case; business
                    // groups keep every other type. Example: under a business account a
                    // BUSINESS_CREDIT_CARD and a GLOBAL_CREDIT_CARD are both listed, while a
                    // CREDIT_CARD is not. Each kept card is wrapped with its payment in a new
                    // Payment so it can be a row.
                    if (group.isPersonal == "CREDIT_CARD".equalsIgnoreCase(card.creditCardType)) cards.add(new Payment(payment, card));
                }
            }
        }
        return cards;
    }

    /**
     * Returns a new list holding every stored account, so callers that change it leave the
     * accounts field as it is.
     */
    private ArrayList<Account> getMissingAccounts() {
        ArrayList<Account> filteredAccounts = new ArrayList<>();

        for (Account account : accounts) {
            filteredAccounts.add(account);
        }

        return filteredAccounts;
    }

    /**
     * True when some account's code equals the payment account's id.
     */
    private boolean existsInAccounts(PaymentAccount paymentAccount) {
        for (Account account : accounts) {
            if (account.accountCode.equals(paymentAccount.id)) return true;
        }
        return false;
    }

    /**
     * True only when an account with a matching code is also an admin; an id with no matching
     * account gives false.
     */
    private boolean isAdminAccount(PaymentAccount paymentAccount) {
        for (Account account : accounts) {
            if (account.accountCode.equals(paymentAccount.id) && account.isAdmin()) return true;
        }
        return false;
    }

    /**
     * Maps adapter positions onto accountsAndPayments with one fixed row before it and one after
     * it. Example with 5 items: position 0 is share-and-earn, positions 1 to 5 show items 0 to 4,
     * and position 6 is activate-account.
     */
    private class PaymentsAdapter extends RecyclerView.Adapter<ViewUtil.TypedViewHolder> {
        private static final int TYPE_GROUP = 1111;
        private static final int TYPE_PAYMENT = 2222;
        private static final int TYPE_ADDING_PAYMENT = 3333;
        private static final int TYPE_ACTIVATE_ACCOUNT = 4444;

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_SHARE_AND_EARN;
            // Checked before the list lookup, because at size + 1 the index position - 1 would be
            // one past the last item.
            if (position == accountsAndPayments.size() + 1) return TYPE_ACTIVATE_ACCOUNT;
            Object listItem = accountsAndPayments.get(position - 1);
            if (listItem instanceof PaymentGroup) return TYPE_GROUP;
            if (listItem instanceof Payment) return TYPE_PAYMENT;
            if (listItem instanceof AddingPaymentItem) return TYPE_ADDING_PAYMENT;
            return -1;
        }

        @Override
        public ViewUtil.TypedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_SHARE_AND_EARN) {
                return new ShareAndEarnViewHolder(new ShareAndEarnView(AllPaymentMethodsActivity.this));
            }

            if (viewType == TYPE_GROUP) {
                return new AccountViewHolder(new PaymentAccountItemView(AllPaymentMethodsActivity.this));
            }

            if (viewType == TYPE_PAYMENT) {
                return new PaymentViewHolder(new PaymentItemView(AllPaymentMethodsActivity.this));
            }

            if (viewType == TYPE_ADDING_PAYMENT) {
                return new AddingPaymentViewHolder(new AddPaymentItemView(AllPaymentMethodsActivity.this));
            }

            if (viewType == TYPE_ACTIVATE_ACCOUNT) {
                return new ActivateAccountViewHolder(new ActivateAccountItemView(AllPaymentMethodsActivity.this));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(ViewUtil.TypedViewHolder viewHolder, int position) {
            // The top row needs no data, only a white background and a tap that opens
            // InviteFriendsActivity.
            if (position == 0) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(AllPaymentMethodsActivity.this, R.color.white));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AllPaymentMethodsActivity.this, InviteFriendsActivity.class);
                        startActivity(intent);
                    }
                });
                return;
            }

            if (position == accountsAndPayments.size() + 1) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AllPaymentMethodsActivity.this, ActivateCorporateAccountActivity.class);
                        startActivity(intent);
                    }
                });
                return;
            }

            // Each instanceof pair checks both the item and the holder, so a holder of another
            // kind is left as it is rather than cast wrongly.
            Object listItem = accountsAndPayments.get(position - 1);
            if ((listItem instanceof PaymentGroup)
                    && viewHolder instanceof AccountViewHolder
            ) {
                PaymentGroup paymentGroup = (PaymentGroup) listItem;
                bindAccount(paymentGroup, (AccountViewHolder) viewHolder);
            }
                if ((listItem instanceof Payment)&& viewHolder instanceof PaymentViewHolder) {
                Payment payment = (Payment) listItem;
                bindPayment(payment, (PaymentViewHolder) viewHolder);
            }

            if ((listItem instanceof AddingPaymentItem) && viewHolder instanceof AddingPaymentViewHolder) {
                AddingPaymentItem addingPaymentItem = (AddingPaymentItem) listItem;
                bindAddingPayment(addingPaymentItem, (AddingPaymentViewHolder) viewHolder);
            }
        }

        @Override
        public int getItemCount() {
            return accountsAndPayments.size() + 2;
        }

        private void bindAccount(PaymentGroup paymentGroup, AccountViewHolder accountViewHolder) {
            accountViewHolder.getTypedItemView().setPaymentGroup(paymentGroup);
        }

        private void bindPayment(final Payment payment, PaymentViewHolder paymentViewHolder) {
            paymentViewHolder.getTypedItemView().setPayment(payment);
            // The listener is set again on each bind so that a recycled view deletes the card it
            // now shows, not the one it showed before.
            paymentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeletePaymentDialog(payment);
                }
            });
        }

        private void showDeletePaymentDialog(final Payment payment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AllPaymentMethodsActivity.this);
            builder.setTitle(R.string.delete_credit_card_with_question_mark);
            // Not cancellable, so only the two buttons close the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deletePayment(payment);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();

            // The positive button is coloured from the show listener because AlertDialog creates
            // its buttons only when the dialog is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setTextColor(Color.RED);
                }
            });

            dialog.show();
        }

        /**
         * A PERSONAL add row opens CreditCardActivity with no extras. BUSINESS and GLOBAL rows
         * pass the account code and profile id, is_business or is_global and is_corporate = true.
         */
        private void bindAddingPayment(final AddingPaymentItem addingPaymentItem, AddingPaymentViewHolder addingPaymentViewHolder) {
            addingPaymentViewHolder.getItemView().setAddingPaymentType(addingPaymentItem.type);
            // Set again on each bind for the same recycling reason as the card rows, so the click
            // uses the item now bound.
            addingPaymentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AllPaymentMethodsActivity.this, CreditCardActivity.class);

                    if (addingPaymentItem.type != AddingPaymentType.PERSONAL) {
                        intent.putExtra("account_code", addingPaymentItem.accountCode);
                        intent.putExtra("profile_id", DataService.data().getProfileId());
                        intent.putExtra("is_business", addingPaymentItem.type == AddingPaymentType.BUSINESS);
                        intent.putExtra("is_global", addingPaymentItem.type == AddingPaymentType.GLOBAL);
                        intent.putExtra("is_corporate", true);
                    }

                    startActivity(intent);
                }
            });
        }

        /**
         * Sends the delete request the card's kind takes; its success reloads the list.
         */
        private void deletePayment(final Payment payment) {
            // The spinner stays up until the reload that the delete success starts has finished.
            showProgress();
            // The card type, compared ignoring case, picks the endpoint. Global cards need both
            // the account code and the payment method id; business cards and all other types need
            // only the payment method id.
            if (payment.cardInfo.creditCardType.equalsIgnoreCase("GLOBAL_CREDIT_CARD")) {
                new DeleteAccountGlobalCreditCard(payment.accountCode, payment.cardInfo.paymentMethodId).execute();
            } else if (payment.cardInfo.creditCardType.equalsIgnoreCase("BUSINESS_CREDIT_CARD")) {
                new DeleteAccountCreditCard(payment.cardInfo.paymentMethodId).execute();
            } else {
                new DeleteCustomerFormOfPayment(payment.cardInfo.paymentMethodId).execute();
            }
        }
    }

    /**
     * Holder for the top row; it adds nothing to TypedViewHolder.
     */
    private class ShareAndEarnViewHolder extends ViewUtil.TypedViewHolder<ShareAndEarnView> {
        public ShareAndEarnViewHolder(ShareAndEarnView v) {
            super(v);
        }
    }

    private class AccountViewHolder extends ViewUtil.TypedViewHolder<PaymentAccountItemView> {
        public AccountViewHolder(PaymentAccountItemView v) {
            super(v);
        }
    }

    private class PaymentViewHolder extends ViewUtil.TypedViewHolder<PaymentItemView> {
        public PaymentViewHolder(PaymentItemView v) {
            super(v);
        }
    }

    /**
     * Also exposes itemView cast to AddPaymentItemView, which bindAddingPayment uses to set the
     * add type.
     */
    private class AddingPaymentViewHolder extends ViewUtil.TypedViewHolder<AddPaymentItemView> {
        public AddingPaymentViewHolder(AddPaymentItemView v) {
            super(v);
        }

        public AddPaymentItemView getItemView() {
            return (AddPaymentItemView) itemView;
        }
    }

    private class ActivateAccountViewHolder extends ViewUtil.TypedViewHolder<ActivateAccountItemView> {
        public ActivateAccountViewHolder(ActivateAccountItemView v) {
            super(v);
        }
    }
}
