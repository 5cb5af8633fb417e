/*
 * Thin wrappers over platform calls that exist only from release 33, so the rest of the code
 * reaches those types only through this class.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Calls into platform APIs of newer releases (33 and up); callers check the release first.
 */
public abstract class BackCompat {
   public static PackageManager.PackageInfoFlags packageInfoFlags() {
      // A flags value of 0 asks for no optional package details.
      return PackageManager.PackageInfoFlags.of(0);
   }

   public static void registerOnBackInvoked(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
      dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
   }

   public static OnBackInvokedCallback toPlatformCallback(Object token) {
      // The token must already be an OnBackInvokedCallback, or the cast throws ClassCastException.
      return (OnBackInvokedCallback) token;
   }
}
