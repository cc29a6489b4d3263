/*
 * Shows a titled list of strings with a check mark on at most one row, and moves the mark when a
 * row is tapped. The title, items and starting selection arrive as a serialized Params under
 * PARAMS_KEY in the launching intent. Missing params or a null item list give an empty list. The
 * selection is held only in selectedIndex, which the adapter reads when binding and
 * onIndexSelected updates.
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

import java.io.Serializable;
import java.util.ArrayList;

/*
Activity that display a list of arbitrary items. Only one item is checked.
 */
public class SimpleChooserActivity extends BaseActivity {

    /**
     * Intent extra key for the Params object read in onCreate.
     */
    public static final String PARAMS_KEY = "params key";

    protected ArrayList<String> items;
    /**
     * -1 means no row is checked; it stays that way when no params arrive.
     */
    protected int selectedIndex = -1;
    protected TextView actionBarTitleTextView;
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_simple_chooser);

        actionBarTitleTextView = (TextView) findViewById(R.id.action_bar_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        Params params = (Params) (getIntent() != null ? getIntent().getSerializableExtra(PARAMS_KEY) : null);
        if (params != null) {
            items = params.items;
            actionBarTitleTextView.setText(params.title);
            selectedIndex = params.selectedIndex;
        }
        if (items == null)
            items = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new Adapter());
    }

    /**
     * Protected, so subclasses can hook into selection. It redraws only the row selected before
     * and the row selected now. Example: moving from 2 to 5 rebinds positions 2 and 5.
     */
    protected void onIndexSelected(int index) {
        int oldIndex = selectedIndex;
        selectedIndex = index;

        Adapter adapter = (Adapter) recyclerView.getAdapter();
        adapter.notifyItemChanged(oldIndex);
        adapter.notifyItemChanged(selectedIndex);
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_simple_title_checkmark, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.titleTextView.setText(items.get(position));
            holder.checkMarkView.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of capturing position, so a rebound
                    // holder reports where it is now.
                    onIndexSelected(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Must stay Serializable to travel as an intent extra; the defaults give an empty list with
     * nothing checked.
     */
    public static class Params implements Serializable {
        public String title;
        public ArrayList<String> items = new ArrayList<>();
        public int selectedIndex = -1;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        View checkMarkView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.title);
            checkMarkView = itemView.findViewById(R.id.check_mark);
        }
    }
}
