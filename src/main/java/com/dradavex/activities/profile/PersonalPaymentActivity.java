/*
 * Lists the customer's saved payment methods and lets them pick the default or add a card. Each
 * resume shows progress and requests the methods. The success event rebuilds the items list as a
 * header marker, then the CustomerFop entries, then an add marker, and reveals the RecyclerView.
 * The adapter maps each item's class to a view type and a view holder. Tapping a method posts it
 * as the default, and that success starts a fresh request, so the check marks come from the
 * reloaded data rather than from local state.
 */
package com.dradavex.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.CreditCardActivity;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.AddingPaymentType;
import com.dradavex.model.CustomerFop;
import com.dradavex.model.PaymentGroup;
import com.dradavex.networking.payment.GetCustomerFop;
import com.dradavex.networking.payment.PostDefaultCustomerFop;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.payment.AddPaymentItemView;
import com.dradavex.views.payment.PaymentAccountItemView;
import com.dradavex.views.payment.PaymentItemView;
import com.dradavex.views.profile.PersonalPaymentHeaderItemView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class PersonalPaymentActivity extends BaseActivity {

    /**
     * Mixed item list shared with the adapter; each item's class decides its row type in
     * getItemViewType, and the order here is the display order.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_personal_payment);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new Adapter());
        // Kept hidden until the first load succeeds, so no empty list shows while the progress is
        // up.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Personal Payment Methods screen";
    }

    @Override
    protected void onResume() {
        super.onResume();

        showProgress();
        // Runs on every resume, so coming back from CreditCardActivity after adding a card shows
        // the new list.
        new GetCustomerFop().execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerFopSuccess event) {
        // Rebuilds the rows from event.content, taken as a list of CustomerFop. This also ends the
        // progress started in onResume or setAsDefault.
        hideProgress();
        refreshItems((ArrayList) event.content);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void on(NetworkEvents.PostDefaultCustomerFopSuccess event) {
        // Progress is not hidden here; the success handler of the follow-up GetCustomerFop hides
        // it.
        new GetCustomerFop().execute();
    }

    private class Adapter extends RecyclerView.Adapter<ViewUtil.TypedViewHolder> {

        /**
         * View type codes returned by getItemViewType and switched on in both onCreateViewHolder
         * and onBindViewHolder.
         */
        private final int INFO_TYPE = 0;
        private final int ACCOUNT_TYPE = 1;
        private final int PAYMENT_TYPE = 2;
        private final int ADD_PAYMENT_TYPE = 3;

        @Override
        public ViewUtil.TypedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type gets its own item view built in code, wrapped in a holder typed to
            // that view, so binding gets it through getTypedItemView.
            switch (viewType) {
                case INFO_TYPE :{
                    return new InfoViewHolder(new PersonalPaymentHeaderItemView(PersonalPaymentActivity.this));
                }
                case ACCOUNT_TYPE: {
                    return new PaymentAccountViewHolder(new PaymentAccountItemView(PersonalPaymentActivity.this));
                }
                case PAYMENT_TYPE: {
                    return new PaymentViewHolder(new PaymentItemView(PersonalPaymentActivity.this));
                }
                case ADD_PAYMENT_TYPE: {
                    return new AddPaymentViewHolder(new AddPaymentItemView(PersonalPaymentActivity.this));
                }
            }

            return null;
        }

        @Override
        public void onBindViewHolder(ViewUtil.TypedViewHolder holder, int position) {
            Object item = items.get(position);
            int itemType = getItemViewType(position);

            // Header rows have nothing to bind and fall to the default case.
            switch (itemType) {
                case ACCOUNT_TYPE:
                    PaymentAccountViewHolder paymentAccountViewHolder = (PaymentAccountViewHolder) holder;
                    final PaymentGroup paymentGroup = (PaymentGroup) item;
                    PaymentAccountItemView accountItemView =
                            paymentAccountViewHolder.getTypedItemView();
                    accountItemView.setPaymentGroup(paymentGroup);
                    break;
                case PAYMENT_TYPE:
                    PaymentViewHolder creditCardViewHolder = (PaymentViewHolder) holder;
                    final CustomerFop fop = (CustomerFop) item;
                    PaymentItemView creditCardItemView = creditCardViewHolder.getTypedItemView();
                    creditCardItemView.setCustomerFor(fop);
                    // The check mark follows the fop's own default flag, so it moves only after
                    // the list is reloaded.
                    creditCardItemView.setAsChecked(fop.isDefault());
                    creditCardItemView.hideArrow(true);
                    // The click listener is set again on every bind, so a recycled view always
                    // acts on the fop it now shows.
                    creditCardItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setAsDefault(fop);
                        }
                    });

                    break;
                case ADD_PAYMENT_TYPE:
                    AddPaymentViewHolder addPaymentHolder = (AddPaymentViewHolder) holder;
                    AddPaymentItemView addPaymentItemView = addPaymentHolder.getTypedItemView();
                    // Marks the add row as the personal kind; its click goes to addCreditCard.
                    addPaymentItemView.setAddingPaymentType(AddingPaymentType.PERSONAL);
                    addPaymentItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addCreditCard();
                        }
                    });
                default: {
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            int result;
            // Example: with two cards, position 0 is the InfoMarker (type 0), positions 1 and 2
            // are CustomerFop (type 2), and position 3 is the AddPaymentMarker (type 3).
            Object item = items.get(position);
            if (item instanceof PaymentGroup)
                result = ACCOUNT_TYPE;
            else if (item instanceof InfoMarker)
                result = INFO_TYPE;
            else if (item instanceof CustomerFop)
                result = PAYMENT_TYPE;
            else if (item instanceof AddPaymentMarker)
                result = ADD_PAYMENT_TYPE;
            else
                result = -1;
            return result;
        }

    }


    private static class InfoViewHolder extends ViewUtil.TypedViewHolder<PersonalPaymentHeaderItemView> {

        public InfoViewHolder(PersonalPaymentHeaderItemView itemView) {
            super(itemView);
        }

    }

    private static class PaymentViewHolder extends ViewUtil.TypedViewHolder<PaymentItemView> {

        public PaymentViewHolder(PaymentItemView itemView) {
            super(itemView);
        }

    }

    private static class PaymentAccountViewHolder extends ViewUtil.TypedViewHolder<PaymentAccountItemView> {

        public PaymentAccountViewHolder(PaymentAccountItemView itemView) {
            super(itemView);
        }

    }

    private static class AddPaymentViewHolder extends ViewUtil.TypedViewHolder<AddPaymentItemView> {

        public AddPaymentViewHolder(AddPaymentItemView itemView) {
            super(itemView);
        }

    }

    /**
     * Empty placeholders whose class alone marks the header row and the add row in items.
     */
    private static class InfoMarker {
    }

    private static class AddPaymentMarker {
    }

    private void refreshItems(ArrayList<CustomerFop> items) {
        // The parameter shadows the field. this.items is the adapter's list, cleared and refilled
        // in place so the adapter keeps the same reference, then redrawn as a whole.
        this.items.clear();
        this.items.add(new InfoMarker());

        for (CustomerFop fop : items) {
            this.items.add(fop);
        }

        this.items.add(new AddPaymentMarker());

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void addCreditCard() {
        // Opens the card screen; the new card appears when onResume reloads the list on return.
        Intent intent = new Intent(this, CreditCardActivity.class);
        startActivity(intent);
    }

    /**
     * Makes the card the customer's default. Its success reloads the list, so the check mark
     * follows.
     */
    private void setAsDefault(CustomerFop customerFop) {
        showProgress();
        new PostDefaultCustomerFop(customerFop.fopId).execute();
    }

}
