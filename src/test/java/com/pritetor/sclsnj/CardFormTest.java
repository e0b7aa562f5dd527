/*
 * Tests the library card sign-up form: its validation messages for missing fields and missing
 * photos, the JSON it posts with the two captured images, and the error dialog shown when the
 * server cannot be reached. Photos are supplied by answering the form's camera intent with a small
 * bitmap. Each real submission waits until the progress dialog has been replaced by a result
 * dialog.
 */
package com.pritetor.sclsnj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardFormTest extends AppTest {

    private String message() {
        // String.valueOf turns a missing message into "null", so a wrong dialog fails the
        // comparison instead of throwing.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private void photograph(CardFormActivity form, int imageId) {
        form.findViewById(imageId).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent returns its thumbnail in the "data" extra, so an 8x8 bitmap there
        // stands in for a photo.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, photo);
    }

    private void submit(CardFormActivity form) throws InterruptedException {
        tap(form, "Submit");
        // Returns once the latest dialog is no longer the progress dialog, meaning the post has
        // been answered.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    @Test
    public void formIsCheckedThenPostedWithItsPhotos() throws Exception {
        tap(launch(AccountMenuActivity.class), "Library Card Sign Up");
        CardFormActivity form = follow(CardFormActivity.class);
        // Validation order: the text-field message comes first. The photo message follows once all
        // three fields are filled, and it stays while only one of the two photos is present.
        tap(form, "Submit");
        assertTrue(message().startsWith("You must fill out all fields"));

        ((EditText) form.findViewById(R.id.txtFirstName)).setText("Ada");
        ((EditText) form.findViewById(R.id.txtLastName)).setText("Lovelace");
        ((EditText) form.findViewById(R.id.txtEmailAddress)).setText("ada@example.org");
        tap(form, "Submit");
        assertEquals("You must provide both a Photo ID and a Utility Bill.", message());
        photograph(form, R.id.ivPhotoID);
        tap(form, "Submit");
        assertEquals("You must provide both a Photo ID and a Utility Bill.", message());
        photograph(form, R.id.ivUtility);

        // Index of this submission in the server's list, since earlier tests may have posted forms
        // too.
        int forms = server.cardForms.size();
        submit(form);
        assertEquals("Form Submitted", dialogTitle());
        JSONObject posted = server.cardForms.get(forms);
        assertEquals("sclsnj", posted.getString("code"));
        assertEquals("Lovelace", posted.getJSONObject("formData").getString("Last Name"));
        assertEquals("NEW APPLICATION", posted.getJSONObject("formData").getString("Application Type"));
        // Photos travel inside the JSON as PNG data URIs keyed by their form labels.
        assertTrue(posted.getJSONObject("formPhotos").getString("Recent Utility Bill").startsWith("data:image/png;base64,"));

        // The same filled form is resubmitted with the server down, so only the network outcome
        // differs.
        whileServerIsDown(() -> submit(form));
        assertEquals("Error", dialogTitle());
    }
}
