/*
 * Shows the selected account's payment methods as one list of group headers, payment rows and "add
 * card" rows, followed by one extra row that opens corporate account activation. onCreate reads
 * cached data from DataService, and handlePayments flattens it into payments. getPaymentGroups and
 * getAccountsAndPayments then build accountsAndPayments, the ordered list the adapter reads.
 * Tapping a payment saves it as the selection and closes the screen. Tapping an add row opens
 * CreditCardActivity, and a RESULT_OK from it starts a refetch chain: profile payments, then
 * customer payments, then a rebuild of the list. A reader-needed flag fetched at start is
 * forwarded to the card screen.
 */
package com.dradavex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.model.AddingPaymentItem;
import com.dradavex.model.AddingPaymentType;
import com.dradavex.model.CreditCard;
import com.dradavex.model.Payment;
import com.dradavex.model.PaymentGroup;
import com.dradavex.networking.customer.GetCustomerReaderNeeded;
import com.dradavex.networking.payment.GetPaymentsForCustomerId;
import com.dradavex.networking.payment.GetPaymentsForProfileId;
import com.dradavex.services.DataService;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class PaymentMethodsActivity extends BaseDrawerActivity
{
    /**
     * Request code passed when opening CreditCardActivity. onActivityResult checks only the result
     * code, not this value.
     */
    private final static int SEND_CREDIT_CARD_REQUEST = 321;


    private RecyclerView paymentMethodsRecyclerView;
    /**
     * Accounts whose codes existsInAccounts matches against. It must be non-null, since the loop
     * there iterates it directly.
     */
    private ArrayList<Account> accounts = new ArrayList<>();
    /**
     * Flat list filled by handlePayments. It is only appended to, so callers must clear it before
     * refilling.
     */
    private ArrayList<Payment> payments = new ArrayList<>();
    /**
     * The adapter's data source, in display order, holding PaymentGroup, Payment and
     * AddingPaymentItem objects.
     */
    private ArrayList<Object> accountsAndPayments = new ArrayList<>();

    private boolean isIndividualCorporateCardAdded = false;
    /**
     * The choice shown with a checkmark. It is written back to DataService on back press and when
     * a row is tapped.
     */
    private Payment selectedPayment;
    private Payment temp;
    /**
     * Starts false and is only ever set to true. It is sent to CreditCardActivity as
     * "reader_needed".
     */
    private boolean readerNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        paymentMethodsRecyclerView = findViewById(R.id.payment_methods_recycler_view);
        paymentMethodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must be attached before handlePayments runs, because handlePayments calls
        // getAdapter().notifyDataSetChanged().
        paymentMethodsRecyclerView.setAdapter(new PaymentsAdapter());

        selectedPayment = DataService.data().selectedPaymentMethod;

        accounts = DataService.data().customerAccounts;

        handlePayments();

        // The answer arrives asynchronously through the subscriber below. A card screen opened
        // before that answer arrives is told reader_needed is false.
        new GetCustomerReaderNeeded(DataService.data().getProfileId(), DataService.data().getAccountCode()).execute();
    }


    @Subscribe
    public void on(NetworkEvents.GetCustomerReaderNeededSuccess event)
    {
        hideProgress();
        // A false answer leaves the flag unchanged.
        if(event.content){
            readerNeeded = true;
        }
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Payment Methods screen";
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Subscribe
    public void on(NetworkEvents.GetPaymentsForProfileIdSuccess event)
    {
        // First step of the refresh chain. It stores the profile's methods, then requests the
        // customer's, and the handler below finishes the rebuild.
        DataService.data().paymentMethods = event.content;
        new GetPaymentsForCustomerId(DataService.data().getCustomer().profileId, DataService.data().selectedAccount.accountCode).execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetPaymentsForCustomerIdSuccess event)
    {
        DataService.data().customerPaymentMethods = event.content;
        // Cleared because handlePayments appends. Without this, every refresh would duplicate the
        // rows.
        payments.clear();
        // Swaps in a new adapter before the rebuild, so its notifyDataSetChanged reaches the
        // adapter now attached.
        paymentMethodsRecyclerView.setAdapter(new PaymentsAdapter());
        selectedPayment = DataService.data().selectedPaymentMethod;
        accounts = DataService.data().customerAccounts;
        handlePayments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            // Any RESULT_OK, whatever the request code, starts the refresh. This request uses the
            // passenger's profile id, while the next step uses the customer's.
            new GetPaymentsForProfileId(DataService.data().passenger.profileId, DataService.data().selectedAccount.accountCode).execute();
        }
    }



    /**
     * Builds payments in a fixed order: every DIRECT_BILLING entry first, then for each
     * CREDIT_CARD entry one Payment per card from cardList, bookerCardList and globalCardList, in
     * that order. For example, methods [CREDIT_CARD with cards a and b, DIRECT_BILLING d] give [d,
     * a, b]. When paymentMethods is null, nothing is rebuilt or refreshed.
     */
    private void handlePayments()
    {
        if(DataService.data().paymentMethods != null) {
            for (int i = 0; i < DataService.data().paymentMethods.size(); i++) {
                if (DataService.data().paymentMethods.get(i).paymentMethod.equalsIgnoreCase("DIRECT_BILLING")) {
                    payments.add(DataService.data().paymentMethods.get(i));
                }
            }


            for (int i = 0; i < DataService.data().paymentMethods.size(); i++) {
                if (DataService.data().paymentMethods.get(i).paymentMethod.equalsIgnoreCase("CREDIT_CARD")) {
                    ArrayList<CreditCard> creditCards = DataService.data().paymentMethods.get(i).cardList;
                    if (DataService.data().paymentMethods.get(i).cardList != null && DataService.data().paymentMethods.get(i).cardList.size() > 0) {
                        for (int j = 0; j < DataService.data().paymentMethods.get(i).cardList.size(); j++) {
                            payments.add(new Payment(DataService.data().paymentMethods.get(i),  DataService.data().paymentMethods.get(i).cardList.get(j)));
                        }
                    }

                    if (DataService.data().paymentMethods.get(i).bookerCardList != null && DataService.data().paymentMethods.get(i).bookerCardList.size() > 0) {
                        for (int j = 0; j < DataService.data().paymentMethods.get(i).bookerCardList.size(); j++) {

                            // Booker and global entries also set cardInfo explicitly. cardInfo is
                            // what getPaymentGroups and bindPayment read to spot global cards.
                            temp = new Payment(DataService.data().paymentMethods.get(i), DataService.data().paymentMethods.get(i).bookerCardList.get(j));
                            temp.cardInfo = DataService.data().paymentMethods.get(i).bookerCardList.get(j);
                            payments.add(temp);
                        }
                    }
                    if (DataService.data().paymentMethods.get(i).globalCardList != null && DataService.data().paymentMethods.get(i).globalCardList.size() > 0) {
                        for (int j = 0; j < DataService.data().paymentMethods.get(i).globalCardList.size(); j++) {

                            temp = new Payment(DataService.data().paymentMethods.get(i), DataService.data().paymentMethods.get(i).globalCardList.get(j));
                            temp.cardInfo = DataService.data().paymentMethods.get(i).globalCardList.get(j);
                            payments.add(temp);
                        }
                    }
                }
            }

            // The display list is rebuilt from the new payments before the adapter is told to
            // redraw.
            accountsAndPayments = getAccountsAndPayments();
            paymentMethodsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Expands each group from getPaymentGroups into its rows, in group order. A group gets a
     * header from the isPersonal check, or from the name checks below. Group names are the
     * matching keys, so they must be spelled exactly as in getPaymentGroups, including the
     * typographic apostrophe. For a corporate account whose customer differs from the passenger,
     * the output is: direct billing rows, then the passenger header, the passenger's business
     * cards and an add row, then the "my" header, the customer's cards and an add row.
     */
    private ArrayList<Object> getAccountsAndPayments()
    {
        ArrayList<Object> ret = new ArrayList<>();
        ArrayList<PaymentGroup> paymentGroups = getPaymentGroups();

        for (PaymentGroup item : paymentGroups)
        {
            if (item.isPersonal) ret.add(item);

            // The direct billing section takes every payment whose method equals the group's
            // method, plus every global card.
            if (item.name.equalsIgnoreCase("DIRECT BILLING"))
            {
                for (Payment card: payments)
                {
                    if (item.paymentMethod.equalsIgnoreCase(card.paymentMethod))
                    {
                        ret.add(card);

                    }else if(card.cardInfo != null && card.cardInfo.creditCardType.equalsIgnoreCase("GLOBAL_CREDIT_CARD")){
                        ret.add(card);
                    }
                }
                // The global-card add row appears only for an admin on an account that supports
                // credit cards.
                if (DataService.data().selectedAccount.isAdmin() && DataService.data().selectedAccount.creditCardSupported)
                {
                    AddingPaymentItem globalPaymentItem = new AddingPaymentItem();
                    globalPaymentItem.name = "Add Global Corporate Credit Card";
                    globalPaymentItem.type = AddingPaymentType.GLOBAL;
                    globalPaymentItem.accountCode = DataService.data().selectedAccount.accountCode;
                    globalPaymentItem.profileId = DataService.data().getCustomer().profileId;
                    ret.add(globalPaymentItem);
                }
            }

            // The passenger section lists only BUSINESS_CREDIT_CARD cards from paymentMethods. Its
            // add row carries the passenger's profile id.
            if(item.name.equalsIgnoreCase("PASSENGER’S PAYMENT METHODS")){

                ret.add(item);
                if(DataService.data().paymentMethods != null && DataService.data().paymentMethods.size()>0)
                {
                    for (Payment payment: DataService.data().paymentMethods)
                    {
                        if(payment.paymentMethod.equalsIgnoreCase("CREDIT_CARD")){
                            if (payment.cardList != null && payment.cardList.size() > 0)
                            {
                                for (CreditCard card: payment.cardList)
                                {
                                    if(card.creditCardType.equalsIgnoreCase("BUSINESS_CREDIT_CARD")){
                                        ret.add(new Payment(payment, card));
                                    }
                                }
                            }
                        }
                    }
                }

                AddingPaymentItem customerPaymentItem = new AddingPaymentItem();
                customerPaymentItem.name = "Add Individual Corporate Credit Card";
                customerPaymentItem.type = AddingPaymentType.BUSINESS;
                customerPaymentItem.accountCode = DataService.data().selectedAccount.accountCode;
                customerPaymentItem.profileId = DataService.data().getPassengerProfileId();
                ret.add(customerPaymentItem);
            }

            if(item.name.equalsIgnoreCase("MY PAYMENT METHODS")){

                ret.add(item);
                // The "my" section reads customerPaymentMethods, which is filled by the refresh
                // chain. A personal account shows plain CREDIT_CARD cards, and any other account
                // shows only BUSINESS_CREDIT_CARD cards.
                if(DataService.data().customerPaymentMethods != null && DataService.data().customerPaymentMethods.size() > 0)
                {
                    for (Payment payment: DataService.data().customerPaymentMethods)
                    {
                        if(payment.paymentMethod.equalsIgnoreCase("CREDIT_CARD")){
                            if (payment.cardList != null && payment.cardList.size() > 0)
                            {
                                for (CreditCard card: payment.cardList)
                                {
                                    if(DataService.data().selectedAccount.accountName.equalsIgnoreCase("PERSONAL ACCOUNT")){
                                        if(card.creditCardType.equalsIgnoreCase("CREDIT_CARD"))
                                            ret.add(new Payment(payment, card));
                                    }

                                    else if(card.creditCardType.equalsIgnoreCase("BUSINESS_CREDIT_CARD"))
                                        ret.add(new Payment(payment, card));
                                }
                            }
                        }
                    }
                }

                // The add row's type follows the same account-name test as the card filter above,
                // and it carries the customer's profile id.
                AddingPaymentItem customerPaymentItem = new AddingPaymentItem();
                if (DataService.data().selectedAccount.accountName.equalsIgnoreCase("PERSONAL ACCOUNT")) {
                    customerPaymentItem.name = "Add Personal Credit Card";
                    customerPaymentItem.type = AddingPaymentType.PERSONAL;
                } else {
                    customerPaymentItem.name = "Add Individual Corporate Credit Card";
                    customerPaymentItem.type = AddingPaymentType.BUSINESS;
                }
                customerPaymentItem.accountCode = DataService.data().selectedAccount.accountCode;
                customerPaymentItem.profileId = DataService.data().getCustomer().profileId;
                ret.add(customerPaymentItem);
            }
        }
        return ret;
    }

    /**
     * Yields at most one direct billing group, taken from the first payment that belongs to a
     * known account and is either DIRECT_BILLING or a global card; the break stops the scan there.
     * It then adds the passenger group and the "my" group when the selected account supports
     * credit cards. The passenger group is added only for a non-personal account whose customer
     * profile differs from the passenger profile.
     */
    private ArrayList<PaymentGroup> getPaymentGroups()
    {
        ArrayList<String> strings = new ArrayList<>();
        ArrayList<PaymentGroup> ret = new ArrayList<>();
        for (Payment item : payments)
        {
            // existsInAccounts compares case-sensitively, unlike the case-insensitive method
            // checks used elsewhere.
            if (existsInAccounts(item.accountCode) && !strings.contains(item.paymentMethod))
            {

                if (item.paymentMethod.equalsIgnoreCase("DIRECT_BILLING"))
                {
                    strings.add(item.paymentMethod);
                    ret.add(new PaymentGroup("DIRECT BILLING", item.accountCode, false, "DIRECT_BILLING"));
                    break;

                }else if(item.cardInfo != null && item.cardInfo.creditCardType.equalsIgnoreCase("GLOBAL_CREDIT_CARD")){

                    strings.add("DIRECT_BILLING");// global cards are grouped under the same "DIRECT_BILLING" key
                    ret.add(new PaymentGroup("DIRECT BILLING", item.accountCode, false, "DIRECT_BILLING"));
                    break;

                }
            }
        }

        if (DataService.data().selectedAccount.creditCardSupported)
        {
            // This is the only condition that shows a passenger section.
            if(!DataService.data().selectedAccount.accountName.equalsIgnoreCase("PERSONAL ACCOUNT") && !DataService.data().getCustomer().profileId.equalsIgnoreCase(DataService.data().getPassengerProfileId()))
                ret.add(new PaymentGroup("PASSENGER’S PAYMENT METHODS", DataService.data().selectedAccount.accountCode, false));

            ret.add(new PaymentGroup("MY PAYMENT METHODS", DataService.data().selectedAccount.accountCode, false));
        }

        return ret;
    }

    /**
     * A linear scan. An empty list returns false, so no direct billing group is created.
     */
    private boolean existsInAccounts(String accountCode)
    {
        for (Account account : accounts)
        {
            if (account.accountCode.equals(accountCode))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isAdminAccount(Account account)
    {
        if (account.accountRole.equalsIgnoreCase("ACCOUNT_ADMIN"))
        {
            return true;
        }
        return false;
    }
    @Override
    public void onBackPressed()
    {
        // The selection is saved even when unchanged, and preview mode is cancelled before the
        // default back handling finishes the screen.
        DataService.data().saveSelectedPayment(selectedPayment);
        DataService.data().cancelPreviewMode();
        super.onBackPressed();
    }

    @Override
    protected int getContentLayout()
    {
        return R.layout.activity_payment_methods;
    }

    private class PaymentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * These values only need to be distinct from each other and from -1.
         */
        private final static int TYPE_GROUP = 1111;
        private final static int TYPE_PAYMENT = 2222;
        private final static int TYPE_ADDING_PAYMENT = 3333;
        private static final int TYPE_ACTIVATE_ACCOUNT = 4444;

        @Override
        public int getItemViewType(int position)
        {
            // Positions past the trailing row report -1, which matches no holder type.
            if (accountsAndPayments.size() < position) return -1;



            // The position equal to the list size is the extra trailing row counted by
            // getItemCount. With 5 items, positions 0 to 4 are data and position 5 is the
            // activation row.
            if (position == accountsAndPayments.size()) return TYPE_ACTIVATE_ACCOUNT;


            Object item = accountsAndPayments.get(position);

            if (item instanceof PaymentGroup)
            {
                return TYPE_GROUP;

            }
            else if (item instanceof Payment)
                {
                return TYPE_PAYMENT;
            }
            else if (item instanceof AddingPaymentItem)
            {
                return TYPE_ADDING_PAYMENT;
            }

            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = getLayoutInflater();

            if (viewType == TYPE_GROUP)
            {
                return new AccountViewHolder(inflater.inflate(R.layout.view_payment_account_item, parent, false));
            }
            else if (viewType == TYPE_PAYMENT)
            {
                return new PaymentViewHolder(inflater.inflate(R.layout.view_payment_item, parent, false));
            }
            else if (viewType == TYPE_ADDING_PAYMENT)
            {
                // Add rows reuse the payment row layout. RecyclerView recycles holders only within
                // a view type, so the views bindAddingPayment hides stay hidden only in add rows.
                return new AddingPaymentViewHolder(inflater.inflate(R.layout.view_payment_item, parent, false));
            }
            else if (viewType == TYPE_ACTIVATE_ACCOUNT)
            {
                return new ActivateAccountViewHolder(inflater.inflate(R.layout.view_activate_account_item, parent, false));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (position > accountsAndPayments.size()) return;


            // The trailing row has no data to bind. It only opens
            // ActivateCorporateAccountActivity, without waiting for a result.
            if (position == accountsAndPayments.size())
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(PaymentMethodsActivity.this, ActivateCorporateAccountActivity.class);
                        startActivity(intent);
                    }
                });
                return;
            }

            Object item = accountsAndPayments.get(position);

            // Each bind checks both the item type and the holder type, so a mismatched pair binds
            // nothing.
            if (item instanceof PaymentGroup && holder instanceof AccountViewHolder)
            {
                bindAccount((PaymentGroup) item, (AccountViewHolder) holder);
            }

            if (item instanceof Payment && holder instanceof PaymentViewHolder)
            {
                bindPayment((Payment) item, (PaymentViewHolder) holder);
            }

            if (item instanceof AddingPaymentItem && holder instanceof AddingPaymentViewHolder)
            {
                bindAddingPayment((AddingPaymentItem) item, (AddingPaymentViewHolder) holder);
            }
        }


        @Override
        public int getItemCount()
        {
            // one more for the "activate account" row after the list
            return accountsAndPayments.size() + 1;
        }

        /**
         * Personal groups show their name in account_type and hide account_name. Other groups show
         * it in account_name and hide account_type. Both kinds use the same dark background and
         * white text.
         */
        private void bindAccount(PaymentGroup item, AccountViewHolder holder)
        {
            TextView account_name = holder.itemView.findViewById(R.id.account_name);
            TextView account_type = holder.itemView.findViewById(R.id.account_type);

            View background_view = holder.itemView.findViewById(R.id.background_view);

            if (item.isPersonal)
            {
                account_name.setVisibility(View.GONE);
                account_type.setText(item.name);
                background_view.setBackgroundColor(Color.parseColor("#172029"));
                account_type.setTextColor(Color.parseColor("#ffffff"));

            }
            else {
                account_name.setVisibility(View.VISIBLE);
                account_name.setText(item.name);
                background_view.setBackgroundColor(Color.parseColor("#172029"));
                account_name.setTextColor(Color.parseColor("#ffffff"));
                account_type.setVisibility(View.GONE);
            }

        }

        /**
         * Fills a payment row: DIRECT_BILLING shows its description and hides the card image.
         * CREDIT_CARD needs a non-null cardInfo and labels the card by its type, where any type
         * that is neither global nor business reads "Personal Credit Card".
         */
        private void bindPayment(Payment item, PaymentViewHolder holder)
        {
            TextView credit_card_type =  holder.itemView.findViewById(R.id.credit_card_type);
            TextView credit_card_number = holder.itemView.findViewById(R.id.credit_card_number);
            ImageView credit_card_image = holder.itemView.findViewById(R.id.credit_card_image);
            TextView expiration_date = holder.itemView.findViewById(R.id.expiration_date);

            if (item.paymentMethod.equalsIgnoreCase("DIRECT_BILLING"))
            {
                credit_card_type.setText("Direct Billing");
                credit_card_number.setText(item.paymentMethodDescription);
                credit_card_image.setVisibility(View.GONE);

            } else if (item.paymentMethod.equalsIgnoreCase("CREDIT_CARD")) {

                if (item.cardInfo.creditCardType.equalsIgnoreCase("GLOBAL_CREDIT_CARD")) {
                    credit_card_type.setText("Global Corporate Credit Card");

                } else if (item.cardInfo.creditCardType.equalsIgnoreCase("BUSINESS_CREDIT_CARD")) {

                    credit_card_type.setText("Individual Corporate Credit Card");
                } else {
                    credit_card_type.setText("Personal Credit Card");
                }

                credit_card_image.setVisibility(View.VISIBLE);

                expiration_date.setVisibility(View.VISIBLE);
                // Only the codes VI, AX and MC set an icon. Any other code leaves whatever image
                // the view already has.
                if (item.cardInfo.type.equalsIgnoreCase("VI")) {
                    credit_card_image.setImageResource(R.drawable.visa_credit_card_icon);
                } else if (item.cardInfo.type.equalsIgnoreCase("AX")) {
                    credit_card_image.setImageResource(R.drawable.amex_credit_card_icon);

                } else if (item.cardInfo.type.equalsIgnoreCase("MC")) {
                    credit_card_image.setImageResource(R.drawable.mastercard_credit_card_icon);
                }
                // Every "X" is stripped from the masked number and four dots are prefixed, so
                // "XXXXXXXXXXXX1234" becomes "••••1234".
                credit_card_number.setText("••••".concat(item.cardInfo.number.replace("X", "")));
                expiration_date.setText(item.cardInfo.expiryDate);

            }

            ImageView arrow_image = holder.itemView.findViewById(R.id.arrow_image);
             arrow_image.setImageResource(R.drawable.icon_blue_checkmark);
             arrow_image.setColorFilter(0);
            // Direct billing rows match the selection with equals. Card rows match on
            // paymentMethodId, ignoring case, so a card that appears in two sections shows the
            // checkmark in both. INVISIBLE keeps the row's layout space.
            if(selectedPayment != null) {
                if (item.paymentMethod.equalsIgnoreCase("DIRECT_BILLING"))
                {
                    if(item.equals(selectedPayment))
                        arrow_image.setVisibility(View.VISIBLE);
                    else
                        arrow_image.setVisibility(View.INVISIBLE);

                }
                else {

                    if(item.cardInfo != null && selectedPayment.cardInfo !=null){
                        if(item.cardInfo.paymentMethodId.equalsIgnoreCase(selectedPayment.cardInfo.paymentMethodId)){
                            arrow_image.setVisibility(View.VISIBLE);
                        }

                        else
                            arrow_image.setVisibility(View.INVISIBLE);
                    }else
                        arrow_image.setVisibility(View.INVISIBLE);
                }

            }

            else
                arrow_image.setVisibility(View.INVISIBLE);

            // The tap saves the selection, flags the card as changed, mirrors the choice into
            // originalRideData when it exists, leaves preview mode and closes the screen without
            // setting a result.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectedPayment = item;
                    DataService.data().saveSelectedPayment(selectedPayment);
                    DataService.data().isCardChanged = true;

                    if (DataService.originalRideData() != null && DataService.data() != null) {
                        DataService.originalRideData().saveSelectedLinkedPayment(selectedPayment);

                    }

                    DataService.data().cancelPreviewMode();
                    finish();
                }
            });
        }
        /**
         * Turns the shared payment layout into an "add" row. It hides the type, image and expiry
         * views and puts the add text, in the primary colour, into the number view.
         */
        private void bindAddingPayment(final AddingPaymentItem addingPaymentItem, AddingPaymentViewHolder holder)
        {
            holder.itemView.findViewById(R.id.credit_card_type).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.credit_card_image).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.expiration_date).setVisibility(View.GONE);
            TextView credit_card_number = holder.itemView.findViewById(R.id.credit_card_number);
            credit_card_number.setTextColor(ContextCompat.getColor(PaymentMethodsActivity.this, R.color.colorPrimary));

            String creditCardType = "";
            // A type without a case here leaves creditCardType empty in the label.
            switch (addingPaymentItem.type)
            {
                case GLOBAL: creditCardType = getString(R.string.global_corporate); break;
                case PERSONAL: creditCardType = getString(R.string.personal); break;
                case BUSINESS: creditCardType = getString(R.string.individual_corporate); break;
            }


            credit_card_number.setText(getString(R.string.add_credit_card, creditCardType));
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Exactly one of is_personal, is_business or is_global is put, and its value
                    // is always true. The other two keys are absent from the Intent.
                    Intent intent = new Intent(PaymentMethodsActivity.this, CreditCardActivity.class);

                    if (addingPaymentItem.type == AddingPaymentType.PERSONAL)
                    {
                        intent.putExtra("is_personal", addingPaymentItem.type == AddingPaymentType.PERSONAL);
                    }

                    if (addingPaymentItem.type == AddingPaymentType.BUSINESS)
                    {
                        intent.putExtra("is_business", addingPaymentItem.type == AddingPaymentType.BUSINESS);
                    }

                    if (addingPaymentItem.type == AddingPaymentType.GLOBAL)
                    {
                        intent.putExtra("is_global", addingPaymentItem.type == AddingPaymentType.GLOBAL);
                    }
                    intent.putExtra("account_code", addingPaymentItem.accountCode);
                    intent.putExtra("profile_id", addingPaymentItem.profileId);
                    intent.putExtra("reader_needed", PaymentMethodsActivity.this.readerNeeded);

                    // Started for result, so that a RESULT_OK brings the refetch in
                    // onActivityResult.
                    startActivityForResult(intent, SEND_CREDIT_CARD_REQUEST);
                }
            });
        }
    }

    /**
     * The holder classes only tell row kinds apart. Their views are looked up with findViewById on
     * every bind.
     */
    private class AccountViewHolder extends RecyclerView.ViewHolder
    {
        public AccountViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class PaymentViewHolder extends RecyclerView.ViewHolder
    {
        public PaymentViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class AddingPaymentViewHolder extends RecyclerView.ViewHolder
    {
        public AddingPaymentViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private class ActivateAccountViewHolder extends RecyclerView.ViewHolder
    {
        public ActivateAccountViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
