/*
 * Fetches the FBOs of one airport with a GET request and fires searchFboSuccess with a list that
 * always starts with two fixed choices. success() adds a "FBO *" entry and a skip entry, then one
 * FBO per element of the top-level JSON array. A 404 fires the same event with just the two fixed
 * entries, and other failures go to the base class. The airport code is placed in the path without
 * encoding.
 */
package com.dradavex.networking.flight;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.flight.FBO;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.ArrayList;

public class SearchFBO extends BaseGetRequest {

    public static class Response {
        public ArrayList<FBO> fbos;

        public Response(ArrayList<FBO> fbos) {
            this.fbos = fbos;
        }
    }

    private final String airportIata;

    public SearchFBO(final String airportIata) {
        this.airportIata = airportIata;
    }

    @Override
    protected String url() {
        // For example "AAA" gives "/airport/AAA/fbos"; the code is inserted as given.
        return "/airport/" + this.airportIata + "/fbos";
    }

    @Override
    public void success(String response) {
        JsonElement element = JsonService.parseJson(response);
        JsonArray array = JsonService.asJsonArray(element);
        ArrayList<FBO> fbos = new ArrayList<>();

        // The two fixed entries always take positions 0 and 1, ahead of every server result, so a
        // list with N results has N + 2 items.
        FBO fbo = new FBO();
        fbo.setName("FBO *");
        fbos.add(fbo);

        fbo = new FBO();
        fbo.setName("Skip - I will inform the driver");
        fbos.add(fbo);
        // A null array leaves only the two fixed entries.
        if( array != null ) {
            for (JsonElement item : array) {
                fbo = new FBO(JsonService.asJsonObject(item));
                fbos.add(fbo);
            }
        }

        NetworkEvents.searchFboSuccess.fire(new Response(fbos));
    }

    @Override
    public void failure(int statusCode, String response) {
        // A 404 still gives listeners the two fixed choices, so a choice can be made even when the
        // airport has no FBO data.
        if (statusCode == 404) {

            ArrayList<FBO> fbos = new ArrayList<>();

            FBO fbo = new FBO();
            fbo.setName("FBO *");
            fbos.add(fbo);

            fbo = new FBO();
            fbo.setName("Skip - I will inform the driver");
            fbos.add(fbo);

            NetworkEvents.searchFboSuccess.fire(new Response(fbos));
            return;
        }
        // Every status other than 404 goes to the base class failure handling.
        super.failure(statusCode, response);
    }

}
