/*
 * Runs the app's main screen, which has a link field, a card for one fetched post and a history
 * list, along with banner and interstitial ads and an update check that onCreate starts. When the
 * field holds a whole web URL, the input locks and Downloader is started. The result arrives as a
 * "POST_DATA" broadcast whose "data" extra becomes tiktokPost and fills the card. The download
 * button passes that post to Helper, saves it and puts it at the top of historyVideos. A later
 * DownloadManager completion whose id matches the one Helper stored clears the input and switches
 * to the history tab. Both receivers exist only between onResume and onPause.
 */
package com.jalvilix.tikloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jalvilix.tikloader.utils.ApiController;
import com.jalvilix.tikloader.utils.Downloader;
import com.jalvilix.tikloader.utils.MyLog;
import com.jalvilix.tikloader.utils.Utility;
import com.jalvilix.tikloader.view.EditTextGoogleSansRegular;
import com.jalvilix.tikloader.view.SquareImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private Context mContext;
    /**
     * The post from the latest POST_DATA broadcast, or null before one arrives. The thumbnail,
     * download and copy-caption handlers do nothing while it is null or lacks the URL or caption
     * they need.
     */
    private TiktokPost tiktokPost;
    private EditTextGoogleSansRegular linkEditText;
    private ImageView pasteOrClear, postThumbnail;
    private TextView postUserName, postCaption;
    private ProgressBar jobProgress;
    private LinearLayout contentHowTo, contentPost, contentHome, emptyViewHistory;
    private RecyclerView historyRecycler;
    private TextView tabHomeText, tabHistoryText, cardMainHeading;
    private View tabIndicatorHome, tabIndicatorHistory;
    private RelativeLayout contentHistory;
    private VideoHistoryAdapter historyAdapter;
    /**
     * Backing list of historyAdapter, newest first. Each real post is followed by an extra
     * TiktokPost built from "add". For example, stored posts A (older) and B give [B, add, A,
     * add].
     */
    private ArrayList<TiktokPost> historyVideos;
    private AdView adView;
    /**
     * Counted up by isAdShow and set back to zero in onDestroy.
     */
    public int ADS_COUNTER_DOWNLOAD = 0;

    /**
     * Assigned in loadBannerAd. setActiveTab uses it, so it must be set before the first
     * setActiveTab call.
     */
    FrameLayout adContainer;

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        // With mContext cleared, downloadCompleteReceiver skips its UI updates if a completion
        // still arrives.
        mContext = null;
        ADS_COUNTER_DOWNLOAD = 0;
        super.onDestroy();
    }

    /**
     * On success, shows the version dialog and stores the raw response in preferences.
     * showVersionDialog parses the response first, so a non-JSON body throws before either step
     * runs.
     */
    private void getAppUpdate() {
        RequestParams formData = new RequestParams();
        // The request is asynchronous, so onCreate carries on without waiting. The callbacks below
        // run later.
        ApiController.client.get(MyApplication.APP_UPDATE_URL, formData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure is only logged; no dialog is shown and the stored response is left as
                // it was.
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("myResForce", responseString);
                    Utility.showVersionDialog(MainActivity.this, responseString);
                    MyApplication.getInstance().getPrefManager().setUpdateResponse(responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Builds the banner in code, places it in ad_container and requests an ad using Utility's
     * shared request. It also assigns adContainer.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.google_banner));
        adContainer = findViewById(R.id.ad_container);
        adContainer.addView(adView);
        adView.loadAd(Utility.getAdRequestInstance());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);
        // Must run before setActiveTab further down, because this call is what assigns
        // adContainer.
        loadBannerAd();
        getAppUpdate();
        loadInterstitial();
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Clears the translucent status bar flag, then lays the content out behind the status bar
        // with stable insets.
        winParams.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setAttributes(winParams);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        final SquareImageView cardBg = findViewById(R.id.headerBg);
        Glide.with(this)
                .load(R.drawable.background_top)
                .into(cardBg);

        linkEditText = findViewById(R.id.linkEditText);
        pasteOrClear = findViewById(R.id.pasteOrClear);
        jobProgress = findViewById(R.id.jobProgress);
        cardMainHeading = findViewById(R.id.cardMainHeading);
        contentHowTo = findViewById(R.id.contentHowTo);
        contentPost = findViewById(R.id.contentPost);

        postUserName = findViewById(R.id.postUserName);
        postThumbnail = findViewById(R.id.postThumbnail);
        postCaption = findViewById(R.id.postCaption);

        tabHomeText = findViewById(R.id.tabHomeText);
        tabHistoryText = findViewById(R.id.tabHistoryText);

        tabIndicatorHome = findViewById(R.id.tabIndicatorHome);
        tabIndicatorHistory = findViewById(R.id.tabIndicatorHistory);

        contentHome = findViewById(R.id.contentHome);
        contentHistory = findViewById(R.id.contentHistory);

        historyRecycler = findViewById(R.id.historyRecycler);
        emptyViewHistory = findViewById(R.id.emptyViewHistory);

        //init layot
        setHomeLayout(0);
        setActiveTab(0);

        linkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every edit. This includes setText from the paste button, so a pasted URL
                // starts the fetch immediately.
                String link = "";
                if (linkEditText.getText() != null) {
                    link = linkEditText.getText().toString().trim();
                }
                // The icon shows the button's current mode: an empty field shows the paste icon
                // and any other text shows the clear icon. The click handler below picks its
                // branch from the same trimmed text.
                pasteOrClear.setImageDrawable(ContextCompat.getDrawable(mContext,
                        (link.isEmpty() ? R.drawable.ic_library_books_accent_24dp : R.drawable.ic_block_red_24dp)));

                // WEB_URL must match the whole trimmed text, so a link with other words around it
                // does not start a job.
                if (Patterns.WEB_URL.matcher(link).matches()) {
                    startJob();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Stored history is walked from last to first, so the newest post lands at index 0. An
        // "add" entry follows each post, so n stored posts give 2n entries.
        ArrayList<TiktokPost> videoHistory = Helper.getVideoHistory(mContext);
        historyVideos = new ArrayList<>();
        for (int i = videoHistory.size() - 1; i >= 0; i--) {
            historyVideos.add(videoHistory.get(i));
            historyVideos.add(new TiktokPost("add"));
        }
        historyAdapter = new VideoHistoryAdapter(mContext, historyVideos);
        historyRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        historyRecycler.setAdapter(historyAdapter);
        // The empty-state view replaces the list only when nothing was stored.
        historyRecycler.setVisibility(historyVideos.isEmpty() ? View.GONE : View.VISIBLE);
        emptyViewHistory.setVisibility(historyVideos.isEmpty() ? View.VISIBLE : View.GONE);

        //action
        findViewById(R.id.imgPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
            }
        });

        pasteOrClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field means paste. Only the first item of a plain-text primary clip is
                // used. Setting it fires the TextWatcher, which starts a job if the text is a URL.
                String link = linkEditText.getText().toString().trim();
                if (link.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null && clipboard.hasPrimaryClip()) {
                        if (clipboard.getPrimaryClipDescription() != null
                                && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            if (clipboard.getPrimaryClip() != null) {
                                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                                linkEditText.setText(item.getText().toString());
                            }
                        }
                    }
                } else {
                    // Clearing also puts the card back to the how-to layout. The TextWatcher then
                    // sees empty text and starts nothing.
                    linkEditText.setText("");
                    setHomeLayout(0);
                }
            }
        });

        postThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post's original URL in whichever app handles ACTION_VIEW for it.
                if (tiktokPost != null && tiktokPost.getOriginalUrl() != null)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tiktokPost.getOriginalUrl())));
            }
        });

        findViewById(R.id.buttonDownload).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The interstitial is shown first, or loading starts if none exists. Then the
                // download is queued and saved. "add" is inserted at 0 before the post is, so the
                // list reads [post, add, ...], the same order as at startup. The list is now
                // non-empty, so the history view is shown.
                if (tiktokPost != null && tiktokPost.getDownloadUrl() != null) {
                    showInterstitialAd();
                    Helper.downloadTiktokPost(mContext, tiktokPost);
                    Helper.saveVideoInHistory(mContext, tiktokPost);
                    historyVideos.add(0, new TiktokPost("add"));
                    historyVideos.add(0, tiktokPost);
                    historyAdapter.notifyDataSetChanged();
                    historyRecycler.setVisibility(historyVideos.isEmpty() ? View.GONE : View.VISIBLE);
                    emptyViewHistory.setVisibility(historyVideos.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });

        findViewById(R.id.buttonCopyCaption).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tiktokPost != null && tiktokPost.getCaption() != null) {
                    // The caption goes to the clipboard as plain text, and a toast confirms it.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", tiktokPost.getCaption());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, R.string.copied, Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.tabHome).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActiveTab(0);
            }
        });

        findViewById(R.id.tabHistory).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActiveTab(1);
            }
        });
    }

    /**
     * Passing 0 shows the how-to heading and section. Any other value shows the ready heading and
     * the post card.
     */
    private void setHomeLayout(int layout) {
        cardMainHeading.setText(layout == 0 ? R.string.download_how_to : R.string.download_ready);
        contentPost.setVisibility(layout == 0 ? View.GONE : View.VISIBLE);
        contentHowTo.setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing 0 selects the home tab and shows the banner. Any other value selects history and
     * hides the banner. The indicators use INVISIBLE rather than GONE, and onBackPressed reads the
     * home indicator's INVISIBLE state to tell that history is open.
     */
    private void setActiveTab(int layout) {
        if (layout == 0) {
            adContainer.setVisibility(View.VISIBLE);
        }else
            adContainer.setVisibility(View.GONE);
        tabIndicatorHome.setVisibility(layout == 0 ? View.VISIBLE : View.INVISIBLE);
        tabIndicatorHistory.setVisibility(layout != 0 ? View.VISIBLE : View.INVISIBLE);
        tabHomeText.setTextColor(ContextCompat.getColor(mContext, layout == 0 ? R.color.tab_color_active : R.color.tab_color_inactive));
        tabHistoryText.setTextColor(ContextCompat.getColor(mContext, layout == 0 ? R.color.tab_color_inactive : R.color.tab_color_active));
        contentHome.setVisibility(layout == 0 ? View.VISIBLE : View.GONE);
        contentHistory.setVisibility(layout != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // POST_DATA is registered not exported, so broadcasts from other apps cannot reach it.
        // Results sent while the activity is paused are not delivered here, because both receivers
        // are removed in onPause.
        ContextCompat.registerReceiver(this, myDownloadLinkReceiver, new IntentFilter("POST_DATA"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror onResume exactly, because unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(myDownloadLinkReceiver);
        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public void onBackPressed() {
        // On the history tab, back returns to home. Only on the home tab does it leave the
        // activity.
        if (tabIndicatorHome.getVisibility() == View.INVISIBLE) {
            setActiveTab(0);
        } else
            super.onBackPressed();
    }

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null) {
                    // Returns -1 if the extra is absent. Only the download whose id Helper stored
                    // is handled; other DownloadManager completions are ignored.
                    long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    long downloadRequestId = Helper.getDownloadRequestId(context);
                    if (reference == downloadRequestId) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadRequestId);
                        Cursor c = downloadManager.query(query);
                        // The status comes from the first row of the query filtered by that id.
                        // Any status other than successful leaves the screen unchanged.
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // On success the post is already in the list from the download button,
                            // so the list is only refreshed. Then the field is cleared, the card
                            // is reset, and the history tab opens scrolled to the newest entry.
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex) && mContext != null) {
                                //report succes
                                historyAdapter.notifyDataSetChanged();
                                historyRecycler.setVisibility(historyVideos.isEmpty() ? View.GONE : View.VISIBLE);
                                emptyViewHistory.setVisibility(historyVideos.isEmpty() ? View.VISIBLE : View.GONE);
                                linkEditText.setText("");
                                setHomeLayout(0);
                                setActiveTab(1);
                                historyRecycler.scrollToPosition(0);
                                Toast.makeText(mContext, R.string.download_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The cursor is closed whether or not a row was found.
                        c.close();
                    }
                }
            }
        }
    };

    private BroadcastReceiver myDownloadLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Input is re-enabled for every POST_DATA broadcast, even one without a usable post.
            // The card switches to the post only when a download URL is present; otherwise the
            // current layout stays.
            setupInput(true);
            tiktokPost = intent.getParcelableExtra("data");
            if (tiktokPost != null && tiktokPost.getDownloadUrl() != null) {
                setupPostView();
            }
        }
    };

    private void setupInput(boolean enabled) {
        // Passing false locks the field and swaps the paste/clear button for the progress bar.
        // Passing true undoes both.
        linkEditText.setEnabled(enabled);
        jobProgress.setVisibility(enabled ? View.GONE : View.VISIBLE);
        pasteOrClear.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void setupPostView() {
        // The thumbnail is center-cropped and then given 16-pixel rounded corners.
        // setHomeLayout(1) then reveals the filled card.
        Glide.with(this)
                .load(tiktokPost.getThumbnail())
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(16)))
                .into(postThumbnail);
        postUserName.setText(tiktokPost.getUserName());
        postCaption.setText(tiktokPost.getCaption());
        setHomeLayout(1);
    }

    private void startJob() {
        //show progress bar
        setupInput(false);
        // run fetcher job and wait for POST_DATA
        if (!Downloader.RUNNING) {
            // If RUNNING is already true, no new fetch starts. Input still stays locked until some
            // POST_DATA broadcast arrives.
            Downloader.startFetchDownload(linkEditText.getText().toString().trim());
        }
    }

    public  boolean isAdShow(){

        // The count goes up before the test, so only the second and sixth calls return true. For
        // example, calls one to seven give false, true, false, false, false, true, false. After
        // that it stays false until onDestroy resets it.
        ADS_COUNTER_DOWNLOAD++;
        MyLog.d("myAds Sure", "ADS_COUNTER_DOWNLOAD : " + ADS_COUNTER_DOWNLOAD);
        return ADS_COUNTER_DOWNLOAD == 2 || ADS_COUNTER_DOWNLOAD == 6;
    }

    public boolean showInterstitialAd() {
        // When no interstitial exists, one is created and starts loading, and false reports that
        // nothing was shown.
        if (interstitialAd == null){
            loadInterstitial();
            return false;
        }
        interstitialAd.show();
        return true;
    }

    /**
     * Replaced by a new instance every time loadInterstitial runs, including after each close.
     */
    public InterstitialAd interstitialAd;
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.google_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            // After each close, the optional callback runs and then a fresh ad is requested, so
            // the next showInterstitialAd has one.
            public void onAdClosed() {
                super.onAdClosed();
                if (onInterstitialDismissed != null)
                    onInterstitialDismissed.onDismissed();
                loadInterstitial();
            }
        });
        interstitialAd.loadAd(Utility.getAdRequestInstance());
    }

    /**
     * Optional and may stay null. It is called each time an interstitial is closed.
     */
    OnInterstitialDismissed onInterstitialDismissed;

    public void setOnInterstitialDismissed(OnInterstitialDismissed onInterstitialDismissed) {
        this.onInterstitialDismissed = onInterstitialDismissed;
    }

    public interface OnInterstitialDismissed {
        void onDismissed();
    }

}
