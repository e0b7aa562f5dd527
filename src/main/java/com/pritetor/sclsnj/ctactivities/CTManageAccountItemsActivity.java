/*
 * Shows one kind of a patron's account items. The kind comes in as a ManageAccountType and the
 * patron as JSON. The shared account manager then loads the items into the list behind a progress
 * dialog.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.R;
import com.pritetor.sclsnj.ctadapters.CTAccountItemsAdapter;
import com.google.gson.Gson;

import java.util.List;

/**
 * Lists the items of the kind given as "RequestType" for the patron given as JSON under
 * "CHOSENACCOUNT"; the title names the kind.
 */
public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {

    /**
     * Lower-cased, each name is an item type the account manager knows. READING_HISTORY becomes
     * "reading_history" and loads CTCheckoutItem objects; HOLDS becomes "holds" and loads
     * CTHoldItem objects.
     */
    public enum ManageAccountType {CHECKOUTS, HOLDS, BILLS, READING_HISTORY}

    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        ManageAccountType requestType = (ManageAccountType) getIntent().getSerializableExtra("RequestType");
        // READING_HISTORY shows as "READING HISTORY".
        screenName = requestType.name().replace('_', ' ');

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_listview);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.listView);

        // The patron, password included, comes from the JSON the calling screen put in the intent;
        // those are the credentials the request sends.
        CTPatronAccount chosenPatron = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
        accountManager.loadPatronItems(chosenPatron, requestType.name().toLowerCase(), this);

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Loading...");
        pDialog.show();
    }

    @Override
    public void onItemsLoaded(List<Object> items) {
        pDialog.dismiss();
        // Every kind is shown with the checkout cell layout, whatever item class the list holds.
        listView.setAdapter(new CTAccountItemsAdapter(this, R.layout.cell_checkout, items));
    }

    @Override
    public void didFailWithError(String error, int errorCode) {
        pDialog.dismiss();
        showConnectionErrorMessage();
    }
}
