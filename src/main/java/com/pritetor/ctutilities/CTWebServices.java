package com.pritetor.ctutilities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts JSON to the vendor's web services. The answer, or the error, reaches the listener on the
 * main thread, always after post has returned.
 */
public class CTWebServices {

    public static final String BASE_URL = "https://webservices.vendor.example/";

    public interface CTWebServicesListener {
        void onResponse(JSONObject response);

        void didFailWithError(String error, int errorCode);
    }

    private final RequestQueue requestQueue;

    public CTWebServices(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Sends params as one JSON object; nested maps become nested objects. The error code is the
     * HTTP status, or 0 when no answer came.
     */
    public void post(String url, Map<String, ?> params, final CTWebServicesListener listener) {
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.didFailWithError(String.valueOf(error), error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                    }
                }));
    }
}
