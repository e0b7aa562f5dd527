/*
 * Builds the shared list screen, asks CTEventsManager for the events of the branch in the intent
 * and shows a progress dialog until the answer comes. A successful answer fills the list through
 * CTEventsAdapter; a failure shows the base screen's connection error.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventsManager;
import com.pritetor.sclsnj.R;
import com.pritetor.sclsnj.ctadapters.CTEventsAdapter;

import java.util.List;

/**
 * Lists the events of the branch named by the "location" extra; without it, of every branch.
 */
public class CTEventsActivity extends CTBaseActivity implements CTEventsManager.CTEventsManagerListener {

    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "EVENTS";

        // The list layout goes into the stub before super.onCreate runs, and listView is looked up
        // only after it has been inflated.
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_listview);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.listView);

        CTEventsManager eventsManager = new CTEventsManager(this, mApiVersion, currentLibrary.code);
        eventsManager.eventsListener = this;
        eventsManager.loadEvents(getIntent().getStringExtra("location"));

        // The dialog is made after the request is sent. The answer only comes on the main thread
        // once onCreate has returned, so pDialog is set before either callback dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Loading...");
        pDialog.show();
    }

    @Override
    public void onEventsLoaded(List<CTEvent> events) {
        pDialog.dismiss();
        listView.setAdapter(new CTEventsAdapter(this, R.layout.cell_event, events));
    }

    @Override
    public void didFailWithError(String error, int errorCode) {
        pDialog.dismiss();
        showConnectionErrorMessage();
    }
}
