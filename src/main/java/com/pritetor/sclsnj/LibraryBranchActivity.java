/*
 * Lists the current library's branches with expandable details and actions. onCreate binds a
 * LibraryHoursAdapter to the branches list, and loadBranchData then fills that list from
 * currentLibrary's branches JSON. The adapter tags each row's views with the row position, and
 * showDirections, dialBranch and emailBranch read that tag to pick the branch from the same list,
 * so positions in the list and rows on screen must stay aligned.
 */
package com.pritetor.sclsnj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritetor.sclsnj.ctactivities.CTBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryBranchActivity extends CTBaseActivity {

    /**
     * This is the same list object that arrayAdapter displays; loadBranchData adds the entries.
     */
    ArrayList<ObjLibraryBranch> branches = null;
    ListView lstBranches;
    LibraryHoursAdapter arrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "LIBRARY INFORMATION";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_listview);
        stub.inflate();
        super.onCreate(savedInstanceState);
        lstBranches = findViewById(R.id.listView);
        branches = new ArrayList<>();
        arrayAdapter = new LibraryHoursAdapter(this, R.layout.cell_library, branches);
        lstBranches.setAdapter(arrayAdapter);

        lstBranches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                RelativeLayout layoutBranchData = view.findViewById(R.id.layoutBranchData);
                ImageView imgArrow = view.findViewById(R.id.imgArrow);

                // Tapping a row toggles its detail block between hidden and shown.
                if(layoutBranchData.getVisibility() == View.GONE) {
                    layoutBranchData.setVisibility(View.VISIBLE);
                }
                else{
                    layoutBranchData.setVisibility(View.GONE);
                }

                // On the last row, the list switches to always-scroll and selects the last item,
                // so the opened details are not left below the screen; the mode stays set
                // afterwards.
                if(branches.size() == position + 1) {
                    lstBranches.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    lstBranches.setSelection(arrayAdapter.getCount() - 1);
                }

            }
        });

        loadBranchData();

        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate to Library Branches");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
    }


    public void showDirections(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Open Directions");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        // The tag is the row position that LibraryHoursAdapter set, unboxed to int; a view with no
        // tag would throw here.
        int tag = (int) view.getTag();

        ObjLibraryBranch library = branches.get(tag);

        // The address is URL-encoded, so a '#', a '&' and the newline between its two lines stay
        // in daddr.
        String url = "http://maps.google.com/?saddr&daddr=" + Uri.encode(library.branchAddress) + "&directionsmode=driving";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void dialBranch(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Dial branch");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        int tag = (int) view.getTag();

        ObjLibraryBranch library = branches.get(tag);

        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        // Dashes are removed before dialing, so 555-123-4567 becomes tel:5551234567.
        callIntent.setData(Uri.parse("tel:" +library.branchPhone.replace("-", "")));
        startActivity(callIntent);

    }

    public void emailBranch(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Email Branch");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        int tag = (int) view.getTag();

        ObjLibraryBranch library = branches.get(tag);

        String[] to = {library.branchEmail};

        // The address goes into the mailto URI and also into EXTRA_EMAIL, and the user picks the
        // mail app from a chooser.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", to[0], null));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        startActivity(Intent.createChooser(emailIntent, "Send email"));

    }

    private void loadBranchData() {
        try {
            JSONObject jsonObject = currentLibrary.branches;
            ArrayList<String> lstKeys = new ArrayList<>();
            // Branch order follows the key order that keys() returns, and each key is also used as
            // the branch name.
            Iterator<String> it = jsonObject.keys();

            while(it.hasNext()) {
                String key = it.next();
                Log.e("key", key);
                lstKeys.add(key);
            }

            for (int i = 0; i < lstKeys.size(); i++) {
                ObjLibraryBranch objLibraryBranch = new ObjLibraryBranch();
                // A branch missing any field read here throws JSONException and stops the loop:
                // branches already added stay in the list, but the adapter refresh below is
                // skipped.
                JSONObject json_data_branch = jsonObject.getJSONObject(lstKeys.get(i));
                objLibraryBranch.branchName = lstKeys.get(i);
                objLibraryBranch.branchHours = json_data_branch.getString("hours");
                objLibraryBranch.branchImage = "";
                // address2 is read with get, so any JSON value type is accepted and appended
                // through its string form after a newline.
                objLibraryBranch.branchAddress = json_data_branch.getString("address1") + "\n" + json_data_branch.get("address2");
                objLibraryBranch.branchPhone = json_data_branch.getString("phone");
                objLibraryBranch.branchEmail = json_data_branch.getString("email");
                branches.add(objLibraryBranch);
            }
            // Notifying the adapter makes the list show the entries just added.
            lstBranches.setAdapter(arrayAdapter);
            arrayAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
