/*
 * Shows one patron account and lets the user go on to its checkouts, holds or bills, or view the
 * account page online. The account arrives as JSON in the CHOSENACCOUNT extra, is parsed with Gson
 * in onCreate and kept in chosenPatron. Each navigation handler logs an analytics event, turns
 * that same object back into JSON and starts the item-management screen with a RequestType that
 * names the list to show.
 */
package com.pritetor.sclsnj.ctactivities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.R;
import com.google.gson.Gson;

public class CTAccountItemsChoiceActivity extends CTBaseActivity {

    CTPatronAccount chosenPatron;
    TextView lblPatronName;
    TextView lblViewRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // screenName is set before super.onCreate, so the value is in place for whatever the base
        // class does during creation.
        screenName = "MY ACCOUNT";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountchoice);
        stub.inflate();

        super.onCreate(savedInstanceState);

        lblPatronName = findViewById(R.id.lblPatronName);

        // Gson yields null when the extra is absent, and the setText below would then throw, so
        // every caller must pass this extra.
        String jsonString = getIntent().getStringExtra("CHOSENACCOUNT");
        Gson gson = new Gson();
        chosenPatron = gson.fromJson(jsonString, CTPatronAccount.class);

        // The label is the name, a spaced dash, then the barcode; a patron named Ann with barcode
        // 123 shows "Ann - 123".
        lblPatronName.setText(chosenPatron.name + " - " + chosenPatron.barcode);

    }

    public void onCheckouts(View view) {

        Bundle firebaseParams = new Bundle();
        // The event name joins the library code and the action, so code ABC gives "ABC - Navigate
        // to Checkouts"; Holds and Bills differ only in the action text.
        firebaseParams.putString("name", currentLibrary.code + " - " + "Navigate to Checkouts");
        mFirebaseAnalytics.logEvent("user_interaction", firebaseParams);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        String jsonString = gson.toJson(chosenPatron);
        intent.putExtra("CHOSENACCOUNT", jsonString);
        // The enum goes in as a Serializable extra and alone decides which list the next screen
        // shows, since all three handlers send the same account JSON.
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
        startActivity(intent);
    }

    public void onHolds(View view) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("name", currentLibrary.code + " - " + "Navigate to Holds");
        mFirebaseAnalytics.logEvent("user_interaction", firebaseParams);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        String jsonString = gson.toJson(chosenPatron);
        intent.putExtra("CHOSENACCOUNT", jsonString);
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
        startActivity(intent);
    }

    public void onBills(View view) {

        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("name", currentLibrary.code + " - " + "Navigate to Bills");
        mFirebaseAnalytics.logEvent("user_interaction", firebaseParams);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        Gson gson = new Gson();
        String jsonString = gson.toJson(chosenPatron);
        intent.putExtra("CHOSENACCOUNT", jsonString);
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);
        startActivity(intent);
    }

    public void onViewRecordOnline (View view) {
        // Unlike the in-app tab used on other screens, this hands the address from getWebsiteByKey
        // to whatever app handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getWebsiteByKey("opacAccount")));
        startActivity(intent);
    }
}
