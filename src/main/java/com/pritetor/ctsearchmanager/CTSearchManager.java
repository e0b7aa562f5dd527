/*
 * Posts the library code, search terms and a material to the catalog service, then turns the
 * "results" array of the answer into CTSearchResult records for searchListener. The address is
 * built once in the constructor. Each searchCatalog call sends one request, and its answer or
 * error reaches searchListener on the main thread after the call has returned.
 */
package com.pritetor.ctsearchmanager;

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
 * Searches a library's catalog through the web services and reports the records to
 * searchListener.
 */
public class CTSearchManager {

    public interface CTSearchManagerListener {
        void onSearchComplete(List<CTSearchResult> results);

        void didFailWithError(String error, int errorCode);
    }

    /**
     * Read only when the answer arrives, so it has to be set by then.
     */
    public CTSearchManagerListener searchListener;
    private final CTWebServices webServices;
    private final String url;
    private final String libraryCode;

    public CTSearchManager(Context context, String apiVersion, String libraryCode) {
        webServices = new CTWebServices(context);
        // For apiVersion "2" this is BASE_URL followed by "2/catalog/".
        url = CTWebServices.BASE_URL + apiVersion + "/catalog/";
        this.libraryCode = libraryCode;
    }

    /**
     * An empty material searches every material.
     */
    public void searchCatalog(String terms, String material) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", libraryCode);
        params.put("terms", terms);
        params.put("material", material);
        webServices.post(url, params, new CTWebServices.CTWebServicesListener() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer without "results" falls back to "[]", so the listener gets an empty
                // list, not an error.
                List<CTSearchResult> results = new Gson().fromJson(response.optString("results", "[]"),
                        new TypeToken<ArrayList<CTSearchResult>>() {
                        }.getType());
                searchListener.onSearchComplete(results);
            }

            @Override
            public void didFailWithError(String error, int errorCode) {
                searchListener.didFailWithError(error, errorCode);
            }
        });
    }
}
