/*
 * Shows the account menu inside the shared main layout and opens the beacon settings or library
 * card sign-up screens when their buttons are tapped.
 */
package com.pritetor.sclsnj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.pritetor.sclsnj.ctactivities.CTAccountMenuActivity;

public class AccountMenuActivity extends CTAccountMenuActivity
{
    private static final int PERMISSION_REQUEST_CAMERA = 100;

    @Override
    public void onCreate(Bundle b)
    {
        // The layout is set and the stub inflated before super.onCreate runs, and lblTopTitle is
        // written only after that call returns.
        super.setContentView(R.layout.activity_main);

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_account);
        stub.inflate();

        super.onCreate(b);

        this.lblTopTitle.setText("My Account");
    }

    public void onBeaconSettings(View sender)
    {
        Intent intent = new Intent(this, BeaconOptinActivity.class);
        startActivity(intent);
    }

    public void onLibraryCardSignUp(View sender)
    {
        Intent intent = new Intent(this, CardFormActivity.class);
        startActivity(intent);
    }
}
