/*
 * Runs a self-checkout session for one patron. A tap starts an external barcode scan, and each
 * scan result is checked out through the shared account manager. Each outcome is appended as a
 * Bundle to a list that the adapter shows. The adapter holds that same checkouts list, so rows
 * appear only by adding to it and notifying the adapter.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.R;
import com.pritetor.sclsnj.ctadapters.CTSelfCheckoutAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks out scanned items to the patron given as JSON under "CHOSENACCOUNT" and lists each
 * attempt.
 */
public class CTSelfCheckoutActivity extends CTBaseActivity {

    /**
     * The scan is requested with this intent action, and its result comes back through
     * onActivityResult under SCAN_REQUEST.
     */
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final int SCAN_REQUEST = 1;

    CTPatronAccount chosenPatron;
    /**
     * Each Bundle holds "success" plus either "title" and "dueDate" or the "barcode" that failed.
     */
    ArrayList<Bundle> checkouts = new ArrayList<>();
    CTSelfCheckoutAdapter checkoutAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "SELF CHECKOUT";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_selfcheckout);
        stub.inflate();

        super.onCreate(savedInstanceState);

        chosenPatron = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);

        checkoutAdapter = new CTSelfCheckoutAdapter(this, R.layout.cell_selfcheckout, checkouts);
        ((ListView)findViewById(R.id.listView)).setAdapter(checkoutAdapter);
    }

    /**
     * The View parameter fits Android's signature for a click handler; the view itself is not
     * used.
     */
    public void onScanItem(View view) {
        startActivityForResult(new Intent(SCAN_ACTION), SCAN_REQUEST);
    }

    /**
     * Each scanned barcode is checked out, and its attempt added to the list: the title and due
     * date of the checkout, or the barcode that could not be checked out.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests and cancelled scans are dropped before anything is sent.
        if (requestCode != SCAN_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        final String itemBarcode = data.getStringExtra("SCAN_RESULT");
        accountManager.checkoutItem(chosenPatron, itemBarcode, new CTAccountManager.CTAccountItemsListener() {
            @Override
            public void onItemsLoaded(List<Object> items) {
                pDialog.dismiss();
                Bundle checkout = new Bundle();
                // An empty list from checkoutItem means the server refused the item; a connection
                // failure goes to didFailWithError instead.
                checkout.putBoolean("success", !items.isEmpty());
                if (items.isEmpty()) {
                    checkout.putString("barcode", itemBarcode);
                } else {
                    CTCheckoutItem item = (CTCheckoutItem) items.get(0);
                    checkout.putString("title", item.title);
                    // The due date shown is taken from the checkout's status field.
                    checkout.putString("dueDate", item.status);
                }
                checkouts.add(checkout);
                checkoutAdapter.notifyDataSetChanged();
            }

            @Override
            public void didFailWithError(String error, int errorCode) {
                pDialog.dismiss();
                showConnectionErrorMessage();
            }
        });

        // A new dialog is made for each scan, after the request is sent. The answer is delivered
        // on the main thread after this method returns, so pDialog is set by then.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Checking out...");
        pDialog.show();
    }
}
