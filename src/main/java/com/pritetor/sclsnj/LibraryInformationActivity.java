/*
 * Shows the library information screen and offers a dialog of social media sites, opening the
 * chosen one in a custom tab.
 */
package com.pritetor.sclsnj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.sclsnj.ctactivities.CTBaseActivity;

public class LibraryInformationActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_libraryinformation);
        stub.inflate();
        super.onCreate(savedInstanceState);
        lblTopTitle.setText("Library Information");
    }

    public void onSocialMedia(View target) {
        final CharSequence[] items = {"Facebook", "Twitter", "Instagram"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Social Media");

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The label is lowercased to form the lookup key, so Facebook asks getWebsiteByKey
                // for facebook; renaming a label changes the key.
                String key = items[item].toString().toLowerCase();
                customTabsIntent.launchUrl(LibraryInformationActivity.this, Uri.parse(getWebsiteByKey(key)));
            }
        });
        AlertDialog currentSocialMediaDialog = builder.create();
        currentSocialMediaDialog.show();
    }
}
