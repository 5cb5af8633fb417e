/*
 * Connects back-press targets to an activity's platform back dispatcher. registerCallback wraps
 * the target, registers the wrapper through BackCompat and returns it as a token.
 * unregisterCallback later turns that token back into the platform callback and removes it.
 */
package unnamed;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackCallbacks {

   public static OnBackInvokedDispatcher dispatcherOf(Activity act) {
      return act.getOnBackInvokedDispatcher();
   }

   public static OnBackInvokedCallback registerCallback(Object dispatcher, BackPressTarget callback) {
      Objects.requireNonNull(callback);
      BackCallbackWrapper impl = new BackCallbackWrapper(callback, 0);
      BackCompat.registerOnBackInvoked((OnBackInvokedDispatcher) dispatcher, impl);

      return impl;
   }

   public static void unregisterCallback(Object dispatcher, Object token) {
      OnBackInvokedCallback impl = BackCompat.toPlatformCallback(token);
      ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback(impl);
   }
}
