/*
 * Shows catalog search results as rows with title, material, author and publisher, plus a cover
 * image fetched by URL through a FetchableImageView. The cover falls back to a default drawable
 * when the URL is not valid, when fetching fails or throws, or when the fetched image is under 5
 * pixels wide.
 */
package com.pritetor.sclsnj.ctadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.sclsnj.R;

import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {

    Context context;
    int resource;
    String response;

    public CTSearchResultsAdapter(Context context, int resource, List<CTSearchResult> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout resultItemView;

        CTSearchResult currentData = getItem(position);

        if(convertView == null) {
            resultItemView = new LinearLayout(getContext());

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, resultItemView, true);
        } else {
            resultItemView = (LinearLayout)convertView;
        }

        TextView lblTitle = resultItemView.findViewById(R.id.lblTitle);
        TextView lblMaterial = resultItemView.findViewById(R.id.lblMaterial);
        TextView lblAuthor = resultItemView.findViewById(R.id.lblAuthor);
        TextView lblPublisher = resultItemView.findViewById(R.id.lblPublisher);

        lblTitle.setText(currentData.title);
        lblMaterial.setText(currentData.material);
        lblAuthor.setText(currentData.author);
        lblPublisher.setText(currentData.publisher);

        final FetchableImageView image = resultItemView.findViewById(R.id.coverImage);
        // Strings that URLUtil rejects, including null or empty ones, go straight to the default
        // cover without any fetch.
        if(URLUtil.isValidUrl(currentData.coverImage)) {
            try {
                // A new listener replaces the previous one each time the row is bound, so its
                // callbacks refer to this row's image view. image is final so the anonymous class
                // can capture it.
                image.setListener(new FetchableImageView.FetchableImageViewListener() {

                    @Override
                    public void onImageFetched(Bitmap bitmap, String s) {
                        // Tiny images are placeholders from the cover service
                        if (bitmap.getWidth() < 5)
                            image.setImageResource(R.drawable.defaultcover);
                    }

                    @Override
                    public void onImageFailure(String s) {
                        image.setImageResource(R.drawable.defaultcover);
                    }
                });

                // The default cover is passed as the placeholder shown until the fetch completes.
                image.setImage(currentData.coverImage, R.drawable.defaultcover);
            } catch (Exception ex) {
                image.setImageResource(R.drawable.defaultcover);
            }
        } else {
            image.setImageResource(R.drawable.defaultcover);
        }

        return resultItemView;
    }
}
