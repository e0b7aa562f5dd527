/*
 * Routes the account menu's buttons to the right screen for the right stored account. Handlers
 * that need an account branch on how many accounts the shared manager holds: with none they show a
 * setup prompt, with one they pass it straight on, and with more they show a pick-list whose
 * tapped index selects from the stored list. The chosen account travels as Gson JSON in
 * CHOSENACCOUNT, together with a RequestType when the target is the item-management screen.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.R;
import com.google.gson.Gson;

import java.util.List;

public class CTAccountMenuActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // This is set before super.onCreate, and the menu content is stubbed into the shell layout
        // first, so base-class creation sees both.
        screenName = "My Account";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDigitalLibraryCard(View view) {

        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");

            showAccountConfigurationMessage();
        }

        if (accountManager.numberOfAccounts() == 1) {
            Log.e("viewrecord", "More accounts");
            // With exactly one account there is no choice to make, so the account at index 0 goes
            // straight to the card screen.
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);

            Intent intent = new Intent(this, CTDigitalLibraryCardActivity.class);
            String jsonString;
            Gson gson = new Gson();
            jsonString = gson.toJson(chosenAccount);
            intent.putExtra("CHOSENACCOUNT", jsonString);

            startActivity(intent);
        }

        if (accountManager.numberOfAccounts() > 1) {

            List<CTPatronAccount> patronAccountList = accountManager.getAllStoredAccounts();
            // accountNames follows the stored-list order, so dialog position i stands for account i.
            CharSequence accountNames[] = new CharSequence[patronAccountList.size()];

            for (int i = 0; i < patronAccountList.size(); i++) {
                accountNames[i] = patronAccountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("viewrecord", "More accounts");

                    // The store is read again at tap time instead of reusing patronAccountList, so
                    // the tapped row maps to the right account only if the stored order has not
                    // changed since the dialog opened.
                    CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);


                    // The application context only builds the Intent; the startActivity call here
                    // belongs to the enclosing activity, so the launch still comes from this
                    // screen.
                    Intent intent = new Intent(CTAccountMenuActivity.this.getApplicationContext(), CTDigitalLibraryCardActivity.class);

                    String jsonString;
                    Gson gson = new Gson();
                    jsonString = gson.toJson(chosenAccount);
                    intent.putExtra("CHOSENACCOUNT", jsonString);

                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    /**
     * The listing opens with no extras because that screen loads the accounts itself.
     */
    public void onAccountListing(View view) {
        Intent intent = new Intent(this, CTAccountListingActivity.class);
        startActivity(intent);
    }

    /**
     * No refresh is needed on return from setup, because each handler here asks the manager for
     * the count again when tapped.
     */
    public void onAccountSetup(View view) {
        Intent intent = new Intent(this, CTAccountSetupActivity.class);
        startActivity(intent);
    }


    @Override
    protected void showAccountConfigurationMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Accounts Configured");
        builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onCheckouts(View view) {

        // Unlike the card handler, the zero-account case returns early and the rest is an
        // if/else-if, so at most one path runs; holds, bills and reading history repeat this
        // shape.
        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        if (accountManager.numberOfAccounts() == 1) {
            Intent intent = new Intent(this, CTManageAccountItemsActivity.class);

            // A single account is sent straight on with RequestType CHECKOUTS and no dialog.
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenAccount.toString());
            Gson gson = new Gson();
            String jsonString = gson.toJson(chosenAccount);
            intent.putExtra("CHOSENACCOUNT", jsonString);
            intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
            startActivity(intent);
        } else if (accountManager.numberOfAccounts() > 1) {

            List<CTPatronAccount> patronAccountList = accountManager.getAllStoredAccounts();
            // The dialog rows are the accounts' name fields, so two accounts with the same name
            // look identical and differ only by position.
            CharSequence accountNames[] = new CharSequence[patronAccountList.size()];

            for (int i = 0; i < patronAccountList.size(); i++) {
                accountNames[i] = patronAccountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(CTAccountMenuActivity.this.getApplicationContext(), CTManageAccountItemsActivity.class);

                    // The account is looked up by the tapped index in a fresh read of the store,
                    // as in the card dialog.
                    CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                    Log.d("MainAccount", chosenAccount.toString());
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(chosenAccount);
                    intent.putExtra("CHOSENACCOUNT", jsonString);
                    // The RequestType matches the single-account branch, so both paths open the
                    // same list.
                    intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    public void onHolds(View view) {

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        if (accountManager.numberOfAccounts() == 1) {
            Intent intent = new Intent(this, CTManageAccountItemsActivity.class);

            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenAccount.toString());
            Gson gson = new Gson();
            String jsonString = gson.toJson(chosenAccount);
            intent.putExtra("CHOSENACCOUNT", jsonString);
            intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
            startActivity(intent);
        } else if (accountManager.numberOfAccounts() > 1) {

            List<CTPatronAccount> patronAccountList = accountManager.getAllStoredAccounts();
            CharSequence accountNames[] = new CharSequence[patronAccountList.size()];

            for (int i = 0; i < patronAccountList.size(); i++) {
                accountNames[i] = patronAccountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(CTAccountMenuActivity.this.getApplicationContext(), CTManageAccountItemsActivity.class);

                    CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                    Log.d("MainAccount", chosenAccount.toString());
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(chosenAccount);
                    intent.putExtra("CHOSENACCOUNT", jsonString);
                    intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    public void onBills(View view) {

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        if (accountManager.numberOfAccounts() == 1) {
            Intent intent = new Intent(this, CTManageAccountItemsActivity.class);

            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenAccount.toString());
            Gson gson = new Gson();
            String jsonString = gson.toJson(chosenAccount);
            intent.putExtra("CHOSENACCOUNT", jsonString);
            intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);
            startActivity(intent);
        } else if (accountManager.numberOfAccounts() > 1) {

            List<CTPatronAccount> patronAccountList = accountManager.getAllStoredAccounts();
            CharSequence accountNames[] = new CharSequence[patronAccountList.size()];

            for (int i = 0; i < patronAccountList.size(); i++) {
                accountNames[i] = patronAccountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(CTAccountMenuActivity.this.getApplicationContext(), CTManageAccountItemsActivity.class);

                    CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                    Log.d("MainAccount", chosenAccount.toString());
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(chosenAccount);
                    intent.putExtra("CHOSENACCOUNT", jsonString);
                    intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BILLS);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    public void onReadingHistory(View view) {

        if (accountManager.numberOfAccounts() == 0) {
            showAccountConfigurationMessage();
            return;
        }

        if (accountManager.numberOfAccounts() == 1) {
            Intent intent = new Intent(this, CTManageAccountItemsActivity.class);

            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);
            Log.d("MainAccount", chosenAccount.toString());
            Gson gson = new Gson();
            String jsonString = gson.toJson(chosenAccount);
            intent.putExtra("CHOSENACCOUNT", jsonString);
            intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY);
            startActivity(intent);
        } else if (accountManager.numberOfAccounts() > 1) {

            List<CTPatronAccount> patronAccountList = accountManager.getAllStoredAccounts();
            CharSequence accountNames[] = new CharSequence[patronAccountList.size()];

            for (int i = 0; i < patronAccountList.size(); i++) {
                accountNames[i] = patronAccountList.get(i).name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Pick an account");
            builder.setItems(accountNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(CTAccountMenuActivity.this.getApplicationContext(), CTManageAccountItemsActivity.class);

                    CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(which);
                    Log.d("MainAccount", chosenAccount.toString());
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(chosenAccount);
                    intent.putExtra("CHOSENACCOUNT", jsonString);
                    intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

}
