/*
 * Runs a VPN service whose tunnel carries only traffic to a synthetic DNS resolver address, then
 * hands the tunnel's file descriptor to the native filtering engine. onStartCommand handles three
 * cases: STOP, RELOAD, and any other action, which starts the tunnel. startVpn shows the
 * foreground notification, configures and establishes the tunnel, then starts the native loop.
 * stopVpn undoes this in the opposite order, and onRevoke and onDestroy both go through it. The
 * tunInterface field and the FilterListManager.running flag are the shared state that these paths
 * read and reset.
 */
package com.lanvivex.app.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.lanvivex.app.MainActivity;
import com.lanvivex.app.core.LanviVexNative;

import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.FilterListManager;
import unnamed.PlatformCompat;

/**
 * Persistenter Hintergrund-Dienst, der das TUN-Interface verwaltet
 * und den nativen DNS-/Blocking-Engine-Loop FD-basiert startet.
 *
 * Routed ausschließlich DNS an einen synthetischen Resolver
 * (10.215.173.2 sowie fd00:215:173::2). Der normale Internetverkehr
 * bleibt außerhalb des VPN.
 */
public final class AdblockVpnService extends VpnService {

    /**
     * Set only after a tunnel is established and reset to null by stopVpn, so startVpn uses it to
     * refuse building a second tunnel.
     */
    public ParcelFileDescriptor tunInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        FilterListManager.init(this);
        // The channel id matches the one passed to NotificationBuilder in startVpn, and low
        // importance keeps the ongoing notification from making a sound.
        NotificationChannel channel = new NotificationChannel(
                "lanvivex_vpn_channel",
                "LanviVex Werbeschutz",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Zeigt an, dass der lokale LanviVex-DNS-Schutz aktiv ist.");
        channel.setShowBadge(false);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, such as the one the system delivers when it restarts a sticky service,
        // has no action, so it falls through to starting the tunnel.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "com.lanvivex.app.vpn.STOP" -> {
                    stopVpn();
                    stopSelf();
                    return START_NOT_STICKY;
                }
                case "com.lanvivex.app.vpn.RELOAD" -> {
                    // Stopping first is required because startVpn returns at once while
                    // tunInterface is set. When the engine is not running, nothing is restarted.
                    if (FilterListManager.running) {
                        stopVpn();
                        startVpn();
                    }
                    return START_STICKY;
                }
                default -> {
                    // START und alle anderen Aktionen starten den Tunnel.
                }
            }
        }
        startVpn();
        return START_STICKY;
    }

    public final void startVpn() {
        // A repeated START while the tunnel is up does nothing, which avoids a second tunnel and a
        // second notification.
        if (tunInterface != null) return;

        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // The notification's stop action sends this STOP intent back to onStartCommand, which
        // tears the tunnel down and ends the service.
        PendingIntent stopIntent = PendingIntent.getService(
                this,
                1,
                new Intent(this, AdblockVpnService.class).setAction("com.lanvivex.app.vpn.STOP"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationBuilder notificationBuilder = new NotificationBuilder(this, "lanvivex_vpn_channel");
        notificationBuilder.contentTitle = NotificationBuilder.limitLength("LanviVex Schutz aktiv");
        notificationBuilder.contentText = NotificationBuilder.limitLength("Werbung & Tracker werden lokal gefiltert");
        Notification base = notificationBuilder.notification;
        base.icon = android.R.drawable.ic_lock_lock;
        base.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationBuilder.silent = true;
        notificationBuilder.contentIntent = contentIntent;
        notificationBuilder.actions.add(new NotificationAction(android.R.drawable.ic_media_pause, "Stoppen", stopIntent));
        Notification notification = notificationBuilder.build();

        // Ab Android 14 wird der Vordergrunddienst über einen eigenen Hilfsaufruf gestartet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PlatformCompat.startForegroundTyped(this, notification);
        } else {
            // The service must enter the foreground promptly after startForegroundService, which
            // is how BootReceiver launches it, so this happens before the tunnel is built.
            startForeground(1001, notification);
        }

        // The resolver addresses are announced as DNS servers and get single-host routes (/32 and
        // /128) into the tunnel, so DNS queries enter the TUN while all other traffic stays on the
        // normal network.
        VpnService.Builder builder = new VpnService.Builder()
                .setSession("LanviVex Werbeschutz")
                .setMtu(1500)
                // DNS-only Routing: Wir leiten nur DNS-Verkehr und nicht Internetverkehr
                .addAddress("10.215.173.1", 32)
                .addDnsServer("10.215.173.2")
                .addRoute("10.215.173.2", 32)
                .addAddress("fd00:215:173::1", 128)
                .addDnsServer("fd00:215:173::2")
                .addRoute("fd00:215:173::2", 128);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Builder-Einstellungen, die erst ab Android 10 verfügbar sind.
            PlatformCompat.configureVpnBuilder(builder);
        }

        try {
            // Excluding this app's own package keeps its traffic out of the tunnel. An unknown
            // package name makes the call throw, and that is caught so setup continues.
            builder.addDisallowedApplication(getPackageName());
        } catch (Exception ignored) {
        }
        for (String excluded : FilterListManager.getExcludedApps()) {
            try {
                builder.addDisallowedApplication(excluded);
            } catch (Exception ignored) {
            }
        }

        // establish returns null when VPN permission is missing or was revoked, and in that case
        // the running flag is cleared and the service leaves the foreground and stops.
        tunInterface = builder.establish();
        if (tunInterface == null) {
            FilterListManager.running = false;
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return;
        }

        int fd = tunInterface.getFd();
        // The native loop works on the raw descriptor, while the ParcelFileDescriptor stays in
        // tunInterface so stopVpn can close it. The running flag mirrors the native result.
        boolean ok = LanviVexNative.INSTANCE.nativeStartTunFd(FilterListManager.nativeHandle, fd);
        FilterListManager.running = ok;
        if (!ok) {
            stopVpn();
            stopSelf();
        }
    }

    public final void stopVpn() {
        // The native loop is told to stop before the descriptor is closed. The null check lets
        // this run when no tunnel exists, as happens from onDestroy after a failed start.
        FilterListManager.running = false;
        LanviVexNative.INSTANCE.nativeStopTun(FilterListManager.nativeHandle);
        try {
            if (tunInterface != null) {
                tunInterface.close();
            }
        } catch (Exception ignored) {
        }
        tunInterface = null;
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onRevoke() {
        // Another VPN or the user has taken the permission away, so the tunnel and the service are
        // shut down.
        stopVpn();
        stopSelf();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }
}
