/*
 * Base for the app tests. Each test starts the WebServicesServer and gets the Robolectric
 * Application. Helpers then launch screens, follow the intents the app starts, tap views by their
 * text, pick dialog rows and wait on the main looper for server answers. The queue of started
 * activities is shared: started, nextStarted, follow, home and mailedTo each take one intent from
 * it, so a test must take them in the order the app started them. storeAccount writes accounts
 * straight into the shared account manager, which saves them to preferences.
 */
package com.pritetor.sclsnj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsService;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubserver.WebServicesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user meets it: the replacement server runs before Robolectric creates the
 * manifest's Application; screens start from the intents the app sends; taps go to the labelled
 * views that carry the handlers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WebServicesServer server;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        // Started before each test; whileServerIsDown calls start again when its step ends.
        server = WebServicesServer.start();
        app = RuntimeEnvironment.getApplication();
        // No browser here offers a Custom Tabs service, so binding to one fails.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Runs the step with http and https pointed at a port where nothing answers. */
    protected void whileServerIsDown(Step step) throws Exception {
        // Binding port 0 picks a free port. Closing it leaves a port where nothing listens, so
        // requests get no HTTP answer and CTWebServices passes error code 0.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(WebServicesServer.PORT_PROPERTY, String.valueOf(closed.getLocalPort()));
        try {
            step.run();
        } finally {
            // Called whether or not the step throws, so the server is started again before the
            // test goes on.
            WebServicesServer.start();
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its onCreate has already
        // sent any request when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(app, screen));
    }

    /** Home, with its start-up permission request taken off the started activities. */
    protected HomeActivity home() {
        HomeActivity home = launch(HomeActivity.class);
        // Home asks for permissions as it starts. Taking that intent off the queue here lets the
        // next started() see the screen a tap opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        return home;
    }

    /** Starts the screen the app last asked for, checking that it is the expected one. */
    protected <T extends Activity> T follow(Class<T> screen) {
        // The intent is the one the app started, so its extras reach the new screen.
        return launch(screen, started(screen));
    }

    protected Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each intent is checked only
        // once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The address of the mail the app last offered through a chooser. */
    protected String mailedTo() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT; for a mailto: URI the scheme-specific
        // part is the address.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart();
    }

    protected void tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no view labelled " + label, view);
        view.performClick();
        // Running the main looper lets work posted by the click finish before the test checks
        // anything.
        idle();
    }

    protected static View find(View view, String label) {
        // The search is depth-first from the decor view, and the first TextView whose text equals
        // the label wins; buttons count, as Button is a TextView. contentEquals compares
        // characters, so styled text matches too.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected String dialogTitle() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    /** Picks a row of the latest list dialog by its label. */
    protected void choose(String label) {
        ShadowAlertDialog dialog = shadowOf(dialog());
        CharSequence[] items = dialog.getItems();
        for (int i = 0; i < items.length; i++) {
            if (label.contentEquals(items[i])) {
                // Rows are matched by label and clicked by index; a label that matches no row
                // fails the test.
                dialog.clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no item " + label);
    }

    /** Lets the main looper run until the condition holds: server answers come on it. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits ten seconds at most. Between checks the main looper runs and the thread sleeps 10
        // ms, so network threads can deliver answers.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected ListView listOf(Activity activity, int count) throws InterruptedException {
        final ListView list = activity.findViewById(R.id.listView);
        // The screens set their adapter only when the answer arrives, so this waits for both an
        // adapter and the expected row count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    protected static View row(ListView list, int position) {
        // With no view to reuse, the adapter builds a fresh row.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected CTPatronAccount storeAccount(String name, String barcode, String pin, String homeLibrary) {
        CTPatronAccount account = new CTPatronAccount();
        account.name = name;
        account.barcode = barcode;
        account.password = pin;
        // A fixed expiration date; the stored account never goes through the server.
        account.expirationDate = "2028-12-31";
        account.homeLibrary = homeLibrary;
        // addAccount replaces an account with the same barcode and saves the list, so calling this
        // twice for one barcode leaves one account.
        CTAccountManager.sharedInstance(app).addAccount(account);
        return account;
    }

    protected CTPatronAccount storeJane() {
        // Same barcode and PIN as Jane's old account in the start-up test.
        return storeAccount("Jane Reader", "21234000000001", "1234", "BW");
    }
}
