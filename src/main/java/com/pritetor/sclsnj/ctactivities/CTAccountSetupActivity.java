/*
 * Collects a barcode and an optional password, asks the shared account manager to validate them,
 * and stores the account when validation succeeds. onCreate installs a listener on the manager
 * before any request can be made. onValidate checks the fields, starts validation and shows a
 * progress dialog, and each listener callback closes that dialog and reports the outcome. Only the
 * success path saves the account and closes the screen.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.R;

public class CTAccountSetupActivity extends CTBaseActivity {

    EditText txtBarcode;
    EditText txtPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This screen uses the dialog layout directly rather than stubbing content into the shell
        // layout like the other screens.
        setContentView(R.layout.dialog_accountsetup);

        super.onCreate(savedInstanceState);

        txtBarcode = findViewById(R.id.txtBarcode);
        txtPassword = findViewById(R.id.txtPassword);

        // FLAG_BLUR_BEHIND asks the window manager to blur whatever lies beneath this window.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // The listener lives on the shared accountManager, so it is assigned here in onCreate to
        // be in place before onValidate can start a request; every callback first cancels pDialog.
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(CTPatronAccount patronAccount) {

                pDialog.cancel();

                // The stored account is the object the manager hands back after validating, not a
                // new one built from the field text.
                accountManager.addAccount(patronAccount);

                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Success")
                        .setMessage("This account has been authenticated successfully and is now available for use.")
                        .setCancelable(true)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The screen finishes only after Close, so the user can read the
                                // message before the previous screen regains focus.
                                CTAccountSetupActivity.this.finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onAccountInvalidated(CTPatronAccount patronAccount) {
                // Only the progress dialog is closed here; no message is shown and the screen
                // stays open.
                pDialog.cancel();
            }

            @Override
            public void validationFailed() {
                // Wrong credentials keep the screen open with the fields as typed, so the user can
                // correct them and retry.
                pDialog.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Invalid Information").setMessage("The information provided is incorrect. Please try again.")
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

            @Override
            public void didFailWithError(String error, int errorCode) {
                // The error text and code are not shown to the user, who sees one generic
                // connection message.
                pDialog.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                builder.setTitle("Error").setMessage("There was an error connecting to the system. Please try again later.")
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
        };
    }

    public void onValidate(View view) {

        // The barcode is checked first and is always required, so an empty barcode stops here even
        // when the password is empty too.
        if (txtBarcode.getText().toString().length() == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Barcode Provided").setMessage("You must provide a barcode.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        } else if (txtPassword.getText().toString().length() == 0 && currentLibrary.requiresPassword) {
            new AlertDialog.Builder(this).setTitle("No Password Provided").setMessage("You must provide a password.")
                    .setCancelable(true).setPositiveButton("Close", null).show();
            return;
        }

        // An empty password is sent only for a library that requires none, as an empty string.
        accountManager.validateCredentials(txtBarcode.getText().toString(), txtPassword.getText().toString());

        // The progress dialog is stored in the inherited pDialog field, which is the field the
        // listener callbacks cancel.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Checking...");
        pDialog.show();

    }

}
