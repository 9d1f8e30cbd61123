/*
 * Posts a copied link to the app's API with type "video" and turns a positive JSON reply into a
 * TiktokPost. startFetchDownload stores the link in static state and sets RUNNING before the
 * request. The response callbacks then broadcast a "POST_DATA" intent. That intent carries the
 * post under "data" on success, and has no extra on a negative status, a parse error or a network
 * failure. Because the link and the post are static, each callback reads whatever link was stored
 * last.
 */
package com.jalvilix.tikloader.utils;

import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jalvilix.tikloader.MyApplication;
import com.jalvilix.tikloader.TiktokPost;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class Downloader {

    /**
     * True from startFetchDownload until the request's onFinish callback runs, after either
     * success or failure, so other code can tell whether a fetch is in flight.
     */
    public static boolean RUNNING;
    private static String copiedLink;
    private static TiktokPost postData;

    public static void startFetchDownload(String copiedLink) {

        RUNNING = true;
        // Must be stored before the request, because the success callback builds the post's link
        // from this field and not from the response.
        Downloader.copiedLink = copiedLink;

        getFromOurApi();
        MyLog.d("TAKATAK","startFetchDownload");
    }

    private static void getFromOurApi() {

        RequestParams params = new RequestParams();
        params.put("link", copiedLink);
        params.put("type", "video");

        // An empty path sends the request to MyApplication.BASE_URL itself.
        ApiController.post("", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                Utility.showToast("Temporary service unavailable");
                // Broadcast without a "data" extra, so listeners still get a reply and can tell
                // that no post arrived.
                Intent i = new Intent("POST_DATA");
                MyApplication.getInstance().sendBroadcast(i);
            }

            @Override
            public void onFinish() {
                RUNNING = false;
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    MyLog.d("MyRes", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    // getBoolean throws if "status" is missing or is not a boolean, which sends
                    // control to the catch below.
                    if (jsonObject.getBoolean("status")) {

                        String postLink = copiedLink;
                        String userNameId = jsonObject.getString("user_name_id");
                        String caption = jsonObject.getString("caption");
                        String thumbUrl = jsonObject.getString("thumbnail");
                        String videoUrl = jsonObject.getString("video");
                        // All four response fields are required; a missing one throws
                        // JSONException, and the code takes the catch path instead of building a
                        // partial post.
                        postData = new TiktokPost(postLink, userNameId, caption, thumbUrl, videoUrl);

                        Intent i = new Intent("POST_DATA");
                        i.putExtra("data", postData);
                        MyApplication.getInstance().sendBroadcast(i);
                    } else {
                        Utility.showToast("Not a valid Takatak URL");
                        Intent i = new Intent("POST_DATA");
                        MyApplication.getInstance().sendBroadcast(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast("Not a valid Takatak URL");
                    Intent i = new Intent("POST_DATA");
                    MyApplication.getInstance().sendBroadcast(i);
                }
            }
        });
    }

}
