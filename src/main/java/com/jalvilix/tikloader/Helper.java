/*
 * Persists fetched posts as one JSON string in preferences and hands downloads to the system
 * DownloadManager. saveVideoInHistory reads the whole array, appends one object and writes it all
 * back, and getVideoHistory turns the same five keys back into posts. downloadTiktokPost enqueues
 * the file and records the request id that getDownloadRequestId later returns. It names the file
 * with the same getVideoFileName that getVideoFile uses, so the path opened afterwards is the one
 * the download was written to.
 */
package com.jalvilix.tikloader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.jalvilix.tikloader.utils.PrefManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * History and downloads. The history is a JSON array in preferences, oldest post first; the id of
 * the last download request is kept beside it.
 */
public class Helper {
    private static final String KEY_VIDEO_HISTORY = "video_history";
    private static final String KEY_DOWNLOAD_REQUEST_ID = "download_request_id";

    /**
     * Returns an empty list when nothing is stored. A malformed array, or an entry missing one of
     * the five keys, stops the loop, and the posts parsed before it are still returned. Every post
     * is rebuilt with the five-argument constructor, so its type is "video".
     */
    public static ArrayList<TiktokPost> getVideoHistory(Context context) {
        ArrayList<TiktokPost> videos = new ArrayList<>();
        String history = new PrefManager(context).getStringPreference(KEY_VIDEO_HISTORY);
        if (history == null)
            return videos;
        try {
            JSONArray jsonArray = new JSONArray(history);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject post = jsonArray.getJSONObject(i);
                videos.add(new TiktokPost(post.getString("originalUrl"), post.getString("userName"),
                        post.getString("caption"), post.getString("thumbnail"), post.getString("downloadUrl")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * A null history starts from an empty array. The array is not searched first, so saving the
     * same post twice stores it twice.
     */
    public static void saveVideoInHistory(Context context, TiktokPost tiktokPost) {
        PrefManager prefManager = new PrefManager(context);
        String history = prefManager.getStringPreference(KEY_VIDEO_HISTORY);
        try {
            JSONArray jsonArray = new JSONArray(history == null ? "[]" : history);
            jsonArray.put(new JSONObject()
                    .put("originalUrl", tiktokPost.getOriginalUrl())
                    .put("userName", tiktokPost.getUserName())
                    .put("caption", tiktokPost.getCaption())
                    .put("thumbnail", tiktokPost.getThumbnail())
                    .put("downloadUrl", tiktokPost.getDownloadUrl()));
            prefManager.setStringPreference(KEY_VIDEO_HISTORY, jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues the video with the system DownloadManager into getVideoFile's place and stores the
     * request id that the download-complete broadcast is matched with.
     */
    public static void downloadTiktokPost(Context context, TiktokPost tiktokPost) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(tiktokPost.getDownloadUrl()));
        request.setTitle(tiktokPost.getUserName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, getVideoFileName(tiktokPost));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the new request id; storing it replaces any earlier id, so only the
        // latest download can be matched.
        new PrefManager(context).setLongPreference(KEY_DOWNLOAD_REQUEST_ID, downloadManager.enqueue(request));
    }

    public static long getDownloadRequestId(Context context) {
        // -1 is the default handed to PrefManager for when no download was enqueued.
        return new PrefManager(context).getLongPreference(KEY_DOWNLOAD_REQUEST_ID, -1);
    }

    /**
     * Where downloadTiktokPost saves the post's video: one file per original link.
     */
    public static File getVideoFile(Context context, TiktokPost tiktokPost) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getVideoFileName(tiktokPost));
    }

    private static String getVideoFileName(TiktokPost tiktokPost) {
        // The same link always gives the same name. For example, a hashCode of 255 gives
        // video_ff.mp4, and a negative one such as -1 gives all eight hex digits,
        // video_ffffffff.mp4.
        return "video_" + Integer.toHexString(tiktokPost.getOriginalUrl().hashCode()) + ".mp4";
    }
}
