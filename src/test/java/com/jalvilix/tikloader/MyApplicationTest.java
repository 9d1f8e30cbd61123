/*
 * Checks the calls MyApplication makes to the server at startup. One is the install report, sent
 * until a flag in PrefManager is set. The other is the update check, whose answer
 * Utility.showVersionDialog turns into an optional or a forced dialog. Tests that change server
 * state restore it in finally, so the shared server and data stay as shipped for the next class.
 */
package com.jalvilix.tikloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jalvilix.tikloader.utils.PrefManager;
import com.jalvilix.tikloader.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import apiserver.ApiServer;

public class MyApplicationTest extends AppTestBase {

    /**
     * Builds an update answer with an empty message and package. The tests treat 5 as the
     * installed version code: update(5, "normal") shows nothing, while update(6, "normal") shows
     * the dialog.
     */
    private static String update(int storeVersionCode, String type) {
        return "{\"update_dialog\":{\"store_version_code\":" + storeVersionCode + ",\"type\":\"" + type
                + "\",\"message\":\"\",\"package\":\"\"}}";
    }

    @Test
    public void installIsReportedOncePerInstall() throws Exception {
        MyApplication app = MyApplication.getInstance();
        PrefManager prefManager = app.getPrefManager();
        waitFor(prefManager::isInstallApiCalled);
        // Reports counted so far under this app's key.
        int reports = server.installs.get(MyApplication.get());

        // A second onCreate finds the flag set and sends no report, so the count stays the same.
        app.onCreate();
        settle();
        assertEquals(reports, (int) server.installs.get(MyApplication.get()));
    }

    @Test
    public void refusedInstallReportLeavesFlagUnset() throws Exception {
        MyApplication app = MyApplication.getInstance();
        waitFor(app.getPrefManager()::isInstallApiCalled);
        // Clearing the preferences unsets the flag, so onCreate reports again.
        app.getSharedPreferences("app_pref", 0).edit().clear().commit();
        server.stop();
        ApiServer otherKey = new ApiServer(data, MyApplication.get() + "-other");
        otherKey.start(ApiServer.port());
        try {
            app.onCreate();
            // The report reaches the server, which records it but refuses the mismatched key; the
            // flag must then stay unset.
            waitFor(() -> otherKey.installs.containsKey(MyApplication.get()));
            settle();
            assertFalse(app.getPrefManager().isInstallApiCalled());
        } finally {
            otherKey.stop();
            server.start(ApiServer.port());
        }
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        Path update = data.resolve("update.json");
        String shipped = Files.readString(update);
        String newer = update(6, "normal");
        Files.writeString(update, newer);
        try {
            MainActivity activity = startMain();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(dialog).isCancelable());
            assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            // The raw answer is stored as received.
            assertEquals(newer, MyApplication.getInstance().getPrefManager().getUpdateResponse());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            Intent market = shadowOf(activity).getNextStartedActivity();
            // The update button opens the store page for the app's package.
            assertEquals("market://details?id=com.jalvilix.tikloader", market.getDataString());
        } finally {
            Files.writeString(update, shipped);
        }
    }

    @Test
    public void forceUpdateDialogCannotBeCancelled() throws Exception {
        Utility.showVersionDialog(startMain(), update(6, "force"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void currentVersionOrTypeNoneShowsNoDialog() throws Exception {
        MainActivity activity = startMain();
        // Waits out the startup update check, which shows nothing with the shipped data.
        settle();
        Utility.showVersionDialog(activity, update(5, "normal"));
        Utility.showVersionDialog(activity, update(6, "none"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
