/*
 * Hosts the Flutter UI and connects it to native code over the method channel
 * com.lanvivex.app/bridge, whose calls go to a DispatchHandler built with this activity. The
 * filter lists are initialised before the channel is registered. A channel result stored in
 * pendingResult is answered when request 4001 returns, and if the user approves, the VPN service
 * is started in the foreground.
 */
package com.lanvivex.app;

import android.content.Intent;

import com.lanvivex.app.vpn.AdblockVpnService;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import unnamed.DispatchHandler;
import unnamed.FilterListManager;

public final class MainActivity extends FlutterActivity {
   public static final int resultCodeNone = 0;

   /**
    * Holds a channel call that is waiting for the outcome of request 4001; null when nothing is
    * waiting.
    */
   public MethodChannel.Result pendingResult;

   @Override
   public final void configureFlutterEngine(FlutterEngine flutterEngine) {
      super.configureFlutterEngine(flutterEngine);
      FilterListManager.init(this);
      MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.lanvivex.app/bridge");
      channel.setMethodCallHandler(new DispatchHandler(this, 24));
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request 4001 is handled. pendingResult is cleared first so the waiting call gets at
      // most one answer.
      if (requestCode == 4001) {
         MethodChannel.Result pending = this.pendingResult;
         this.pendingResult = null;
         // On approval, start the VPN service and report the outcome to the waiting call.
         if (resultCode == RESULT_OK) {
            Intent service = new Intent(this, AdblockVpnService.class);
            service.setAction("com.lanvivex.app.vpn.START");
            // The waiting call is answered true as soon as the service start is requested, not
            // once the service is running.
            this.startForegroundService(service);
            if (pending != null) {
               pending.success(true);
            }
         } else if (pending != null) {
            pending.success(false);
         }
      }
   }
}
