/*
 * Holds app-wide UI helpers: a single replaceable toast, an update dialog driven by a server JSON
 * response, a store-page opener and an ad request builder. showVersionDialog reads the
 * "update_dialog" object and compares its store_version_code with the installed version code,
 * written as 5. When the server's code is higher, it shows a cancellable or forced dialog. The
 * dialog's Update button calls rateCustom and then finishes the activity.
 */
package com.jalvilix.tikloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.jalvilix.tikloader.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    /**
     * The last toast shown is kept so the next call can cancel it, which replaces the old message
     * instead of queuing behind it.
     */
    private static Toast toast;

    public static void showToast(Context context, String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(String message) {
        // Uses the application context, so code with no activity at hand, such as Downloader's
        // network callbacks, can still show toasts.
        showToast(MyApplication.getInstance(), message);
    }

    /**
     * Throws JSONException before any dialog is built if "update_dialog" or any of its
     * store_version_code, type, message or package fields is missing.
     */
    public static void showVersionDialog(final Activity activity, String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int serverVersionCode = jsonObject.getJSONObject("update_dialog").getInt("store_version_code");
        final String updateType = jsonObject.getJSONObject("update_dialog").getString("type");
        final String updatePackage;
        String message = jsonObject.getJSONObject("update_dialog").getString("message");

        // An empty package value falls back to this app's own package, so the Update button then
        // opens this app's store page.
        updatePackage = TextUtils.isEmpty(jsonObject.getJSONObject("update_dialog").getString("package")) ? activity.getPackageName() : jsonObject.getJSONObject("update_dialog").getString("package");

        // 5 is the installed app's version code
        if (5 < serverVersionCode) {
            MyLog.d("myDialog", "in condition");

            // Worked cases: server code 6 with type "Normal" shows a cancellable dialog with a
            // Cancel button; "FORCE" shows one with no way out but Update; "none" or any other
            // type returns silently; server code 5 or lower shows nothing.
            if (updateType.equalsIgnoreCase("none")) {
                return;
            }

            boolean isForceUpdateDialog;
            if (updateType.equalsIgnoreCase("force")) {
                isForceUpdateDialog = true;
            } else if (updateType.equalsIgnoreCase("normal")) {
                isForceUpdateDialog = false;
            } else {
                return;
            }
            MyLog.d("myDialog", "create dialog");

            if (TextUtils.isEmpty(message))
                message = "New version of app available on play store please update for more interesting features.!";
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // A forced dialog ignores back presses and outside taps and gets no Cancel button
            // below, so Update is its only exit.
            builder.setCancelable(!isForceUpdateDialog);

            builder.setTitle("Update")
                    .setMessage(message)
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rateCustom(activity, updatePackage);
                            // Runs after the store intent is started, then finishes this activity
                            // and those below it in the task with the same affinity.
                            activity.finishAffinity();
                        }
                    });
            if (!isForceUpdateDialog) {
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
            builder.show();

        }
    }

    public static void rateCustom(Context context, String updatePackage) {

        // The market: scheme targets an installed store app; when no activity handles it, the
        // catch opens the store's web page instead.
        Uri uri = Uri.parse("market://details?id=" + updatePackage);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // On Lollipop and later, the store opens as a separate document in recents; older versions
        // open it in a new, cleared task. NO_HISTORY in both cases drops it from the back stack
        // once the user leaves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        } else {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // The web fallback is started without the flags set above.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + updatePackage)));
        }
    }

    public static AdRequest getAdRequestInstance() {
        // A new request is built on each call, with one fixed device registered as a test device
        // for ad serving.
        return new AdRequest.Builder().addTestDevice("9FE513882E25DA69A825B4CDD6014E0D").build();
    }
}
