/*
 * Shows a list of strings as tappable rows and hands the tapped string back to the hosting screen.
 * Each row inflates a shared item layout and puts the string into its name text view. On click,
 * the adapter calls onValueChosen on the context, cast to UdfActivity. filterList swaps the
 * backing list and redraws every row, so filtering works by passing in a new list rather than
 * editing the old one.
 */
package com.dradavex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.UdfActivity;

import java.util.ArrayList;

public class UdfLookupAdapter extends RecyclerView.Adapter<UdfLookupAdapter.UdfLookupViewHolder> {

    /**
     * Keeps the row's text view found once, so binding does not search the view tree each time.
     */
    public static class UdfLookupViewHolder extends RecyclerView.ViewHolder {

        public TextView value;

        public UdfLookupViewHolder(View view) {
            super(view);

            value = view.findViewById(R.id.name);
        }
    }


    public ArrayList<String> values;
    public Context context;

    public UdfLookupAdapter(Context context, ArrayList<String> values) {

        this.context = context;
        this.values = values;
    }

    @Override
    public UdfLookupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches each row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_passanger_item, parent, false);
        return new UdfLookupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final UdfLookupViewHolder holder, int position) {
        final String currentItem = values.get(position);

        holder.value.setText(currentItem);

        // The listener captures the string from this bind, so a recycled row reports its current
        // item. The context must be a UdfActivity, or the cast fails with ClassCastException at
        // click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((UdfActivity) context).onValueChosen(currentItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Keeps a reference to the given list rather than copying it, so later edits to that list show
     * only after another notify call.
     */
    public void filterList(ArrayList<String> filteredList) {
        values = filteredList;
        notifyDataSetChanged();
    }
}
