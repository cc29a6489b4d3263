package com.dradavex.util;

import com.dradavex.events.EventBus;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.Location;
import com.dradavex.networking.google.GetPlace;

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
        // The coordinates are looked up as Home looks up the map's centre: "lat,lng" with the
        // device's geocoder.
        query = lat + "," + lng;
        GetPlace task = new GetPlace(query, profileId);
        // Registering before execute() lets an event posted as soon as the task runs still reach
        // this object.
        EventBus.register(this);
        task.execute();
    }

    /**
     * Every lookup's answer reaches every waiting geocoder, so this one takes only the answer for
     * its own coordinates. Clearing the listener and unregistering makes the answer fire at most
     * once per request.
     */
    @Subscribe
    public void on(NetworkEvents.GetPlaceSuccess event) {
        if (listener != null && event.content.latitude == lat && event.content.longitude == lng) {
            listener.onAddressReady(event.content);
            EventBus.unregister(this);
            listener = null;
        }
    }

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
