/*
 * Lets work on another thread answer a MethodChannel.Result. runOnUiThread runs the call at once
 * when already on the main thread and posts it otherwise.
 */
package unnamed;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Hands each answer on to result on the activity's main thread.
 */
public final class UpdateResultHandler implements MethodChannel.Result {
   public final Activity activity;
   public final int kind;
   public final MethodChannel.Result result;

   public UpdateResultHandler(Activity activity, int kind, MethodChannel.Result result) {
      this.activity = activity;
      this.kind = kind;
      this.result = result;
   }

   @Override
   public final void success(Object value) {
      // value is captured when success is called, and the later main-thread call passes on that
      // same object.
      activity.runOnUiThread(() -> result.success(value));
   }

   @Override
   public final void error(String code, String message, Object details) {
      // All three arguments are captured now and handed over unchanged.
      activity.runOnUiThread(() -> result.error(code, message, details));
   }

   @Override
   public final void notImplemented() {
      activity.runOnUiThread(result::notImplemented);
   }
}
