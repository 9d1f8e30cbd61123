/*
 * Drives MainActivity end to end against the local server. Typing or pasting a link starts a fetch
 * and the preview fills in. Downloading enqueues a request and adds the post to history, and a
 * matching completion broadcast resets the screen. Most tests go through fetch, which waits for
 * the link field to unlock. History tests seed preferences through Helper before the activity
 * starts, so the activity finds those posts when it opens.
 */
package com.jalvilix.tikloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
    /**
     * The server data holds a post for this link; fetchFillsPreview shows its user name and
     * caption.
     */
    private static final String LINK = "https://video.example.com/v/1001";

    /**
     * Checks only the view's own flag, unlike isShown, which also looks at the parents.
     */
    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types the link and waits until the answer unlocks the field. */
    private static EditText fetch(MainActivity activity, String link) throws InterruptedException {
        EditText linkEditText = activity.findViewById(R.id.linkEditText);
        linkEditText.setText(link);
        assertFalse(linkEditText.isEnabled());
        assertTrue(shown(activity, R.id.jobProgress));
        waitFor(linkEditText::isEnabled);
        return linkEditText;
    }

    private static TiktokPost samplePost(String id) {
        return new TiktokPost("https://video.example.com/v/" + id, "@user" + id, "caption " + id,
                "http://localhost/files/thumb" + id + ".png", "http://localhost/files/video" + id + ".mp4");
    }

    @Test
    public void startsOnHomeWithHowToCardAndBanner() {
        MainActivity activity = startMain();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(shown(activity, R.id.contentHome) && shown(activity, R.id.contentHowTo));
        assertFalse(shown(activity, R.id.contentHistory) || shown(activity, R.id.contentPost));
        assertEquals("How to download", text(activity.getWindow().getDecorView(), R.id.cardMainHeading));
        FrameLayout adContainer = activity.findViewById(R.id.ad_container);
        assertTrue(adContainer.isShown() && adContainer.getChildAt(0) instanceof AdView);
        // A fresh install has no history, so the empty view stands in place of the list.
        assertTrue(shown(activity, R.id.emptyViewHistory));
        assertFalse(shown(activity, R.id.historyRecycler));
        // The link field uses a custom typeface, not the platform default.
        assertNotSame(Typeface.DEFAULT, ((EditText) activity.findViewById(R.id.linkEditText)).getTypeface());
    }

    @Test
    public void pasteFetchesClipboardLinkAndClearReturnsToHowTo() throws Exception {
        MainActivity activity = startMain();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", LINK));
        EditText linkEditText = activity.findViewById(R.id.linkEditText);
        // With the field empty the button pastes; once the field holds text the same button clears
        // it, as the second click shows.
        activity.findViewById(R.id.pasteOrClear).performClick();
        assertEquals(LINK, linkEditText.getText().toString());
        assertFalse(linkEditText.isEnabled());
        // The paste's fetch is done once the preview card shows.
        waitFor(() -> shown(activity, R.id.contentPost));

        activity.findViewById(R.id.pasteOrClear).performClick();
        assertEquals("", linkEditText.getText().toString());
        assertTrue(shown(activity, R.id.contentHowTo));
        assertFalse(shown(activity, R.id.contentPost));
    }

    @Test
    public void fetchFillsPreview() throws Exception {
        MainActivity activity = startMain();
        fetch(activity, LINK);
        View screen = activity.getWindow().getDecorView();
        assertEquals("@sunny_trails", text(screen, R.id.postUserName));
        assertEquals("Morning hike above the clouds #outdoors", text(screen, R.id.postCaption));
        assertEquals("Your video is ready", text(screen, R.id.cardMainHeading));
        ImageView thumbnail = activity.findViewById(R.id.postThumbnail);
        // The thumbnail arrives asynchronously, after the text fields are already filled.
        waitFor(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void unknownLinkOrTextAroundLinkGivesNoPreview() throws Exception {
        MainActivity activity = startMain();
        // 9999 has no post on the server, so the answer is an error toast and no preview.
        fetch(activity, "https://video.example.com/v/9999");
        assertEquals("Not a valid Takatak URL", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity, R.id.contentPost));

        EditText linkEditText = activity.findViewById(R.id.linkEditText);
        linkEditText.setText("see " + LINK);
        // The field is still enabled right after setText: text around the link starts no request
        // at all.
        assertTrue(linkEditText.isEnabled());
    }

    @Test
    public void unreachableServerUnlocksInput() throws Exception {
        MainActivity activity = startMain();
        // Lets the startup requests finish first, so stopping the server only fails the fetch
        // under test.
        settle();
        server.stop();
        try {
            fetch(activity, LINK);
        } finally {
            // Restarted on the same port in finally; without this, every later test would lose the
            // server.
            server.start(apiserver.ApiServer.port());
        }
        assertEquals("Temporary service unavailable", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity, R.id.contentPost));
    }

    @Test
    public void thumbnailOpensOriginalPost() throws Exception {
        MainActivity activity = startMain();
        fetch(activity, LINK);
        activity.findViewById(R.id.postThumbnail).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The thumbnail opens the link the user typed, not a URL from the server's answer.
        assertEquals(LINK, intent.getDataString());
    }

    @Test
    public void copyCaptionFillsClipboard() throws Exception {
        MainActivity activity = startMain();
        fetch(activity, LINK);
        activity.findViewById(R.id.buttonCopyCaption).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Morning hike above the clouds #outdoors", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Caption copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadEnqueuesSavesAndCompletes() throws Exception {
        MainActivity activity = startMain();
        EditText linkEditText = fetch(activity, LINK);
        activity.findViewById(R.id.buttonDownload).performClick();

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = Helper.getDownloadRequestId(activity);
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(id);
        // The download URL comes from the server's answer and points at its own port.
        assertEquals(Uri.parse("http://localhost:" + apiserver.ApiServer.port() + "/files/video1001.mp4"),
                shadowOf(request).getUri());
        assertEquals(LINK, Helper.getVideoHistory(activity).get(0).getOriginalUrl());
        RecyclerView historyRecycler = activity.findViewById(R.id.historyRecycler);
        // Two items: the saved post followed by its ad row.
        assertEquals(2, historyRecycler.getAdapter().getItemCount());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // id + 1 belongs to no request of this app, so the screen must not change.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        settle();
        assertEquals(LINK, linkEditText.getText().toString());
        assertTrue(shown(activity, R.id.contentHome));

        // Only the broadcast with the stored id clears the field and brings back the how-to card
        // and history.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        assertEquals("", linkEditText.getText().toString());
        assertTrue(shown(activity, R.id.contentHowTo) && shown(activity, R.id.contentHistory));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyShowsSavedPostsNewestFirstWithAds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saved oldest first: post 1, then post 2.
        Helper.saveVideoInHistory(app, samplePost("1"));
        Helper.saveVideoInHistory(app, samplePost("2"));
        MainActivity activity = startMain();
        activity.findViewById(R.id.tabHistory).performClick();
        settle();
        RecyclerView historyRecycler = activity.findViewById(R.id.historyRecycler);
        // Two posts, each followed by an ad, make four rows, newest post first: @user2, ad,
        // @user1, ad.
        assertEquals(4, historyRecycler.getAdapter().getItemCount());
        assertEquals("@user2", text(historyRecycler.getChildAt(0), R.id.historyUserName));
        assertTrue(((FrameLayout) historyRecycler.getChildAt(1)).getChildAt(0) instanceof AdView);
        assertEquals("@user1", text(historyRecycler.getChildAt(2), R.id.historyUserName));
        assertFalse(shown(activity, R.id.emptyViewHistory));

        // Back from the history tab returns to home instead of finishing.
        activity.onBackPressed();
        assertTrue(shown(activity, R.id.contentHome));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void historyItemOpensAndSharesDownloadedFile() throws Exception {
        Helper.saveVideoInHistory(RuntimeEnvironment.getApplication(), samplePost("1"));
        MainActivity activity = startMain();
        activity.findViewById(R.id.tabHistory).performClick();
        settle();
        View item = ((RecyclerView) activity.findViewById(R.id.historyRecycler)).getChildAt(0);

        item.findViewById(R.id.historyOpen).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        // The URI goes through the app's file provider, and the grant flag lets the player read
        // it.
        assertEquals("com.jalvilix.tikloader.provider", open.getData().getAuthority());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        item.findViewById(R.id.historyShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Open and Share hand out the same content URI.
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(MyApplication.subject, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(MyApplication.SHARE_CONTENT_TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadShowsInterstitialAndBannerHidesOnHistory() throws Exception {
        MainActivity activity = startMain();
        boolean[] dismissed = {false};
        // Here the interstitial is dismissed at once during the download click, so the flag is
        // already true when the click returns.
        activity.setOnInterstitialDismissed(() -> dismissed[0] = true);
        InterstitialAd shownAd = activity.interstitialAd;
        fetch(activity, LINK);
        activity.findViewById(R.id.buttonDownload).performClick();
        assertTrue(dismissed[0]);
        assertNotNull(activity.interstitialAd);
        // A fresh interstitial replaces the one just shown.
        assertNotSame(shownAd, activity.interstitialAd);

        activity.findViewById(R.id.tabHistory).performClick();
        // The banner hides on the history tab and comes back on home.
        assertFalse(shown(activity, R.id.ad_container));
        activity.findViewById(R.id.tabHome).performClick();
        assertTrue(shown(activity, R.id.ad_container));
    }
}
