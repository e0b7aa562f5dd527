/*
 * Fills one row per saved patron account with name, expiration, barcode and home library, reusing
 * recycled rows. The home library code is turned into a display name by a reverse lookup in the
 * pickupLocations map of the library.json configuration. The remove button is tagged with the row
 * position.
 */
package com.pritetor.sclsnj.ctadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.pritetor.sclsnj.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CTAccountListingAdapter extends ArrayAdapter<CTPatronAccount> {

    Context mContext;
    int resource;
    String response;

    public CTAccountListingAdapter(Context context, int resource, List<CTPatronAccount> objects) {
        super(context, resource, objects);
        mContext = context;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout accountsView;

        CTPatronAccount currentPatronAccount = getItem(position);

        if(convertView == null) {
            accountsView = new LinearLayout(getContext());

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, accountsView, true);
        } else {
            // A recycled row already holds the inflated layout, so only its labels are rewritten
            // below.
            accountsView = (LinearLayout)convertView;
        }

        TextView lblPatronName = accountsView.findViewById(R.id.patronName);
        TextView lblPatronExpiration = accountsView.findViewById(R.id.patronExpiration);
        TextView lblPatronBarcode = accountsView.findViewById(R.id.patronBarcode);
        TextView lblPatronHomeLibrary = accountsView.findViewById(R.id.patronHomeLibrary);
        LinearLayout btnRemove = accountsView.findViewById(R.id.btnRemove);

        lblPatronName.setText(currentPatronAccount.name);
        lblPatronExpiration.setText("Expires: " + currentPatronAccount.expirationDate);
        lblPatronBarcode.setText("Barcode: " + currentPatronAccount.barcode);

        // The configuration is requested again for every row bound; nothing is kept between calls.
        CTConfigurationManager ctConfigurationManager = new CTConfigurationManager(mContext);
        JSONObject libraryConfig = null;
        String homeLibraryName = "";
        try {
            libraryConfig = ctConfigurationManager.JSONConfigurationFileAsObject("library.json");

            // Map the patron's home library code back to its display name
            JSONObject pickupLocations = libraryConfig.getJSONObject("pickupLocations");
            // pickupLocations maps display names to codes, so the loop searches the values and
            // keeps the key. The comparison ignores case. If several names share a code, the last
            // one iterated wins. With no match the name stays empty and the label reads "Home
            // Library: ".
            Iterator<String> iter = pickupLocations.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = pickupLocations.getString(key);

                if(value.equalsIgnoreCase(currentPatronAccount.homeLibrary))
                    homeLibraryName = key;
            }

        }
        catch (JSONException e) {
            // If the config lacks pickupLocations or a value is not a string, the raw home library
            // code is shown instead of a name.
            homeLibraryName = currentPatronAccount.homeLibrary;
        }

        lblPatronHomeLibrary.setText("Home Library: " + homeLibraryName);

        // Storing the position lets the button's click handler find which account this row shows.
        btnRemove.setTag(position);

        return accountsView;
    }
}
