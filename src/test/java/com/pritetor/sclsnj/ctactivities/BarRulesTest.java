/*
 * Robolectric tests of ServicesActivity's contact actions. Each test writes address, phone, email
 * or SMS data straight into screen.currentLibrary, taps or calls a handler, and checks the intent
 * it starts, or that none is started. Website lookups are checked against the library's own site
 * as fallback.
 */
package com.pritetor.sclsnj.ctactivities;

import android.content.Intent;

import com.pritetor.sclsnj.AppTest;
import com.pritetor.sclsnj.ServicesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BarRulesTest extends AppTest {

    @Test
    public void aSingleAddressOrPhoneOpensMainAndNoneOpensNothing() throws Exception {
        ServicesActivity screen = launch(ServicesActivity.class);
        screen.currentLibrary.addresses = new JSONObject().put("main", "100 Library Way");
        tap(screen, "Directions");
        // A single "main" address is URL-encoded into the maps daddr query, with its spaces
        // becoming %20.
        assertEquals("http://maps.google.com/maps?daddr=100%20Library%20Way", nextStarted().getDataString());
        screen.currentLibrary.phones = new JSONObject().put("main", "908-555-0100");
        screen.onDial(null);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://9085550100", dial.getDataString());
        // With no dialer, as on a tablet, a message is shown instead of a crash.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes Robolectric's startActivity throw ActivityNotFoundException
        // when nothing resolves the intent, and the handler must catch it and show a single toast.
        screen.onDial(null);
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(app).checkActivities(false);
        screen.currentLibrary.emails = new JSONObject().put("main", "ask-a-librarian@library.example");
        screen.onEmail(null);
        assertEquals("ask-a-librarian@library.example", mailedTo());

        // Emptied maps are the "none" case: neither Directions nor onDial may start anything.
        screen.currentLibrary.addresses = new JSONObject();
        screen.currentLibrary.phones = new JSONObject();
        tap(screen, "Directions");
        screen.onDial(null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void contactOffersOnlyTheChannelsTheLibraryHas() {
        ServicesActivity screen = launch(ServicesActivity.class);
        // With no phones and an SMS number set, the picker is expected to offer only email and
        // text.
        screen.currentLibrary.phones = new JSONObject();
        screen.currentLibrary.smsNumber = "9085550100";
        screen.currentLibrary.smsTextCode = "ASK";
        tap(screen, "Contact");
        assertArrayEquals(new CharSequence[]{"Email Us", "Text Us"}, shadowOf(dialog()).getItems());
        choose("Text Us");
        Intent text = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:9085550100", text.getDataString());
        // The SMS text code travels as the "sms_body" extra with an smsto: URI to the number.
        assertEquals("ASK", text.getStringExtra("sms_body"));
    }

    @Test
    public void websiteFallsBackToTheLibrarysOwn() {
        ServicesActivity screen = launch(ServicesActivity.class);
        assertEquals("https://catalog.library.example/account", screen.getWebsiteByKey("opacAccount"));
        // A key the library has no website for falls back to the library's own home page.
        assertEquals("https://library.example/", screen.getWebsiteByKey("linkedin"));
    }
}
