/*
 * Opens PrivacyPolicy the way MainActivity does and checks its WebView. The policy page comes from
 * the server and the up button finishes the activity. Back walks the page history, and mail and
 * phone links go to other apps while http links stay in the WebView.
 */
package com.jalvilix.tikloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class PrivacyPolicyTest extends AppTestBase {

    private static PrivacyPolicy openFromMain() {
        // Robolectric records the started intent but does not launch it, so the policy activity is
        // built from that intent.
        MainActivity main = startMain();
        main.findViewById(R.id.imgPrivacy).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
    }

    @Test
    public void privacyIconOpensPolicyPage() {
        PrivacyPolicy policy = openFromMain();
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle());
        WebView webView = policy.findViewById(R.id.webViewPrivacy);
        // The page URL is on the local server's port.
        assertEquals("http://localhost:" + apiserver.ApiServer.port() + "/privacy", shadowOf(webView).getLastLoadedUrl());

        policy.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(policy.isFinishing());
    }

    @Test
    public void phoneAndMailLinksGoToAnotherApp() {
        PrivacyPolicy policy = openFromMain();
        WebView webView = policy.findViewById(R.id.webViewPrivacy);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // true means the WebView does not load the link itself; an activity is started with it
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:privacy@example.com"));
        assertEquals("mailto:privacy@example.com", shadowOf(policy).getNextStartedActivity().getDataString());

        // A device with no app for the link, such as a tablet for tel:, leaves the screen open.
        shadowOf(policy.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"));
        assertFalse(policy.isFinishing());

        // An http link stays in the WebView and starts no activity.
        client.shouldOverrideUrlLoading(webView, "http://localhost/terms");
        assertEquals("http://localhost/terms", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void backWalksWebViewHistory() {
        PrivacyPolicy policy = openFromMain();
        WebView webView = policy.findViewById(R.id.webViewPrivacy);
        shadowOf(webView).setCanGoBack(true);
        policy.onBackPressed();
        // Back with WebView history steps back one page and keeps the activity open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(policy.isFinishing());
    }
}
