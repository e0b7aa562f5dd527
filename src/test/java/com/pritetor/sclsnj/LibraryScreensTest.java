/*
 * Tests the informational screens: the services list, the featured web page, the branch list and
 * the library information screen with its bar actions. Most checks tap a labelled control and read
 * the next started intent, asserting a view intent's address, a dial intent or an email recipient.
 * Dialogs that offer choices are answered by their labels.
 */
package com.pritetor.sclsnj;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.sclsnj.ctactivities.CTDigitalLibraryCardActivity;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryScreensTest extends AppTest {

    private String opened() {
        // Each call consumes one started intent, so it must follow exactly one tap that opens an
        // address.
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void eachServiceOpensItsAddress() {
        tap(home(), "Services");
        ServicesActivity services = follow(ServicesActivity.class);
        String[][] links = {{"Museum Passes", "culturaladventure"}, {"Flipster", "ebscohost"},
                {"Mango Languages", "mangolanguages"}, {"Bookcloud", "romancebookcloud"},
                {"Naxos", "naxosmusiclibrary"}, {"Libby", "libby"}, {"PressReader", "pressreader"}};
        for (String[] link : links) {
            tap(services, link[0]);
            // The label doubles as the failure message, so a broken link names its service.
            assertTrue(link[0], opened().contains(link[1]));
        }
    }

    @Test
    public void featuredLoadsItsPageBehindAProgressDialog() {
        tap(home(), "Featured");
        FeaturedActivity featured = follow(FeaturedActivity.class);
        WebView webView = featured.findViewById(R.id.webView);
        // The page stays behind the progress dialog until the web client reports it finished. No
        // page actually loads here, so the test calls onPageFinished itself.
        assertEquals("https://www.publiclibrary.example/featured", shadowOf(webView).getLastLoadedUrl());
        assertTrue(featured.pd.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(featured.pd.isShowing());
    }

    @Test
    public void branchRowsExpandAndOfferDirectionsCallAndEmail() throws Exception {
        tap(home(), "Library Branches");
        ListView list = listOf(follow(LibraryBranchActivity.class), 3);
        View bridgewater = row(list, 1);
        assertEquals("Bridgewater", text(bridgewater, R.id.txtLibraryName));
        View details = bridgewater.findViewById(R.id.layoutBranchData);
        // Branch details stay hidden until their row is clicked.
        assertEquals(View.GONE, details.getVisibility());
        list.performItemClick(bridgewater, 1, 1);
        assertEquals(View.VISIBLE, details.getVisibility());

        bridgewater.findViewById(R.id.directionsButton).performClick();
        // The branch address is URL-encoded, with a newline between street and town.
        assertEquals("http://maps.google.com/?saddr&daddr=100%20Library%20Way%0ABridgewater%2C%20NJ%2008807&directionsmode=driving", opened());
        bridgewater.findViewById(R.id.callButton).performClick();
        assertEquals("tel:9085550101", opened());
        bridgewater.findViewById(R.id.emailButton).performClick();
        assertEquals("bridgewater@library.example", mailedTo());
    }

    @Test
    public void socialMediaPickerOpensTheConfiguredAddress() {
        LibraryInformationActivity information = launch(LibraryInformationActivity.class);
        assertEquals("Library Information", ((TextView) information.findViewById(R.id.lblTopTitle)).getText().toString());
        tap(information, "Social Media");
        choose("Instagram");
        assertEquals("https://www.instagram.com/examplelibrary/", opened());
    }

    @Test
    public void barActionsReachTheirScreensAndAddresses() {
        LibraryInformationActivity screen = launch(LibraryInformationActivity.class);
        tap(screen, "Home");
        assertTrue((started(HomeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        tap(screen, "Account");
        started(AccountMenuActivity.class);

        tap(screen, "Directions");
        // Directions offers the branch names in this order.
        assertArrayEquals(new CharSequence[]{"main", "Warren"}, shadowOf(dialog()).getItems());
        choose("Warren");
        assertEquals("http://maps.google.com/maps?daddr=42%20Oak%20Avenue%2C%20Warren%2C%20NJ%2007059", opened());

        tap(screen, "Contact");
        assertArrayEquals(new CharSequence[]{"Call Us", "Email Us"}, shadowOf(dialog()).getItems());
        choose("Email Us");
        assertEquals("https://library.example/research-learn/ask-a-librarian/", opened());
        tap(screen, "Contact");
        choose("Call Us");
        // "Call Us" opens a second picker of branches before dialing.
        assertEquals("Select Phone Number", dialogTitle());
        choose("Bridgewater");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://9085550101", dial.getDataString());

        tap(screen, "Email");
        assertEquals("info@library.example", mailedTo());
        tap(screen, "Website");
        assertEquals("https://library.example/", opened());
        storeJane();
        tap(screen, "Card");
        started(CTDigitalLibraryCardActivity.class);
        String[][] links = {{"Facebook", "facebook.com"}, {"Twitter", "twitter.com"}, {"LinkedIn", "linkedin.com"}, {"Instagram", "instagram.com"}};
        // Each social label must open an address containing its site's domain.
        for (String[] link : links) {
            tap(screen, link[0]);
            assertTrue(link[0], opened().contains(link[1]));
        }
    }
}
