/*
 * Posts the library code and a location to the events service, then turns the "events" array of
 * the answer into CTEvent objects for eventsListener. The address is fixed once in the
 * constructor. Each loadEvents call sends one request, and its answer or error reaches the
 * listener later on the main thread, after loadEvents has returned.
 */
package com.pritetor.cteventsmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritetor.ctutilities.CTWebServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads a library's events from the web services and reports them to eventsListener.
 */
public class CTEventsManager {

    public interface CTEventsManagerListener {
        void onEventsLoaded(List<CTEvent> events);

        void didFailWithError(String error, int errorCode);
    }

    /**
     * Read only when the answer arrives, so it has to be set by then.
     */
    public CTEventsManagerListener eventsListener;
    private final CTWebServices webServices;
    private final String url;
    private final String libraryCode;

    public CTEventsManager(Context context, String apiVersion, String libraryCode) {
        webServices = new CTWebServices(context);
        // With apiVersion "2" the address is BASE_URL followed by "2/events/".
        url = CTWebServices.BASE_URL + apiVersion + "/events/";
        this.libraryCode = libraryCode;
    }

    /**
     * A null location loads the events of every location.
     */
    public void loadEvents(String location) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", libraryCode);
        params.put("location", location);
        webServices.post(url, params, new CTWebServices.CTWebServicesListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing "events" entry falls back to "[]", giving the listener an empty list
                // rather than an error.
                List<CTEvent> events = new Gson().fromJson(response.optString("events", "[]"),
                        new TypeToken<ArrayList<CTEvent>>() {
                        }.getType());
                eventsListener.onEventsLoaded(events);
            }

            @Override
            public void didFailWithError(String error, int errorCode) {
                eventsListener.didFailWithError(error, errorCode);
            }
        });
    }
}
