package com.dradavex.util;

import com.dradavex.events.EventBus;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.location.GetRecentLocations;

import org.greenrobot.eventbus.Subscribe;

/**
 * Looks up locations through the app's own server, with a listener based interface.
 */
public class DradaVexGeoCoder {

    private double lat;
    private double lng;
    private String profileId;
    private LocationReadyListener listener;
    private String query;

    /**
     * The profileId defaults to an empty string.
     * @param latitude
     * @param longitude
     */
    public DradaVexGeoCoder(double latitude, double longitude) {
        // Coordinates are only stored here; the lookup below is built from profileId.
        lat = latitude;
        lng = longitude;
        profileId = "";
    }

    /**
     * @param latitude
     * @param longitude
     * @param profileId string containing the profile id used to make request
     */
    public DradaVexGeoCoder(double latitude, double longitude, String profileId) {
        lat = latitude;
        lng = longitude;
        this.profileId = profileId;
    }

    public void getFromLocation(LocationReadyListener listener) {
        this.listener = listener;
        GetRecentLocations task = new GetRecentLocations(profileId);
        // Registering before execute() lets an event posted as soon as the task runs still reach
        // this object.
        EventBus.register(this);
        task.execute();
    }

    /**
     * Clearing the listener and unregistering makes the error report fire at most once per
     * request.
     */
    @Subscribe
    public void on(NetworkEvents.GetLocationsFailure event) {
        // currently not checking to see if we got a null payload
        if (listener != null && query.equals(event.content)) {
            listener.onAddressError();
            EventBus.unregister(this);
            listener = null;
        }
    }

    public interface LocationReadyListener {

        void onAddressReady(Location location);
        void onAddressError();
    }
}
