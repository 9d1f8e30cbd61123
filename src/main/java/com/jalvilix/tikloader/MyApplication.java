/*
 * Sets up process-wide state when the app starts. It keeps a static reference to itself and one
 * PrefManager, and fills the share text and the static URL fields. The URLs come from native
 * methods in native-lib, which the static block loads. The URL fields are set only in onCreate, so
 * other screens read them afterwards. On each launch, sendDownloadCount sends one request to the
 * URL from getCount until a response reports status true, after which it stops for good.
 */
package com.jalvilix.tikloader;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jalvilix.tikloader.utils.ApiController;
import com.jalvilix.tikloader.utils.PrefManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {
    public static String subject = "MX Takatak Video Downloader";
    public static String SHARE_APP_TEXT = "";
    public static String SHARE_CONTENT_TEXT = "";
    private static MyApplication instance;
    private PrefManager prefManager;
    public static String BASE_URL = "";
    public static String PRIVACY_URL = "";
    public static String APP_UPDATE_URL = "";

    /**
     * Returns the instance stored in onCreate, or null before that runs.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefManager = new PrefManager(this);
        // Embeds the installed package name, so the shared store link points to this app's id.
        SHARE_APP_TEXT = "Want to download Mx Takatak Videos without watermark? then download this app.\n\n" +
                "Available on Play Store: https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3DappShare";
        SHARE_CONTENT_TEXT = SHARE_APP_TEXT;
        // Assigned from native methods. MainActivity's update check and PrivacyPolicy read these
        // fields later.
        BASE_URL = getOur();
        APP_UPDATE_URL = getUp();
        PRIVACY_URL = getPr();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        sendDownloadCount();
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }

    private void sendDownloadCount() {
        // After a success response, the stored flag makes every later launch return here without
        // sending a request.
        if (prefManager.isInstallApiCalled()) {
            Log.d("MyCount", "All ready called:");
            return;
        }

        RequestParams formData = new RequestParams();
        formData.put("oklol", get());
        ApiController.client.get(getCount(), formData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Only a JSON body whose boolean "status" is true sets the flag. A false
                    // value, a missing key or a non-JSON body leaves it unset, so the request runs
                    // again on the next launch.
                    JSONObject jsonObject = new JSONObject(responseString);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        prefManager.setInstallApiCalled();
                        Log.d("MyCount", "Res Success: " + responseString);
                    } else
                        Log.d("MyCount", "Res Failed : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    static {
        // Loaded in the static initializer, so the native methods below are bound before onCreate
        // calls them.
        System.loadLibrary("native-lib");
    }

    public static native String get();

    public static native String getCount();

    public static native String getUp();

    public static native String getPr();

    public static native String getOur();


}
