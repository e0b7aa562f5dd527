/*
 * Tests the home screen and the screens it opens. It covers the bar colours, title and banner set
 * at start-up, the permission request and push registration made on launch, catalog search with
 * cover images, refusal of blank terms, and the Events and New Materials pickers. Screens are
 * reached by tapping labelled controls on Home and then launching the intent Home started. Each
 * check thus covers both the outgoing intent and the screen built from it.
 */
package com.pritetor.sclsnj;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.sclsnj.ctactivities.CTEventsActivity;
import com.pritetor.sclsnj.ctactivities.CTSearchCatalogActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheConfiguredBarsAsksPermissionsAndRegistersForPush() throws Exception {
        // Baseline taken before Home is created, so the registration made by this launch is the
        // one read below.
        int registrations = server.registrations.size();
        HomeActivity home = home();

        TextView title = home.findViewById(R.id.lblTopTitle);
        assertEquals("Welcome", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // Both bars share the same configured colour.
        assertEquals(Color.rgb(31, 78, 121), ((ColorDrawable) home.findViewById(R.id.topNavBar).getBackground()).getColor());
        assertEquals(Color.rgb(31, 78, 121), ((ColorDrawable) home.findViewById(R.id.bottomToolbar).getBackground()).getColor());
        assertEquals(R.drawable.banner, shadowOf(((ImageView) home.findViewById(R.id.imgBanner)).getDrawable()).getCreatedFromResId());

        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Start-up asks for storage and camera together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);
        waitFor(() -> server.registrations.size() > registrations);
        assertEquals("sclsnj", server.registrations.get(registrations).get("code"));

        // Granting the start-up permissions opens nothing: self checkout has a request of its own.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // After the grant, neither an activity nor a dialog follows.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The intent Home sends for a search of these terms. */
    private Intent searchFromHome(String terms) {
        HomeActivity home = home();
        ((EditText) home.findViewById(R.id.txtSearchTerms)).setText(terms);
        tap(home, "Search");
        // Returns the intent without launching the results screen, so callers can launch it under
        // whatever server state they need.
        return started(CTSearchCatalogActivity.class);
    }

    @Test
    public void searchListsMatchingTitlesWithTheirCovers() throws Exception {
        CTSearchCatalogActivity results = launch(CTSearchCatalogActivity.class, searchFromHome("pine barrens"));
        assertEquals("SEARCH RESULTS", ((TextView) results.findViewById(R.id.lblTopTitle)).getText().toString());
        ListView list = listOf(results, 3);
        android.view.View first = row(list, 0);
        assertEquals("The Pine Barrens", text(first, R.id.lblTitle));
        assertEquals("Book", text(first, R.id.lblMaterial));
        assertEquals("John McPhee", text(first, R.id.lblAuthor));
        assertEquals("Farrar, Straus and Giroux", text(first, R.id.lblPublisher));

        // A known ISBN shows its fetched cover; the cover service's tiny image gives the default.
        ImageView cover = first.findViewById(R.id.coverImage);
        ImageView unknown = row(list, 2).findViewById(R.id.coverImage);
        // Waits for a bitmap 60 pixels wide that was not made from the default cover resource,
        // which rules out both the placeholder and an unloaded view.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 60
                && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.defaultcover);
        Bitmap fetched = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // A pixel inside the fetched image must carry the expected colour, so a blank bitmap of
        // the right width still fails.
        assertEquals(Color.parseColor("#2E7D32"), fetched.getPixel(30, 45));
        // The third row's cover service answer is the tiny image, which falls back to the default
        // resource.
        waitFor(() -> shadowOf(unknown.getDrawable()).getCreatedFromResId() == R.drawable.defaultcover);
    }

    @Test
    public void aSearchTheServerCannotAnswerShowsAnError() throws Exception {
        // The search intent is built while the server is up and launched only while it is down, so
        // the failure comes from the search request itself.
        Intent search = searchFromHome("pine");
        whileServerIsDown(() -> {
            launch(CTSearchCatalogActivity.class, search);
            waitFor(() -> "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        });
    }

    @Test
    public void blankSearchTermsAreRefused() {
        HomeActivity home = home();
        tap(home, "Search");
        assertEquals("Invalid Search Terms", dialogTitle());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eventsListThePickedLocationOrAll() throws Exception {
        HomeActivity home = home();
        tap(home, "Events");
        choose("Warren");
        Intent intent = started(CTEventsActivity.class);
        assertEquals("Warren", intent.getStringExtra("location"));
        ListView list = listOf(launch(CTEventsActivity.class, intent), 1);
        assertEquals("Knitting Circle", text(row(list, 0), R.id.eventTitle));
        assertEquals("Warren", text(row(list, 0), R.id.eventLocationType));
        assertEquals("Community Room", text(row(list, 0), R.id.eventRoom));

        tap(home, "Events");
        choose("All Locations");
        intent = started(CTEventsActivity.class);
        assertFalse(intent.hasExtra("location"));
        listOf(launch(CTEventsActivity.class, intent), 3);
    }

    @Test
    public void newMaterialsOpenThePickedListInACustomTab() {
        HomeActivity home = home();
        tap(home, "New Materials");
        choose("DVD");
        // The picked material opens as a plain view intent whose address ends with that list's
        // path.
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("/c/5200/"));
    }
}
