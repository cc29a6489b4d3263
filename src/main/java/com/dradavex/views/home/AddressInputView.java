/*
 * Drives the trip address form: pickup, drop-off and two stop editors, an autocomplete list and an
 * address selection panel, all tied to the shared DataService.data() trip state. Typed text goes
 * to the Listener for autocomplete, and results come back through the show methods into a
 * LocationAdapter whose callback fills the focused editor and may commit it. Picks from the panel
 * and camera-idle events start GetPlace or GetPlaceDetails lookups, and a resolved place comes
 * back through selectPlaceDetails. Which editor receives a result depends on the editors' own
 * isFocused/isHighlighted flags and on their input focus. bindViews wires everything, and the
 * Listener should be set before the user interacts because several paths call it without a null
 * check.
 */
package com.dradavex.views.home;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.adapters.HoursPickerAdapter;
import com.dradavex.adapters.LocationAdapter;
import com.dradavex.model.AddressTag;
import com.dradavex.model.Eta;
import com.dradavex.model.Landmark;
import com.dradavex.model.Location;
import com.dradavex.model.Nearby;
import com.dradavex.model.Prediction;
import com.dradavex.model.SuggestedLocationsResponse;
import com.dradavex.model.SuggestedLocationsWebsiteResponse;
import com.dradavex.model.TagState;
import com.dradavex.model.flight.Airport;
import com.dradavex.networking.google.GetPlace;
import com.dradavex.networking.google.GetPlaceDetails;
import com.dradavex.services.DataService;
import com.dradavex.util.LocationUtils;
import com.dradavex.views.base.BaseCompoundView;

import java.util.ArrayList;

/**
 * Supplies its layout through getLayoutId and looks up its child views in bindViews; all
 * cross-editor focus bookkeeping lives here rather than in the editors.
 */
public class AddressInputView extends BaseCompoundView {
	/**
	 * Passed with every Listener callback so the host knows which editor an event concerns; Stop1
	 * and Stop2 pair with positions 0 and 1 of the stops list.
	 */
	public enum EditorType {
		Pickup,
		Stop1,
		Stop2,
		Dropoff,
	}

	/**
	 * Positions in DataService.data().stops; also the stopIndex values passed to
	 * removeStopLocation and the delete dialog.
	 */
	private static final int STOP_ONE_INDEX = 0;
	private static final int STOP_TWO_INDEX = 1;

	private Listener listener;
	private AddressInputEditorView pickupAddressInputEditorView;
	private AddressInputEditorView dropoffAddressInputEditorView;
	private AddressInputEditorView passengerInputEditorView;
	private AddressInputEditorView stopOneAddressInputEditorView;
	private AddressInputEditorView stopTwoAddressInputEditorView;
	private RecyclerView autocompleteRecyclerView;
	private AddressSelectionView addressSelectionView;
	/**
	 * True between showStopOptions and hideStopOptionsView. While it is set, highlighting a stop
	 * editor does not notify the listener, and focusing stop one does not reopen the panel.
	 */
	private boolean inStopOptionMode = false;
	private VisibilityListener visibilityListener;
	/**
	 * Home and office tags found by setTags; used for display-name prefixes and to decide whether
	 * setTagIfNeeded asks for a new tag.
	 */
	private Location homeAddressTag;
	private Location workAddressTag;
	/**
	 * The place most recently chosen or resolved for the active editor; confirmSelection commits
	 * it, and clearing or focusing an editor resets it to null.
	 */
	private Location currentLocation;

	public boolean isOpen() {
		return this.getVisibility() == VISIBLE;
	}

	public AddressInputView(Context context) {
		super(context);
	}

