/*
 * Builds each row of the branch list from an ObjLibraryBranch and reuses a recycled row when one
 * is given. The address, phone, address layout and the three buttons of each row are tagged with
 * the row's position, and LibraryBranchActivity's click handlers use that tag to look up the
 * branch.
 */
package com.pritetor.sclsnj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class LibraryHoursAdapter extends ArrayAdapter<ObjLibraryBranch> {

    Context appContext;
    int resource;
    String response;

    public LibraryHoursAdapter(Context context, int resource, List<ObjLibraryBranch> objects) {
        super(context, resource, objects);
        this.appContext = context;
        this.resource = resource;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {

        LinearLayout newView;
        // getItem reads from the list passed to the constructor, so rows follow the order of the
        // activity's branches.
        ObjLibraryBranch branch = getItem(position);

        // A new row wraps the inflated layout in a fresh LinearLayout; a recycled convertView is
        // assumed to be such a wrapper and is cast back.
        if (convertView == null) {
            newView = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, newView, true);

        } else {
            newView = (LinearLayout) convertView;
        }

        TextView txtBranchName = newView.findViewById(R.id.txtLibraryName);
        TextView txtBranchAddress = newView.findViewById(R.id.txtLibraryAddress);
        TextView txtBranchHours = newView.findViewById(R.id.txtLibraryHours);
        TextView txtBranchPhone = newView.findViewById(R.id.txtLibraryPhone);
        TextView txtBranchEmail = newView.findViewById(R.id.txtLibraryEmail);

        LinearLayout imgDir = newView.findViewById(R.id.layoutAddress);

        Button directionsButton = newView.findViewById(R.id.directionsButton);
        Button callButton = newView.findViewById(R.id.callButton);
        Button emailButton = newView.findViewById(R.id.emailButton);

        txtBranchName.setText(branch.branchName);
        txtBranchAddress.setText(branch.branchAddress);
        txtBranchHours.setText(branch.branchHours);
        txtBranchEmail.setText(branch.branchEmail);

        // Tags are set on every call, recycled rows included, so a reused row carries its current
        // position rather than its old one.
        txtBranchAddress.setTag(position);

        txtBranchPhone.setTag(position);
        imgDir.setTag(position);
        directionsButton.setTag(position);
        callButton.setTag(position);
        txtBranchPhone.setText(branch.branchPhone);
        emailButton.setTag(position);

        return newView;
    }
}
