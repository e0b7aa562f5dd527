/*
 * Serves as the base activity that screens extend. onCreate reads library.json and
 * androidinterface.json through CTConfigurationManager, builds currentLibrary from the first entry
 * of libraries, points the shared CTAccountManager at that API version and library code, binds a
 * Custom Tabs service, and styles the banner and bars. A subclass sets its content view and
 * screenName before calling super.onCreate, because the view lookups and layoutUI run inside that
 * call. The public handlers read currentLibrary's addresses, phones, emails and websites to open
 * maps, the dialer, SMS, email or web pages, and several of them log a user_interaction analytics
 * event first.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.pritetor.sclsnj.AccountMenuActivity;
import com.pritetor.sclsnj.HomeActivity;
import com.pritetor.sclsnj.R;
import com.pritetor.sclsnj.ctobjects.CTLibrary;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CTBaseActivity extends Activity {

    /**
     * Package whose Custom Tabs service onCreate binds to.
     */
    protected static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    protected CTAccountManager accountManager;

    //other variables
    protected CustomTabsClient mClient;
    /**
     * Kept in a field so onDestroy can unbind the same connection that onCreate bound.
     */
    protected CustomTabsServiceConnection mCustomTabsServiceConnection;
    protected CustomTabsSession mCustomTabsSession;
    protected CustomTabsIntent customTabsIntent;
    protected ProgressDialog pDialog;
    /**
     * Built from the first element of the libraries array in library.json; every handler below
     * reads the library's contact data from it.
     */
    protected CTLibrary currentLibrary;
    protected ImageView imgBanner;
    protected LinearLayout topNavBar;
    protected LinearLayout bottomToolbar;
    protected ViewStub stub;
    protected TextView lblTopTitle;
    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * apiVersion from library.json, handed to the account manager together with the library code.
     */
    protected String mApiVersion;
    JSONObject configLibraryInformation;
    protected CTConfigurationManager configurationManager;
    JSONObject configInterface;
    /**
     * Set by the subclass before super.onCreate; layoutUI uses it as the top bar title and
     * onResume as the analytics screen name.
     */
    protected String screenName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        configurationManager = new CTConfigurationManager(this);
        // library.json is the file CTApplication downloads at start; androidinterface.json holds
        // the banner, bar colour and bar font settings read by layoutUI.
        configLibraryInformation = configurationManager.JSONConfigurationFileAsObject("library.json");
        configInterface = configurationManager.JSONConfigurationFileAsObject("androidinterface.json");

        //get accounts
        try {
            // A missing key is only printed, so mApiVersion and currentLibrary keep whatever value
            // they already had.
            mApiVersion = configLibraryInformation.getString("apiVersion");
            currentLibrary = new CTLibrary(configLibraryInformation.getJSONArray("libraries").getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //initialize account manager
        accountManager = CTAccountManager.sharedInstance(this);
        accountManager.setAPIVersion(mApiVersion, currentLibrary.code);



        // These lookups find views only when the subclass set its content view first; if they are
        // null, the styling steps in layoutUI fail inside their own try blocks.
        imgBanner = findViewById(R.id.imgBanner);
        topNavBar = findViewById(R.id.topNavBar);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        lblTopTitle = findViewById(R.id.lblTopTitle);

        // Once connected, the client warms up the browser process with flags 0 and opens a
        // session.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared; mCustomTabsSession keeps its last value.
                mClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        // customTabsIntent is the single intent that every web-opening handler in this class
        // launches.
        customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        // Runs after the view lookups above, since layoutUI writes into those views.
        layoutUI();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screenName the subclass set in onCreate names this screen
        // in analytics each time it returns to the front.
        mFirebaseAnalytics.setCurrentScreen(this, screenName, screenName);
    }

    /**
     * Releases the Custom Tabs connection bound in onCreate; Android asks for this even when the
     * bind failed.
     */
    @Override
    protected void onDestroy() {
        unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    protected void onStop() {
        // CTAccountManager is shared through sharedInstance, so clearing the listener stops
        // validation callbacks from reaching this activity after it stops.
        accountManager.validationListener = null;
        super.onStop();
    }

    /**
     * Three independent try blocks, so a missing images, barColors or barFont entry skips only
     * that part of the styling.
     */
    protected void layoutUI() {
        //layout the image:
        try {
            JSONObject imgConfig;
            imgConfig = configInterface.getJSONObject("images").getJSONObject("tablet");

            // Maps the configured file name to a drawable by dropping .png; for example,
            // banner.png looks up drawable banner. getIdentifier returns 0 when no such resource
            // exists.
            String mDrawableName = imgConfig.getString("bannerImage").replace(".png", "");
            int resID = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());
            imgBanner.setImageResource(resID);
            imgBanner.setAdjustViewBounds(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //layout the top nav bar:
        try {
            JSONObject barColors = configInterface.getJSONObject("barColors");
            // Both bars get the same colour, built from the red, green and blue entries, each read
            // as 0 to 255.
            topNavBar.setBackgroundColor(Color.rgb(barColors.getInt("red"), barColors.getInt("green"), barColors.getInt("blue")));
            bottomToolbar.setBackgroundColor(Color.rgb(barColors.getInt("red"), barColors.getInt("green"), barColors.getInt("blue")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //layout the top nav bar title:
        try {
            // barFont is read first, so the title text is set only when barFont exists.
            JSONObject barFont = configInterface.getJSONObject("barFont");

            lblTopTitle.setText(screenName);

            lblTopTitle.setTextColor(Color.rgb(barFont.getInt("red"), barFont.getInt("green"), barFont.getInt("blue")));

        } catch (Exception ex) {

        }
    }

    /**
     * Returns the customWebsites entry for keyValue, or the library's main website when there is
     * none. The analytics event is logged either way.
     */
    protected String getWebsiteByKey(String keyValue) {
        String mRetStr = currentLibrary.website;
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Opening website for " + keyValue);
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        try {
            mRetStr = currentLibrary.customWebsites.getString(keyValue);
        } catch (JSONException e) {
            Log.e("getWebsiteByKey", "Website Not Found: " + keyValue);
        }

        return mRetStr;
    }

    /**
     * collects the keys of this object into a list sorted ignoring case
     */
    public ArrayList<String> returnStringKeys(JSONObject objTemp) {

        ArrayList alTemp = new ArrayList();
        // JSONObject key order is not defined, which is why the keys are sorted afterwards.
        for (Iterator<String> iter = objTemp.keys(); iter.hasNext(); ) {
            String key = iter.next();
            Log.e("key", key);
            alTemp.add(key);
        }
        //sort the string array list:
        Collections.sort(alTemp, new Comparator<String>() {
            @Override
            public int compare(String p1, String p2) {
                return p1.compareToIgnoreCase(p2);
            }
        });
        return alTemp;
    }

    /**
     * More than one address shows a picker sorted by key. Exactly one opens that address, whatever
     * its key is named. No addresses does nothing.
     */
    public void displayDirections(View v) {
        final JSONObject addressObject = currentLibrary.addresses;

        if (addressObject.length() > 1) {
            final ArrayList<String> addressKeys = returnStringKeys(addressObject);
            // The dialog's index which lines up with addressKeys because the labels come from that
            // same sorted list.
            CharSequence keys[] = addressKeys.toArray(new CharSequence[addressKeys.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Address");
            builder.setItems(keys, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = null;
                    try {

                        String key = addressKeys.get(which);
                        // The address text is URL-encoded into the daddr query parameter, which
                        // the maps handler treats as the destination.
                        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addressObject.getString(key))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    startActivity(intent);
                }
            });
            builder.show();
        } else if (addressObject.length() == 1) {

            Intent intent = null;
            try {

                // With exactly one entry, keys().next() returns its key, whatever it is named.
                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(
                        "http://maps.google.com/maps?daddr=" + Uri.encode(addressObject.getString(addressObject.keys().next()))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            startActivity(intent);
        }
    }

    /**
     * Options are added in the fixed order Call, Email, Text, each only when the library has that
     * contact. With none of them, the dialog still opens, with no items.
     */
    public void showContactOptions(View v) {
        //call or email us?
        final ArrayList<String> contactOptions = new ArrayList();

        //determine if we have a phone
        if (currentLibrary.phones.length() > 0) {
            contactOptions.add("Call Us");
        }

        //only show that email option if it exists
        if (currentLibrary.emails.length() > 0) {
            contactOptions.add("Email Us");

        }

        //only show if they have sms enabled
        if (currentLibrary.SMSEnabled()) {
            contactOptions.add("Text Us");
        }

        //converts the array list into a charsequence array to
        //pass to a dialog box:
        CharSequence keys[] = contactOptions.toArray(new CharSequence[contactOptions.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Contact the Library");
        builder.setItems(keys, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choices are matched by their label text, so the labels added above and the
                // checks here have to stay identical.
                String key = contactOptions.get(which);
                // Call Us hands off to onDial, which shows its own picker when there are several
                // numbers.
                if (key.equalsIgnoreCase("Call Us"))
                    onDial(null);

                if (key.equalsIgnoreCase("Email Us")) {
                    // The email option opens a web page in a Custom Tab rather than a mail app.
                    customTabsIntent.launchUrl(CTBaseActivity.this, Uri.parse("https://library.example/research-learn/ask-a-librarian/"));
                }

                if (key.equalsIgnoreCase("Text Us")) {
                    // The smsto URI addresses the library's SMS number, and sms_body pre-fills the
                    // message with its text code.
                    Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + currentLibrary.smsNumber));
                    sms.putExtra("sms_body", currentLibrary.smsTextCode);
                    startActivity(sms);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onHomeWebsite(View v) {
        // Passes the key website, so a customWebsites entry named website takes precedence over
        // currentLibrary.website.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("website")));
    }

    /**
     * Same pattern as displayDirections: a sorted picker for several numbers, the only one for a
     * single one, nothing for none.
     */
    public void onDial(View v) {
        String phoneUri = "";
        final JSONObject phoneObject = currentLibrary.phones;
        if (phoneObject.length() > 1) {
            final ArrayList<String> phoneKeys = returnStringKeys(phoneObject);
            CharSequence keys[] = phoneKeys.toArray(new CharSequence[phoneKeys.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Phone Number");
            builder.setItems(keys, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String phoneUri = "";

                    try {
                        String key = phoneKeys.get(which);
                        phoneUri = "tel://" + phoneObject.getString(key).replace("-", "");

                        Log.e("Phone #", phoneUri);

                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUri)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException ex) {
                        Toast t = Toast.
                                makeText(CTBaseActivity.this, "You have no email clients installed or configured.", Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            });
            builder.show();

        } else if (phoneObject.length() == 1) {
            try {
                phoneUri = "tel://" + phoneObject.getString(phoneObject.keys().next()).replace("-", "");
                Log.e("Phone #", phoneUri);
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUri)));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException ex) {
                Toast t = Toast.
                        makeText(CTBaseActivity.this, "You have no email clients installed or configured.", Toast.LENGTH_LONG);
                t.show();
            }
        }

    }

    public void onEmail(View v) {
        String address = "";
        try {
            // Reads only the main key. If that key is absent, address stays empty and the mailto
            // has no recipient.
            address = currentLibrary.emails.getString("main");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", address, null));
        String subject = "Subject";
        String body = "Body";

        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, body);
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{
                address
        });

        // The chooser lets the user pick which mail app handles the SENDTO intent.
        startActivity(Intent.createChooser(send, "Send email"));
    }

    /**
     * Converts dp to pixels using the system display density, truncating the result; for example,
     * 260 dp gives 520 px at density 2.0 and 390 px at 1.5.
     */
    public static int densityPixelsToPixels(int densityPixels) {
        return (int) (densityPixels * Resources.getSystem().getDisplayMetrics().density);
    }

    public void onHome(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate Home");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent mIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomeActivity in the task, so
        // returning home does not keep stacking screens.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
    }

    /**
     * The social handlers open fixed pages through the shared customTabsIntent.
     */
    public void onFacebook(View v) {
        customTabsIntent.launchUrl(this, Uri.parse("https://www.facebook.com/examplelibrary"));
    }

    public void onTwitter(View v) {
        customTabsIntent.launchUrl(this, Uri.parse("https://twitter.com/examplelibrary"));
    }
    public void onLinkedIn(View v) {
        customTabsIntent.launchUrl(this, Uri.parse("https://www.linkedin.com/company/example-library/"));
    }

    public void onInstagram(View v) {
        customTabsIntent.launchUrl(this, Uri.parse("https://www.instagram.com/examplelibrary/"));
    }




    public void skipFirstSetup(){
        // commit writes synchronously, so didSkipFirstSetup reads true immediately afterwards;
        // both methods use the same key.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("Skipped First Setup", true).commit();
    }

    public boolean didSkipFirstSetup() {
        // Returns false when skipFirstSetup has never been called.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Skipped First Setup", false);
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onAccount(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate to Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent mIntent = new Intent(this, AccountMenuActivity.class);
        startActivity(mIntent);
    }

    /**
     * The three checks each re-read the account count. A count of 0 shows the configuration
     * message, 1 opens that account's card, and more than 1 shows a picker. The account is passed
     * as Gson JSON under CHOSENACCOUNT, which CTDigitalLibraryCardActivity parses back.
     */
    public void onDigitalLibraryCard(View v){
        Bundle bundle = new Bundle();
        bundle.putString("name", currentLibrary.code + " - Navigate to Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        //if there are no patron accounts, show that error message.
        if (accountManager.numberOfAccounts()==0) {
            Log.e("viewrecord", "0 accounts");
            showAccountConfigurationMessage();
        }

        //a single account: open its card directly
        if (accountManager.numberOfAccounts()==1) {
            Log.e("viewrecord", "More accounts");

            final CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Intent intent = new Intent(this, CTDigitalLibraryCardActivity.class);
            intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            startActivity(intent);

        }

        //select what account you want to view a record for
        if (accountManager.numberOfAccounts()>1) {

            final List<CTPatronAccount> patronAccountList = accountManager.getAllStoredAccounts();
            CharSequence accountNames[] = new CharSequence[patronAccountList.size()];

            for (int i=0;i<patronAccountList.size();i++) {
                accountNames[i] = patronAccountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("viewrecord", "More accounts");
                    // Re-reads the stored accounts at click time and indexes them with which, so
                    // their order has to match the list the names were built from.
                    CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                    Intent intent = new Intent(getApplicationContext(), CTDigitalLibraryCardActivity.class);
                    intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
                    startActivity(intent);
                }
            });
            builder.show();

        }
    }

    /**
     * Cancelable dialog whose Close button only dismisses it; it is shown when no patron account
     * exists.
     */
    protected void showAccountConfigurationMessage() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("No Accounts Configured");
        builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.").setCancelable(
                true).setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when a web-service request gets no usable answer; Close only dismisses.
     */
    protected void showConnectionErrorMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error").setMessage("There was an error connecting to the system. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", null);
        builder.create().show();
    }



}