	public AddressInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Both stop editors start without input focus; setupListeners then wires every child and
	 * finishes by closing the selection panel.
	 */
	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);
		pickupAddressInputEditorView = findViewById(R.id.pickup_address_input_editor);
		dropoffAddressInputEditorView = findViewById(R.id.dropoff_addres_input_editor);
		stopOneAddressInputEditorView = findViewById(R.id.stop_one_address_input_editor_view);
		stopTwoAddressInputEditorView = findViewById(R.id.stop_two_address_input_editor_view);
		addressSelectionView = findViewById(R.id.address_selection_view);
		autocompleteRecyclerView = findViewById(R.id.autocomplete_addresses_recycler_view);

		// The RecyclerView needs a layout manager before the adapter created in getLocationAdapter
		// can lay out rows.
		autocompleteRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		stopOneAddressInputEditorView.clearInputEditorFocus();
		stopTwoAddressInputEditorView.clearInputEditorFocus();

		setupListeners();
	}

	/**
	 * The ride-now view is shown only when the service flag is on and the ETA is positive; an ETA
	 * of 0 minutes hides it even if ride-now is available.
	 */
	public void setRideNowViewVisibility(Eta eta) {
		if (DataService.data().rideNowAvailable && eta.timeInMinutes > 0) {
			showPickupRideNowView(eta.timeInMinutes);
		} else {
			hidePickupRideNowView();
		}
	}

	private void showPickupRideNowView(double timeInMinutes) {
		pickupAddressInputEditorView.showRideNowView(timeInMinutes);
	}

	public void hidePickupRideNowView() {
		pickupAddressInputEditorView.hideRideNowView();
	}

	public void setAddressInputViewListener(Listener listener) {
		this.listener = listener;
	}

	public void setVisibilityListener(VisibilityListener visibilityListener) {
		this.visibilityListener = visibilityListener;
	}

	/**
	 * Blanks the first editor with input focus, checked in the order pickup, drop-off, stop one,
	 * stop two, while the map moves; the text returns once the camera settles and the place lookup
	 * resolves.
	 */
	public void onCameraMoveStarted() {
		if (pickupFocused()) {
			pickupAddressInputEditorView.setLocationText("");
		} else if (dropOffFocused()) {
			dropoffAddressInputEditorView.setLocationText("");

		} else if (stopOneFocused()) {
			stopOneAddressInputEditorView.setLocationText("");
		} else if (stopTwoFocused()) {
			stopTwoAddressInputEditorView.setLocationText("");
		}
	}

	/**
	 * The lookup key is "latitude,longitude", so 40.5 and -73.25 give "40.5,-73.25". When the
	 * camera stops exactly on currentLocation, the listener is told through post, so the call runs
	 * after the current UI event finishes.
	 */
	public void onCameraIdle(final LatLng coordinate) {
		String coordinateString = String.valueOf(coordinate.latitude) + "," + String.valueOf(coordinate.longitude);
		String profileId = DataService.data().getProfileId();
		new GetPlace(coordinateString, profileId).execute();


		if (currentLocation != null && currentLocation.getCoordinate().equals(coordinate)) {
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onAddressReadyFromCameraIdle();
					}
				}
			});
		}
	}


	/**
	 * A null location writes an empty string. Nothing happens while the panel is open. Inside the
	 * Closed check the mode can never be Stop, so every case that is not pickup or drop-off focus
	 * goes to listener.setStopLocation.
	 */
	private void cameraIdleOnLocation(Location location) {
		String address = "";
		if (location != null) {
			address = location.address;
		}

		if (addressSelectionView.getMode() == AddressSelectionView.Mode.Closed) {
			if (pickupFocused()) {
				pickupAddressInputEditorView.setLocationText(address);
			} else if (dropOffFocused()) {
				dropoffAddressInputEditorView.setLocationText(address);
			} else if (addressSelectionView.getMode() != AddressSelectionView.Mode.Stop) {
				listener.setStopLocation(address);
			}

		}

	}

	/**
	 * Takes a resolved place for whichever editor is active. When both pickup and drop-off are
	 * committed, both editors are first refreshed from DataService. currentLocation is set before
	 * the branches so a later confirmSelection can commit it. The cases are tried in this order:
	 * pickup highlighted and empty only shows the text; pickup flagged focused stores the temp,
	 * shows it and commits, which moves on to drop-off; drop-off highlighted does nothing;
	 * drop-off flagged focused stores the temp and commits.
	 */
	public void selectPlaceDetails(Location pickupLocationTemp) {
		if (DataService.data().pickupLocation != null && DataService.data().dropOffLocation != null) {
			pickupAddressInputEditorView.setLocationText(DataService.data().pickupLocation.address);
			pickupAddressInputEditorView.clearFocus();

			dropoffAddressInputEditorView.setLocationText(DataService.data().dropOffLocation.address);
			dropoffAddressInputEditorView.clearFocus();

		}

		setCurrentLocation(pickupLocationTemp);
		if (pickupAddressInputEditorView.isHighlighted && pickupAddressInputEditorView.getLocationText().isEmpty()) {
			pickupAddressInputEditorView.setLocationText(pickupLocationTemp.address);
			return;
		} else if (pickupAddressInputEditorView.isFocused) {
			DataService.data().pickupLocationTemp = pickupLocationTemp;
			pickupAddressInputEditorView.setLocationText(pickupLocationTemp.address);
			pickupAddressInputEditorView.clearFocus();
			setSelectedPickupLocation(pickupLocationTemp, pickupAddressInputEditorView.getTagState());
			return;
		} else if (dropoffAddressInputEditorView.isHighlighted) {
			return;
		} else if (dropoffAddressInputEditorView.isFocused) {
			DataService.data().dropOffLocationTemp = pickupLocationTemp;
			dropoffAddressInputEditorView.setLocationText(pickupLocationTemp.address);
			setSelectedDropOffLocation(pickupLocationTemp, dropoffAddressInputEditorView.getTagState());
			return;
		}

		// The stop checks are independent ifs and are reached only when no pickup or drop-off case
		// returned; the argument must be non-null on every path that uses it.
		if (stopOneAddressInputEditorView.isFocused) {
			stopOneAddressInputEditorView.setLocationText(pickupLocationTemp.address);
			addStopLocation(pickupLocationTemp, stopOneAddressInputEditorView.getTagState());
		}

		if (stopTwoAddressInputEditorView.isFocused) {
			// The tag state is captured before the text is replaced.
			TagState tagState = stopTwoAddressInputEditorView.getTagState();
			stopTwoAddressInputEditorView.setLocationText(pickupLocationTemp.address);
			addStopLocation(pickupLocationTemp, tagState);
		}
	}


	/**
	 * Each show method passes through getLocationAdapter, which makes the list visible and anchors
	 * it before the adapter receives the new rows.
	 */
	public void showSuggestedLocationsWithQuery(SuggestedLocationsResponse suggestedLocationsResponse) {
      getLocationAdapter().showSuggestedLocationsWithQuery(suggestedLocationsResponse);
    }

	public void showAutocompleteAddresses(ArrayList<Prediction> predictions) {
      getLocationAdapter().setPredictions(predictions);
    }

	public void showAutocompleteAddressesFromGoogle(ArrayList<Prediction> predictions) {
      getLocationAdapter().setPredictionsFromGoogle(predictions);
    }

	public void showAutocompleteAirports(ArrayList<Airport> predictions) {
      getLocationAdapter().setPredictionsAirports(predictions);
    }

	public void showSuggestedAddresses(SuggestedLocationsWebsiteResponse predictions) {
      getLocationAdapter().setPredictionsWebsite(predictions);
    }

	/**
	 * The list sits below the pickup editor when pickup is flagged focused; otherwise it sits
	 * below the drop-off editor, including when a stop is being edited. addRule with BELOW
	 * replaces the previous anchor. The adapter and its callback are created once, on the first
	 * call, and reused afterwards.
	 */
	private LocationAdapter getLocationAdapter() {
		autocompleteRecyclerView.setVisibility(VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) autocompleteRecyclerView.getLayoutParams();
		if (pickupAddressInputEditorView.isFocused) {
			layoutParams.addRule(RelativeLayout.BELOW, R.id.pickup_address_input_editor);
		} else {
			layoutParams.addRule(RelativeLayout.BELOW, R.id.dropoff_addres_input_editor);
		}

		autocompleteRecyclerView.setLayoutParams(layoutParams);

		if (autocompleteRecyclerView.getAdapter() == null) {
			LocationAdapter autocompleteAdapter = new LocationAdapter();
			autocompleteRecyclerView.setAdapter(autocompleteAdapter);
			autocompleteAdapter.setCallback(new LocationAdapter.LocationAdapterCallback() {
				// object is one of several types, so at most one of the casts below is non-null. A
				// Prediction only shows its text and starts a details request, then returns. A
				// Location or Landmark sets the title and currentLocation and starts a lookup on its
				// coordinates, whose answer moves the map there as a Prediction's does. An
				// Airport commits at once to pickup or drop-off. An AddressTag commits to the
				// focused editor.
				@Override
				public void addressSelected(Object object) {
					AddressTag addressTag = (object instanceof AddressTag) ? (AddressTag) object : null;
					Prediction prediction = (object instanceof Prediction) ? (Prediction) object : null;
					Airport airport = (object instanceof Airport) ? (Airport) object : null;
					Location location = (object instanceof Location) ? (Location) object : null;
					Landmark landmark = (object instanceof Landmark) ? (Landmark) object : null;

					// The list, the keyboard and the host's pending autocomplete are dismissed
					// before the pick is applied.
					autocompleteRecyclerView.setVisibility(GONE);
					App.closeKeyboard(pickupAddressInputEditorView);
					if (listener != null) {
						listener.onAbortAutocompleteAddresses();
					}
					if (prediction != null) {
						setFocusedAddressViewLocationTitle(prediction.mainText);
						tryToHideAutocompleteOptions();
						tryToHideLocationSuggestions();
						// Only the place details request carries the pick from here on; its answer
						// decides the final location.
						new GetPlaceDetails(prediction.mainText, prediction.placeId, prediction.type, prediction.description).execute();
						return;
					}
					// The Location and Landmark branches do not return, but the later Airport and
					// AddressTag checks are null for them, so nothing else runs.
					if (location != null) {
						setFocusedAddressViewLocationTitle(location.address);
						tryToHideAutocompleteOptions();
						tryToHideLocationSuggestions();
						setCurrentLocation(location);
						new GetPlace(location.latitude + "," + location.longitude, DataService.data().getProfileId()).execute();
					}

					if (landmark != null) {
						setFocusedAddressViewLocationTitle(landmark.location.address);
						tryToHideAutocompleteOptions();
						tryToHideLocationSuggestions();
						setCurrentLocation(landmark.location);
						new GetPlace(landmark.location.latitude + "," + landmark.location.longitude, DataService.data().getProfileId()).execute();
					}


					// The title comes from the Location built by setCurrentLocationAirport, so
					// iata "XYZ" with name "Central" shows "(XYZ) Central". Drop-off accepts a
					// highlighted editor as well, but pickup commits only when flagged focused;
					// with neither, only the title changes.
					if (airport != null) {
						setCurrentLocationAirport(airport);
						setFocusedAddressViewLocationTitle("(" + currentLocation.airportCode + ") " + currentLocation.streetName);
						if (pickupAddressInputEditorView.isFocused) {
							setSelectedPickupLocation(currentLocation, null);
						} else if (dropoffAddressInputEditorView.isFocused || dropoffAddressInputEditorView.isHighlighted) {
							setSelectedDropOffLocation(currentLocation, null);
						}
					} else {
						// A tag without a location leaves the title and currentLocation unchanged.
						// Committing that null location does nothing for pickup, and only hides
						// open options for drop-off and the stops.
						if (addressTag != null) {
							if (addressTag.location != null) {
								setFocusedAddressViewLocationTitle(addressTag.location.address);
								setCurrentLocation(addressTag.location);
							}

							if (pickupFocused()) {
								setSelectedPickupLocation(addressTag.location, null);
							} else if (dropOffFocused()) {
								setSelectedDropOffLocation(addressTag.location, null);
							} else if (stopOneFocused()) {
								addStopLocation(addressTag.location, null);
							} else if (stopTwoFocused()) {
								addStopLocation(addressTag.location, null);
							}
						}

					}
				}
			});
			return autocompleteAdapter;
		} else {
			return (LocationAdapter) autocompleteRecyclerView.getAdapter();
		}
	}

	/**
	 * Writes to the first match in this order: pickup highlighted or flagged focused, then
	 * drop-off highlighted or flagged focused, then stop one flagged focused. Stop two is the
	 * fallback even when no editor is marked.
	 */
	private void setFocusedAddressViewLocationTitle(String address) {
		if (pickupAddressInputEditorView.isHighlighted || pickupAddressInputEditorView.isFocused) {
			pickupAddressInputEditorView.setLocationText(address);
		} else if (dropoffAddressInputEditorView.isHighlighted || dropoffAddressInputEditorView.isFocused) {
			dropoffAddressInputEditorView.setLocationText(address);
		} else if (stopOneAddressInputEditorView.isFocused) {
			stopOneAddressInputEditorView.setLocationText(address);
		} else {
			stopTwoAddressInputEditorView.setLocationText(address);
		}
	}

	/**
	 * Also recomputes the home and office tags from the same list, so tagged entries get their
	 * prefixes in getLocationDisplayName.
	 */
	public void setRecentLocations(ArrayList<Location> recentLocations) {
		this.setTags(recentLocations);
		addressSelectionView.setRecentLocations(recentLocations);
	}

	public void setTaggedLocations(ArrayList<Location> taggedLocations) {
		addressSelectionView.setTaggedLocations(taggedLocations);
	}

	/**
	 * Commits currentLocation to the active editor. For drop-off, currentLocation is stored only
	 * when no drop-off exists yet, and the stored drop-off is what gets committed. The
	 * same-address check uses exact string equality and is skipped for hourly rides: "1 Main St"
	 * for both blocks the commit, while "1 Main St" against "1 main st" passes.
	 */
	public void confirmSelection() {
		if (pickupAddressInputEditorView.isHighlighted || pickupAddressInputEditorView.isFocused) {
			setSelectedPickupLocation(currentLocation, null);
		} else if (dropoffAddressInputEditorView.isHighlighted || dropoffAddressInputEditorView.isFocused) {
			if (DataService.data().dropOffLocation == null) DataService.data().dropOffLocation = currentLocation;
			if (DataService.data().pickupLocation != null &&
					DataService.data().pickupLocation.address != null &&
					DataService.data().dropOffLocation != null &&
					DataService.data().dropOffLocation.address != null &&
					DataService.data().pickupLocation.address.equals(DataService.data().dropOffLocation.address) &&
					!DataService.data().isRideHourly) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
				dialog.setTitle("");
				dialog.setMessage("Drop-off location can not be the same as pickup location. To proceed, Book an Hourly Ride");
				// The dialog cannot be dismissed without OK, and OK clears the drop-off and opens
				// the hourly picker.
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearDropoffLocation();
						addressSelectionView.getDropOffTypeAdapter().showHourlyPickerView();
					}
				});
				dialog.show();
			} else {
				setSelectedDropOffLocation(DataService.data().dropOffLocation, null);
			}
		} else if (stopOneFocused()) {
			addStopLocation(currentLocation, null);
		} else if (stopTwoFocused()) {
			addStopLocation(currentLocation, null);
		}
	}

	/**
	 * Refreshes the editor texts from the given service. A committed location wins over its temp,
	 * and with neither the editor is blanked. Only committed pickup and drop-off force their
	 * editor visible.
	 */
	public void fillWithLocationData(DataService dataService) {
		if (dataService.pickupLocation != null) {
			pickupAddressInputEditorView.setLocationText(getLocationDisplayName(dataService.pickupLocation));
			pickupAddressInputEditorView.setVisibility(VISIBLE);
		} else {
			if (dataService.pickupLocationTemp != null) {
				pickupAddressInputEditorView.setLocationText(getLocationDisplayName(dataService.pickupLocationTemp));
			} else {
				pickupAddressInputEditorView.setLocationText("");
			}
		}
		if (dataService.dropOffLocation != null) {
			dropoffAddressInputEditorView.setLocationText(getLocationDisplayName(dataService.dropOffLocation));
			dropoffAddressInputEditorView.setVisibility(VISIBLE);
		} else {
			if (dataService.dropOffLocationTemp != null) {
				dropoffAddressInputEditorView.setLocationText(getLocationDisplayName(dataService.dropOffLocationTemp));
			} else {
				dropoffAddressInputEditorView.setLocationText("");
			}
		}

		// Stop editors follow the list size: one stop fills stop one, and two fill both. An empty
		// stop editor is hidden unless it holds input focus, so the user is not cut off mid-edit.
		if (dataService.stops != null && dataService.stops.size() > 0) {
			stopOneAddressInputEditorView.setLocationText(getLocationDisplayName(dataService.stops.get(STOP_ONE_INDEX)));
			showStopAddressInputEditor(stopOneAddressInputEditorView);
		} else {
			stopOneAddressInputEditorView.setLocationText("");
			if (!stopOneAddressInputEditorView.isInputEditorFocused()) {
				hideStopAddressInputEditor(stopOneAddressInputEditorView);
			}
		}

		if (dataService.stops != null && dataService.stops.size() > 1) {
			stopTwoAddressInputEditorView.setLocationText(getLocationDisplayName(dataService.stops.get(STOP_TWO_INDEX)));
			showStopAddressInputEditor(stopTwoAddressInputEditorView);
		} else {
			stopTwoAddressInputEditorView.setLocationText("");
			if (!stopTwoAddressInputEditorView.isInputEditorFocused()) {
				hideStopAddressInputEditor(stopTwoAddressInputEditorView);
			}
		}

	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * A null location gives the active editor an empty title.
	 */
	public void setCurrentLocationForFocusedField(Location location) {
		setCurrentLocation(location);
		setFocusedAddressViewLocationTitle(location != null ? location.address : "");
	}

	private void setCurrentLocation(Location location) {
		currentLocation = location;
	}

	/**
	 * Builds a new Location from the airport, using iata for both iata and airportCode and
	 * "AIRPORT" for both type fields. address is not assigned here, which is why the autocomplete
	 * callback builds the title from airportCode and streetName.
	 */
	private void setCurrentLocationAirport(Airport airport) {
		currentLocation = new Location();
		currentLocation.iata			= airport.iata;
		currentLocation.airportCode		= airport.iata;
		currentLocation.streetName 		= airport.name;
		currentLocation.city 			= airport.city;
		currentLocation.state 			= airport.state;
		currentLocation.country 		= airport.country;
		currentLocation.latitude		= airport.latitude;
		currentLocation.longitude 		= airport.longitude;
		currentLocation.locationType 	= "AIRPORT";
		currentLocation.type 			= "AIRPORT";
	}

	public void setNearbyPlaces(ArrayList<Nearby> data) {
		addressSelectionView.setNearbyPlaces(data);
	}

	public void setNearbyAirports(ArrayList<Airport> airports) {
		addressSelectionView.setNearbyAirports(airports);
	}

	public void setLastKnownLocation(Location location) {
		addressSelectionView.setLastKnownLocation(location);
	}

	/**
	 * The tag check runs first and ignores null. For a real location the listener is told before
	 * the flags change; then pickup stops being flagged focused, and drop-off is marked
	 * highlighted and given input focus, moving the user on to the drop-off.
	 */
	private void setSelectedPickupLocation(Location location, TagState tagState) {
		setTagIfNeeded(location, tagState);
		if (location != null) {
			listener.onLocationSelected(location, pickupAddressInputEditorView, EditorType.Pickup);
			pickupAddressInputEditorView.isFocused = false;
			dropoffAddressInputEditorView.isHighlighted = true;
			focusDropoff();
		}
	}

	/**
	 * The stop is a copy made with new Location(location), so setting its sequence does not alter
	 * the caller's object. With an empty list it becomes stop one. With stop one focused it
	 * replaces index 0. With stop two focused, or otherwise, it is appended when one stop exists
	 * and replaces index 1 when there are more. The listener receives Stop1 for the
	 * first two cases and Stop2 for the rest.
	 */
	private void addStopLocation(Location location, TagState tagState) {
		// Runs even for a null location: it hides the autocomplete list if shown, otherwise the
		// selection panel.
		tryToHideLocationOptions();
		if (location != null) {
			setTagIfNeeded(location, tagState);
			Location stop = new Location(location);
			// The shared stops list is changed in place and must not be null; sequence 1 or 2
			// always matches the stop's position in the list.
			ArrayList<Location> stops = DataService.data().stops;
			if (stops.isEmpty()) {
				stop.sequence = 1;
				stops.add(stop);
			} else {
				if (stopOneAddressInputEditorView.isFocused) {
					stop.sequence = 1;
					stops.set(STOP_ONE_INDEX, stop);
				} else {
					if (stopTwoAddressInputEditorView.isFocused && stops.size() == 1) {
						stop.sequence = 2;
						stops.add(stop);
					} else {
						if (stops.size() == 1) {
							stop.sequence = 2;
							stops.add(stop);
						} else {
							stop.sequence = 2;
							stops.set(STOP_TWO_INDEX, stop);
						}
					}

					// On this path only stop two's flag is cleared.
					stopTwoAddressInputEditorView.isFocused = false;
					listener.onLocationSelected(location, stopTwoAddressInputEditorView, EditorType.Stop2);
					return;

				}
			}

			stopOneAddressInputEditorView.isFocused = false;
			listener.onLocationSelected(location, stopOneAddressInputEditorView, EditorType.Stop1);


		}
	}

	/**
	 * When the index exists, the stop is removed, and ArrayList shifts any later stop down.
	 * Removing stop one from [A, B] leaves [B], so stop one shows B's streetName and stop two is
	 * blanked. When nothing is stored at the index, the input-focused editor is blanked, and the
	 * method returns without notifying the listener while the panel is open.
	 */
	private void removeStopLocation(int stopIndex) {
		if (DataService.data().stops.size() > stopIndex) {
			DataService.data().stops.remove(stopIndex);

			tryToHideLocationOptions();
			if (stopIndex == STOP_ONE_INDEX) {
				if (DataService.data().stops.isEmpty()) {
					stopOneAddressInputEditorView.setLocationText("");
					stopTwoAddressInputEditorView.setLocationText("");
				} else {
					stopOneAddressInputEditorView.setLocationText(DataService.data().stops.get(STOP_ONE_INDEX).streetName);
					stopTwoAddressInputEditorView.setLocationText("");
				}
			} else {
				stopTwoAddressInputEditorView.setLocationText("");
			}

		} else {
			if (stopOneAddressInputEditorView.isInputEditorFocused()) {
				stopOneAddressInputEditorView.setLocationText("");
			} else {
				stopTwoAddressInputEditorView.setLocationText("");
			}
			if (addressSelectionView.getMode() != AddressSelectionView.Mode.Closed) {
				return;
			}
		}

		// The listener hears which editor was cleared by index, not by which editor had focus.
		if (stopIndex == STOP_TWO_INDEX) {
			listener.onClearLocation(stopTwoAddressInputEditorView, EditorType.Stop2);
		} else {
			listener.onClearLocation(stopOneAddressInputEditorView, EditorType.Stop1);
		}
	}

	/**
	 * Hides both the autocomplete list and the selection panel, not just the first one open. The
	 * focus flags stay unchanged, and the listener is called only for a non-null location.
	 */
	private void setSelectedDropOffLocation(Location location, TagState tagState) {
		setTagIfNeeded(location, tagState);

		tryToHideAutocompleteOptions();
		tryToHideLocationSuggestions();

		if (location != null) {
			listener.onLocationSelected(location, dropoffAddressInputEditorView, EditorType.Dropoff);
		}
	}

	/**
	 * The drop-off comes from a linked pickup. It becomes currentLocation and is shown in the
	 * drop-off editor while input focus moves back to pickup.
	 */
	public void setDropoffForLinkedPickup(Location dropOffLocation) {
		setCurrentLocation(dropOffLocation);
		tryToHideLocationOptions();
		if (dropOffLocation != null) {
			clearDropOffFocus();
			focusPickup();
			dropoffAddressInputEditorView.setLocationText(dropOffLocation.address);
			listener.onDropOffForLinkedPickup(dropOffLocation);
		}
	}

	/**
	 * Both tags are reset first, so a list without tags removes old ones. Matching ignores case
	 * ("home" counts), and a later match overwrites an earlier one. Each entry needs non-null
	 * locationType, and TAGGED entries need a non-null locationName.
	 */
	public void setTags(ArrayList<Location> tags) {
		homeAddressTag = null;
		workAddressTag = null;
		for (Location tag : tags) {
			if (tag.locationType.equalsIgnoreCase("TAGGED")) {
				if (tag.locationName.equalsIgnoreCase("HOME")) {
					homeAddressTag = tag;
				}
				if (tag.locationName.equalsIgnoreCase("OFFICE")) {
					workAddressTag = tag;
				}
			}
		}
	}

	private void setupListeners() {
		pickupAddressInputEditorView.setAddressInputEditorListener(new AddressInputEditorView.Listener() {
			@Override
			public void onHighlighted() {
				clearDropOffFocus();
				clearStopOneFocus();
				clearStopTwoFocus();
				if (listener != null) {
					listener.onHighlighted(pickupAddressInputEditorView, EditorType.Pickup);
				}
			}

			@Override
			public void onFocused() {
				addressSelectionView.open(AddressSelectionView.Mode.Pickup);
				pickupAddressInputEditorView.isFocused = true;

				hideDropOffAddressInputEditor();

				onClearLocation();

				listener.onGetLastKnownLocation();


				pickupAddressInputEditorView.requestFocusForLocationEditText();
			}

			@Override
			public void onTextChanged(String text) {
				listener.onGetAutocompleteAddresses(text);
			}

			@Override
			public void onClearLocation() {
				setCurrentLocation(null);
				pickupAddressInputEditorView.setLocationText("");
				listener.onClearLocation(pickupAddressInputEditorView, EditorType.Pickup);
				if (!(addressSelectionView.getMode() == AddressSelectionView.Mode.Pickup) &&
						!(addressSelectionView.getMode() == AddressSelectionView.Mode.Pickup)) {
					addressSelectionView.open(AddressSelectionView.Mode.Pickup);
				}
			}


			@Override
			public void onEditorFocused() {
				setCurrentLocation(null);
				pickupAddressInputEditorView.setLocationText("");
			}
		});

		dropoffAddressInputEditorView.setAddressInputEditorListener(new AddressInputEditorView.Listener() {
			@Override
			public void onHighlighted() {
				clearPickupFocus();
				clearStopOneFocus();
				clearStopTwoFocus();
				onFocused();
				listener.onHighlighted(dropoffAddressInputEditorView, EditorType.Dropoff);
			}

			// If a drop-off is already committed, control passes to the return-trip behaviour and
			// the editors are left alone. A ride being edited takes a new drop-off like a new ride.
			@Override
			public void onFocused() {
				if (DataService.data().dropOffLocation != null && !DataService.isRideEditingInProgress()) {
					listener.onReturnTripBehaviour();
				} else {
					// A pickup that is still highlighted is saved into DataService from
					// currentLocation before the flags are reset and the drop-off clear below sets
					// currentLocation to null.
					if (currentLocation != null && pickupAddressInputEditorView.isHighlighted) {
						DataService.data().pickupLocation = currentLocation;
					}
					pickupAddressInputEditorView.isFocused = false;
					pickupAddressInputEditorView.isHighlighted = false;
					dropoffAddressInputEditorView.isHighlighted = true;

					addressSelectionView.open(AddressSelectionView.Mode.DropOff);

					dropoffAddressInputEditorView.requestFocusForLocationEditText();
					showDropOffAddressInputEditor();

					onClearLocation();
				}
			}

			@Override
			public void onTextChanged(String text) {
				listener.onGetAutocompleteAddresses(text);
			}

			@Override
			public void onClearLocation() {
				clearDropoffLocation();
			}


			@Override
			public void onEditorFocused() {
				setCurrentLocation(null);
				dropoffAddressInputEditorView.setLocationText("");
			}
		});

		stopOneAddressInputEditorView.setAddressInputEditorListener(new AddressInputEditorView.Listener() {
			@Override
			public void onHighlighted() {
				clearPickupFocus();
				clearStopTwoFocus();
				clearDropOffFocus();

				if (!inStopOptionMode) {
					listener.onHighlighted(stopOneAddressInputEditorView, EditorType.Stop1);
				}
			}

			@Override
			public void onFocused() {
				stopTwoAddressInputEditorView.clearInputEditorFocus();
				pickupAddressInputEditorView.isHighlighted = false;
				pickupAddressInputEditorView.isFocused = false;
				dropoffAddressInputEditorView.isHighlighted = false;
				dropoffAddressInputEditorView.isFocused = false;
				stopOneAddressInputEditorView.isFocused = true;
				stopTwoAddressInputEditorView.isFocused = false;
				setCurrentLocation(null);
				if (!inStopOptionMode) {
					if (!(addressSelectionView.getMode() == AddressSelectionView.Mode.Stop)) {
						addressSelectionView.open(AddressSelectionView.Mode.Stop);
					}
				}

			}

			@Override
			public void onTextChanged(String text) {
				listener.onGetAutocompleteAddresses(text);
			}

			// Clearing a stop goes through the delete dialog, or straight to removal when the slot
			// holds no stop.
			@Override
			public void onClearLocation() {
				showStopDeleteConfirmDialog(STOP_ONE_INDEX);
			}


			@Override
			public void onEditorFocused() {
				if (!(addressSelectionView.getMode() == AddressSelectionView.Mode.Stop)) {
					stopOneAddressInputEditorView.clearFocusForLocationEditText();
					stopOneAddressInputEditorView.hideEditorCursor();
				} else {
					stopOneAddressInputEditorView.showEditorCursor();
					stopOneAddressInputEditorView.setLocationText("");
				}

			}
		});

		stopTwoAddressInputEditorView.setAddressInputEditorListener(new AddressInputEditorView.Listener() {
			@Override
			public void onHighlighted() {
				clearPickupFocus();
				clearStopOneFocus();
				clearDropOffFocus();
				if (!inStopOptionMode) {
					listener.onHighlighted(stopTwoAddressInputEditorView, EditorType.Stop2);
				}
			}

			@Override
			public void onFocused() {
				stopOneAddressInputEditorView.clearInputEditorFocus();
				pickupAddressInputEditorView.isHighlighted = false;
				pickupAddressInputEditorView.isFocused = false;
				dropoffAddressInputEditorView.isHighlighted = false;
				dropoffAddressInputEditorView.isFocused = false;
				stopOneAddressInputEditorView.isFocused = false;
				stopTwoAddressInputEditorView.isFocused = true;
				setCurrentLocation(null);
				if (!(addressSelectionView.getMode() == AddressSelectionView.Mode.Stop)) {
					addressSelectionView.open(AddressSelectionView.Mode.Stop);
				}
			}

			@Override
			public void onTextChanged(String text) {
				listener.onGetAutocompleteAddresses(text);
			}

			@Override
			public void onClearLocation() {
				showStopDeleteConfirmDialog(STOP_TWO_INDEX);
			}

			@Override
			public void onEditorFocused() {
				if (addressSelectionView.getMode() == AddressSelectionView.Mode.Stop) {
					stopTwoAddressInputEditorView.showEditorCursor();
					stopTwoAddressInputEditorView.setLocationText("");
				} else {
					stopTwoAddressInputEditorView.clearFocusForLocationEditText();
					stopTwoAddressInputEditorView.hideEditorCursor();
				}

			}
		});

		addressSelectionView.setAddressSelectionListener(new AddressSelectionView.Listener() {
			@Override
			public void onPickupSelected(Object object) {
				if (object == null) {
					addressSelectionView.close();
					pickupAddressInputEditorView.clearFocusForLocationEditText();
					if (listener != null) {
						listener.onHighlighted(pickupAddressInputEditorView, EditorType.Pickup);
					}

				} else {
					if (object instanceof Location) {
						Location location = (Location)object;

						addressSelectionView.close();
						setCurrentLocation(location);
						pickupAddressInputEditorView.clearFocusForLocationEditText();
						pickupAddressInputEditorView.setLocationText(getLocationDisplayName(location));
						String coordinate = location.latitude + "," + location.longitude;
						String profileId = DataService.data().getProfileId();
						new GetPlace(coordinate, profileId).execute();
					}

					if (object instanceof Nearby) {
						Nearby location = (Nearby)object;
						addressSelectionView.close();
						pickupAddressInputEditorView.setLocationText(location.vicinity);
						new GetPlaceDetails(location.name, location.placeId).execute();
					}

					if (object instanceof Airport) {
						Airport airport = (Airport)object;
						addressSelectionView.close();
						String coordinate = airport.latitude + "," + airport.longitude;
						String profileId = DataService.data().getProfileId();
						new GetPlace(coordinate, profileId).execute();

					}
				}
			}

			@Override
			public void onStopSelected(Object object) {
				if (object == null) {
					addressSelectionView.close();
					stopOneAddressInputEditorView.clearFocusForLocationEditText();
					stopTwoAddressInputEditorView.clearFocusForLocationEditText();
					listener.onAddStopFromCurrent();

				} else {
					if (object instanceof Location) {
						Location location = (Location)object;
						String coordinate = location.latitude + "," + location.longitude;
						String profileId = DataService.data().getProfileId();
						new GetPlace(coordinate, profileId).execute();

					}
					if (object instanceof Nearby) {
						Nearby location = (Nearby) object;
						if (stopOneFocused()) {
							stopOneAddressInputEditorView.setLocationText(location.vicinity);
						} else {
							stopTwoAddressInputEditorView.setLocationText(location.vicinity);
						}
						new GetPlaceDetails(location.name, location.placeId).execute();
					}
					if (object instanceof Airport) {
						Airport airport = (Airport)object;
						String coordinate = airport.latitude + "," + airport.longitude;
						String profileId = DataService.data().getProfileId();
						new GetPlace(coordinate, profileId).execute();
					}
				}
			}

			@Override
			public void onDropOffSelected(Object object) {
				if (object == null) {
					addressSelectionView.close();
					dropoffAddressInputEditorView.clearFocusForLocationEditText();
					DataService.data().rideDurationMinutes = null;
					focusDropoff();

				} else {
					if (object instanceof Location) {
						Location location = (Location)object;
						addressSelectionView.close();
						setCurrentLocation(location);
						dropoffAddressInputEditorView.clearFocusForLocationEditText();
						dropoffAddressInputEditorView.setLocationText(getLocationDisplayName(location));
						String coordinate = location.latitude + "," + location.longitude;
						String profileId = DataService.data().getProfileId();
						new GetPlace(coordinate, profileId).execute();

					}
					if (object instanceof Nearby) {
						Nearby location = (Nearby)object;
						dropoffAddressInputEditorView.setLocationText(location.vicinity);
						new GetPlaceDetails(location.name, location.placeId).execute();
					}
					if (object instanceof Airport) {
						Airport airport = (Airport)object;
						String coordinate = airport.latitude + "," + airport.longitude;
						String profileId = DataService.data().getProfileId();
						new GetPlace(coordinate, profileId).execute();
					}
				}
			}

			@Override
			public void onHourlyRideSelected(int position) {
				listener.onBTHRideSelected(position);
			}

			@Override
			public void onRoundTripSelected() {
				listener.roundTripSelected();
			}

			@Override
			public void onAsDirectedSelected() {
				tryToHideLocationOptions();
				listener.onAsDirectedSelected();
			}

			@Override
			public void onOpen(AddressSelectionView.Mode mode) {
				if (listener != null) {
					listener.onAddressSelectorOpen(mode);
				}
			}

			@Override
			public void onClose(AddressSelectionView.Mode mode) {
				if (mode == AddressSelectionView.Mode.Pickup || mode == AddressSelectionView.Mode.Stop) {
					showDropOffAddressInputEditor();
				}
				if (listener != null) {
					listener.onAddressSelectorClosed();
				}
			}

			@Override
			public void addTagSelected(TagState state) {
				if (pickupAddressInputEditorView.isFocused) {
					pickupAddressInputEditorView.showTagPrefix(state);
					pickupAddressInputEditorView.requestFocusForLocationEditText();
				}

				if (dropoffAddressInputEditorView.isFocused) {
					dropoffAddressInputEditorView.showTagPrefix(state);
					dropoffAddressInputEditorView.requestFocusForLocationEditText();
				}

				if (stopOneAddressInputEditorView.isFocused) {
					stopOneAddressInputEditorView.showTagPrefix(state);
					stopOneAddressInputEditorView.requestFocusForLocationEditText();
				}

				if (stopTwoAddressInputEditorView.isFocused) {
					stopTwoAddressInputEditorView.showTagPrefix(state);
					stopTwoAddressInputEditorView.requestFocusForLocationEditText();
				}
			}
		});
		addressSelectionView.close();
	}

	/**
	 * Blanks all four texts and currentLocation but leaves visibility and the DataService trip
	 * unchanged.
	 */
	public void clearInputEditors() {
		setCurrentLocation(null);
		pickupAddressInputEditorView.setLocationText("");
		stopOneAddressInputEditorView.setLocationText("");
		stopTwoAddressInputEditorView.setLocationText("");
		dropoffAddressInputEditorView.setLocationText("");
	}

	/**
	 * Only the editors are blanked and hidden; DataService stops are left as they are.
	 */
	public void clearStopInputEditors() {
		stopOneAddressInputEditorView.setLocationText("");
		stopTwoAddressInputEditorView.setLocationText("");
		hideStopAddressInputEditor(stopOneAddressInputEditorView);
		hideStopAddressInputEditor(stopTwoAddressInputEditorView);
	}

	public void clearDropoffInputEditor() {
		dropoffAddressInputEditorView.setLocationText("");
	}

	public void focusPassenger() {
		passengerInputEditorView.setInputEditorFocus();
	}

	public void clearPassengerInputEditor() {
		passengerInputEditorView.clearFocus();
	}

	public void highlightPickup() {
		pickupAddressInputEditorView.setInputEditorHighlited();
	}

	/**
	 * The flag is set before input focus is requested, and the drop-off editor loses edit focus.
	 */
	public void focusPickup() {
		pickupAddressInputEditorView.isFocused = true;
		pickupAddressInputEditorView.setInputEditorFocus();
		dropoffAddressInputEditorView.clearFocusForLocationEditText();
	}

	public void setStopOneLocationName(String name) {
		stopOneAddressInputEditorView.setLocationText(name);
	}

	public void setStopTwoLocationName(String name) {
		stopTwoAddressInputEditorView.setLocationText(name);
	}

	public void focusStopOne() {
		stopOneAddressInputEditorView.setInputEditorFocus();
	}

	public void focusStopTwo() {
		stopTwoAddressInputEditorView.setInputEditorFocus();
	}

	public void focusDropoff() {
		dropoffAddressInputEditorView.setInputEditorFocus();
	}

	/**
	 * location must not be null; it also becomes the panel's last known location.
	 */
	public void setInitialPickupLocation(Location location) {
		setCurrentLocation(location);
		pickupAddressInputEditorView.setLocationText(location.address);
		setLastKnownLocation(location);
	}

	/**
	 * Acts only when the panel is not already in Pickup mode; the drop-off editor stays hidden
	 * until onClose re-shows it.
	 */
	public void openPickupAddressSelectionView() {
		if (addressSelectionView.getMode() != AddressSelectionView.Mode.Pickup) {
			if (!pickupAddressInputEditorView.isInputEditorFocused()) {
				pickupAddressInputEditorView.setInputEditorFocus();
			}
			addressSelectionView.open(AddressSelectionView.Mode.Pickup);
			hideDropOffAddressInputEditor();
		}
	}

	/**
	 * Acts only when the panel is not already in DropOff mode; unlike the pickup version, the
	 * other editor stays visible.
	 */
	public void openDropoffAddressSelectionView() {
		if (addressSelectionView.getMode() != AddressSelectionView.Mode.DropOff) {
			if (!dropoffAddressInputEditorView.isInputEditorFocused()) {
				dropoffAddressInputEditorView.setInputEditorFocus();
			}
			addressSelectionView.open(AddressSelectionView.Mode.DropOff);
		}
	}


	/**
	 * The stop editors are laid out first, then the panel opens in Stop mode.
	 */
	public void showAsAddStops(final ArrayList<Location> stops) {
		showStopOptions(stops);
		addressSelectionView.open(AddressSelectionView.Mode.Stop);
	}



	/**
	 * Hides the autocomplete list and shows this view. Stop one is always shown; stop two is shown
	 * and focused once at least one stop exists. One stop A gives "A" in stop one and a blank,
	 * focused stop two. Texts are filled only for sizes 1 and 2. The mode flag is set last.
	 */
	private void showStopOptions(ArrayList<Location> stops) {
		if (autocompleteRecyclerView.getVisibility() == VISIBLE) {
			autocompleteRecyclerView.setVisibility(GONE);
		}

		show();
		if (stops.isEmpty()) {
			showStopAddressInputEditor(stopOneAddressInputEditorView);
		} else {
			showStopAddressInputEditor(stopOneAddressInputEditorView);
			showStopAddressInputEditor(stopTwoAddressInputEditorView);

			stopTwoAddressInputEditorView.setInputEditorFocus();
		}



		if (stops.size() == 1) {
			String stop = getLocationDisplayName(stops.get(STOP_ONE_INDEX));
			stopOneAddressInputEditorView.setLocationText(stop);
			stopTwoAddressInputEditorView.setLocationText("");
		}

		if (stops.size() == 2) {
			String stop = getLocationDisplayName(stops.get(STOP_ONE_INDEX));
			String stop2 = getLocationDisplayName(stops.get(STOP_TWO_INDEX));
			stopOneAddressInputEditorView.setLocationText(stop);
			stopTwoAddressInputEditorView.setLocationText(stop2);
		}
		inStopOptionMode = true;
	}

	/**
	 * The visibility listener hears of the change after it has been applied.
	 */
	public void show() {
		this.setVisibility(VISIBLE);
		if (visibilityListener != null) {
			visibilityListener.onShow();
		}
	}

	public void hide() {
		this.setVisibility(GONE);
		if (visibilityListener != null) {
			visibilityListener.onHide();
		}
	}

	public boolean isVisible() {
		return this.getVisibility() == VISIBLE;
	}

	/**
	 * Hides one layer per call: the autocomplete list if visible, otherwise the selection panel.
	 * With both showing, the first call hides the list and the second the panel; true means
	 * something was hidden.
	 */
	public boolean tryToHideLocationOptions() {
		if (tryToHideAutocompleteOptions()) {
			return true;
		}
		return tryToHideLocationSuggestions();
	}

	private boolean tryToHideAutocompleteOptions() {
		if (autocompleteRecyclerView.getVisibility() == VISIBLE) {
			autocompleteRecyclerView.setVisibility(GONE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stop mode closes more than the panel: hideStopOptionsView also hides this whole view and
	 * both stop editors.
	 */
	public boolean tryToHideLocationSuggestions() {
		switch (addressSelectionView.getMode()) {
			case Closed:
				return false;
			case Pickup:
				addressSelectionView.close();
				pickupAddressInputEditorView.clearFocusForLocationEditText();
				return true;
			case Stop:
				hideStopOptionsView();
				return true;
			case DropOff:
				addressSelectionView.close();
				dropoffAddressInputEditorView.clearFocusForLocationEditText();
				return true;
		}
		return false;
	}

	/**
	 * Hides only the autocomplete list; the selection panel is left as it is.
	 */
	public void hideLocationSuggestions() {
		if (autocompleteRecyclerView.getVisibility() == VISIBLE) {
			autocompleteRecyclerView.setVisibility(GONE);
		}
	}

	public boolean isOptionsViewVisible() {
		return addressSelectionView.getVisibility() == VISIBLE;
	}

	/**
	 * Drops pickup and drop-off focus and shows the overlay view; enableInitialLocations hides it
	 * again.
	 */
	public void blockInitialLocations() {
		clearPickupFocus();
		clearDropOffFocus();
		findViewById(R.id.stops_prevent_click_overlay).setVisibility(VISIBLE);
	}

	/**
	 * Applies only for a positive duration; null or 0 leaves the editor unchanged. The minutes
	 * value is formatted into the resource string.
	 */
	public void setDropOffForHourlyRide() {
		if (DataService.data().rideDurationMinutes != null && DataService.data().rideDurationMinutes > 0) {
			dropoffAddressInputEditorView.setIcon(R.drawable.icon_stopwatch);
			String hourlyRides = getContext().getString(R.string.hourly_ride_hours, String.valueOf(DataService.data().rideDurationMinutes));
			dropoffAddressInputEditorView.setLocationText(hourlyRides);
		}
	}

	public void setDropOffHintForHourlyRide() {
		if (DataService.data().isRideHourly) {
			dropoffAddressInputEditorView.setLocationHint(getContext().getString((R.string.enter_final_drop_off_location)));
		}
	}

	/**
	 * The label is the entry that HoursPickerAdapter maps the minutes to in the resource array,
	 * followed by "streetNo streetName, city"; the index must fall inside the array.
	 */
	public void setDropOffForHourlyRide(Location location) {
		if (DataService.data().rideDurationMinutes != null && DataService.data().rideDurationMinutes > 0) {
			dropoffAddressInputEditorView.setIcon(R.drawable.icon_stopwatch);

			int index = HoursPickerAdapter.getIndexFromMinutes(DataService.data().rideDurationMinutes);
			String[] hourlyRidesTime = this.getResources().getStringArray(R.array.hourly_ride_wheel_values);
			String text = hourlyRidesTime[index] + ": " + location.streetNo + " " + location.streetName + ", " + location.city;
			dropoffAddressInputEditorView.setLocationText(text);

		}
	}

	public void enableInitialLocations() {
		findViewById(R.id.stops_prevent_click_overlay).setVisibility(GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_home_address_input;
	}

	/**
	 * Airports show "(code) streetName", or the city when the street name is null or empty. TAGGED
	 * places matching the home or office tag by coordinate get the stored tag's name as a prefix.
	 * Others show address, or "streetNo streetName, city" when it is empty, e.g. "10 Elm St,
	 * Springfield". Non-airports need a non-null locationType.
	 */
	private String getLocationDisplayName(Location location) {
		if (LocationUtils.isAirport(location)) {
			if (!(location.streetName == null) && !location.streetName.equalsIgnoreCase("")) {
				return "(" + location.airportCode + ") " + location.streetName;
			} else {
				return "(" + location.airportCode + ") " + location.city;
			}
		} else {
			if (location.locationType.equalsIgnoreCase("TAGGED")) {
				if (isHomeLocation(location)) {
					return homeAddressTag.locationName + ": " + location.streetNo + " " + location.streetName;
				} else if (isWorkLocation(location)) {
					return workAddressTag.locationName + ": " + location.streetNo + " " + location.streetName;
				}
			}

			if (!(location.address == null) && !location.address.equalsIgnoreCase("")) {
				return location.address;
			} else {
				return location.streetNo + " " + location.streetName + ", " + location.city;
			}
		}
	}

	/**
	 * Formats "(iata) name", the same shape as airport titles elsewhere.
	 */
	private String getAirportDisplayName(Airport airport) {
		return "(" + airport.iata + ") " + airport.name;
	}

	/**
	 * Matches by exact coordinate equality; a null tag or location counts as no match.
	 */
	private boolean isHomeLocation(Location location) {
		if (homeAddressTag == null) {
			return false;
		} else if (location == null) {
			return false;
		} else {
			return homeAddressTag.getCoordinate().equals(location.getCoordinate());
		}
	}

	private boolean isWorkLocation(Location location) {
		if (workAddressTag == null) {
			return false;
		} else if (location == null) {
			return false;
		} else {
			return workAddressTag.getCoordinate().equals(location.getCoordinate());
		}
	}

	/**
	 * Asks the host to tag a location only when the chosen slot is empty. HOME with no home tag
	 * yet sends onTagAddress(location, HOME.value); HOME with a home tag already known sends
	 * nothing.
	 */
	private void setTagIfNeeded(Location location, TagState tagState) {
		boolean needsTagging = false;
		if (tagState != null && location != null) {
			if (tagState == TagState.HOME && homeAddressTag == null) {
				needsTagging = true;
			}
			if (tagState == TagState.OFFICE && workAddressTag == null) {
				needsTagging = true;
			}
		}

		if (needsTagging) {
			if (listener != null) {
				listener.onTagAddress(location, tagState.value);
			}
		}
	}

	/**
	 * When the slot holds no stored stop, the dialog is skipped: stop options are re-shown and
	 * removeStopLocation just blanks the editor. Otherwise index 0 gives "1st" and any other index
	 * "2nd".
	 */
	private void showStopDeleteConfirmDialog(final int stopIndex) {
		if (stopIndex == 0 && DataService.data().stops.isEmpty()) {
			showStopOptions(DataService.data().stops);
			removeStopLocation(stopIndex);
			return;
		} else if (stopIndex == 1 && DataService.data().stops.size() <= 1) {
			showStopOptions(DataService.data().stops);
			removeStopLocation(stopIndex);
			return;
		}

		String stopNumber = (stopIndex == STOP_ONE_INDEX) ? "1st" : "2nd";
		AlertDialog alert = new AlertDialog.Builder(getContext())
				.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_remove_stop, stopNumber))
				.setTitle(R.string.dradavex)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideStopOptionsView();
						removeStopLocation(stopIndex);
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();

		// The button colours are set after show(), because AlertDialog's getButton returns a
		// button only once the dialog has been created.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.ride_red));
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));
	}

    private void hideDropOffOptionsView() {
        addressSelectionView.close();
        dropoffAddressInputEditorView.clearFocusForLocationEditText();
    }

	/**
	 * Closes the panel, hides this whole view and both stop editors, and ends stop option mode.
	 */
	private void hideStopOptionsView() {
		addressSelectionView.close();
		hide();
		hideStopAddressInputEditor(stopOneAddressInputEditorView);
		hideStopAddressInputEditor(stopTwoAddressInputEditorView);
		inStopOptionMode = false;
	}

	private void showDropOffAddressInputEditor() {
		dropoffAddressInputEditorView.setVisibility(VISIBLE);
	}

	private void hideDropOffAddressInputEditor() {
		dropoffAddressInputEditorView.setVisibility(GONE);
	}

	/**
	 * These queries read the editors' reported input focus, which is separate from the isFocused
	 * and isHighlighted flags this class sets on them directly.
	 */
	public boolean stopOneFocused() {
		return stopOneAddressInputEditorView.isInputEditorFocused();
	}

	public boolean stopTwoFocused() {
		return stopTwoAddressInputEditorView.isInputEditorFocused();
	}

	public boolean pickupFocused() {
		return pickupAddressInputEditorView.isInputEditorFocused();
	}

	public boolean pickupHighlighted() {
		return pickupAddressInputEditorView.isInputEditorHighlighted();
	}

	public boolean passengerFocused() {
		return passengerInputEditorView.isInputEditorFocused();
	}

	/**
	 * True while pickup is flagged focused or drop-off is highlighted; stops are not considered.
	 */
	public boolean isInputInFocus() {
		return pickupAddressInputEditorView.isFocused || dropoffAddressInputEditorView.isHighlighted;
	}

	public boolean hasEditorFocus() {
		return pickupAddressInputEditorView.hasEditorFocus() ||
				dropoffAddressInputEditorView.hasEditorFocus() ||
				stopOneAddressInputEditorView.hasEditorFocus() ||
				stopTwoAddressInputEditorView.hasEditorFocus();
	}

	public boolean dropOffFocused() {
		return dropoffAddressInputEditorView.isInputEditorFocused();
	}

	public void clearPickupFocus() {
		pickupAddressInputEditorView.clearInputEditorFocus();
	}

	public void clearDropOffFocus() {
		dropoffAddressInputEditorView.clearInputEditorFocus();
	}

	public void clearStopOneFocus() {
		stopOneAddressInputEditorView.clearInputEditorFocus();
	}

	public void clearStopTwoFocus() {
		stopTwoAddressInputEditorView.clearInputEditorFocus();
	}

	public void clearInputEditorsFocus() {
		clearPickupFocus();
		clearDropOffFocus();
		clearStopOneFocus();
		clearStopTwoFocus();
	}

	private void showStopAddressInputEditor(AddressInputEditorView stopAddressInputEditor) {
		stopAddressInputEditor.setVisibility(VISIBLE);
	}

	private void hideStopAddressInputEditor(AddressInputEditorView stopAddressInputEditor) {
		stopAddressInputEditor.setVisibility(GONE);
	}

	/**
	 * Shared by the drop-off clear action and the same-address dialog: it resets currentLocation
	 * and text, notifies the host without a null check, and opens the DropOff panel if needed.
	 */
	private void clearDropoffLocation() {
		setCurrentLocation(null);
		dropoffAddressInputEditorView.setLocationText("");
		listener.onClearLocation(dropoffAddressInputEditorView, EditorType.Dropoff);
		if (!(addressSelectionView.getMode() == AddressSelectionView.Mode.DropOff)) {
			addressSelectionView.open(AddressSelectionView.Mode.DropOff);
		}
	}

	/**
	 * Reuses the pickup editor as a single billing-address field, and getBillingAddress reads its
	 * text back.
	 */
	public void setBillingAddressHint() {
        hideDropOffAddressInputEditor();
		pickupAddressInputEditorView.hideIcon();
		pickupAddressInputEditorView.setLocationHint("Set Billing Address");
	}

	public String getBillingAddress() {
		return pickupAddressInputEditorView.getLocationText();
	}

	public void hidePredefinedPlaces() {
		addressSelectionView.hidePredefinedPlaces();
	}

	/**
	 * Implemented by the host screen. Each call that concerns an editor passes the editor view
	 * along with its EditorType.
	 */
	public interface Listener {
		void onHighlighted(AddressInputEditorView pickupAddressInputEditor, EditorType editorType);

		void onLocationSelected(Location location, AddressInputEditorView addressInputEditorView, EditorType editorType);

	void onDropOffForLinkedPickup(Location dropOffLocation);

		void onGetAutocompleteAddresses(String query);

		void onGetLastKnownLocation();

		void onClearLocation(AddressInputEditorView addressInputEditorView, EditorType destination);

		void onAbortAutocompleteAddresses();

		void onAddressReadyFromCameraIdle();

		void onReturnTripBehaviour();

		void onTagAddress(Location location, String tag);

		void onAddStopFromCurrent();

		void roundTripSelected();

		void onAddressSelectorOpen(AddressSelectionView.Mode mode);

		void onAddressSelectorClosed();

		void onAsDirectedSelected();

		void onBTHRideSelected(int time);

		void setEditorType(EditorType stop1);

		void setStopLocation(String address);

		void onClearTripData();
	}

	/**
	 * Called from show and hide after the visibility of this view changes.
	 */
	public interface VisibilityListener {
		void onShow();

		void onHide();
	}
}
