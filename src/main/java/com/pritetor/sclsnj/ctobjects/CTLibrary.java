/*
 * Holds one library's settings parsed from a JSON object. Name, code, website and SMS details are
 * kept as plain strings. The nested phone, address, email, card, website, social and branch
 * sections are kept as raw JSON objects.
 */
package com.pritetor.sclsnj.ctobjects;

import org.json.JSONException;
import org.json.JSONObject;

public class CTLibrary {

    public String name;
    public String code;

    public String website;

    public String smsNumber;
    public String smsTextCode;

    public boolean requiresPassword;

    public JSONObject phones;
    public JSONObject addresses;
    public JSONObject emails;
    public JSONObject socialMedia;
    public JSONObject libraryCardSettings;
    public JSONObject customWebsites;
    public JSONObject branches;

    /**
     * Each getString or getJSONObject throws JSONException when its key is missing, so input
     * lacking any of these fields fails the whole construction.
     */
    public CTLibrary(JSONObject inputData) throws JSONException {
        name = inputData.getString("name");
        code = inputData.getString("code");

        website = inputData.getString("website");

        smsNumber = inputData.getJSONObject("sms").getString("number");
        smsTextCode = inputData.getJSONObject("sms").getString("textCode");

        // This is set to true whatever the input contains.
        requiresPassword = true;

        phones = inputData.getJSONObject("phones");
        addresses = inputData.getJSONObject("addresses");
        emails = inputData.getJSONObject("emails");

        libraryCardSettings = inputData.getJSONObject("libraryCardSettings");
        customWebsites = inputData.getJSONObject("customWebsites");
        socialMedia = inputData.getJSONObject("socialMedia");
        branches = inputData.getJSONObject("branches");
    }

    public boolean SMSEnabled() {

        // Any non-empty SMS number counts as enabled; the number's format is not checked.
        return smsNumber.length() > 0;
    }

}
