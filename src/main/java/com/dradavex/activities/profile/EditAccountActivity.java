/*
 * Shows and edits one of the customer's profiles: a business account when an Account arrives in
 * the intent, or the personal profile when none does. onCreate picks the mode and hides the rows
 * that do not apply, and every onResume reloads data through network requests whose results come
 * back as EventBus events handled by the on(...) methods. The business chain is passenger info
 * followed by account requirements; the personal chain is payment methods followed by rewards. The
 * progress overlay and hidden scroll view set in onResume are undone by the handler that fills the
 * main rows, and requirement edits and account deletion go out as further requests answered by
 * their own events.
 */
package com.dradavex.activities.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.activities.AllPaymentMethodsActivity;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Account;
import com.dradavex.model.AccountRequirement;
import com.dradavex.model.AccountUDF;
import com.dradavex.model.Customer;
import com.dradavex.model.CustomerFop;
import com.dradavex.model.earnings.CustomerReward;
import com.dradavex.model.profile.CarClass;
import com.dradavex.model.profile.PassengerInfo;
import com.dradavex.networking.GetAccountRequirements;
import com.dradavex.networking.earnings.GetCustomerRewards;
import com.dradavex.networking.payment.GetCustomerFop;
import com.dradavex.networking.profile.DeleteFromAccount;
import com.dradavex.networking.profile.GetPassengerInfo;
import com.dradavex.networking.profile.UpdateAccountRequirement;
import com.dradavex.services.DataService;
import com.dradavex.util.ProfileUtils;
import com.dradavex.util.StringUtils;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.profile.SimpleInfoItemView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class EditAccountActivity extends BaseActivity {
    /**
     * Extra key for a Serializable Account; opening the screen without it runs it in personal
     * mode.
     */
    public static final String ACCOUNT_KEY = "account type key";

    private ScrollView scrollView;

    private TextView actionBarTitleTextView;
    private ImageView accountImageView;
    private TextView accountTextView;
    private SimpleInfoItemView defaultPaymentInfoView;
    private SimpleInfoItemView defaultRewardsInfoView;
    private SimpleInfoItemView defaultCarClassInfoView;

    private SimpleInfoItemView defaultRidePoliciesInfoView;
    private SimpleInfoItemView defaultRoleInfoView;
    private SimpleInfoItemView defaultJobTitleInfoView;
    private View deleteAccountView;

    /**
     * Business account being edited, read once in onCreate; null selects personal mode, which
     * decides the request chain onResume starts and the rows setupForType hides.
     */
    private Account account;
    /**
     * Payment methods from GetCustomerFopSuccess, held until the rewards reply arrives so both
     * lists reach setupFor together.
     */
    private ArrayList<CustomerFop> customerFops = new ArrayList<>();
    private ArrayList<CustomerReward> customerRewards = new ArrayList<>();

    /**
     * Set in onCreate from the profile's loyalty flag; personal mode hides the rewards row when it
     * is false.
     */
    private boolean shouldDisplayLoyalty; // defines if `Default Reward` should be shown for profile

    // User defined fields
    LinearLayout llAccountRequirements;
    LinearLayout llAccountRequirementsHeader;

    /**
     * Requirements last received for the account; the dialog buttons match against it by id, and
     * each GetAccountRequirementsSuccess replaces it.
     */
    ArrayList<AccountRequirement> requirements = new ArrayList<>();
    /**
     * Rebuilt by each Save or Delete in the requirement dialog and sent whole in one
     * UpdateAccountRequirement request.
     */
    ArrayList<AccountUDF> accountUDFs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit_account);

        llAccountRequirements = (LinearLayout) findViewById(R.id.ll_account_requirements);
        llAccountRequirementsHeader = (LinearLayout) findViewById(R.id.ll_account_requirements_header);

        // The flag is false when no customer is loaded, so a missing customer also hides the
        // rewards row.
        shouldDisplayLoyalty = DataService.data().getCustomer() != null && DataService.data().getCustomer().displayLoyaltyRewards;
        findViews();
        // getSerializableExtra returns null when the extra is absent, so a missing ACCOUNT_KEY
        // gives personal mode.
        account = getIntent() != null ? (Account) getIntent().getSerializableExtra(ACCOUNT_KEY) : null;
        // Runs after findViews because it writes to the row views found there.
        setupForType(account);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Edit Account screen";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Data is reloaded on every resume, so changes made in screens opened from here (role, job
        // title, payments, car class) show when the user comes back.
        Customer customer = DataService.data().getCustomer();
        if (customer != null) {
            scrollView.setVisibility(View.INVISIBLE);
            showProgress();
        } else {
            // Without a loaded customer no request starts and the rows keep their layout defaults.
            return;
        }

        if (account != null) {
            // Business path: passenger info first; its handler then requests the account
            // requirements.
            new GetPassengerInfo(account.accountCode, customer.id).execute();
        } else {
            // Personal path: payment methods first; their handler then requests the rewards.
            new GetCustomerFop().execute();
        }
    }

    @Subscribe
    public void on(NetworkEvents.GetPassengerInfoSuccess e) {
        // Progress ends here, before the requirements arrive, so the requirement rows appear later
        // below content that is already visible.
        hideProgress();
        setupFor(account, e.content);
        // Requirements are requested only after the passenger info rows are filled.
        new GetAccountRequirements(account.accountCode, DataService.data().getProfileId()).execute();
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * One row per requirement with its current value; a tap opens the input dialog for it.
     */
    @Subscribe
    public void on(NetworkEvents.GetAccountRequirementsSuccess e) {
        requirements = e.content;
        // Old rows are removed first so a reload after an update does not duplicate them; an empty
        // list also hides the header.
        llAccountRequirements.removeAllViews();
        llAccountRequirementsHeader.setVisibility(requirements.isEmpty() ? View.GONE : View.VISIBLE);
        for (final AccountRequirement requirement : requirements) {
            SimpleInfoItemView row = new SimpleInfoItemView(this);
            row.setSubtitle(requirement.name);
            // A missing or empty value is shown as "-".
            row.setTitle(TextUtils.isEmpty(requirement.value) ? "-" : requirement.value);
            row.setOnClickListener(v -> showInputDialog(requirement));
            llAccountRequirements.addView(row);
        }
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerFopSuccess e) {
        customerFops = e.content;
        // getCustomer() is read again here; onResume checked it was non-null before starting this
        // chain.
        new GetCustomerRewards(DataService.data().getCustomer().id).execute();
    }

    @Subscribe
    public void on(NetworkEvents.GetCustomerRewardsSuccess e) {
        hideProgress();
        customerRewards = e.content;
        // A list with no default leaves that row's layout text and colour as they were.
        setupFor(customerFops, customerRewards);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void on(NetworkEvents.UpdateAccountRequirementSuccess e) {
        // Requests the requirements again so the rows are redrawn from a fresh reply after the
        // change.
        new GetAccountRequirements(account.accountCode, DataService.data().getProfileId()).execute();
    }

    /**
     * Dialog to set or clear one requirement value: Save sends the typed text, Delete sends an
     * empty string, Cancel sends nothing. The field starts empty rather than holding the current
     * value.
     */
    private void showInputDialog(final AccountRequirement accountRequirement) {
        String title = accountRequirement.name;

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setSelection(input.getText().length());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // 20 dp converted to pixels for the field's left and right margins.
        int sidePadding = (int) ViewUtil.dp2px(this, 20);
        layoutParams.setMargins(sidePadding, 0, sidePadding, 0);
        ll.addView(input, layoutParams);

        alert.setView(ll);

        alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AccountUDF accountUDF = new AccountUDF(input.getText().toString(), accountRequirement.id);
                accountUDFs = new ArrayList<AccountUDF>();

                // Only requirements whose id equals the tapped one are sent; for ids 3, 5 and 7
                // and a tap on 5 the list holds one entry with the typed text and id 5.
                for (int i = 0; i < requirements.size(); i++) {
                    if (requirements.get(i).id == accountUDF.req_no) {
                        accountUDFs.add(new AccountUDF(input.getText().toString(), accountUDF.req_no));
                    }
                }
                // Its success event reloads the requirement rows.
                new UpdateAccountRequirement(DataService.data().getCustomerId(), account.accountCode, accountUDFs).execute();
            }
        });
        alert.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Clearing sends the same shape of list with an empty string as the value.
                AccountUDF accountUDF = new AccountUDF("", accountRequirement.id);
                accountUDFs = new ArrayList<AccountUDF>();

                for (int i = 0; i < requirements.size(); i++) {
                    if (requirements.get(i).id == accountUDF.req_no) {
                        accountUDFs.add(new AccountUDF("", accountUDF.req_no));
                    }
                }
                new UpdateAccountRequirement(DataService.data().getCustomerId(), account.accountCode, accountUDFs).execute();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), null);

        alert.show();
    }

    @Subscribe
    public void on(NetworkEvents.DeleteFromAccountSuccess e) {
        hideProgress();
        // If the saved selected account has the code carried by the event, the selection is
        // cleared so it no longer points at the deleted account; the screen then closes either
        // way.
        if (DataService.data().selectedAccount != null && DataService.data().selectedAccount.accountCode.equals(e.content)) {
            DataService.data().saveSelectedAccount(null);
        }
        finish();
    }

    /**
     * Fills the business rows and binds their taps; each listener captures this passengerInfo, so
     * after a reload the taps use the latest reply.
     */
    private void setupFor(final Account account, final PassengerInfo passengerInfo) {
        // The payment row shows a fixed "view" label and opens the full payment list instead of
        // naming a default.
        defaultPaymentInfoView.setTitle(getString(R.string.view));
        defaultPaymentInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToAllPayments();
            }
        });

        // See mapRidePolicies for the joined text and the "-" fallback.
        defaultRidePoliciesInfoView.setTitle(mapRidePolicies(passengerInfo.allowedCarClasses));
        defaultRidePoliciesInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToCorporateCarPolicies(account, passengerInfo);
            }
        });

        defaultRoleInfoView.setTitle(TextUtils.isEmpty(passengerInfo.role) ? "-" : passengerInfo.role);
        defaultRoleInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAccountRole(passengerInfo);
            }
        });

        // Falls back to "-" when customerInfo is null or its job title empty.
        defaultJobTitleInfoView.setTitle(passengerInfo.customerInfo != null && !TextUtils.isEmpty(passengerInfo.customerInfo.jobTitle) ? passengerInfo.customerInfo.jobTitle : "-");
        defaultJobTitleInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToChangeJobTitle(passengerInfo);
            }
        });

        deleteAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount(passengerInfo);
            }
        });
    }

    /**
     * Fills the personal rows; each title and colour change only when a default is found,
     * otherwise the layout's text stays.
     */
    private void setupFor(ArrayList<CustomerFop> fops, ArrayList<CustomerReward> rewards) {
        int textColor = ContextCompat.getColor(this, R.color.black);
        accountImageView.setImageResource(R.drawable.icon_black_circle_personal);

        String defaultPaymentName = null;
        CustomerFop defaultFop = ProfileUtils.getDefaultFop(fops);
        if (defaultFop != null) {
            if (!TextUtils.isEmpty(defaultFop.fopNo)) {
                // The number goes through StringUtils.maskWithDots with 4; a default without a
                // number leaves the row unchanged.
                defaultPaymentName = StringUtils.maskWithDots(defaultFop.fopNo, 4);
            }
        }
        if (defaultPaymentName != null) {
            defaultPaymentInfoView.setTitle(defaultPaymentName);
            defaultPaymentInfoView.setTitleColor(textColor);
        }

        defaultPaymentInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPersonalPayments();
            }
        });

        String defaultRewardsName = null;
        CustomerReward defaultReward = ProfileUtils.getDefaultReward(rewards);
        if (defaultReward != null) {
            // A blank provider name counts as having no default reward.
            defaultRewardsName = !TextUtils.isEmpty(defaultReward.providerName) ? defaultReward.providerName : null;
        }
        if (defaultRewardsName != null) {
            defaultRewardsInfoView.setTitle(defaultRewardsName);
            defaultRewardsInfoView.setTitleColor(textColor);
        }
        defaultRewardsInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToDefaultRewardsProgram();
            }
        });

        // The text comes from the customer's preferred class via ProfileUtils; a null result
        // leaves the row unchanged.
        String defaultCarClass = ProfileUtils.fullDisplayFormatForCarClass(DataService.data().getCustomer().prefCarClassTxt);
        if (defaultCarClass != null) {
            defaultCarClassInfoView.setTitle(defaultCarClass);
            defaultCarClassInfoView.setTitleColor(textColor);
        }
        defaultCarClassInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPersonalCarPolicy();
            }
        });
    }

    /**
     * Confirmation dialog for removing the customer from the account.
     */
    private void deleteAccount(final PassengerInfo passengerInfo) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_profile_title)
                .setMessage(R.string.delete_profile_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without passenger info or its customer info, Delete only closes the
                        // dialog; no progress or request starts.
                        if (passengerInfo != null && passengerInfo.customerInfo != null) {
                            showProgress();
                            new DeleteFromAccount(passengerInfo.accountId, passengerInfo.customerInfo.customerNo).execute();
                        }
                    }
                })
                .show();
        // The dialog's buttons exist only once show() has run, so their colours are set after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.dark_red));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));
    }

    /**
     * Joins class descriptions in upper case with ", "; "Sedan" and "Suv" give "SEDAN, SUV", and
     * an empty list gives "-".
     */
    private String mapRidePolicies(ArrayList<CarClass> carClasses) {
        StringBuilder sb = new StringBuilder();
        for (CarClass carClass : carClasses) {
            sb.append(carClass.description.toUpperCase()).append(", ");
        }
        if (sb.length() == 0) {
            return "-";
        } else {
            // Drops the ", " left after the last class.
            sb.replace(sb.length() - 2, sb.length(), "");
            return sb.toString();
        }
    }

    private void updateAccountRole(PassengerInfo passengerInfo) {
        Intent intent = new Intent(this, ChangeRoleActivity.class);
        // This literal key is the same string as EditInfoActivity.PASSENGER_INFO_KEY.
        intent.putExtra("passenger info key", passengerInfo);
        startActivity(intent);
    }

    private void navigateToAllPayments() {
        startActivity(new Intent(this, AllPaymentMethodsActivity.class));
    }

    private void navigateToCorporateCarPolicies(Account account, PassengerInfo passengerInfo) {
        Intent intent = new Intent(this, CarClassChooserActivity.class);
        // Account and passenger info travel together in one AccountParams extra under "account
        // params key".
        CarClassChooserActivity.AccountParams params = new CarClassChooserActivity.AccountParams();
        params.account = account;
        params.passengerInfo = passengerInfo;
        intent.putExtra("account params key", params);
        startActivity(intent);
    }

    private void navigateToChangeJobTitle(PassengerInfo passengerInfo) {
        Intent intent = new Intent(this, EditInfoActivity.class);
        intent.putExtra(EditInfoActivity.PURPOSE_KEY, EditInfoActivity.Purpose.JobTitle);
        intent.putExtra(EditInfoActivity.PASSENGER_INFO_KEY, passengerInfo);
        startActivity(intent);
    }

    private void navigateToDefaultRewardsProgram() {
        startActivity(new Intent(this, DefaultRewardChooserActivity.class));
    }

    private void navigateToPersonalPayments() {
        startActivity(new Intent(this, PersonalPaymentActivity.class));
    }

    private void navigateToPersonalCarPolicy() {
        // Same chooser as the corporate path but with no extras, which is how personal mode opens
        // it.
        startActivity(new Intent(this, CarClassChooserActivity.class));
    }

    private void findViews() {
        scrollView = findViewById(R.id.scroll_view);

        actionBarTitleTextView = findViewById(R.id.action_bar_title);
        accountImageView = findViewById(R.id.account_image);
        accountTextView = findViewById(R.id.account_name);
        defaultPaymentInfoView = findViewById(R.id.default_payment);
        defaultRewardsInfoView = findViewById(R.id.default_reward);
        defaultCarClassInfoView = findViewById(R.id.default_car_class);
        defaultRidePoliciesInfoView = findViewById(R.id.default_ride_policies);
        defaultRoleInfoView = findViewById(R.id.default_role);
        defaultJobTitleInfoView = findViewById(R.id.default_job_title);
        deleteAccountView = findViewById(R.id.delete_holder);
    }

    /**
     * Business mode sets name, icon and payment subtitle and hides rewards and car class; personal
     * mode hides the four business-only rows, and rewards when loyalty is off.
     */
    private void setupForType(Account account) {
        if (account != null) {
            actionBarTitleTextView.setText(account.accountName);
            accountImageView.setImageResource(R.drawable.icon_black_circle_business);
            accountTextView.setText(account.accountName);
            defaultPaymentInfoView.setSubtitle(getString(R.string.payment_methods));
            defaultRewardsInfoView.setVisibility(View.GONE);
            defaultCarClassInfoView.setVisibility(View.GONE);
        } else {
            defaultRidePoliciesInfoView.setVisibility(View.GONE);
            defaultRoleInfoView.setVisibility(View.GONE);
            defaultJobTitleInfoView.setVisibility(View.GONE);
            deleteAccountView.setVisibility(View.GONE);

            // This test and the next hide the row under the same condition, since
            // shouldDisplayLoyalty was computed from these same values in onCreate.
            if (DataService.data().getCustomer() == null || !DataService.data().getCustomer().displayLoyaltyRewards) {
                defaultRewardsInfoView.setVisibility(View.GONE);
            }

            if (!shouldDisplayLoyalty) {
                defaultRewardsInfoView.setVisibility(View.GONE);
            }
        }
    }
}
