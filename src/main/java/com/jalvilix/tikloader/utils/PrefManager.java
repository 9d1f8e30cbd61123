/*
 * Reads and writes settings in the private shared-preferences file "app_pref". The
 * SharedPreferences handle is static and is loaded by the first constructor call, so later
 * instances reuse it whatever context they receive. Each setter opens a fresh editor and applies
 * it. Fixed keys cover the install-API flag and a stored update response, while the permission,
 * string and long accessors take any key.
 */
package com.jalvilix.tikloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    /**
     * Shared by all instances; a PrefManager must be constructed once before any getter or setter
     * runs, or they dereference null.
     */
    private static SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private static final String PREF_NAME = "app_pref";
    public final static String KEY_INSTALL_API = "install_api";

    private final static String KEY_UPDATE_RESPONSE = "update_res";

    public PrefManager(Context context) {

        if (pref == null) {
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    public void setPermissionStatus(String permission, boolean status) {

        editor = pref.edit();
        editor.putBoolean(permission, status);
        // apply() writes to disk in the background, but getters see the new value in memory at
        // once.
        editor.apply();
    }

    public boolean getPermissionStatus(String permission) {
        // A permission that was never stored reads as false.
        return pref.getBoolean(permission, false);
    }

    public void setInstallApiCalled() {

        editor = pref.edit();
        editor.putBoolean(KEY_INSTALL_API, true);
        editor.apply();
    }

    public boolean isInstallApiCalled() {
        return pref.getBoolean(KEY_INSTALL_API, false);
    }

    public String getUpdateResponse() {
        // A missing key returns an empty string here, unlike getStringPreference, which returns
        // null.
        return pref.getString(KEY_UPDATE_RESPONSE, "");
    }

    public void setUpdateResponse(String response) {

        editor = pref.edit();
        editor.putString(KEY_UPDATE_RESPONSE, response);
        editor.apply();
    }

    public String getStringPreference(String key) {
        return pref.getString(key, null);
    }

    public void setStringPreference(String key, String value) {
        editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public long getLongPreference(String key, long defaultValue) {
        return pref.getLong(key, defaultValue);
    }

    public void setLongPreference(String key, long value) {
        editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

}
