/*
 * Shows a services screen whose buttons each open one fixed web address in the in-app browser tab
 * that the base activity supplies. onCreate puts the services layout into the shared shell layout
 * and then sets the title, and each handler is a layout click target that takes the tapped View.
 */
package com.pritetor.sclsnj;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.sclsnj.ctactivities.CTBaseActivity;

public class ServicesActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shell layout and the stubbed-in services content are both in place before
        // super.onCreate runs, so base-class setup sees the full view tree; the title is set only
        // afterwards.
        setContentView(R.layout.activity_main);

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_services);
        stub.inflate();


        super.onCreate(savedInstanceState);

        lblTopTitle.setText("Services");
    }

    public void onMuseumPasses(View view) {
        // The handlers ignore the View argument and differ only in the address they pass to
        // customTabsIntent, which comes from the base class.
        customTabsIntent.launchUrl(this, Uri.parse("https://library.example/culturaladventure/"));
    }

    public void onFlipster(View view) {
        customTabsIntent.launchUrl(this, Uri.parse("http://search.ebscohost.com/login.aspx?authtype=ip,shib&custid=YOUR_CUSTOMER_ID&profile=eon"));
    }

    public void onMangoLanguages(View view) {
        customTabsIntent.launchUrl(this, Uri.parse("https://go.openathens.net/redirector/library.example?url=https%3A%2F%2Fconnect.mangolanguages.com%2Fexample-library%2Fstart"));
    }

    public void onBookcloud(View view) {
        customTabsIntent.launchUrl(this, Uri.parse("http://www.romancebookcloud.com/autologin.aspx?U=YOUR_USERNAME&P=YOUR_PASSWORD"));
    }

    public void onNaxos(View view) {
        customTabsIntent.launchUrl(this, Uri.parse("https://go.openathens.net/redirector/library.example?url=http%3A%2F%2Flibrary.naxosmusiclibrary.com%2F"));
    }

    public void onLibby(View view) {
        customTabsIntent.launchUrl(this, Uri.parse("https://play.google.com/store/apps/details?id=com.overdrive.mobile.android.libby&hl=en"));
    }

    public void onPressReader(View view) {
        customTabsIntent.launchUrl(this, Uri.parse("https://www.library.example/pressreader"));
    }
}
