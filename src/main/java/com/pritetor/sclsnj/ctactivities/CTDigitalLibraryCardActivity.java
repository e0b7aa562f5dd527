/*
 * Shows a patron's digital library card: name, expiration date, barcode number and a Code 128
 * barcode image drawn from that barcode. The account arrives as Gson JSON in the CHOSENACCOUNT
 * extra sent by CTBaseActivity.onDigitalLibraryCard. When the extra is missing or cannot be
 * parsed, the first stored account is shown instead. The content view and screenName are set
 * before super.onCreate so the base class finds the header views and the title.
 */
package com.pritetor.sclsnj.ctactivities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.R;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class CTDigitalLibraryCardActivity extends CTBaseActivity {

    TextView lblPatronName;
    TextView lblPatronExpiration;
    TextView lblPatronBarcode;
    ImageView imgLibraryCard;
    ImageView imgBarcode;
    CTPatronAccount currentPatronAccount;

    public void onCreate(Bundle savedInstanceState) {
        //setup header
        this.setContentView(R.layout.activity_main);
        screenName = "Digital Library Card";

        //include layout, inflate
        ViewStub stub = findViewById(R.id.includeLayout);
        // Inflates layout_digitalcard into the includeLayout slot of activity_main before
        // super.onCreate, so the base class and the lookups below see the full view tree.
        stub.setLayoutResource(R.layout.layout_digitalcard);
        stub.inflate();

        super.onCreate(savedInstanceState);

        lblPatronBarcode = findViewById(R.id.lblBarcode);
        lblPatronName = findViewById(R.id.lblName);
        lblPatronExpiration = findViewById(R.id.lblExpiration);
        imgLibraryCard = findViewById(R.id.imgLibraryCard);
        imgBarcode = findViewById(R.id.imgBarcode);

        try {
            currentPatronAccount = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);
            if (currentPatronAccount==null) {
                // A missing extra makes fromJson return null, which lands here; get(0) needs at
                // least one stored account.
                currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
            }
        } catch (Exception ex) {
            currentPatronAccount = accountManager.getAllStoredAccounts().get(0);
        }

        try {
            lblPatronBarcode.setText(currentPatronAccount.barcode);
            lblPatronName.setText(currentPatronAccount.name);
            lblPatronExpiration.setText("Expires: " + currentPatronAccount.expirationDate);
            // The barcode is requested at 260 by 60 dp, converted to pixels for this display.
            imgBarcode.setImageBitmap(createBarcodeBitmap(currentPatronAccount.barcode,
                    CTBaseActivity.densityPixelsToPixels(260), CTBaseActivity.densityPixelsToPixels(60)));
        } catch (WriterException ex) {
            ex.printStackTrace();
        }

    }



    /**
     * Encodes the text as Code 128 into a one-row matrix, then stretches each module down to the
     * requested height. The bitmap width follows bm.getWidth(), not width, since the writer sizes
     * the matrix itself.
     */
    private Bitmap createBarcodeBitmap(String data, int width, int height) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        // Uri.encode percent-encodes characters outside its unreserved set; for example, a space
        // becomes %20, so the barcode holds the encoded text.
        String finalData = Uri.encode(data);

        // Use 1 as the height of the matrix as this is a 1D Barcode.
        BitMatrix bm = writer.encode(finalData, BarcodeFormat.CODE_128, width, 1);
        int bmWidth = bm.getWidth();

        //use the requested height
        Bitmap imageBitmap = Bitmap.createBitmap(bmWidth, height, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < bmWidth; i++) {
            // Each column is filled with a single colour for the full height, so a black module at
            // x=i becomes a 1-pixel-wide black strip from top to bottom, written by setPixels with
            // stride 1.
            int[] column = new int[height];
            Arrays.fill(column, bm.get(i, 0) ? Color.BLACK : Color.WHITE);
            imageBitmap.setPixels(column, 0, 1, i, 0, 1, height);
        }


        return imageBitmap;
    }

}
