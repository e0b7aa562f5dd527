/*
 * Lists the outcome of each self-checkout attempt, where every item is a Bundle. Successful items
 * show title and due date on white. Failed items show a fixed error title and the item's barcode
 * on a red tint. Rows are recycled.
 */
package com.pritetor.sclsnj.ctadapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.sclsnj.R;

import java.util.List;

public class CTSelfCheckoutAdapter extends ArrayAdapter<Bundle> {

    Context context;
    int resource;
    String response;

    public CTSelfCheckoutAdapter(Context context, int resource, List<Bundle> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout checkoutItemView;

        Bundle currentItem = getItem(position);

        if(convertView == null) {
            checkoutItemView = new LinearLayout(getContext());

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, checkoutItemView, true);
        } else {
            checkoutItemView = (LinearLayout)convertView;
        }

        TextView lblTitle = checkoutItemView.findViewById(R.id.checkoutTitle);
        TextView lblDueDate = checkoutItemView.findViewById(R.id.checkoutDueDate);

        // Bundle.getBoolean returns false for a missing key, so a Bundle without "success" is
        // shown as a failure.
        if(currentItem.getBoolean("success")) {
            lblTitle.setText(currentItem.getString("title"));
            lblDueDate.setText(currentItem.getString("dueDate"));
            // Both branches set the background, so a recycled row never keeps the tint of the item
            // it showed before.
            checkoutItemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        else {
            checkoutItemView.setBackgroundColor(Color.parseColor("#FFB2B2"));
            lblTitle.setText("Unable to Checkout");
            // On failure the due-date label carries the barcode instead.
            lblDueDate.setText(currentItem.getString("barcode"));
        }

        return checkoutItemView;
    }
}
