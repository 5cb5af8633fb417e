/*
 * Starts the VPN service after boot, but only when the stored auto_start preference is true.
 */
package com.lanvivex.app.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import unnamed.FilterListManager;

/**
 * Startet den VPN-Dienst optional nach einem Neustart automatisch.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) return;

        FilterListManager.init(context);
        if (FilterListManager.prefs.getBoolean("auto_start", false)) {
            // prepare returns a consent intent while VPN permission is still missing, and a
            // receiver cannot show that screen, so the service starts only when the result is
            // null.
            Intent vpnIntent = VpnService.prepare(context);
            if (vpnIntent == null) {
                Intent start = new Intent(context, AdblockVpnService.class).setAction("com.lanvivex.app.vpn.START");
                context.startForegroundService(start);
            }
        }
    }
}
