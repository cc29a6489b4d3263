/*
 * Collects a guest rider's details and writes them into the shared ride data held by DataService.
 * onCreate marks the ride as a guest ride, reads the intent extras that pick a storage mode, and
 * sets GuestInformationView's callback. When the view reports a passenger, the callback appends a
 * new entry, replaces the entry at a list position, or fills the primary passenger, then finishes
 * with RESULT_OK. For a picked contact, onActivityResult reads the given and family names into the
 * shared primary passenger or a local one, chosen by isAddedFromContact, and shows that passenger
 * in the view.
 */
package com.dradavex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.activities.base.BaseActivity;
import com.dradavex.model.Passenger;
import com.dradavex.services.DataService;
import com.dradavex.views.confirmation.GuestInformationView;

import java.util.ArrayList;

public class GuestInfoActivity extends BaseActivity {

    /**
     * Keys for intent extras; the first three are read by the callback to decide how the entered
     * passenger is stored.
     */
    public static final String PASSENGER_ADAPTER_POSITION = "passenger_adapter_positon";
    public static final String ADD_GUEST_AS_NEW_PASSENGER = "add_guest_as_new_passenger";
    public static final String ADD_NEW_PASSENGER = "add_new_passenger";
    public static final String CHECK_READ_CONTACTS_VISIBILITY = "check_read_contacts_visibility";


    /**
     * Request codes that tell the permission result and the two activity results apart in the
     * callbacks below.
     */
    private static final int READ_CONTACTS_PERMISSION_REQUEST = 1111;
    private static final int READ_CONTACTS_REQUEST = 2222;
    private static final int ADD_PASSENGER_REQUEST = 3333;

