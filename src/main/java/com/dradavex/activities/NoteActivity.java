/*
 * Lets the user type a note for the driver and keeps it in the shared DataService data as
 * specialInstructions. Sending stores the text and returns RESULT_OK with no extras, so the caller
 * must read the note back from DataService. Back leaves without saving, and each resume refills
 * the field from the stored note.
 */
package com.dradavex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.services.DataService;

public class NoteActivity extends BaseDrawerActivity
{
    private ImageView backButton;
    private EditText noteToDriverEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        noteToDriverEditText = findViewById(R.id.note_to_driver);

        TextView sendNoteButton = findViewById(R.id.send_note_button);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        sendNoteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The text goes into shared state rather than an Intent extra, so it survives only
                // as long as the DataService data does.
                DataService.data().specialInstructions = noteToDriverEditText.getText().toString();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Note screen";
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A null note leaves the field as it is. A stored note replaces the field's text on every
        // resume, including the first one after onCreate.
        if (DataService.data().specialInstructions != null) noteToDriverEditText.setText(DataService.data().specialInstructions);
    }


    @Override
    protected int getContentLayout()
    {
        return R.layout.activity_note;
    }
}
