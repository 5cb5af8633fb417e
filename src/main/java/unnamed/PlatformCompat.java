/*
 * Static wrappers that each make one platform call with fixed arguments, for a Service or a
 * VpnService.Builder the caller passes in.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.net.VpnService;

/**
 * Calls into platform APIs of newer releases; callers check the release first.
 */
public abstract class PlatformCompat {
   /**
    * API 34: the foreground service type is the one the manifest declares for the VPN service.
    */
   public static void startForegroundTyped(Service service, Notification notification) {
      // 1001 is the notification id; startForeground posts the notification under it and keeps the
      // service in the foreground.
      service.startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
   }

   /**
    * API 29: the tunnel is not metered.
    */
   public static void configureVpnBuilder(VpnService.Builder builder) {
      builder.setMetered(false);
   }
}
