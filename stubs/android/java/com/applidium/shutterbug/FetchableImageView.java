// Replacement for the image library's FetchableImageView (not served): shows a placeholder, fetches
// the image with Volley's ImageRequest, shows it and tells the listener.
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private static RequestQueue requestQueue;
    private FetchableImageViewListener listener;

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    public void setImage(final String url, int placeholderDrawableId) {
        setImageResource(placeholderDrawableId);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        }
        // Every call sends a fresh Volley request. Shutterbug keeps fetched images in memory and
        // disk caches, while this stub keeps no image cache of its own.
        requestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onImageFetched(bitmap, url);
                }
            }
        }, 0, 0, ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onImageFailure(url);
                }
            }
        }));
    }
}
