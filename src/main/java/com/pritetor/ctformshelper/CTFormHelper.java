package com.pritetor.ctformshelper;

import android.content.Context;

import com.pritetor.ctutilities.CTWebServices;

import java.util.Map;

import org.json.JSONObject;

/**
 * Submits a form to a web service as one JSON object and reports the outcome to formsListener.
 */
public class CTFormHelper {

    public interface CTFormHelperListener {
        void onFormDidSubmit(boolean blnSuccess, int iTotalRecords);
    }

    public CTFormHelperListener formsListener;
    private final CTWebServices webServices;

    public CTFormHelper(Context context) {
        webServices = new CTWebServices(context);
    }

    /**
     * The server's "success" and "totalRecords" are reported; a refusal, an error or no answer is
     * reported as no success and 0 records.
     */
    public void submitFormAsJSON(String url, Map<String, Object> params) {
        webServices.post(url, params, new CTWebServices.CTWebServicesListener() {
            @Override
            public void onResponse(JSONObject response) {
                formsListener.onFormDidSubmit(response.optBoolean("success"), response.optInt("totalRecords"));
            }

            @Override
            public void didFailWithError(String error, int errorCode) {
                formsListener.onFormDidSubmit(false, 0);
            }
        });
    }
}
