/*
 * Lets the user fill in one account requirement, picked from DataService by the id passed under
 * REQUIREMENT_ID. A requirement with allowed values gets a filterable list through
 * UdfLookupAdapter, and onValueChosen takes the chosen value. Otherwise a free-text field with
 * Cancel and Next is shown. Either path writes the value into the entry with the same id in
 * DataService's requirement list, sets RESULT_OK and finishes. A missing or unknown id finishes at
 * once without a result.
 */
package com.dradavex.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.adapters.UdfLookupAdapter;
import com.dradavex.model.AccountRequirement;
import com.dradavex.services.DataService;

import java.util.ArrayList;

public class UdfActivity extends BaseDrawerActivity {

    public static final int UDF_ACTIVITY = 322;
    public static final String REQUIREMENT_ID = "requirement_id";
    private AccountRequirement accountRequirement;
    private ImageView backButton;
    private TextView saveButton, cancel;
    private TextView udf_title;
    private RecyclerView valuesRecyclerView;
    private EditText input_edit_text;

    private ArrayList<ChildSeatType> descriptions;
    private ChildSeatType firstChildSeat;
    private ChildSeatType secondChildSeat;
    private RecyclerView childSeatTypesRecyclerView;
    private RelativeLayout lookup_holder;
    private EditText lookup_edit_text;
    private RelativeLayout input_holder;
    private UdfLookupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIntExtra defaults to 0, and the loop does not stop at a match, so if several
        // requirements share an id the last one wins.
        if (getIntent().getExtras() != null && getIntent().hasExtra(REQUIREMENT_ID)) {
            for (AccountRequirement requirement : DataService.data().accountRequirements) {
                if (requirement.id.equals(getIntent().getIntExtra(REQUIREMENT_ID, 0))) {
                    accountRequirement = requirement;
                }
            }
        }

        // No matching requirement means no screen to show: the activity finishes and returns
        // before any view setup.
        if (accountRequirement == null) {
            finish();
            return;
        }

        input_holder = (RelativeLayout) findViewById(R.id.input_holder);
        lookup_holder = (RelativeLayout) findViewById(R.id.lookup_holder);
        // A null or empty allowedValues list selects free-text input. The hidden holder is made
        // INVISIBLE rather than GONE, so it still takes layout space.
        if(accountRequirement.allowedValues != null && accountRequirement.allowedValues.size()>0){
            input_holder.setVisibility(RelativeLayout.INVISIBLE);
            lookup_holder.setVisibility(RelativeLayout.VISIBLE);
            setLookupHolder();
        }else{
            input_holder.setVisibility(RelativeLayout.VISIBLE);
            lookup_holder.setVisibility(RelativeLayout.INVISIBLE);
            setInputHolder();
        }

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        udf_title = (TextView) findViewById(R.id.udf_title);
        udf_title.setText(accountRequirement.name);
    }

    private void setLookupHolder() {
        valuesRecyclerView = (RecyclerView) findViewById(R.id.values_recycler_view);
        valuesRecyclerView.setLayoutManager(new LinearLayoutManager(UdfActivity.this));
        // The adapter starts with the full allowed-value list; filter later replaces its contents.
        mAdapter = new UdfLookupAdapter(UdfActivity.this,accountRequirement.allowedValues); 
        valuesRecyclerView.setAdapter(mAdapter);
        
        lookup_edit_text = (EditText) findViewById(R.id.lookup_edit_text);
        lookup_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is filtered again after every edit, using the whole current text.
                filter(s.toString());
            }
        });
    }

    private void setInputHolder() {
        input_edit_text = (EditText) findViewById(R.id.input_edit_text);
        input_edit_text.setHint("Enter " + accountRequirement.name);
        // The field is pre-filled only when a non-empty value was already stored.
        if (accountRequirement.value != null && !accountRequirement.value.equalsIgnoreCase("")) {
            input_edit_text.setText(accountRequirement.value);
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is written to the list entry whose id matches, not through the
                // accountRequirement reference.
                for (int i = 0; i < DataService.data().accountRequirements.size(); i++) {
                    if (accountRequirement.id.equals(DataService.data().accountRequirements.get(i).id)) {
                        DataService.data().accountRequirements.get(i).value = input_edit_text.getText().toString();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_udf;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class ChildSeatType {
        public String title, description, code;

        public ChildSeatType(String title, String description, String code) {
            this.title = title;
            this.description = description;
            this.code = code;
        }
    }

    /**
     * Case-insensitive substring match: "ab" keeps "CAB" and "Abbey" but drops "Bat", and empty
     * text keeps every value.
     */
    private void filter(String text) {
        ArrayList<String> filteredList = new ArrayList<>();

        for (String item : accountRequirement.allowedValues) {
            if (item.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }

        mAdapter.filterList(filteredList);
    }

    /**
     * Public entry point for a picked value; it updates the matching requirement the same way as
     * the Next button does, then returns RESULT_OK.
     */
    public void onValueChosen(String choice)
    {
        for (int i = 0; i < DataService.data().accountRequirements.size(); i++) {
            if (accountRequirement.id.equals(DataService.data().accountRequirements.get(i).id)) {
                DataService.data().accountRequirements.get(i).value = choice;
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
