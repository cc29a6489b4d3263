/*
 * Lets the user name or rename a favorite place whose tag and location arrive as intent extras,
 * then saves it through network requests and closes with RESULT_OK once the server confirms. The
 * name field drives whether the next button is enabled, and clicking next calls sendLocation,
 * which picks one of three request paths by comparing the old tag with the typed name. A rename is
 * done as delete-then-create: newTag and newLocation hold the pending values until the
 * delete-success event issues the TagAddress request, whose success closes the screen.
 */
package com.dradavex.activities.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.favorites.DeleteFavoritePlace;
import com.dradavex.networking.favorites.TagAddress;
import com.dradavex.networking.favorites.UpdateTagAddress;
import com.dradavex.services.DataService;
import com.dradavex.views.common.ClearableEditTextHolderView;

import org.greenrobot.eventbus.Subscribe;

public class EditFavoritePlaceActivity extends BaseActivity {

    private String tag;
    private Location location;
    private ClearableEditTextHolderView placeNameTextView;
    private TextView addressTextView;
    private View nextView;
    /**
     * Set only on the rename path in sendLocation and read by the delete-success handler to create
     * the replacement entry.
     */
    private Location newLocation;
    private String newTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_favorite_place);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            tag = intent.getStringExtra(FavoritePlaceLocationActivity.TAG_KEY);
            location = (Location) intent.getSerializableExtra(FavoritePlaceLocationActivity.LOCATION_KEY);
        }

        placeNameTextView = (ClearableEditTextHolderView) findViewById(R.id.place_name);
        addressTextView = (TextView) findViewById(R.id.address);
        nextView = findViewById(R.id.next);

        placeNameTextView.setText(tag);
        if (tag != null) {
            // Puts the cursor at the end of the prefilled name instead of at its start.
            placeNameTextView.getEditText().setSelection(tag.length());
        }
        addressTextView.setText(location != null ? location.address : "");

        placeNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name disables next, and any non-empty text enables it.
                if (s.length() == 0) {
                    nextView.setEnabled(false);
                } else {
                    nextView.setEnabled(true);
                }
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks while disabled are ignored; the original tag is passed as oldTag and the
                // typed text as the new name.
                if (view.isEnabled()) {
                    sendLocation(tag, placeNameTextView.getQuery(), location);
                }
            }
        });
        // A new place (null or empty tag) starts with next disabled until something is typed.
        nextView.setEnabled(!TextUtils.isEmpty(tag));

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Edit Favorite Place screen";
    }

    private void sendLocation(String oldTag, String tagName, Location location) {
        showProgress();
        // Uses the passenger id when present, else the customer id; a CUSTOMER_ID extra overrides
        // both whenever the intent has extras.
        int customerId = DataService.data().getPassengerId() != null ? DataService.data().getPassengerId() : DataService.data().getCustomerId();
        if (getIntent().getExtras() != null) {
            customerId = getIntent().getIntExtra(FavoritePlaceLocationActivity.CUSTOMER_ID, customerId);
        }

        // An empty old tag means a new favorite, the same name means only the address changes, and
        // a different name deletes the old entry first.
        if (TextUtils.isEmpty(oldTag)) {
            new TagAddress(location, tagName, DataService.data().getProfileId()).execute();
        } else if (oldTag.equals(tagName)) {
            new UpdateTagAddress(location, oldTag, customerId).execute();
        } else {
            newTag = tagName;
            newLocation = location;
            new DeleteFavoritePlace(oldTag, customerId).execute();
        }
    }

    @Subscribe
    public void on(NetworkEvents.UpdateTagAddressSuccess event) {
        hideProgress();
        // RESULT_OK also makes the calling map screen finish in its onActivityResult.
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe
    public void on(NetworkEvents.DeleteFavoritePlaceSuccess event) {
        // Second step of a rename; progress stays shown until TagAddressSuccess hides it.
        new TagAddress(newLocation, newTag, DataService.data().getProfileId()).execute();
    }

    @Subscribe
    public void on(NetworkEvents.TagAddressSuccess success) {
        hideProgress();
        setResult(RESULT_OK);
        finish();
    }
}
