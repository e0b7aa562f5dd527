/*
 * Runs one catalog search from the intent's search term and material and shows the records in the
 * list. A "Searching..." dialog stays up until either answer dismisses it.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;

import com.pritetor.ctsearchmanager.CTSearchManager;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.sclsnj.R;
import com.pritetor.sclsnj.ctadapters.CTSearchResultsAdapter;

import java.util.List;

/**
 * Lists the catalog records matching the "searchterm" extra, of the "MATERIAL" extra ("" for any).
 */
public class CTSearchCatalogActivity extends CTBaseActivity implements CTSearchManager.CTSearchManagerListener {

    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "SEARCH RESULTS";

        // The list layout is inflated into the stub before super.onCreate, so listView can be
        // found right after it.
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_listview);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.listView);

        CTSearchManager searchManager = new CTSearchManager(this, mApiVersion, currentLibrary.code);
        searchManager.searchListener = this;
        searchManager.searchCatalog(getIntent().getStringExtra("searchterm"), getIntent().getStringExtra("MATERIAL"));

        // Made after the search is sent; the answer is delivered on the main thread after
        // searchCatalog has returned, so it cannot arrive before onCreate ends.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Searching...");
        pDialog.show();
    }

    @Override
    public void onSearchComplete(List<CTSearchResult> results) {
        pDialog.dismiss();
        // Zero results still set an adapter, giving an empty list rather than an error.
        listView.setAdapter(new CTSearchResultsAdapter(this, R.layout.cell_searchresult, results));
    }

    @Override
    public void didFailWithError(String error, int errorCode) {
        pDialog.dismiss();
        showConnectionErrorMessage();
    }
}
