/*
 * Lists the passengers held in DataService in a RecyclerView of PassengerView rows and controls
 * the add-passenger button. bindViews seeds the adapter from the shared passengersArray, and
 * refreshAdapter reloads that list, sets the button's visibility from vehicle capacity and preview
 * or edit state, and attaches its click handler. Tapping a row opens AddPassangerActivity for a
 * "GUEST" passenger or GuestInfoActivity for any other, passing the row's adapter position. Until
 * refreshAdapter runs, the add button has no click handler.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.activities.AddPassangerActivity;
import com.dradavex.activities.GuestInfoActivity;
import com.dradavex.model.Passenger;
import com.dradavex.services.DataService;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

public class PassengersView extends BaseCompoundView {

    private PromoCodeViewCallback callback;

    private TextView promoCodeValueTextView;
    private TextView rewardNameTextView;
    private TextView rewardValueTextView;

    private View promoCodeTitleView;
    private View promoCodeAppliedView;

    private View promoCodeHolder;
    private View rewardTypeHolder;

    private RecyclerView recyclerViewPassangers;
    private Adapter adapterPassangers;
    private TextView btnAddPassenger;

    public void setCallback(PromoCodeViewCallback callback){
        this.callback = callback;
    }

    public PassengersView(Context context) {
        super(context);
    }

    public PassengersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassengersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_passangers_list;
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);

        recyclerViewPassangers = (RecyclerView) findViewById(R.id.recycler_view_passangers);
        recyclerViewPassangers.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewPassangers.setAdapter(new Adapter());
        // The adapter is read back from the RecyclerView and cast so its list can be filled
        // directly.
        adapterPassangers = (Adapter)recyclerViewPassangers.getAdapter();
        // Guarded here so a view bound before any passengers exist starts with an empty list.
        if(DataService.data().passengersArray != null) {
            adapterPassangers.passangersList.addAll(DataService.data().passengersArray);
        }

        // Only bound here; its click handler is attached in refreshAdapter.
        btnAddPassenger = (TextView) findViewById(R.id.btn_add_passenger);
    }

    /**
     * Requires passengersArray and selectedPrice.vehicleType to be set, since neither is
     * null-checked on this path.
     */
    public void refreshAdapter() {
        // Clearing first keeps entries from being duplicated when refresh runs more than once.
        adapterPassangers.passangersList.clear();
        adapterPassangers.passangersList.addAll(DataService.data().passengersArray);
        adapterPassangers.notifyDataSetChanged();
        // Room remains only while capacity exceeds the count: with capacity 4, three passengers
        // leave the button eligible, four hide it.
        if(DataService.data().selectedPrice.vehicleType.passengerCapacity > DataService.data().passengersArray.size()) {
            // Within capacity the button starts visible unless in preview mode, and each check
            // after this can only hide it, so any one of them is enough to hide it.
            if (DataService.data().isInPreviewMode()) {
                btnAddPassenger.setVisibility(View.GONE);
            } else {
                btnAddPassenger.setVisibility(View.VISIBLE);
            }
            if(DataService.data().editInfo != null && DataService.data().editInfo.editTimeFrameResponse != null && !DataService.data().editInfo.editTimeFrameResponse.editAllowed) {
                btnAddPassenger.setVisibility(View.GONE);
            }
            if(DataService.data().editInfo != null && DataService.data().editInfo.editTimeFrameResponse != null && !DataService.data().editInfo.editTimeFrameResponse.editEventJobAllowed && !DataService.data().editInfo.editTimeFrameResponse.editAllowed) {
                btnAddPassenger.setVisibility(View.GONE);
            }
            if(DataService.data().isInEditMode() && !DataService.data().isEditAllowed()) {
                btnAddPassenger.setVisibility(View.GONE);
            }
        }
        else{
            btnAddPassenger.setVisibility(View.GONE);
        }

        // Attached on each refresh, replacing the previous listener.
        btnAddPassenger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPassengerActivity();
            }
        });
    }

    private void openAddPassengerActivity(){
        // Edit permission is rechecked at tap time, so a button left visible still opens nothing
        // while editing is not allowed.
        if(DataService.data().isInEditMode() && !DataService.data().isEditAllowed())
            return;
        Intent intent = new Intent(getContext(), AddPassangerActivity.class);
        intent.putExtra("add_new_passenger",true);
        getContext().startActivity(intent);
    }

    private void openGuestInfoActivity(){
        if(DataService.data().isInEditMode() && !DataService.data().isEditAllowed())
            return;
        Intent intent = new Intent(getContext(), GuestInfoActivity.class);
        intent.putExtra("add_new_passenger",true);
        getContext().startActivity(intent);
    }

    public interface PromoCodeViewCallback {
        void promoCodeSelected();

        void rewardTypeSelected();
    }

    /**
     * Owns the displayed list; bindViews and refreshAdapter fill it directly and refreshAdapter
     * notifies the change.
     */
    private class Adapter extends RecyclerView.Adapter<PassangersViewHolder> {
        private ArrayList<Passenger> passangersList = new ArrayList<>();

        public Adapter(){
        }

        @Override
        public PassangersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PassangersViewHolder(new PassengerView(getContext()));
        }

        @Override
        public void onBindViewHolder(PassangersViewHolder holder, int position) {
            holder.setPassengerInfo(passangersList.get(position));
        }

        @Override
        public int getItemCount() {
            return passangersList.size();
        }
    }

    private class PassangersViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind, so a tap acts on the passenger currently shown in this recycled row.
         */
        private Passenger passanger;


        public void setPassengerInfo(Passenger passanger){
            this.passanger = passanger;
            ((PassengerView)itemView).setPassangerInfo(passanger);
        }
        public PassangersViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In preview mode taps on rows do nothing.
                    if(!DataService.data().isInPreviewMode()) {
                        // Guest passengers go to AddPassangerActivity with is_guest set; this
                        // branch does not check edit permission.
                        if (passanger.type != null && passanger.type.equalsIgnoreCase("GUEST")) {
                            Intent intent = new Intent(getContext(), AddPassangerActivity.class);
                            intent.putExtra("add_new_passenger", true);
                            intent.putExtra("is_guest", true);
                            // getAdapterPosition is read at tap time and is
                            // RecyclerView.NO_POSITION (-1) while the row is being removed or laid
                            // out again.
                            intent.putExtra("passenger_adapter_positon", getAdapterPosition());
                            getContext().startActivity(intent);
                        } else if (!DataService.data().isInEditMode() || DataService.data().isEditAllowed()) {
                            // The tapped passenger is stored in shared data before
                            // GuestInfoActivity starts.
                            DataService.data().passenger = passanger;
                            Intent intent = new Intent(getContext(), GuestInfoActivity.class);
                            intent.putExtra("check_read_contacts_visibility", true);
                            intent.putExtra("passenger_adapter_positon", getAdapterPosition());
                            getContext().startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
