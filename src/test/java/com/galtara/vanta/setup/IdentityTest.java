/*
 * Tests the identity that is written into system settings on boot, using Robolectric's in-memory
 * settings and resources. A BOOT_COMPLETED broadcast should merge five theme picks from string
 * resources into the JSON stored at THEME_KEY, set the global device name and record the resource
 * identity_version at APPLIED_KEY. The version gate is tested by calling applyIfNeeded directly,
 * and merge is tested on both well-formed and unparseable JSON.
 */
package com.galtara.vanta.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The boot job, the version gate and merge's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    @Test
    public void bootBroadcastAppliesIdentityFromResources() throws Exception {
        // An unrelated key is stored first, so the test can show the theme is merged into the
        // existing JSON instead of replacing it.
        Settings.Secure.putString(cr, Identity.THEME_KEY, "{\"other\":\"kept\"}");

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the queued broadcast, so the receiver has finished before
        // the settings are read.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject theme = new JSONObject(Settings.Secure.getString(cr, Identity.THEME_KEY));
        assertEquals("kept", theme.getString("other"));
        String[] keys = {"color_source", "system_palette", "accent_color", "theme_style", "font"};
        int[] ids = {R.string.theme_color_source, R.string.theme_system_palette,
                R.string.theme_accent_color, R.string.theme_theme_style, R.string.theme_font};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(context.getString(ids[i]), theme.getString(Identity.PREFIX + keys[i]));
        }
        // Six entries are the one kept key plus the five prefixed picks, so nothing else was
        // added.
        assertEquals(6, theme.length());
        assertEquals("Vanta", Settings.Global.getString(cr, "device_name"));
        assertEquals(context.getResources().getInteger(R.integer.identity_version),
                Settings.Secure.getInt(cr, Identity.APPLIED_KEY));
    }

    @Test
    public void versionGateSkipsAtOrAboveAndReappliesBelow() {
        int wanted = context.getResources().getInteger(R.integer.identity_version);
        // A stored version equal to or above the wanted one must leave theme and device name
        // unset.
        for (int stored : new int[] {wanted, wanted + 1}) {
            Settings.Secure.putInt(cr, Identity.APPLIED_KEY, stored);
            Identity.applyIfNeeded(context);
            assertNull(Settings.Secure.getString(cr, Identity.THEME_KEY));
            assertNull(Settings.Global.getString(cr, "device_name"));
        }

        // One below, such as stored 2 against wanted 3, triggers a full apply and stores 3.
        Settings.Secure.putInt(cr, Identity.APPLIED_KEY, wanted - 1);
        Identity.applyIfNeeded(context);
        assertEquals("Vanta", Settings.Global.getString(cr, "device_name"));
        assertEquals(wanted, Settings.Secure.getInt(cr, Identity.APPLIED_KEY, 0));
    }

    @Test
    public void mergeReplacesKeyKeepsOthersAndDropsMalformedBlob() throws Exception {
        String[][] picks = {{"font", "new"}};

        JSONObject merged = new JSONObject(Identity.merge(
                "{\"android.theme.customization.font\":\"old\",\"other\":\"kept\"}", picks));
        assertEquals("new", merged.getString("android.theme.customization.font"));
        assertEquals("kept", merged.getString("other"));
        assertEquals(2, merged.length());

        // JSON that fails to parse is dropped, so only the pick remains, under its full key.
        assertEquals("{\"android.theme.customization.font\":\"new\"}",
                Identity.merge("{not json", picks));
    }
}
