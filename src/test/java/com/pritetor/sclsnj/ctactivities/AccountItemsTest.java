/*
 * Tests the patron account screens: the checkout, hold, bill and reading-history lists for a
 * stored account, the row adapter's colours and title cutting, and self checkout with its camera
 * permission and scanned barcodes. Account lists are opened with the stored account serialised to
 * JSON under "CHOSENACCOUNT" and the list kind under "RequestType". The adapter is driven directly
 * with hand-built items, so its rows are checked without a server.
 */
package com.pritetor.sclsnj.ctactivities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;
import com.pritetor.sclsnj.AppTest;
import com.pritetor.sclsnj.HomeActivity;
import com.pritetor.sclsnj.R;
import com.pritetor.sclsnj.ctadapters.CTAccountItemsAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountItemsTest extends AppTest {

    private static int background(View view) {
        // Throws ClassCastException if the background is not a plain colour, which also fails the
        // test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void eachKindListsThePatronsOwnItems() throws Exception {
        String jane = new Gson().toJson(storeJane());
        // Each entry holds the list kind, the expected top title, the number passed to listOf, and
        // the first row's title and status.
        Object[][] kinds = {{CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS, "CHECKOUTS", 2, "The Pine Barrens", "Due: 2027-01-07"},
                {CTManageAccountItemsActivity.ManageAccountType.HOLDS, "HOLDS", 3, "The Overstory", "Ready for pickup"},
                {CTManageAccountItemsActivity.ManageAccountType.BILLS, "BILLS", 1, "Overdue: A Walk in the Woods", "$1.60"},
                {CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY, "READING HISTORY", 1, "Silent Spring", "Checked Out: 2026-10-02"}};
        for (Object[] kind : kinds) {
            Intent intent = new Intent(app, CTManageAccountItemsActivity.class)
                    .putExtra("CHOSENACCOUNT", jane).putExtra("RequestType", (CTManageAccountItemsActivity.ManageAccountType) kind[0]);
            CTManageAccountItemsActivity screen = launch(CTManageAccountItemsActivity.class, intent);
            assertEquals(kind[1], ((TextView) screen.findViewById(R.id.lblTopTitle)).getText().toString());
            View first = row(listOf(screen, (Integer) kind[2]), 0);
            assertEquals(kind[3], text(first, R.id.lblTitle));
            assertEquals(kind[4], text(first, R.id.lblStatus));
        }
    }

    @Test
    public void itemRowsColourHoldsAndOverdueItemsAndCutLongTitles() {
        CTHoldItem ready = new CTHoldItem();
        ready.title = "Ready";
        ready.isReady = true;
        CTHoldItem frozen = new CTHoldItem();
        // A new char array holds 200 null characters, and replacing them gives 200 'x's. The row
        // then shows 150 of them plus "...", which is 153 characters.
        frozen.title = new String(new char[200]).replace('\0', 'x');
        frozen.isReady = true;
        frozen.isFrozen = true;
        CTCheckoutItem overdue = new CTCheckoutItem();
        overdue.title = "Late";
        overdue.status = "Due: 2026-12-01";
        overdue.isOverdue = true;
        CTAccountItemsAdapter adapter = new CTAccountItemsAdapter(app, R.layout.cell_checkout, Arrays.<Object>asList(ready, frozen, overdue));

        // A ready hold is green. The frozen hold is blue even though it is also ready, so frozen
        // wins. An overdue checkout is red and keeps its status text.
        assertEquals(Color.parseColor("#c6ffa1"), background(adapter.getView(0, null, null).findViewById(R.id.mainLayout)));
        View frozenRow = adapter.getView(1, null, null);
        assertEquals(Color.parseColor("#cfdeff"), background(frozenRow.findViewById(R.id.mainLayout)));
        assertEquals(153, text(frozenRow, R.id.lblTitle).length());
        assertTrue(text(frozenRow, R.id.lblTitle).endsWith("x..."));
        View overdueRow = adapter.getView(2, null, null);
        assertEquals(Color.parseColor("#FFB2B2"), background(overdueRow.findViewById(R.id.mainLayout)));
        assertEquals("Due: 2026-12-01", text(overdueRow, R.id.lblStatus));
    }

    private void scan(Activity checkout, String barcode) {
        tap(checkout, "Scan Item");
        ShadowActivity.IntentForResult scan = shadowOf(checkout).getNextStartedActivityForResult();
        // Scanning goes through the ZXing scan action, and the barcode comes back in the
        // "SCAN_RESULT" extra.
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(checkout).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
    }

    @Test
    public void selfCheckoutAsksForTheCameraThenChecksOutScannedItems() throws Exception {
        HomeActivity home = home();
        tap(home, "Self Checkout");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The grant is recorded in the shadow as well as passed to the callback, so later
        // permission checks see it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // With the camera allowed but no stored account, checkout stops at a dialog.
        assertEquals("No Accounts Configured", dialogTitle());

        storeAccount("Sam Borrower", "21234000000002", "5678", "WA");
        // Clears earlier started activities so the next one read comes from this tap.
        shadowOf(app).clearNextStartedActivities();
        tap(home, "Self Checkout");
        CTSelfCheckoutActivity checkout = follow(CTSelfCheckoutActivity.class);
        scan(checkout, "31234000000101");
        ListView list = listOf(checkout, 1);
        scan(checkout, "31234000000103");
        listOf(checkout, 2);

        View done = row(list, 0);
        assertEquals("Hamlet", text(done, R.id.checkoutTitle));
        assertTrue(text(done, R.id.checkoutDueDate).startsWith("Due: "));
        // A barcode the server refuses still gets a row: a fixed title, the barcode in the
        // due-date field and a red background.
        View refused = row(list, 1);
        assertEquals("Unable to Checkout", text(refused, R.id.checkoutTitle));
        assertEquals("31234000000103", text(refused, R.id.checkoutDueDate));
        assertEquals(Color.parseColor("#FFB2B2"), background(refused));
    }
}
