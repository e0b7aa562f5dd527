/*
 * Lists every stored patron account, with a button to add another and a remove action on each row.
 * The list is read from the shared account manager in onCreate and read again in onResume, so
 * accounts added on the setup screen appear on return. removeAccount maps a row's tag back to an
 * entry in that list.
 */
package com.pritetor.sclsnj.ctactivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.R;
import com.pritetor.sclsnj.ctadapters.CTAccountListingAdapter;

import java.util.List;

public class CTAccountListingActivity extends CTBaseActivity {

    CTAccountListingAdapter accountListingAdapter;
    List<CTPatronAccount> patronAccounts = null;
    ListView listView;
    Button btnAddAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "Accounts";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountlisting);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.listView);
        btnAddAccount = findViewById(R.id.btnAddAccount);

        // The list is read here so the list view has an adapter as soon as the screen is created;
        // onResume replaces that adapter.
        patronAccounts = accountManager.getAllStoredAccounts();

        Log.e("ACCOUNTS", patronAccounts.toString());
        accountListingAdapter = new CTAccountListingAdapter(this, R.layout.cell_account, patronAccounts);
        accountListingAdapter.notifyDataSetChanged();
        listView.setAdapter(accountListingAdapter);
        accountListingAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {

        super.onResume();

        // onResume runs right after onCreate and again on return from CTAccountSetupActivity, so
        // each time a fresh adapter over the current store is attached.
        patronAccounts = accountManager.getAllStoredAccounts();

        Log.e("ACCOUNTS", patronAccounts.toString());
        accountListingAdapter = new CTAccountListingAdapter(this, R.layout.cell_account, patronAccounts);
        accountListingAdapter.notifyDataSetChanged();
        listView.setAdapter(accountListingAdapter);
        accountListingAdapter.notifyDataSetChanged();
    }

    public void onAddAccount(View view) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("name", currentLibrary.code + " - " + "Navigate to Add account");
        mFirebaseAnalytics.logEvent("user_interaction", firebaseParams);

        Intent intent = new Intent(this, CTAccountSetupActivity.class);
        startActivity(intent);
    }

    public void removeAccount(View view) {
        // The tapped view's tag must be an Integer index into patronAccounts as loaded at the last
        // onCreate or onResume; the account is then removed by barcode, not by position.
        CTPatronAccount chosenAccount = patronAccounts.get((Integer) view.getTag());
        accountManager.removeAccountWithBarcode(chosenAccount.barcode);

        accountListingAdapter.notifyDataSetChanged();
    }
}
