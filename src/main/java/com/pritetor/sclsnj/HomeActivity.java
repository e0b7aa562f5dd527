/*
 * Drives the home screen: each button handler logs a user_interaction analytics event tagged with
 * the library code and opens another screen, sometimes after a choice dialog. Each resume starts a
 * device registration with the server. Self checkout needs the camera permission and at least one
 * stored account; it asks for the permission under request code 1, and onRequestPermissionsResult
 * continues through onSelfCheck once it is granted. hasPermissions checks whether every given
 * permission is held.
 */
package com.pritetor.sclsnj;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.ctactivities.CTBaseActivity;
import com.pritetor.sclsnj.ctactivities.CTEventsActivity;
import com.pritetor.sclsnj.ctactivities.CTSearchCatalogActivity;
import com.pritetor.sclsnj.ctactivities.CTSelfCheckoutActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends CTBaseActivity {

    /**
     * These are requested together at startup with request code 2; code 1 is onSelfCheckout's
     * camera request.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view, the stub's layout and screenName are all in place before
        // super.onCreate runs.
        setContentView(R.layout.activity_main);
        stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_home);
        stub.inflate();
        screenName = "Welcome";
        super.onCreate(savedInstanceState);
        if(!hasPermissions(this, PERMISSIONS)){
            // The result of this request goes to onRequestPermissionsResult under code 2, which
            // opens nothing.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so each return to this screen
        // starts a new background registration post; the token argument is an empty string.
        FirebaseServerUtilities.sendRegistrationToServer(this ,"", currentLibrary.code);
    }


    @Override
    public void onAccount(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate to Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent accountIntent = new Intent(HomeActivity.this, AccountMenuActivity.class);
        startActivity(accountIntent);
    }

    public void onSearchCatalog(View view) {

        // If the layout has no search field, the tap does nothing.
        final EditText term = findViewById(R.id.txtSearchTerms);
        if (term == null)
            return;

        // An empty field shows a dialog and stops here; a field holding only spaces has a length
        // above zero and is searched.
        if (term.getText().length() < 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Invalid Search Terms");
            alertDialogBuilder.setMessage("You have not entered any terms to search for.");
            alertDialogBuilder.setPositiveButton("Close", null);
            alertDialogBuilder.show();
            return;
        }

        Intent searchCatalogIntent = new Intent(HomeActivity.this, CTSearchCatalogActivity.class);
        // The raw text goes to the catalog search as searchterm, with MATERIAL set to an empty
        // string.
        searchCatalogIntent.putExtra("searchterm", term.getText().toString());
        searchCatalogIntent.putExtra("MATERIAL", "");
        startActivity(searchCatalogIntent);
        return;
    }

    public void onServices(View target) {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate to Services");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent servicesViewIntent = new Intent(HomeActivity.this, ServicesActivity.class);
        startActivity(servicesViewIntent);
    }

    public void onEvents(View target) {
        final ArrayList<String> listLibraries = new ArrayList<>();
        listLibraries.add("All Locations");
        listLibraries.add("Bound Brook");
        listLibraries.add("Bridgewater");
        listLibraries.add("Explore from Home");
        listLibraries.add("Hillsborough");
        listLibraries.add("Manville");
        listLibraries.add("Mary Jacobs");
        listLibraries.add("Montgomery");
        listLibraries.add("North Plainfield");
        listLibraries.add("Peapack & Gladstone");
        listLibraries.add("Somerville");
        listLibraries.add("Warren");
        listLibraries.add("Watchung");

        // The chosen label is sent verbatim as the "location" extra. Changing a label changes the
        // value sent.
        final CharSequence[] items = {"All Locations","Bound Brook", "Bridgewater", "Explore from Home", "Hillsborough", "Manville", "Mary Jacobs", "Montgomery",  "North Plainfield", "Peapack & Gladstone", "Somerville", "Warren", "Watchung"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick a location");

        // item is the position of the tapped label, so items[item] is the chosen label itself.
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent servicesViewIntent = new Intent(HomeActivity.this, CTEventsActivity.class);
                String chosenLocation = (String) items[item];

                // Choosing All Locations, in any letter case, leaves the location extra out
                // entirely instead of sending that label.
                if (!chosenLocation.equalsIgnoreCase("All Locations")) {
                    servicesViewIntent.putExtra("location", chosenLocation);
                }
                Bundle bundle = new Bundle();
                // The analytics event is logged only when a location is picked, not when the
                // dialog is dismissed.
                bundle.putString("name", currentLibrary.code + " - Navigate to Events");
                mFirebaseAnalytics.logEvent("user_interaction", bundle);
                startActivity(servicesViewIntent);
            }
        });
        builder.show();
    }

    public void onFeatured(View target) {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate to Featured");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent featuredViewIntent = new Intent(HomeActivity.this, FeaturedActivity.class);
        startActivity(featuredViewIntent);
    }

    public void onLibraryBranches(View target) {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate to Library Branches");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent libraryBranchesIntent = new Intent(HomeActivity.this, LibraryBranchActivity.class);
        startActivity(libraryBranchesIntent);
    }

    public void onSelfCheckout(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate to Self Checkout");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        // The event is logged on every tap, even when the tap only leads to a permission request.
        if (ContextCompat.checkSelfPermission(HomeActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Request code 1 routes the answer to the case 1 branch of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(HomeActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            onSelfCheck();
        }

    }

    public void onSelfCheck() {
        // With no accounts, the dialog is shown and both count checks below fail, so nothing is
        // opened.
        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Accounts Configured");
            alertDialogBuilder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.").setCancelable(
                    true).setPositiveButton("Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
        }

        // One account, open self checkout with it directly
        if (accountManager.numberOfAccounts() == 1) {
            // The account is passed to CTSelfCheckoutActivity as a Gson JSON string under
            // CHOSENACCOUNT.
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);

            Intent viewRecordIntent = new Intent(HomeActivity.this, CTSelfCheckoutActivity.class);
            viewRecordIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(account));
            startActivity(viewRecordIntent);

            return;
        }

        if (accountManager.numberOfAccounts() > 1) {
            final List<CTPatronAccount> listAccounts = accountManager.getAllStoredAccounts();

            // The labels are the account names, in the order of the stored list.
            CharSequence[] items = new CharSequence[listAccounts.size()];

            for (int i = 0; i < listAccounts.size(); i++) {
                items[i] = listAccounts.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Log.e("viewrecord", "More accounts");
                    // The list is fetched again and indexed by the tapped position, which matches
                    // the label only while the stored accounts keep the same order between showing
                    // the dialog and the tap.
                    CTPatronAccount selectedAccount = accountManager.getAllStoredAccounts().get(item);
                    Intent viewRecordIntent = new Intent(getApplicationContext(), CTSelfCheckoutActivity.class);
                    viewRecordIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(selectedAccount));
                    startActivity(viewRecordIntent);
                }
            });

            builder.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the self-checkout request; a grant opens self checkout.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onSelfCheck();
                }
            }
        }
    }

    public void onNewMaterials(View view) {

        final CharSequence[] items = {
                "Ages 4-8",
                "Ages 9-12",
                "All Fiction",
                "All Nonfiction",
                "Audiobooks",
                "Babies & Toddlers",
                "DVD",
                "Large Type",
                "Music",
                "Teen Books"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Materials");

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                String strGoodreadsLink = "";
                // The case number is the position in items, so the two must stay in the same
                // order: Ages 4-8 is 0 and Teen Books is 9; items has ten entries, so every tap
                // matches a case.
                switch (item) {
                    case 0:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/4400/";
                        break;
                    case 1:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/4500/";
                        break;
                    case 2:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/2000/";
                        break;
                    case 3:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/3000/";
                        break;
                    case 4:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/5100/";
                        break;
                    case 5:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/4300/";
                        break;
                    case 6:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/5200/";
                        break;
                    case 7:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/7000/";
                        break;
                    case 8:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/5300/";
                        break;
                    case 9:
                        strGoodreadsLink = "http://nextgoodbook.com/newsletter/landing/m/NEWSLETTER_ID/c/6000/";
                        break;
                }

                // The chosen page opens through the inherited customTabsIntent.
                customTabsIntent.launchUrl(HomeActivity.this, Uri.parse(strGoodreadsLink));
            }
        });
        AlertDialog currentNewsDialog = builder.create();
        currentNewsDialog.show();


    }

    /**
     * Returns false at the first permission not granted and true when all are granted; a null
     * context, a null array or an empty list all give true because the loop is skipped. For
     * example, with storage granted and camera denied, it returns false when it reaches CAMERA.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }}
            return true;
        }
    }
