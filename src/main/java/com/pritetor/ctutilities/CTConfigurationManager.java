package com.pritetor.ctutilities;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's JSON configuration files. A copy downloaded into the app's files is read first;
 * without one, the file of the same name bundled in assets is read.
 */
public class CTConfigurationManager {

    private Context context;

    public CTConfigurationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when the file cannot be read or holds no JSON object.
     */
    public JSONObject JSONConfigurationFileAsObject(String fileName) {
        try {
            File downloaded = context.getFileStreamPath(fileName);
            InputStream in = downloaded.exists() ? new FileInputStream(downloaded) : context.getAssets().open(fileName);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                content.write(buffer, 0, read);
            }
            in.close();
            return new JSONObject(content.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("CTConfigurationManager", "Cannot read " + fileName + ": " + e);
            return null;
        }
    }

    /**
     * Fetches the file in the background. Only an answer that parses as a JSON object is saved,
     * under fileName, for the next read; otherwise the copy read so far stays.
     */
    public void downloadConfigurationFromUrl(final String fileName, String url) {
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    new JSONObject(response);
                    FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    out.write(response.getBytes("UTF-8"));
                    out.close();
                } catch (IOException | JSONException e) {
                    Log.e("CTConfigurationManager", "Configuration not saved: " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CTConfigurationManager", "Configuration download failed: " + error);
            }
        }));
    }
}