    /**
     * Static, so it outlives this instance; it is set only when the position extra is present,
     * otherwise it keeps whatever an earlier instance stored.
     */
    public static Integer adapterPosition;
    private ImageView backButton;
    /**
     * When true, contact names go into passengerToAdd instead of the shared primary passenger; it
     * is reset to false once a picked contact has been applied.
     */
    private boolean isAddedFromContact;
    /**
     * Holds names from a picked contact in the add-from-contact mode; the same object is reused
     * and overwritten by each such pick.
     */
    private Passenger passengerToAdd = new Passenger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guest_info);

        backButton = (ImageView)findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Flags the shared ride data as a guest ride and calls cancelPreviewMode on it before any
        // guest is entered.
        DataService.data().isGuestRide = true;
        DataService.data().cancelPreviewMode();

        guestInformationView = (GuestInformationView) findViewById(R.id.guest_information_view);

        // With no such extra the flag keeps its default false, so picked contact names go to the
        // primary passenger.
        if (getIntent().getExtras() != null && getIntent().hasExtra(ADD_GUEST_AS_NEW_PASSENGER)) {
            isAddedFromContact = getIntent().getExtras().getBoolean(ADD_GUEST_AS_NEW_PASSENGER);
        }

        if (getIntent().getExtras() != null && getIntent().hasExtra(PASSENGER_ADAPTER_POSITION))
            adapterPosition = getIntent().getExtras().getInt(PASSENGER_ADAPTER_POSITION);

        // The branches are tested in order, so ADD_NEW_PASSENGER wins over a position, and a
        // position wins over ADD_GUEST_AS_NEW_PASSENGER; an intent with position 2 and
        // ADD_GUEST_AS_NEW_PASSENGER true only does set(2, passenger). With none of them the
        // passenger becomes the primary one.
        guestInformationView.setCallback(new GuestInformationView.GuestInformationViewCallback() {
            @Override
            public void addPassengerSelected(Passenger passenger) {

                if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean(ADD_NEW_PASSENGER)) {
                    if(getIntent().getExtras().getBoolean(ADD_NEW_PASSENGER)) {
                        final Passenger newPassenger = new Passenger(passenger);
                        DataService.data().passengersArray.add(newPassenger);
                    }
                }
                else if(getIntent().getExtras() != null && getIntent().hasExtra(PASSENGER_ADAPTER_POSITION)) {
                    int position = getIntent().getExtras().getInt(PASSENGER_ADAPTER_POSITION);
                    // Replaces the entry in place, so the list length is unchanged; position must
                    // be a valid index of the shared list.
                    DataService.data().passengersArray.set(position, passenger);
                }
                else if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean(ADD_GUEST_AS_NEW_PASSENGER)) {
                    final Passenger newPassenger = new Passenger(passenger);
                    DataService.data().passengersArray.add(newPassenger);
                }
                else {

                    // No primary passenger yet: the entered one becomes primary, the sole list
                    // entry, and the count is 1.
                    if (DataService.data().passenger == null) {
                        DataService.data().passenger = passenger;

                        // A non-empty list is swapped for a new empty ArrayList so the new primary
                        // ends up as its only entry.
                        if (DataService.data().passengersArray != null && DataService.data().passengersArray.size() > 0)
                            DataService.data().passengersArray = new ArrayList<>();

                        DataService.data().passengersArray.add(passenger);
                        DataService.data().passenger.profileId = DataService.data().getProfileId();
                        DataService.data().numberOfPassengers = 1;
                    } else {
                        // An existing primary is updated field by field, so code holding that same
                        // object sees the new values; it is appended to the list only if contains
                        // (equals) does not already find it.
                        DataService.data().passenger.firstName = passenger.firstName;
                        DataService.data().passenger.lastName = passenger.lastName;
                        DataService.data().passenger.email = passenger.email;
                        DataService.data().passenger.phone = passenger.phone;
                        DataService.data().passenger.profileId = DataService.data().getProfileId();
                        if (!DataService.data().passengersArray.contains(DataService.data().passenger))
                            DataService.data().passengersArray.add(DataService.data().passenger);
                        DataService.data().numberOfPassengers = 1;
                    }
                }

                // RESULT_OK tells the caller that the shared passenger data was changed.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Guest Info screen";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only when exactly one result came back and it is a grant; a denial does
        // nothing.
        if (requestCode == READ_CONTACTS_PERMISSION_REQUEST && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readFromContacts();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A completed add-passenger flow closes this screen only when no primary passenger exists.
        if(requestCode == ADD_PASSENGER_REQUEST && resultCode == RESULT_OK && DataService.data().passenger == null) {
            finish();
        }

        if (requestCode == READ_CONTACTS_REQUEST && resultCode == RESULT_OK) {
            Uri contactUri = data.getData();

            if (contactUri != null && getContentResolver() != null) {
                // On the primary path the shared passenger must exist before names are written
                // into it, so a guest passenger is created here if needed.
                if (DataService.data().passenger == null && !isAddedFromContact) {
                    DataService.data().passenger = Passenger.createGuestPassenger(this);
                }

                // A null projection returns every column of the picked contact row; only the first
                // row is used.
                Cursor cursor = getContentResolver().query(contactUri, null,
                        null, null, null);

                if (cursor != null && cursor.moveToFirst()) {

                    // The contact's _ID keys the follow-up queries for email and structured name
                    // rows.
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor cursor_Email = getContactEmailById(contactId);
                    if (cursor_Email != null)
                        cursor_Email.close();

                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    Cursor cursor_Name = getContactNameById(contactId);

                    if (cursor_Name.moveToNext()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                        // absent; each catch then stores null for that name.
                        try {
                            if(!isAddedFromContact)
                                DataService.data().passenger.firstName = cursor_Name.getString(cursor_Name.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                            else
                                passengerToAdd.firstName =  cursor_Name.getString(cursor_Name.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                        }
                        catch (IllegalArgumentException ex) {
                            if(!isAddedFromContact)
                                DataService.data().passenger.firstName = null;
                            else
                                passengerToAdd.firstName = null;
                        }

                        try {
                            if(!isAddedFromContact)
                                DataService.data().passenger.lastName = cursor_Name.getString(cursor_Name.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            else
                                passengerToAdd.lastName = cursor_Name.getString(cursor_Name.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                        }
                        catch (IllegalArgumentException ex) {
                            if(!isAddedFromContact)
                                DataService.data().passenger.lastName = null;
                            else
                                passengerToAdd.lastName = null;
                        }
                    } else {
                        // With no name row both names are set to null, so names from an earlier
                        // pick do not linger.
                        if(!isAddedFromContact) {
                            DataService.data().passenger.firstName = null;
                            DataService.data().passenger.lastName = null;
                        }
                        else {
                            passengerToAdd.firstName = null;
                            passengerToAdd.lastName = null;
                        }
                    }

                    // The view shows whichever passenger object received the names.
                    if(!isAddedFromContact)
                        guestInformationView.setPassenger(DataService.data().passenger);
                    else
                        guestInformationView.setPassenger(passengerToAdd);

                    // onCreate reads the flag only once, so later picks on this same screen write
                    // to the shared primary passenger.
                    isAddedFromContact = false;

                    // Both cursors are closed here, so they are closed only when the contact row
                    // was found.
                    cursor_Name.close();
                    cursor.close();

                }
            }
        }
    }

    private GuestInformationView guestInformationView;

    /**
     * Email rows whose CONTACT_ID equals the given id, bound through the "?" placeholder; the
     * caller owns and must close the cursor.
     */
    private Cursor getContactEmailById(String id) {
        String where = Email.CONTACT_ID + " = ?";

        String[] parameters = new String[]{id};

        Uri uri = Email.CONTENT_URI;

        return getContentResolver().query(uri, null, where, parameters, null);
    }

    /**
     * Only the phone NUMBER column of rows for the given contact id; the caller must close the
     * returned cursor.
     */
    private Cursor getContactPhoneById(String id) {
        return getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                        null);
    }

    /**
     * Rows are limited to this contact and to the StructuredName mime type and sorted by given
     * name, so the first row read is the one with the lowest given name.
     */
    private Cursor getContactNameById(String id) {

        String where = Data.CONTACT_ID + " = ? AND " +
                Data.MIMETYPE + " = ?";

        String[] parameters = new String[]{id, StructuredName.CONTENT_ITEM_TYPE};
        String sortOrder = StructuredName.GIVEN_NAME;

        Uri uri = Data.CONTENT_URI;

        return getContentResolver().query(uri, null, where, parameters, sortOrder);
    }

    /**
     * ACTION_PICK on the contacts URI returns the chosen contact's URI to onActivityResult under
     * READ_CONTACTS_REQUEST.
     */
    private void readFromContacts() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, READ_CONTACTS_REQUEST);
    }


    private void showRemoveGuestAlertDialog() {
        // With one passenger left only an error dialog with Cancel appears, so this dialog never
        // empties the list.
        if (DataService.data().passengersArray.size() == 1)
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_remove_passenger)
                    .setTitle(R.string.remove_guest)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .show();
        else {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.are_you_sure_you_want_to_remove_this_guest)
                    .setTitle(R.string.remove_guest)
                    .setPositiveButton(getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getIntent().hasExtra(PASSENGER_ADAPTER_POSITION)) {

                                // Removes by index with the int overload, defaulting to 0, then
                                // makes the first remaining entry primary; list [A, B, C] with
                                // position 1 becomes [A, C], primary A, count 2.
                                DataService.data().passengersArray.remove(getIntent().getIntExtra(PASSENGER_ADAPTER_POSITION, 0));
                                DataService.data().passenger = DataService.data().passengersArray.get(0);
                            }
                            DataService.data().numberOfPassengers = DataService.data().passengersArray.size();
                            Intent confirmationActivity = new Intent(GuestInfoActivity.this, ConfirmationActivity.class);
                            // CLEAR_TOP returns to an existing confirmation screen and drops the
                            // activities above it.
                            confirmationActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(confirmationActivity);
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .show();
            // Dialog buttons exist only after show(), so the colours are set after it.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.ride_red));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.light_blue));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
