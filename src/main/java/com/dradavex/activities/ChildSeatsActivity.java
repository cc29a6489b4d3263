/*
 * Lets the user pick up to two child seats from three fixed types, and writes the chosen codes
 * into the shared DataService data when Save is tapped. onResume reloads earlier picks from that
 * data by matching codes, then sets or refreshes the list adapter. The adapter builds every row
 * from the activity's firstChildSeat and secondChildSeat fields. Each tap changes one of those
 * fields and calls notifyDataSetChanged, so the item count, view types, texts and checkmarks are
 * all recomputed from the new selection.
 */
package com.dradavex.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.base.BaseDrawerActivity;
import com.dradavex.services.DataService;

import java.util.ArrayList;

public class ChildSeatsActivity extends BaseDrawerActivity {

    private RecyclerView childSeatTypesRecyclerView;

    private TextView saveButton;

    /**
     * The three selectable types in display order. The adapter maps list positions straight to
     * indexes in this list, so reordering or adding entries changes which row picks which type.
     */
    private ArrayList<ChildSeatType> descriptions;

    /**
     * Current picks, or null when that slot is empty. The adapter only sets secondChildSeat while
     * firstChildSeat is non-null.
     */
    private ChildSeatType firstChildSeat;
    private ChildSeatType secondChildSeat;

    private static final int FIRST_CHILD_SEAT_PRICE = 20;
    private static final int SECOND_CHILD_SEAT_PRICE = 10;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_child_seats;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Child Seats screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        descriptions = new ArrayList<>();
        // The short codes are what get stored in DataService and matched on resume; the title and
        // description are only for display.
        descriptions.add(new ChildSeatType(getString(R.string.infant_title), getString(R.string.infant_description), "IS"));
        descriptions.add(new ChildSeatType(getString(R.string.toddler_title), getString(R.string.toddler_description), "TS"));
        descriptions.add(new ChildSeatType(getString(R.string.booster_title), getString(R.string.booster_description), "BS"));

        childSeatTypesRecyclerView = (RecyclerView) findViewById(R.id.child_seat_types_recycler_view);
        childSeatTypesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        saveButton = (TextView) findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list replaces any earlier extras, so the saved services are exactly the
                // current picks in order. For example, an infant first seat and a booster second
                // seat give ["IS","BS"], and no picks give an empty list.
                DataService.data().extraServices = new ArrayList<String>();

                if (firstChildSeat != null) {
                    DataService.data().firstChildSeatType = firstChildSeat.code;
                    DataService.data().extraServices.add(firstChildSeat.code);
                } else {
                    DataService.data().firstChildSeatType = null;
                }

                if (secondChildSeat != null) {
                    DataService.data().secondChildSeatType = secondChildSeat.code;
                    DataService.data().extraServices.add(secondChildSeat.code);

                } else {
                    DataService.data().secondChildSeatType = null;
                }

                // RESULT_OK tells the caller that the shared data was updated before this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //preserve selections
        if (DataService.data().firstChildSeatType != null) {
            // Each loop looks up the stored code among the three entries. A code with no match
            // leaves the field as it was.
            for (ChildSeatType childSeatType : descriptions) {
                if (childSeatType.code.equals(DataService.data().firstChildSeatType)) {
                    firstChildSeat = childSeatType;
                }
            }
        }

        if (DataService.data().secondChildSeatType != null) {
            for (ChildSeatType childSeatType : descriptions) {
                if (childSeatType.code.equals(DataService.data().secondChildSeatType)) {
                    secondChildSeat = childSeatType;
                }
            }
        }

