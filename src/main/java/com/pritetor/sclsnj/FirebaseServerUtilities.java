/*
 * Registers the device with a web service in the background. sendRegistrationToServer starts a
 * registerTask, whose doInBackground puts the stored push token, the Android ID, fixed library
 * codes and OS details into a map and hands it to post. post joins the map into a form body, sends
 * it as an HTTP POST and logs the outcome. Errors are logged or dropped inside these calls, so the
 * caller never learns whether registration succeeded.
 */
package com.pritetor.sclsnj;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseServerUtilities {

    /**
     * Register this device within the server.
     *
     */
    public static void sendRegistrationToServer(Context context, String token, String library) {
        // A new task is built for every call because an AsyncTask instance can be executed only
        // once.
        registerTask task = new registerTask(context);
        task.execute(token, library);
    }


    /**
     * Runs the registration off the main thread and keeps the Context it is given, so it can read
     * preferences and the content resolver.
     */
    private static class registerTask extends AsyncTask<String, Void, Void> {
        private Context mContext;

        public registerTask(Context context) {
            mContext = context;
        }

        protected Void doInBackground(String... params) {
            try {
                String token = params[0];
                String library = params[1];
                String endpoint = "https://webservices.appvendor.example/v1/register/";

                // A HashMap has no fixed iteration order, so the order of fields in the posted
                // body does not follow the order of the put calls below.
                Map<String, String> data = new HashMap<String, String>();
                // Stored push token of this device
                data.put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("Token","0"));
                // Set device unique android id
                data.put("name",  Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                // Set the barcode to blank
                data.put("barcode", "");
                // Set the shortcode for the library for this token
                data.put("code", "sclsnj");
                // Set the home library for this token
                data.put("homelibrary", "sclsnj");
                // Customer OS Version
                data.put("version", Build.VERSION.RELEASE);
                // Device model
                data.put("os", URLEncoder.encode(Build.MODEL, "utf-8"));
                // Any exception from building the data or from post, including the
                // IllegalArgumentException for a bad URL, lands in the empty catch below and is
                // dropped.
                post(endpoint, data);

            }
            catch(Exception ex)
            {

            }
            return null;
        }

        protected void onPostExecute() {

        }
    }

    /**
     * Issue a POST request to the server. Request failures are logged.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // Pairs are joined as key=value with '&' only between them, so {a=1, b=2} gives a=1&b=2
        // and an empty map gives an empty body; values are appended as they are, with no encoding
        // here.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("FirebaseServerUtilities", "Posting to " + url);
        // The length of this array is the exact byte count that setFixedLengthStreamingMode below
        // is told to expect.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // With fixed-length streaming the body must be exactly bytes.length long; writing
            // fewer or more bytes makes the request fail.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            //Get Response from Server
            String response = conn.getResponseMessage();
            Log.d("Response from Server:", response);

            // handle the response
            int status = conn.getResponseCode();

            // A non-200 status raises an IOException that the catch just below logs, so it does
            // not leave this method.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }

        }
        catch (Exception e)
        {
            Log.d("Error", e.toString());
        }
        finally {
            // conn is null only when the cast or openConnection failed, so disconnect runs for
            // every connection that was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
