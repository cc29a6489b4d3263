/*
 * Shows a bottom-drawer list from which the user picks an airport terminal or, in NORMAL mode, a
 * leading skip row, and reports the choice to a Listener when the done button is pressed. The pick
 * lives in selectedTerminal: null means nothing chosen, -1 means skip, and 0 or more is an index
 * into terminals. Each tap stores that value, rebinds every row so only one check mark shows, and
 * toggles the done button. setTerminals and the adapter read pickup and drop-off locations from
 * DataService to choose the title, the Arrivals/Departures suffix and whether the skip row keeps
 * its subtitle.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.model.Terminal;
import com.dradavex.services.DataService;
import com.dradavex.util.LocationUtils;
import com.dradavex.views.base.BottomDrawerView;

import java.util.ArrayList;

public class TerminalView extends BottomDrawerView {
    private RecyclerView recyclerView;
    private Mode mode;
    private Listener listener;
    private ArrayList<Terminal> terminals = new ArrayList<>();
    /**
     * Null until a row is tapped, -1 after the skip row, otherwise the position in terminals; it
     * is cleared whenever a new list arrives.
     */
    private Integer selectedTerminal;
    private View doneHolder;
    /**
     * True when the pickup is an airport, false when the drop-off is; null until setTerminals
     * finds either, and it keeps its earlier value if neither is an airport.
     */
    private Boolean arrivals;

    public enum Mode {
        RIDE_NOW,
        NORMAL
    }

    public TerminalView(Context context) {
        super(context);
    }

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TerminalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    protected void onPostLayoutInit() {

    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        doneHolder = view.findViewById(R.id.done_button_holder);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new Adapter());

        // selectedTerminal is still null here, so the done button starts hidden.
        checkConfirmButton();

        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing until a row has been picked and a listener is set; -1 sends
                // the skip callback instead of a terminal.
                if (selectedTerminal != null && listener != null) {
                    if (selectedTerminal >= 0) {
                        listener.onTerminalSelected(terminals.get(selectedTerminal));
                    } else {
                        listener.onSkipTerminalSelected();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_terminal;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTerminals(ArrayList<Terminal> terminals) {
        TextView textView = findViewById(R.id.terminal_view_title);
        this.terminals = terminals;
        // Earlier indices point into the old list, so the pick is dropped and the done button
        // hides again below.
        selectedTerminal = null;

        if (LocationUtils.isAirport(DataService.data().pickupLocation)) {
            textView.setText(R.string.select_your_pickup_terminal);
            arrivals = true;
        }
        // This check runs second, so when both ends are airports the drop-off title and arrivals =
        // false win.
        if (LocationUtils.isAirport(DataService.data().dropOffLocation)) {
            textView.setText(R.string.select_your_drop_off_terminal);
            arrivals = false;
        }

        // recyclerView exists only after bindViews, so setTerminals must not be called before the
        // layout is bound.
        recyclerView.getAdapter().notifyDataSetChanged();
        checkConfirmButton();
    }

    private void onSelected(Terminal terminal) {
        // A null terminal yields -1, which stands for the skip choice
        selectedTerminal = terminals.indexOf(terminal);
        // Rebinding every row clears the check mark of the previous pick as well as setting the
        // new one.
        recyclerView.getAdapter().notifyDataSetChanged();
        checkConfirmButton();
    }

    private void checkConfirmButton() {
        if (selectedTerminal == null) {
            doneHolder.setVisibility(View.INVISIBLE);
        } else {
            doneHolder.setVisibility(View.VISIBLE);
        }
    }

    public interface Listener {
        void onTerminalSelected(Terminal terminal);

        void onSkipTerminalSelected();
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TERMINAL_TYPE = 1;
        private static final int SKIP_TYPE = 0;

        @Override
        public int getItemViewType(int position) {
            // Only position 0 in NORMAL mode is the skip row; with mode null or RIDE_NOW every row
            // is a terminal row.
            return mode != null && mode == Mode.NORMAL && position == 0? SKIP_TYPE : TERMINAL_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == SKIP_TYPE) {
                return new SkipViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_terminal_skip, viewGroup, false));
            } else {
                return new TerminalViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_simple_title_checkmark, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (mode == null) {
                return;
            }

            if (mode == Mode.NORMAL) {
                // The skip row takes position 0, so rows shift by one, e.g. position 3 shows
                // terminals.get(2).
                if (i > 0) {
                    ((TerminalViewHolder)viewHolder).setTerminal(terminals.get(i - 1));
                } else {//SkipViewHolder
                    // The skip row's subtitle is hidden whenever the drop-off is an airport.
                    if (LocationUtils.isAirport(DataService.data().dropOffLocation)) {
                        viewHolder.itemView.findViewById(R.id.subtitle).setVisibility(View.GONE);
                    }

                    // The skip check mark shows only for -1; both null and a real index hide it.
                    if (selectedTerminal == null) {
                        ((SkipViewHolder)viewHolder).checkMarkView.setVisibility(View.INVISIBLE);
                    } else {
                        if (selectedTerminal >= 0) {
                            ((SkipViewHolder)viewHolder).checkMarkView.setVisibility(View.INVISIBLE);
                        } else {
                            ((SkipViewHolder)viewHolder).checkMarkView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Guards against positions past the end of the list, which would make
                // terminals.get throw.
                if (i < terminals.size()) {
                    ((TerminalViewHolder)viewHolder).setTerminal(terminals.get(i));
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra row for skip is counted from the rideNow flag, not from mode: with three
            // terminals the list has 3 rows when rideNow is true and 4 otherwise.
            return DataService.data().rideNow? terminals.size() : terminals.size() + 1;
        }
    }

    private class TerminalViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private View checkMarkView;
        private Terminal terminal;

        public TerminalViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title);
            checkMarkView = itemView.findViewById(R.id.check_mark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the terminal last bound to this holder, so the tap maps to that
                    // terminal's index.
                    onSelected(terminal);
                }
            });
        }

        public void setTerminal(Terminal terminal) {
            this.terminal = terminal;

            // Gives e.g. ", Arrivals" when arrivals is true, ", Departures" when false, and no
            // suffix when null.
            String status = "";
            if (arrivals != null) {
                status += arrivals ? ", Arrivals" : ", Departures";
            }
            String title = getContext().getString(R.string.terminal_no, terminal.name) + status;
            titleTextView.setText(title);

            int visibility = View.GONE;
            // Compares by identity with the selected entry, e.g. with terminals [A, B] and
            // selectedTerminal 1 only B's row shows the mark.
            if (selectedTerminal != null && selectedTerminal >= 0 && terminal == terminals.get(selectedTerminal)) {
                visibility = View.VISIBLE;
            }
            checkMarkView.setVisibility(visibility);
        }
    }

    private class SkipViewHolder extends RecyclerView.ViewHolder {
        private View checkMarkView;

        public SkipViewHolder(@NonNull View itemView) {
            super(itemView);

            checkMarkView = itemView.findViewById(R.id.check_mark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Null makes indexOf return -1, the skip marker.
                    onSelected(null);
                }
            });
        }
    }
}
