/*
 * Writes a configured theme and device name into system settings, guarded by a stored version
 * number. applyIfNeeded compares the version stored in Secure settings under APPLIED_KEY with the
 * identity_version resource integer. If the stored version is already at least that high, it
 * returns. Otherwise it builds key/value pairs from string resources, has merge fold them into the
 * current theme JSON, writes the result back, sets the Global device name, and records the version
 * last.
 */
package com.galtara.vanta.setup;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vanta's theme + name, applied once per identity version.
 *
 * Theme: the Material You choices are written into the single JSON blob at
 * Secure.theme_customization_overlay_packages.
 *
 * Name: Global.device_name.
 */
final class Identity {

    static final String TAG = "VantaSetup";

    /**
     * Each pick's key is joined to this prefix, so "font" is stored under
     * "android.theme.customization.font".
     */
    static final String PREFIX = "android.theme.customization.";
    static final String THEME_KEY = "theme_customization_overlay_packages";
    static final String APPLIED_KEY = "vanta_identity_version";

    /**
     * Merge our picks into the existing theme blob. Null, empty, or malformed
     * stored values start from an empty object rather than crashing.
     *
     * @param picks list of {key, value} pairs
     */
    static String merge(String existingJson, String[][] picks) throws JSONException {
        JSONObject pkgs;
        try {
            pkgs = (existingJson == null || existingJson.isEmpty())
                    ? new JSONObject()
                    : new JSONObject(existingJson);
        } catch (JSONException malformed) {
            // The parse error is discarded, so any earlier contents of an unreadable blob are lost
            // once the merged result is written back.
            pkgs = new JSONObject();
        }

        for (String[] pick : picks) {
            // put replaces a key that is already present, so a stored value for the same key is
            // overwritten while unrelated keys are kept; each pair needs at least two elements.
            pkgs.put(PREFIX + pick[0], pick[1]);
        }
        return pkgs.toString();
    }

    static void applyIfNeeded(Context context) {
        final ContentResolver cr = context.getContentResolver();
        // A missing stored version reads as 0, so a stored 1 with wanted 2 re-applies, while a
        // stored 2 returns early.
        final int wanted = context.getResources().getInteger(R.integer.identity_version);

        // Versioned, not one-shot: raising identity_version makes the next call re-apply.
        if (Settings.Secure.getInt(cr, APPLIED_KEY, 0) >= wanted) {
            return;
        }

        try {
            String[][] picks = {
                {"color_source",     context.getString(R.string.theme_color_source)},
                {"system_palette",   context.getString(R.string.theme_system_palette)},
                {"accent_color",     context.getString(R.string.theme_accent_color)},
                {"theme_style",      context.getString(R.string.theme_theme_style)},
                {"font",             context.getString(R.string.theme_font)},
            };

            String merged = merge(
                Settings.Secure.getString(cr, THEME_KEY), picks);
            Settings.Secure.putString(cr, THEME_KEY, merged);
            Settings.Global.putString(cr, "device_name",
                context.getString(R.string.device_name));
            // Recorded only after both writes succeed, so a JSONException from merge skips this
            // line and the next call tries again.
            Settings.Secure.putInt(cr, APPLIED_KEY, wanted);

            Log.i(TAG, "identity v" + wanted + " applied: " + merged);
        } catch (JSONException e) {
            Log.e(TAG, "identity not applied", e);
        }
    }
}