        // The adapter is created on the first resume only. Later resumes just redraw, because the
        // rows are recomputed from the fields restored above.
        if (childSeatTypesRecyclerView.getAdapter() == null) {
            childSeatTypesRecyclerView.setAdapter(new ChildSeatTypeAdapter());
        } else {
            childSeatTypesRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private class ChildSeatType {
        public String title;
        public String description;
        public String code;

        public ChildSeatType(String title, String description, String code) {
            this.title = title;
            this.description = description;
            this.code = code;
        }
    }

    private class ChildSeatTypeViewHolder extends RecyclerView.ViewHolder {

        public ChildSeatTypeViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ChildSeatHeaderViewHolder extends RecyclerView.ViewHolder {

        public ChildSeatHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lays rows out in three states. With nothing picked: header, then the three types at rows
     * 1-3. With only the first seat picked: header, the picked seat, a second header, then the
     * three types at rows 3-5. With both picked: header, first pick, header, second pick.
     */
    private class ChildSeatTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int HEADER = 1;
        private final int CHILD_SEAT_TYPE = 2;

        @Override
        public int getItemViewType(int position) {
            if (firstChildSeat == null) {
                if (position == 0) {
                    return HEADER;
                } else {
                    return CHILD_SEAT_TYPE;
                }
            } else {
                // Once a first seat is chosen, row 0 heads the first-seat section and row 2 heads
                // the second-seat section.
                if (position == 0 | position == 2) {
                    return HEADER;
                } else {
                    return CHILD_SEAT_TYPE;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER) {
                return new ChildSeatHeaderViewHolder(getLayoutInflater().inflate(R.layout.view_child_seat_header, parent, false));
            }
            return new ChildSeatTypeViewHolder(getLayoutInflater().inflate(R.layout.view_child_seat_type, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ChildSeatHeaderViewHolder) {
                bindHeader((ChildSeatHeaderViewHolder) holder, position);
            } else {
                bindChildSeatType((ChildSeatTypeViewHolder) holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // Counts per state: with no pick, 3 types plus 1 header = 4; with the first picked,
            // header, pick, header and 3 types = 6; with both picked, two headers and two picks =
            // 4.
            if (firstChildSeat == null) {
                return descriptions.size() + 1;
            } else if (secondChildSeat == null) {
                return descriptions.size() + 3;
            } else {
                return 4;
            }
        }

        private void bindHeader(ChildSeatHeaderViewHolder holder, int position) {
            TextView headerTextView = (TextView) holder.itemView.findViewById(R.id.child_seat_header_title);

            // Row 0 always shows the first-seat price text. Any other header, which only exists
            // once a first seat is chosen, shows the second-seat price text.
            if (firstChildSeat == null) {
                headerTextView.setText(getString(R.string.first_child_seat_price));
            } else {
                if (position == 0) {
                    headerTextView.setText(getString(R.string.first_child_seat_price));

                } else {
                    headerTextView.setText(getString(R.string.second_child_seat_price));
                }
            }
        }

        private void bindChildSeatType(ChildSeatTypeViewHolder holder, final int position) {
            // The listener keeps the position it was bound with. Every branch that changes a pick
            // calls notifyDataSetChanged, so rows are rebound and their listeners refreshed for
            // the new layout.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (firstChildSeat == null) {
                        // Rows 1-3 map to descriptions 0-2; for example, tapping row 2 makes the
                        // toddler entry the first seat.
                        firstChildSeat = descriptions.get(position - 1);
                        notifyDataSetChanged();
                    } else {
                        // Row 1 is the chosen first seat. Tapping it clears the first seat only
                        // while no second seat is chosen, so with both chosen the second must be
                        // removed first.
                        if (position == 1) {
                            if (secondChildSeat == null) {
                                firstChildSeat = null;
                                notifyDataSetChanged();
                            }
                        } else {
                            if (secondChildSeat == null) {
                                // Rows 3-5 map to descriptions 0-2. Once both are chosen, row 3 is
                                // the second pick, and tapping it clears that pick.
                                secondChildSeat = descriptions.get(position - 3);
                                notifyDataSetChanged();
                            } else if (position == 3) {
                                secondChildSeat = null;
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            TextView childSeatTypeTitle = (TextView) holder.itemView.findViewById(R.id.child_seat_type_title);
            ImageView checkmarkIcon = (ImageView) holder.itemView.findViewById(R.id.checkmark_icon);

            // Rows show the description text. The checkmark is visible only on rows that show a
            // chosen seat.
            if (firstChildSeat == null) {
                childSeatTypeTitle.setText(descriptions.get(position - 1).description);
                checkmarkIcon.setVisibility(View.INVISIBLE);
            } else if (secondChildSeat == null) {
                if (position == 1) {
                    childSeatTypeTitle.setText(firstChildSeat.description);
                    checkmarkIcon.setVisibility(View.VISIBLE);
                } else {
                    childSeatTypeTitle.setText(descriptions.get(position - 3).description);
                    checkmarkIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                if (position == 1) {
                    childSeatTypeTitle.setText(firstChildSeat.description);
                    checkmarkIcon.setVisibility(View.VISIBLE);
                } else {
                    childSeatTypeTitle.setText(secondChildSeat.description);
                    checkmarkIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
