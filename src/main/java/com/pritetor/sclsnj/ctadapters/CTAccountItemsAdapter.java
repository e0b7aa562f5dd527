/*
 * Binds a mixed list of patron account entries to list rows. Each position's object is checked for
 * being a hold, a checkout, or otherwise a bill, and that type picks both the row layout to
 * inflate and the fields that fill the shared title and status labels. Holds and checkouts get
 * long titles shortened and a background tint from their flags, while bills show description and
 * amount. A new row is built on every call.
 */
package com.pritetor.sclsnj.ctadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTBillItem;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;
import com.pritetor.sclsnj.R;

import java.util.List;

/**
 * Items must be CTHoldItem, CTCheckoutItem or CTBillItem; anything else falls through to the bill
 * cast and throws ClassCastException.
 */
public class CTAccountItemsAdapter extends ArrayAdapter<Object> {

    private Context context;
    private int resource;
    private String response;

    public CTAccountItemsAdapter(Context context, int resource, List<Object> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout accountItemView;


        Object item = getItem(position);
        if(convertView == null) {
            accountItemView = new LinearLayout(getContext());

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(item instanceof CTHoldItem)
            {
                vi.inflate(R.layout.cell_hold, accountItemView, true);
            }
            else if(item instanceof CTCheckoutItem)
            {
                vi.inflate(R.layout.cell_checkout, accountItemView, true);
            }
            else
            {
                vi.inflate(R.layout.cell_bills, accountItemView, true);
            }

        } else {
            // Both branches build a new row and ignore convertView, so the layout always matches
            // this item's type and no tint from an earlier item carries over.
            accountItemView = new LinearLayout(getContext());

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(item instanceof CTHoldItem)
            {
                vi.inflate(R.layout.cell_hold, accountItemView, true);
            }
            else if(item instanceof CTCheckoutItem)
            {
                vi.inflate(R.layout.cell_checkout, accountItemView, true);
            }
            else
            {
                vi.inflate(R.layout.cell_bills, accountItemView, true);
            }
        }

        // Hold and checkout cells need all three ids. Bill cells need only the two labels, since
        // mainLayout is not used for bills.
        TextView lblTitle = accountItemView.findViewById(R.id.lblTitle);
        TextView lblStatus = accountItemView.findViewById(R.id.lblStatus);
        LinearLayout mainLayout = accountItemView.findViewById(R.id.mainLayout);

        if(item instanceof CTHoldItem)
        {
            CTHoldItem holdItem = (CTHoldItem)item;

            String title = holdItem.title;
            // A 200-character title becomes its first 150 characters plus "...", 153 in all;
            // titles of 150 or fewer pass unchanged.
            if(title.length() > 150)
                title = holdItem.title.substring(0, 150) + "...";

            lblTitle.setText(title);
            lblStatus.setText(holdItem.status);

            if(holdItem.isReady)
                mainLayout.setBackgroundColor(Color.parseColor("#c6ffa1"));

            // This is checked after isReady, so a hold that is both ready and frozen ends up with
            // the frozen tint.
            if(holdItem.isFrozen)
                mainLayout.setBackgroundColor(Color.parseColor("#cfdeff"));

        }
        else if(item instanceof CTCheckoutItem)
        {
            CTCheckoutItem checkoutItem = (CTCheckoutItem)item;

            String title = checkoutItem.title;
            if(title.length() > 150)
                title = checkoutItem.title.substring(0, 150) + "...";

            lblTitle.setText(title);
            lblStatus.setText(checkoutItem.status);

            if(checkoutItem.isOverdue)
                mainLayout.setBackgroundColor(Color.parseColor("#FFB2B2"));

            // A non-empty checkout date replaces the status text set just above; an empty one
            // leaves the status showing.
            if(checkoutItem.checkoutDate.length() > 0)
                lblStatus.setText("Checked Out: " + checkoutItem.checkoutDate);

        }
        else
        {
            CTBillItem billItem = (CTBillItem)item;

            lblTitle.setText(billItem.description);
            lblStatus.setText(billItem.amount);
        }

        return accountItemView;
    }
}
