/*
 * Shows the page at MyApplication.PRIVACY_URL in a WebView with JavaScript enabled, under a
 * toolbar whose up arrow closes the screen. Most links open in the same WebView, and the progress
 * bar shows until the next page finishes. Back first steps through the WebView's history before
 * leaving the activity.
 */
package com.jalvilix.tikloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PrivacyPolicy extends AppCompatActivity {
    private ProgressBar progressBarPrivacy;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar cannot be null here, because the toolbar was installed as the action bar
        // on the line above.
        getSupportActionBar().setTitle("Privacy Policy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webview = findViewById(R.id.webViewPrivacy);
        progressBarPrivacy = findViewById(R.id.progressBarPrivacy);
        getPrivacyPolicy();
    }

    private void getPrivacyPolicy() {
        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone, SMS, MMS and mail links are handed to another app through ACTION_VIEW
                // instead of loading in the WebView. Where no app handles them the tap does nothing.
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                } else {
                    // Any other URL loads in this same WebView with the progress bar shown.
                    // Returning true stops the WebView from also handling the URL itself.
                    view.loadUrl(url);
                    progressBarPrivacy.setVisibility(View.VISIBLE);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress bar whenever a page finishes, including the first load.
                progressBarPrivacy.setVisibility(View.GONE);
            }

            // Load errors are not reported to the user.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        webview.loadUrl(MyApplication.PRIVACY_URL);
    }

    @Override
    public void onBackPressed() {
        // Back moves through pages opened inside the WebView first, and closes the screen only
        // when there is no page history left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes this activity, returning to the screen that opened it.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
