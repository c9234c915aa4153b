package com.galtara.vanta.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The start: Android delivers BOOT_COMPLETED here, and the identity is applied.
 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Identity.applyIfNeeded(context);
    }
}
