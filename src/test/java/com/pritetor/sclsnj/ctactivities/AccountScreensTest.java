/*
 * Robolectric tests that drive the account screens by tapping labelled buttons through AppTest
 * helpers, then check which activity each tap starts and which patron rides along in the
 * "CHOSENACCOUNT" extra. Account state is held by CTAccountManager's shared instance. The tests
 * fill it directly through storeJane and storeAccount, or through the setup screen, which checks
 * credentials with the server. Alerts are checked by title, and most screens are reached by
 * launching them directly, except that the digital card is reached from the menu.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.AccountMenuActivity;
import com.pritetor.sclsnj.AppTest;
import com.pritetor.sclsnj.BeaconOptinActivity;
import com.pritetor.sclsnj.CardFormActivity;
import com.pritetor.sclsnj.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.pritetor.sclsnj.ctactivities.CTManageAccountItemsActivity.ManageAccountType.BILLS;
import static com.pritetor.sclsnj.ctactivities.CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS;
import static com.pritetor.sclsnj.ctactivities.CTManageAccountItemsActivity.ManageAccountType.HOLDS;
import static com.pritetor.sclsnj.ctactivities.CTManageAccountItemsActivity.ManageAccountType.READING_HISTORY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountScreensTest extends AppTest {

    /**
     * Turns the Gson JSON that a started screen received back into a CTPatronAccount and keeps
     * only its barcode, which is how these tests tell which patron a screen was opened for.
     */
    private static String patronOf(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class).barcode;
    }

    /**
     * Looked up on each call with the test's app, so asserts read what the screens have stored or
     * removed at that moment.
     */
    private CTAccountManager accounts() {
        return CTAccountManager.sharedInstance(app);
    }

    @Test
    public void everyAccountMenuButtonReachesItsScreen() {
        // With exactly one stored account, account-bound items start their screen straight away
        // with no picker; the loop below expects Jane's barcode 21234000000001 on each of them.
        storeJane();
        AccountMenuActivity menu = launch(AccountMenuActivity.class);
        assertEquals("My Account", ((TextView) menu.findViewById(R.id.lblTopTitle)).getText().toString());
        Object[][] buttons = {{"My Accounts", CTAccountListingActivity.class}, {"Add Account", CTAccountSetupActivity.class},
                {"Digital Library Card", CTDigitalLibraryCardActivity.class}, {"Beacon Settings", BeaconOptinActivity.class},
                {"Library Card Sign Up", CardFormActivity.class}};
        for (Object[] button : buttons) {
            tap(menu, (String) button[0]);
            started((Class<?>) button[1]);
        }
        // All four item lists open the same activity, told apart only by the serializable
        // "RequestType" extra, and each must carry the single stored patron.
        Object[][] items = {{"Checkouts", CHECKOUTS}, {"Holds", HOLDS}, {"Bills", BILLS}, {"Reading History", READING_HISTORY}};
        for (Object[] item : items) {
            tap(menu, (String) item[0]);
            Intent intent = started(CTManageAccountItemsActivity.class);
            assertEquals(item[1], intent.getSerializableExtra("RequestType"));
            assertEquals("21234000000001", patronOf(intent));
        }
    }

    @Test
    public void accountBoundActionsAlertWithNoAccountAndPickAmongSeveral() {
        // Launched before any account is stored, so every account-bound action must alert instead
        // of opening a screen.
        AccountMenuActivity menu = launch(AccountMenuActivity.class);
        for (String label : new String[]{"Checkouts", "Digital Library Card", "Card"}) {
            tap(menu, label);
            assertEquals("No Accounts Configured", dialogTitle());
            // A null next started activity shows the tap launched nothing behind the alert.
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        storeJane();
        // With two accounts, the picker is expected to list names in the order they were stored,
        // Jane first and then Sam.
        storeAccount("Sam Borrower", "21234000000002", "5678", "WA");
        tap(menu, "Holds");
        assertArrayEquals(new CharSequence[]{"Jane Reader", "Sam Borrower"}, shadowOf(dialog()).getItems());
        // Choosing the second name must pass Sam's barcode, 21234000000002, to the started screen,
        // not the first account's.
        choose("Sam Borrower");
        assertEquals("21234000000002", patronOf(started(CTManageAccountItemsActivity.class)));
        tap(menu, "Card");
        choose("Sam Borrower");
        assertEquals("21234000000002", patronOf(started(CTDigitalLibraryCardActivity.class)));
    }

    /**
     * Fills barcode and PIN on a fresh setup screen and taps Add Account. The outcome only exists
     * once pDialog stops showing, so waitFor polls for that before callers read the alert or the
     * stored accounts.
     */
    private CTAccountSetupActivity submitCredentials(String barcode, String pin) throws Exception {
        CTAccountSetupActivity setup = launch(CTAccountSetupActivity.class);
        ((EditText) setup.findViewById(R.id.txtBarcode)).setText(barcode);
        ((EditText) setup.findViewById(R.id.txtPassword)).setText(pin);
        tap(setup, "Add Account");
        waitFor(() -> !setup.pDialog.isShowing());
        return setup;
    }

    @Test
    public void addAccountStoresRightCredentialsOnly() throws Exception {
        // Right credentials give a Success alert and store the server's name for the patron, with
        // the entered PIN kept as password.
        submitCredentials("21234000000001", "1234");
        assertEquals("Success", dialogTitle());
        assertEquals("Jane Reader", accounts().getAllStoredAccounts().get(0).name);
        assertEquals("1234", accounts().getAllStoredAccounts().get(0).password);

        // A known barcode with the wrong PIN gives Invalid Information, and the account is not
        // stored.
        submitCredentials("21234000000002", "9999");
        assertEquals("Invalid Information", dialogTitle());

        // An expired card is known to the server but refused: nothing is stored or said.
        ShadowAlertDialog.reset();
        submitCredentials("21234000000003", "0000");
        // ProgressDialog extends AlertDialog, so after reset, finding the progress dialog still
        // the latest shows that no alert was raised after the submission.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(1, accounts().numberOfAccounts());

        // With the server unreachable the screen shows Error, and the count stays at 1, so a
        // failed request stores nothing.
        whileServerIsDown(() -> submitCredentials("21234000000002", "5678"));
        assertEquals("Error", dialogTitle());
        assertEquals(1, accounts().numberOfAccounts());

        CTAccountSetupActivity setup = launch(CTAccountSetupActivity.class);
        // Checked straight after the tap with no waitFor, so the empty-barcode alert must appear
        // at once rather than after a request.
        tap(setup, "Add Account");
        assertEquals("No Barcode Provided", dialogTitle());
    }

    @Test
    public void listingShowsHomeLibrariesAndRemovesAndAdds() throws Exception {
        storeJane();
        storeAccount("Sam Borrower", "21234000000002", "5678", "WA");
        CTAccountListingActivity listing = launch(CTAccountListingActivity.class);
        ListView list = listOf(listing, 2);
        // A one-element array lets the anonymous observer increment a counter that the lambda-free
        // inner class can only capture as effectively final.
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        View sam = row(list, 1);
        // Building a row view must not call notifyDataSetChanged; any notification from getView
        // would make this count nonzero.
        assertEquals("drawing a row changes no data", 0, changes[0]);
        assertEquals("Sam Borrower", text(sam, R.id.patronName));
        assertEquals("Barcode: 21234000000002", text(sam, R.id.patronBarcode));
        // The stored code "WA" must be shown by its library name, Warren, not as the raw code.
        assertEquals("Home Library: Warren", text(sam, R.id.patronHomeLibrary));

        // Removing row 0, Jane, must update both the adapter and the manager, leaving Sam as the
        // only stored account.
        row(list, 0).findViewById(R.id.btnRemove).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sam Borrower", accounts().getAllStoredAccounts().get(0).name);

        tap(listing, "Add Account");
        started(CTAccountSetupActivity.class);
    }

    @Test
    public void digitalCardShowsThePatronAndACode128Barcode() throws Exception {
        storeJane();
        tap(launch(AccountMenuActivity.class), "Digital Library Card");
        CTDigitalLibraryCardActivity card = follow(CTDigitalLibraryCardActivity.class);
        assertEquals("Jane Reader", ((TextView) card.findViewById(R.id.lblName)).getText().toString());
        assertEquals("Expires: 2028-12-31", ((TextView) card.findViewById(R.id.lblExpiration)).getText().toString());
        assertEquals("21234000000001", ((TextView) card.findViewById(R.id.lblBarcode)).getText().toString());

        // The barcode image is read back rather than compared. Its pixels go into ZXing's
        // RGBLuminanceSource, are binarised by HybridBinarizer and are decoded by Code128Reader,
        // so the test fails if the image holds another symbology or another value.
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)));
        assertEquals("21234000000001", new Code128Reader().decode(image).getText());
    }

    @Test
    public void itemsMenuOpensEachListForThePatronAndTheRecordOnline() {
        // The patron is passed as the screens pass it: storeJane's returned account, serialised
        // with Gson into "CHOSENACCOUNT".
        Intent intent = new Intent(app, CTAccountItemsChoiceActivity.class).putExtra("CHOSENACCOUNT", new Gson().toJson(storeJane()));
        CTAccountItemsChoiceActivity choice = launch(CTAccountItemsChoiceActivity.class, intent);
        // The header joins name and barcode with " - ".
        assertEquals("Jane Reader - 21234000000001", ((TextView) choice.findViewById(R.id.lblPatronName)).getText().toString());
        Object[][] items = {{"Checkouts", CHECKOUTS}, {"Holds", HOLDS}, {"Bills", BILLS}};
        for (Object[] item : items) {
            tap(choice, (String) item[0]);
            Intent opened = started(CTManageAccountItemsActivity.class);
            assertEquals(item[1], opened.getSerializableExtra("RequestType"));
            assertEquals("21234000000001", patronOf(opened));
        }
        tap(choice, "View Record Online");
        // The online record opens the same account URL that ServicesActivity gives for the
        // "opacAccount" key.
        assertEquals(Uri.parse("https://catalog.library.example/account"), shadowOf(app).getNextStartedActivity().getData());
    }
}
