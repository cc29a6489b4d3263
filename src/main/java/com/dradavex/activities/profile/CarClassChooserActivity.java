/*
 * Shows a list of car classes in one of two modes, picked once the full car class list arrives
 * from the server. onCreate reads optional AccountParams from the intent and starts
 * GetAllCarClasses. On success, the list is stored in carClassRestriction. Then either a personal
 * list of selectable classes is built, or, for a non-Personal account, a list showing which
 * classes that account allows. Both adapters read the shared items list (one header marker
 * followed by car class entries) and look up image URLs in carClassRestriction. Tapping a class in
 * personal mode sends UpdateProfile and parks a callback; on UpdateProfileSuccess the callback
 * writes the new preference into the cached customer and the list is redrawn.
 */
package com.dradavex.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.model.profile.CarClassRestriction;
import com.dradavex.model.profile.CarRestrictionPolicy;
import com.dradavex.model.profile.CustomerUpdate;
import com.dradavex.model.profile.PassengerInfo;
import com.dradavex.networking.customer.GetCustomerProfile;
import com.dradavex.networking.profile.GetAllCarClasses;
import com.dradavex.networking.profile.UpdateProfile;
import com.dradavex.services.DataService;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.profile.CarClassChooserHeaderItemView;
import com.dradavex.views.profile.CarClassChooserItemView;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class CarClassChooserActivity extends BaseActivity {

    /**
     * Intent extra key for AccountParams. When present, the screen runs in account mode and
     * reports "Allowed Cars screen" to analytics.
     */
    public static final String ACCOUNT_PARAMS_KEY = "account params key";

    //<editor-fold desc="Containers">

    private static class CarClassInfo {
        /**
         * carClass is the key matched against the restriction list and the customer's preference,
         * and it builds the drawable name; label is the text shown on the row.
         */
        String carClass, label;

        public CarClassInfo(String carClass, String label) {
            this.carClass = carClass;
            this.label = label;
        }
    }

    /**
     * restricted comes from the policy's restrictedOnAccount and is shown by AccountAdapter as the
     * row being unavailable.
     */
    private static class AccountCarClassInfo extends CarClassInfo {
        boolean restricted;

        public AccountCarClassInfo(String carClass, String label, boolean restriction) {
            super(carClass, label);
            restricted = restriction;
        }
    }

    /**
     * Header row item; its runtime class is what makes getItemViewType return HEADER_TYPE.
     */
    private static class HeaderMarker {
        String title, name, description;

        public HeaderMarker(String title, String name, String description) {
            this.title = title;
            this.name = name;
            this.description = description;
        }
    }

    /**
     * Serializable so it can be passed as an intent extra under ACCOUNT_PARAMS_KEY.
     */
    public static class AccountParams implements Serializable {
        public PassengerInfo passengerInfo;
        public Account account;
    }

    //</editor-fold>



    //<editor-fold desc="Adapters">

    private static class HeaderViewHolder extends ViewUtil.TypedViewHolder<CarClassChooserHeaderItemView> {
        public HeaderViewHolder(CarClassChooserHeaderItemView itemView) {
            super(itemView);
        }
    }

    private static class CarClassViewHolder extends ViewUtil.TypedViewHolder<CarClassChooserItemView> {
        public CarClassViewHolder(CarClassChooserItemView itemView) {
            super(itemView);
        }
    }

    /**
     * Binds the shared items list and derives each row's view type from the item's class, so items
     * must hold only HeaderMarker or CarClassInfo objects.
     */
    private class PersonalAdapter extends RecyclerView.Adapter<ViewUtil.TypedViewHolder> {

        /**
         * These values must match what getItemViewType returns and what onCreateViewHolder
         * switches on.
         */
        final int HEADER_TYPE = 0, CAR_CLASS_TYPE = 1;

        @Override
        public ViewUtil.TypedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case HEADER_TYPE:
                    return new HeaderViewHolder(new CarClassChooserHeaderItemView(CarClassChooserActivity.this));
                case CAR_CLASS_TYPE:
                    return new CarClassViewHolder(new CarClassChooserItemView(CarClassChooserActivity.this));
                default:
                    // Reached only for type -1, which getItemViewType returns for an item that is
                    // neither a header nor a car class.
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(ViewUtil.TypedViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case HEADER_TYPE: {
                    HeaderMarker headerMarker = (HeaderMarker) items.get(position);
                    CarClassChooserHeaderItemView itemView = ((HeaderViewHolder) holder).getTypedItemView();
                    itemView.setTitle(headerMarker.title);
                    itemView.setAccountName(headerMarker.name);
                    itemView.setDescription(headerMarker.description);
                }
                break;
                case CAR_CLASS_TYPE: {
                    final CarClassInfo carClassInfo = (CarClassInfo) items.get(position);
                    CarClassChooserItemView itemView = ((CarClassViewHolder) holder).getTypedItemView();

                    // Example: carClass "LUX" becomes "lux_car". getIdentifier returns 0 when no
                    // drawable of that name exists.
                    String iconName = carClassInfo.carClass.toLowerCase() + "_car";
                    int iconId = getResources().getIdentifier(iconName, "drawable", getPackageName());
                    itemView.setIconDrawableId(iconId);
                    // Case-insensitive search of the server list; the last match wins, and the URL
                    // stays empty when nothing matches or when carClassRestriction holds no
                    // entries.
                    String url = "";
                    for(int i=0; i< carClassRestriction.size(); i++) {
                        if (carClassInfo.carClass.equalsIgnoreCase(carClassRestriction.get(i).carClass)) {
                            url = carClassRestriction.get(i).mediumMerchandisingImageUrl;
                        }
                    }
                    itemView.setImage(url);
                    itemView.setLabel(carClassInfo.label);
                    // Unlike the image lookup, this compare is case-sensitive. With no cached
                    // customer the class is compared to "" and no row is selected.
                    itemView.setSelected(carClassInfo.carClass.equals(
                            DataService.data().getCustomer() != null ?
                                    DataService.data().getCustomer().prefCarClassTxt : ""));

                    // Set on every bind because holders are recycled between positions, so the
                    // listener must capture this position's item.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCarClassSelected(carClassInfo);
                        }
                    });
                }
                break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof HeaderMarker) {
                return HEADER_TYPE;
            } else if (item instanceof CarClassInfo) {
                return CAR_CLASS_TYPE;
            } else {
                return -1;
            }
        }
    }

    /**
     * Account mode: reuses the personal binding, then marks each class as available or not and
     * turns clicking off.
     */
    private class AccountAdapter extends PersonalAdapter {
        @Override
        public void onBindViewHolder(ViewUtil.TypedViewHolder holder, int position) {
            // The parent binding runs first so the calls below override it, including
            // setClickable(false) after the parent has attached a click listener.
            super.onBindViewHolder(holder, position);

            if (getItemViewType(position) != CAR_CLASS_TYPE) {
                return;
            }

            CarClassChooserItemView itemView = ((CarClassViewHolder) holder).getTypedItemView();

            // This cast holds only because initFromParams fills items with AccountCarClassInfo
            // before installing this adapter.
            AccountCarClassInfo carClassInfo = (AccountCarClassInfo) items.get(position);
            itemView.setAsAvailable(!carClassInfo.restricted);
            itemView.setClickable(false);
        }
    }

    //</editor-fold>



    //<editor-fold desc="Network">

    private AccountParams params;

    /**
     * Runs the pending selection callback once and clears it so a later success cannot reapply it.
     * The redraw then moves the selected highlight to the new class.
     */
    @Subscribe
    public void on(NetworkEvents.UpdateProfileSuccess e) {
        hideProgress();

        if (onCustomerProfileSuccessCallback != null) {
            onCustomerProfileSuccessCallback.run();
            onCustomerProfileSuccessCallback = null;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }
    /**
     * Server list of car classes, null until GetAllCarClassesSuccess. Personal mode builds its
     * rows from it, and both modes take image URLs from it.
     */
    private ArrayList<CarClassRestriction> carClassRestriction;

    /**
     * Set by onCarClassSelected; non-null while a preference update has been sent and its success
     * not yet handled.
     */
    private Runnable onCustomerProfileSuccessCallback;

    @Subscribe
    public void on(NetworkEvents.GetAllCarClassesSuccess e) {
        // Unchecked cast of the event content; the adapters later read carClass, carClassLabel and
        // image URL fields from each element.
        carClassRestriction = (ArrayList) e.content;

        // Missing params, or an account whose role is "Personal" in any letter case, gives the
        // selectable personal list; any other role shows the account's policies.
        if (params == null || params.account.accountRole.equalsIgnoreCase("Personal")) {
            tryToShowData();
        } else {
            initFromParams(params);
        }

    }
    //</editor-fold>



    //<editor-fold desc="Lifecycle">

    private RecyclerView recyclerView;
    /**
     * Shared by both adapters and rebuilt in full by initFromParams or tryToShowData before a new
     * adapter is set.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_car_class_chooser);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // params stays null when the activity was started without the extra, which selects
        // personal mode later.
        params = (AccountParams) (getIntent() != null ?
                getIntent().getSerializableExtra(ACCOUNT_PARAMS_KEY) : null);

        // Neither mode builds its list until this request's success event arrives.
        new GetAllCarClasses().execute();
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Same test that decides whether params is set, so the screen name follows the mode.
        return getIntent() != null && getIntent().getSerializableExtra(ACCOUNT_PARAMS_KEY) != null ? "Allowed Cars screen" :
                "Preferred Cars screen";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A selection callback still pending on resume is dropped rather than run, and the
        // customer profile is fetched again behind the progress indicator.
        if (onCustomerProfileSuccessCallback != null) {
            onCustomerProfileSuccessCallback = null;

            showProgress();
            new GetCustomerProfile().execute();
        }
    }
    //</editor-fold>



    //<editor-fold desc="UI">

    private void initFromParams(AccountParams params) {
        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.ride_policy);

        // Header comes first, then one row per restriction policy in the order given.
        items.clear();
        items.add(new HeaderMarker(
                getString(R.string.allowed_cards_on),
                params.account.accountName,
                getString(R.string.only_selected_types_will_be_available)
        ));

        // With no policies the list holds only the header.
        if (params.passengerInfo.carClassRestrictionPolicies != null) {
            for (CarRestrictionPolicy carClass : params.passengerInfo.carClassRestrictionPolicies) {
                items.add(new AccountCarClassInfo(carClass.carClass, carClass.label, carClass.restrictedOnAccount));
            }
        }

        recyclerView.setAdapter(new AccountAdapter());
    }

    private void tryToShowData() {
        hideProgress();

        items.clear();
        items.add(new HeaderMarker(
                getString(R.string.select_preferred_car_class_for),
                getString(R.string.personal_account),
                getString(R.string.it_will_be_selected_by_default)
        ));

        // One row per server car class, in the order received.
        for (int i = 0, count = this.carClassRestriction.size(); i < count; i++) {
            items.add(new CarClassInfo(this.carClassRestriction.get(i).carClass, this.carClassRestriction.get(i).carClassLabel));
        }

        // A fresh adapter each time, so rows are rebuilt from the new items list.
        recyclerView.setAdapter(new PersonalAdapter());
    }

    /**
     * Copies the cached customer into a CustomerUpdate with only the preferred class changed. The
     * cached customer itself changes only in the callback, so the old row stays highlighted until
     * success.
     */
    private void onCarClassSelected(final CarClassInfo carClassInfo) {
        CustomerUpdate update = new CustomerUpdate(DataService.data().getCustomer());
        update.prefCarClassTxt = carClassInfo.carClass;

        showProgress();
        new UpdateProfile(update).execute();

        onCustomerProfileSuccessCallback = new Runnable() {
            @Override
            public void run() {
                // Runs from the UpdateProfileSuccess handler and expects the cached customer to
                // still exist.
                DataService.data().getCustomer().prefCarClassTxt = carClassInfo.carClass;
            }
        };
    }
    //</editor-fold>
}
