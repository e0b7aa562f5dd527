/*
 * Shows a featured-content web page inside the shared main layout with JavaScript turned on. A
 * progress dialog stays visible while each page loads, and load errors appear as short toasts
 * carrying the WebView's description.
 */
package com.pritetor.sclsnj;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pritetor.sclsnj.ctactivities.CTBaseActivity;

public class FeaturedActivity extends CTBaseActivity
{
    ProgressDialog pd;
    WebView webView;

    @Override
    protected void onCreate(Bundle b)
    {
        super.setContentView(R.layout.activity_main);

        stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_webview);
        stub.inflate();

        screenName = "Featured";
        super.onCreate(b);



        // The dialog is shown once here, then shown again on every page start and hidden on every
        // page finish, so following a link inside the WebView brings it back.
        pd = ProgressDialog.show(this, "Loading", "", true);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Toast.makeText(FeaturedActivity.this.getBaseContext(), description, Toast.LENGTH_SHORT).show();
            }
            // On API 23 and later this overload is called for errors on any resource, not only the
            // main page, so failed subresources also raise a toast.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr)
            {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                pd.show();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                pd.dismiss();
            }
        });
        webView.loadUrl("https://www.publiclibrary.example/featured");

    }
}
