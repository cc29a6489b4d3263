package com.dradavex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.model.AddressHistory;
import com.dradavex.model.AddressTag;
import com.dradavex.model.Landmark;
import com.dradavex.model.Location;
import com.dradavex.model.Nearby;
import com.dradavex.model.Prediction;
import com.dradavex.model.SuggestedLocationsResponse;
import com.dradavex.model.SuggestedLocationsWebsiteResponse;
import com.dradavex.model.TagState;
import com.dradavex.model.flight.Airport;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Adapter for locations list.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

  /**
   * getItemViewType returns HEADER_VIEW_TYPE only for HeaderMarker entries. Every other entry gets
   * ELEMENT_VIEW_TYPE.
   */
  private final int HEADER_VIEW_TYPE = 0;
  private final int ELEMENT_VIEW_TYPE = 1;
  private ArrayList<AddressHistory> recentAddresses;
  private ArrayList<AddressHistory> taggedAddressesHistory;
  private ArrayList<AddressHistory> recentAddressesHistory;
  private ArrayList<Prediction> predictions;
  private ArrayList<Airport> airports;
  private ArrayList<AddressTag> addressTagsForQuery;
  private ArrayList<AddressTag> taggedAddresses;
  /**
   * Flat list that backs every position. It holds mixed model types, and onBindViewHolder picks a
   * binder by the runtime type of each entry.
   */
  private ArrayList<Object> data;
  private LocationAdapterCallback callback;

  /**
   * Constructor for LocationAdapter.
   */
  public LocationAdapter() {
    this.predictions = new ArrayList<>();
    this.airports = new ArrayList<>();
    this.addressTagsForQuery = new ArrayList<>();
    this.recentAddresses = new ArrayList<>();
    this.taggedAddressesHistory = new ArrayList<>();
    this.recentAddressesHistory = new ArrayList<>();
    // taggedAddresses stays null here. isTagged treats null as having no tags.
    this.data = new ArrayList<>();
  }

  /**
   * Sets the callback called when there is a selection in the list.
   * @param callback called when there is an interaction.
   */
  public void setCallback(LocationAdapterCallback callback) {
    this.callback = callback;
  }

  /**
   * Set a prediction list.
   *
   * @param predictions {@link Prediction} prediction list.
   */
  public void setPredictions(ArrayList<Prediction> predictions) {
    // Replaces only the predictions, then rebuilds the whole list from every query source.
    this.predictions = predictions;
    setAddressesForQuery();
  }

  public void setPredictionsFromGoogle(ArrayList<Prediction> predictions) {
    // Appends to the current rows without clearing them, and adds at most 5 predictions. A null
    // list throws.
    data.addAll(predictions.stream().limit(5).collect(Collectors.toList()));
    notifyDataSetChanged();
  }

  /**
   * Set predictions airports list.
   *
   * @param predictions {@link Airport} airports list.
   */
  public void setPredictionsAirports(ArrayList<Airport> predictions) {
    this.airports = predictions;
    setAddressesForQuery();
  }

  /**
   * Show suggested locations with a search query in website.
   * @param response {@link SuggestedLocationsWebsiteResponse}.
   */
  public void setPredictionsWebsite(SuggestedLocationsWebsiteResponse response) {
    data.clear();
    // Rows appear in this order, up to 15 in total: 2 tags, 2 airport tags, 2 history entries, 2
    // airport history entries, 2 nearby airports, 5 landmarks.
    data.addAll(response.taggedAddresses.stream().limit(2).collect(Collectors.toList()));
    data.addAll(response.taggedAddresses.stream().filter(tag -> "AIRPORT".equals(tag.location.locationType)).limit(2).collect(Collectors.toList()));
    data.addAll(response.addressHistoryList.stream().limit(2).collect(Collectors.toList()));
    data.addAll(response.addressHistoryList.stream().filter(payload -> "AIRPORT".equals(payload.location.locationType)).limit(2).collect(Collectors.toList()));
    data.addAll(response.nearbyAirports.stream().limit(2).collect(Collectors.toList()));
    data.addAll(response.landmarksList.stream().limit(5).collect(Collectors.toList()));
    notifyDataSetChanged();
  }

  /**
   * Show in the list the {@link SuggestedLocationsResponse} elements.
   * @param response the {@link SuggestedLocationsResponse} data.
   */
  public void showSuggestedLocationsWithQuery(SuggestedLocationsResponse response) {
    // Both lists are replaced before the rebuild, so the query tags and the recent history stay in
    // step with the response.
    this.recentAddresses = response.addressHistoryList;
    this.addressTagsForQuery = response.taggedAddresses;
    setAddressesForQuery();
  }

  /**
   * Set a tagged address history list.
   * @param taggedAddressesHistory a {@link AddressHistory} list.
   */
  public void setTaggedAddressesHistory(ArrayList<AddressHistory> taggedAddressesHistory) {
    this.taggedAddressesHistory = taggedAddressesHistory;
    // Clears the list so that tagged history forms the top of it. setRecentAddressesHistory only
    // appends, so call this method first when both lists are shown.
    this.data.clear();
    this.data.addAll(taggedAddressesHistory);
    notifyDataSetChanged();
  }

  /**
   * Sets recent addresses history.
   *
   * @param recentAddressesHistory {@link AddressHistory} list.
   */
  public void setRecentAddressesHistory(ArrayList<AddressHistory> recentAddressesHistory) {
    this.recentAddressesHistory = recentAddressesHistory;
    // Appends after whatever the list already holds, without clearing it.
    this.data.addAll(recentAddressesHistory);
    notifyDataSetChanged();
  }

  /**
   * Sets history and airports.
   * @param recentAddressesHistory {@link AddressHistory} list.
   * @param airports {@link Location} list.
   */
  public void setHistoryWithAirports(ArrayList<AddressHistory> recentAddressesHistory, ArrayList<Location> airports) {
    // History rows come first, then airport locations. Both lists must be non-null.
    this.data.clear();
    this.data.addAll(recentAddressesHistory);
    this.data.addAll(airports);
    notifyDataSetChanged();
  }

  /**
   * Sets nearby Airports.
   *
   * @param airports {@link Airport} list.
   */
  public void setNearbyAirports(ArrayList<Airport> airports) {
    // A null list adds nothing, but the change is still notified. At most 2 airports are appended.
    if(airports != null){
      this.data.addAll(airports.stream().limit(2).collect(Collectors.toList()));
    }
    notifyDataSetChanged();
  }

  /**
   * Sets nearby Places.
   *
   * @param places {@link Nearby} list.
   */
  public void setNearbyPlaces(ArrayList<Nearby> places) {
    if(places != null){
      // At most 4 places are appended after the existing rows.
      this.data.addAll(places.stream().limit(4).collect(Collectors.toList()));
    }
    notifyDataSetChanged();
  }

  @Override
  public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Stays null only for a view type other than the two that getItemViewType returns.
    LocationViewHolder holder = null;
    LayoutInflater inflater =
        (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (viewType == HEADER_VIEW_TYPE) {
      View view = inflater.inflate(R.layout.view_address_header, parent, false);
      holder = new HeaderViewHolder(view);
    } else if (viewType == ELEMENT_VIEW_TYPE){
      View view = inflater.inflate(R.layout.view_address, parent, false);
      holder = new LocationViewHolder(view);
    }
    return holder;

  }

  @Override
  public void onBindViewHolder(LocationViewHolder holder, int position) {
    Object data = this.data.get(position);
    // Headers bind only the title and return before any click listener or icon work. The header
    // layout is looked up with the element view ids, so its other views may be absent.
    if(data instanceof HeaderMarker){
      holder.titleView.setText(((HeaderMarker)data).header);
      return;
    }

    TextView title = holder.titleView;
    TextView subtitle = holder.subtitleView;
    ImageView imageView = holder.addressIcon;

    // The listener is set again on every bind because holders are recycled. setCallback must be
    // called before a row can be tapped.
    if (data instanceof Prediction) {
      Prediction prediction = (Prediction) data;
      bindPredictionLocation(title, subtitle, imageView, prediction);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.addressSelected(prediction);
        }
      });
    }

    if (data instanceof AddressTag) {
      AddressTag payload = (AddressTag) data;
      bindAddressTag(title, subtitle, imageView, payload);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.addressSelected(payload);
        }
      });
    }

    if (data instanceof AddressHistory) {
      AddressHistory payload = (AddressHistory) data;
      // Throws if locationType is null. TAGGED history shows the name and a star icon. Other
      // history shows the street and a clock icon.
      if(payload.location.locationType.equalsIgnoreCase("TAGGED")){
        bindTaggedLocation(title, subtitle, imageView, payload);
      } else {
        bindHistoryLocation(title, subtitle, imageView, payload);
      }

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Passes the Location, not the AddressHistory wrapper.
          callback.addressSelected(payload.location);
        }
      });
    }

    if (data instanceof Location) {
      Location payload = (Location) data;
      bindNearbyLocation(title, subtitle, imageView, payload);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.addressSelected(payload);
        }
      });
    }

    if (data instanceof Nearby) {
      Nearby payload = (Nearby) data;
      bindNearbyPlace(title, subtitle, imageView, payload);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.addressSelected(payload);
        }
      });
    }

    if (data instanceof Airport) {
      Airport payload = (Airport) data;
      bindNearbyAirport(title, subtitle, imageView, payload);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.addressSelected(payload);
        }
      });
    }

    if (data instanceof Landmark) {
      Landmark payload = (Landmark) data;
      bindLandmark(title, subtitle, imageView, payload);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callback.addressSelected(payload);
        }
      });
    }
  }

  private void bindLandmark(TextView title, TextView subtitle, ImageView imageView, Landmark payload) {
    title.setText(payload.tag);
    subtitle.setText(payload.location.address);
    imageView.setImageResource(R.drawable.landmark_icon);
  }

  @Override
  public int getItemViewType(int position) {
    return data.get(position) instanceof HeaderMarker ? HEADER_VIEW_TYPE : ELEMENT_VIEW_TYPE;
  }

  /**
   * Bind the AddressTag item list.
   *
   * @param title view where is going to be set the tag label.
   * @param subtitle view where is going to be set the address label.
   * @param payload {@link AddressTag} data to show in the layout.
   */
  private void bindAddressTag(TextView title, TextView subtitle,
                              ImageView imageView,
                              AddressTag payload) {
    title.setText(payload.tag);
    subtitle.setText(payload.location.address);
    int imageResource = getTaggedAddressResourceIcon(payload);
    imageView.setImageResource(imageResource);
  }

  /**
   * Bind the prediction search item list.
   *
   * @param title view where is going to be set the tag label.
   * @param subtitle view where is going to be set the address label.
   * @param payload {@link Prediction} data to show in the layout.
   */
  private void bindPredictionLocation(TextView title, TextView subtitle,
                                      ImageView imageView, Prediction payload) {
    title.setText(payload.mainText);

    // Visibility is set on both branches because a recycled holder may still have the subtitle
    // hidden from an earlier row.
    if (payload.secondaryText != null && !payload.secondaryText.isEmpty()) {
      subtitle.setVisibility(View.VISIBLE);
      subtitle.setText(payload.secondaryText);
    } else {
      subtitle.setText("");
      subtitle.setVisibility(View.GONE);

    }

    imageView.setImageResource(R.drawable.icon_pin_gray);
  }

  /**
   * Bind Location payload without tag name.
   *
   * @param title view where is going to be set the tag label.
   * @param subtitle view where is going to be set the address label.
   * @param payload {@link Location} data to show in the layout.
   */
  private void bindNearbyLocation(TextView title, TextView subtitle,
                                  ImageView imageView, Location payload) {
    // The title shows the IATA code, not a name.
    title.setText(payload.iata);
    subtitle.setText(payload.address);
    subtitle.setVisibility(View.VISIBLE);

    imageView.setImageResource(R.drawable.airport_light_gray);
  }

  /**
   * Bind Nearby payload without tag name.
   *
   * @param title view where is going to be set the tag label.
   * @param subtitle view where is going to be set the address label.
   * @param payload {@link Nearby} data to show in the layout.
   */
  private void bindNearbyPlace(TextView title, TextView subtitle,
                                  ImageView imageView, Nearby payload) {
    title.setText(payload.name);
    subtitle.setText(payload.vicinity);
    subtitle.setVisibility(View.VISIBLE);
    // Picasso loads the icon into the view asynchronously, using the view's own context.
    Picasso.with(title.getContext()).load(payload.icon).into(imageView);
  }

  /**
   * Bind Airport payload.
   * @param title view where is going to be set the tag label.
   * @param subtitle  view where is going to be set the address label.
   * @param imageView view where is going to to set the image resource.
   * @param airport {@link Airport} object.
   */
  private void bindNearbyAirport(TextView title, TextView subtitle, ImageView imageView, Airport airport) {
    // Example: iata "ABC" and name "Sample" give "(ABC) Sample".
    title.setText("("+airport.iata+") "+airport.name);
    subtitle.setText(airport.city);
    subtitle.setVisibility(View.VISIBLE);
    imageView.setImageResource(R.drawable.airplane_link_shadow);
  }

  /**
   * Bind History payload without tag name.
   *
   * @param title view where is going to be set the tag label.
   * @param subtitle view where is going to be set the address label.
   * @param payload {@link AddressHistory} data to show in the layout.
   */
  private void bindHistoryLocation(TextView title, TextView subtitle,
                                   ImageView imageView, AddressHistory payload) {
    // Example: "12" and "Main St" give "12 Main St". Java string concatenation turns a null part
    // into the text "null".
    title.setText(payload.location.streetNo+" "+payload.location.streetName);
    subtitle.setText(payload.location.city);
    subtitle.setVisibility(View.VISIBLE);
    imageView.setImageResource(R.drawable.schedule_gray);
  }

  /**
   * Bind History payload.
   * @param title view where is going to be set the tag label.
   * @param subtitle view where is going to be set the address label.
   * @param imageView view wehre is going to be set the image resource.
   * @param addressHistory {@link AddressHistory} object.
   */
  private void bindTaggedLocation(TextView title, TextView subtitle,
                                   ImageView imageView, AddressHistory addressHistory) {
    title.setText(addressHistory.location.locationName);
    subtitle.setText(addressHistory.location.streetNo+" "+addressHistory.location.streetName+
        " "+addressHistory.location.city);
    subtitle.setVisibility(View.VISIBLE);
    imageView.setImageResource(R.drawable.star_light_gray);
  }

  /**
   * Configure the order of the data and addresses to show when search a query.
   */
  private void setAddressesForQuery() {
    // Rebuilds the list from scratch in the order below. Null sources are skipped, and the list
    // order decides the row order.
    data.clear();
    if (addressTagsForQuery != null) {
      data.addAll(addressTagsForQuery);
    }
    if (airports != null) {
      data.addAll(airports);
    }

    if (predictions != null) {
      data.addAll(predictions);
    }
    if (recentAddresses != null) {
      data.addAll(recentAddresses);
    }

    if (taggedAddressesHistory != null) {
      data.addAll(taggedAddressesHistory);
    }

    notifyDataSetChanged();
  }

  /**
   * Get the image resource id for an AddressTag type.
   *
   * @params payload data to evaluate the image resource id.
   * @return the resource id for the icon image.
   */
  private int getTaggedAddressResourceIcon(AddressTag payload) {
    int imageResource;
    // The constant is on the left of equals, so a null tag falls through to the star icon.
    if (TagState.HOME.equals(payload.tag)) {
      imageResource = R.drawable.icon_home_black;
    } else if (TagState.OFFICE.equals(payload.tag)) {
      imageResource = R.drawable.icon_work_black;
    } else {
      imageResource = R.drawable.star_light_gray;
    }
    return imageResource;
  }

  /**
   * Get image resource for address history payload. If address is a tagged
   * address (a.k.a  Favorite) the icon resource is a star.
   *
   * @params payload
   * @return resource image for the locatio history.
   */
  private int getImageResourceIdForAddress(Location payload) {
    int imageResource;
    if (isTagged(payload)) {
      imageResource = R.drawable.star_light_gray;
    } else if (payload.locationType.equals("AIRPORT")) {
      imageResource = R.drawable.star_light_gray;
    } else {
      imageResource = R.drawable.schedule_gray;
    }
    return imageResource;
  }

  /**
   * Return true if Location is a tagged location.
   *
   * @param location {@link Location} location object.
   * @return if Location is a tagged location.
   */
  private boolean isTagged(Location location) {
    // Null or empty tag lists mean that no location counts as tagged.
    if (taggedAddresses == null || taggedAddresses.isEmpty()) {
      return false;
    }
    for (AddressTag tagged : taggedAddresses) {
      // Matches only exactly equal double coordinates. Nearby points that differ slightly do not
      // match.
      if (location.longitude == tagged.location.longitude
          && location.latitude == tagged.location.latitude) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  /**
   * Views are looked up once per holder and reused on every bind.
   */
  class LocationViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView addressIcon;

    LocationViewHolder(View view) {
      super(view);
      this.titleView = view.findViewById(R.id.address_title);
      this.subtitleView = view.findViewById(R.id.address_subtitle);
      this.addressIcon = view.findViewById(R.id.address_icon);
    }
  }

  class HeaderViewHolder extends LocationViewHolder {
    public HeaderViewHolder(View itemView) {
      super(itemView);
      // The header layout uses a different id for its title, so titleView is pointed at R.id.title
      // after the element ids have been looked up.
      this.titleView = itemView.findViewById(R.id.title);
    }
  }

  /**
   * To handle interaction events in adapter list.
   */
  public interface LocationAdapterCallback {
    void addressSelected(Object payload);
  }

  /**
   * Wraps a section label. Entries of this type in data render with the header layout.
   */
  private static class HeaderMarker{
    private String header;
    private HeaderMarker(String header) {
      this.header = header;
    }
  }
}
