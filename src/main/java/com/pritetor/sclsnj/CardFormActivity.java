/*
 * Collects a library card application or renewal: names, contact fields, a photo ID and a utility
 * bill photo, all sent as JSON through CTFormHelper. A radio group chooses between a new
 * application and a renewal, and the choice enables or disables the card number field. Each photo
 * button launches the camera, and onActivityResult puts the returned thumbnail into the matching
 * ImageView and sets its flag. onSubmit checks the fields and then the photos, packs the text and
 * base64 PNG images into nested maps, and shows a progress dialog. onFormDidSubmit dismisses that
 * dialog before reporting success or failure.
 */
package com.pritetor.sclsnj;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritetor.ctformshelper.CTFormHelper;
import com.pritetor.sclsnj.ctactivities.CTBaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CardFormActivity extends CTBaseActivity implements CTFormHelper.CTFormHelperListener
{
    private static final String CARDFORM_URL = "https://webservices.vendor.example/v1/cardform/";

    ImageView ivPhotoID, ivUtility;

    EditText txtFirstName, txtLastName, txtEmail, txtBarcode, txtHomePhone, txtMobilePhone, txtAddress;
    RadioButton radioSelected;
    RadioGroup rgpFormAction;

    /**
     * Id of the tapped photo view, kept so onActivityResult knows which ImageView receives the
     * camera result.
     */
    int iPhotoSelectionViewId;
    /**
     * These flags are set only after a successful camera result, and validatePhotos needs both to
     * be true.
     */
    boolean blnIDPhotoSet = false;
    boolean blnUtilityPhotoSet = false;

    @Override
    public void onCreate(Bundle b)
    {
        // The stub must be inflated before super.onCreate and before the findViewById calls below,
        // because the form views live in layout_cardform.
        super.setContentView(R.layout.activity_main);
        screenName = "Card Sign Up";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_cardform);
        stub.inflate();
        super.onCreate(b);


        ivPhotoID = findViewById(R.id.ivPhotoID);
        ivUtility = findViewById(R.id.ivUtility);

        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtEmail = findViewById(R.id.txtEmailAddress);
        txtBarcode = findViewById(R.id.txtBarcode);
        txtHomePhone = findViewById(R.id.txtHomePhone);
        txtMobilePhone = findViewById(R.id.txtMobilePhone);
        txtAddress = findViewById(R.id.txtAddress);

        rgpFormAction  = findViewById(R.id.renewOptions);
        // Checking radioApply disables the card number field and shows a "Not Applicable" hint.
        // Any other choice re-enables the field with its normal hint.
        rgpFormAction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(rgpFormAction.getCheckedRadioButtonId() == R.id.radioApply)
                {
                    txtBarcode.setHint("Not Applicable");
                    txtBarcode.setEnabled(false);
                }
                else
                {
                    txtBarcode.setEnabled(true);
                    txtBarcode.setHint("Library Card Number");
                }

            }
        });

        // Checking radioApply here fires the listener above, so the screen opens as a new
        // application with the card field disabled.
        rgpFormAction.check(R.id.radioApply);
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onSubmit(View sender)
    {
        // Fields are checked before photos, so a form missing both shows only the fields message.
        if(!validateFields())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You must fill out all fields including First Name, Last Name, Email and Library Card Number.");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else if(!validatePhotos())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You must provide both a Photo ID and a Utility Bill.");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else
        {
            Map<String, String> fields = new HashMap<String, String>();
            Map<String, String> photos = new HashMap<String, String>();

            fields.put("First Name", txtFirstName.getText().toString());
            fields.put("Last Name", txtLastName.getText().toString());
            fields.put("Address", txtAddress.getText().toString());
            fields.put("Library Card Number", txtBarcode.getText().toString());
            fields.put("Email Address", txtEmail.getText().toString());
            fields.put("Home Phone", txtHomePhone.getText().toString());
            fields.put("Mobile Phone", txtMobilePhone.getText().toString());

            //Find which radio is selected
            if(rgpFormAction.getCheckedRadioButtonId() == R.id.radioApply)
                fields.put("Application Type", "NEW APPLICATION");
            else
                fields.put("Application Type", "RENEWAL");

            Drawable d = ivPhotoID.getDrawable();
            // The casts rely on each ImageView holding a BitmapDrawable, which setImageBitmap
            // provides. validatePhotos has already confirmed that both images were set.
            String str = convertBitmapToBase64String(((BitmapDrawable)d).getBitmap());
            photos.put("Photo ID", str);

            d = ivUtility.getDrawable();
            str = convertBitmapToBase64String(((BitmapDrawable)d).getBitmap());
            photos.put("Recent Utility Bill", str);

            //build base params
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The posted JSON holds the library code, a formData object keyed by the labels above,
            // and a formPhotos object of PNG data URIs.
            params.put("code", currentLibrary.code);
            params.put("formData", fields);
            params.put("formPhotos", photos);

            CTFormHelper formHelper = new CTFormHelper(this);
            formHelper.formsListener = this;
            // The submission runs asynchronously and reports back through onFormDidSubmit. The
            // progress dialog is created and shown right after the request starts.
            formHelper.submitFormAsJSON(CARDFORM_URL, params);
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Submitting...");
            pDialog.show();
        }
    }

    private boolean validatePhotos()
    {
        return blnIDPhotoSet && blnUtilityPhotoSet;
    }

    /**
     * Passes only if a radio button is checked and first name, last name and email are all
     * non-empty; the other fields may be left blank.
     */
    private boolean validateFields()
    {
        // getCheckedRadioButtonId returns View.NO_ID (-1) when no button in the group is checked.
        if(rgpFormAction.getCheckedRadioButtonId() == View.NO_ID)
            return false;

        if(txtFirstName.getText().length() == 0 ||
                txtLastName.getText().length() == 0 ||
                txtEmail.getText().length() == 0)

        {
            return false;
        }

        return true;
    }

    public void onTakePhotograph(View sender)
    {
        // The tapped view's id serves as the request code, and it is also saved in the field
        // because onActivityResult compares the field, not requestCode.
        iPhotoSelectionViewId = sender.getId();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, iPhotoSelectionViewId);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // Without EXTRA_OUTPUT, the camera app returns a small thumbnail Bitmap in the "data"
            // extra.
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            // Any view id other than ivPhotoID counts as the utility bill. A cancelled capture
            // changes nothing, because RESULT_OK is required above.
            if(iPhotoSelectionViewId == R.id.ivPhotoID)
            {
                blnIDPhotoSet = true;
                ivPhotoID.setImageBitmap(imageBitmap);
            }
            else
            {
                blnUtilityPhotoSet = true;
                ivUtility.setImageBitmap(imageBitmap);
            }
        }
    }

    public String convertBitmapToBase64String(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        byte[] byteArray = byteArrayOutputStream .toByteArray();

        // Base64.DEFAULT breaks the output into lines of 76 characters.
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        // The prefix turns the raw base64 text into a data URI that declares its PNG type.
        encodedImage = "data:image/png;base64," + encodedImage;

        return encodedImage;
    }

    @Override
    public void onFormDidSubmit(boolean blnSuccess, int iTotalRecords)
    {
        // pDialog was created in onSubmit and is dismissed first, whatever the outcome.
        pDialog.dismiss();
        if(blnSuccess)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Form Submitted");
            dialog.setMessage("Your form has been submitted. The library will review and contact you within 5 days.");
            dialog.setPositiveButton("Close", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                    // On success, closing the dialog also finishes the activity. On failure the
                    // form stays filled in, so the user can submit again.
                    CardFormActivity.this.finish();
                }
            });
            dialog.show();
        }
        else
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Error");
            dialog.setMessage("Unable to submit your form at this time. Please try again later or contact the library.");
            dialog.setPositiveButton("Close", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }
}
