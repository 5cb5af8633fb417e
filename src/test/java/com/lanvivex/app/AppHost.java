/*
 * Drives one MainActivity synchronously on the test thread. post dispatches a call to the bridge
 * channel and idles, send and call then keep idling until an answer arrives, and idle is where the
 * host plays Android: it drains the main looper, handles the activity and service starts that
 * Robolectric's shadows recorded, and drains again. FilterListManager's static state is shared by
 * every instance, which is why the constructor resets it first.
 */
package com.lanvivex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanvivex.app.core.LanviVexNative;
import com.lanvivex.app.streaming.CleanStreamingActivity;
import com.lanvivex.app.vpn.AdblockVpnService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.FilterListManager;

/**
 * The host's part for tests and the start example: starts MainActivity on a fresh engine, sends
 * method calls to its channel the way the Dart side does, and does Android's part: approves the
 * VPN consent request and starts the services and activities the app recorded.
 */
public final class AppHost {
    public final MainActivity activity;
    public ServiceController<AdblockVpnService> vpn;
    public CleanStreamingActivity browser;
    /**
     * Set this to false before a call to leave the consent request unanswered, so the app never
     * receives a result for it.
     */
    public boolean approveConsent = true;
    public boolean verbose;
    private int startId;

    public AppHost() {
        // FilterListManager's state is static and outlives a host, so a tunnel still running from
        // an earlier host is stopped before the flags are cleared.
        if (FilterListManager.initialized) {
            LanviVexNative.INSTANCE.nativeStopTun(FilterListManager.nativeHandle);
        }
        FilterListManager.initialized = false;
        FilterListManager.running = false;
        // setup takes the activity through create, start and resume, so the Flutter engine and
        // channel exist before the first call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static final class Answer implements MethodChannel.Result {
        /**
         * The fields are volatile because an answer may be set from a background thread while send
         * polls on the test thread.
         */
        public volatile String kind;
        public volatile Object value;

        @Override public void success(Object result) { value = result; kind = "success"; }
        /**
         * An error keeps its code and message as text, so a failed assertion can show them.
         */
        @Override public void error(String code, String message, Object details) { value = code + ": " + message; kind = "error"; }
        @Override public void notImplemented() { kind = "notImplemented"; }
        @Override public String toString() { return kind + (value != null ? " " + value : ""); }
    }

    /** Sends method with arguments given as key, value pairs, without waiting for the answer. */
    public Answer post(String method, Object... keyValues) {
        Map<String, Object> args = new LinkedHashMap<>();
        // Arguments are read as pairs in order; an odd last argument is dropped, and keys must be
        // Strings.
        for (int i = 0; i + 1 < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Answer answer = new Answer();
        // Sends the call straight into the engine's dispatcher under the channel name, with answer
        // receiving the reply.
        activity.getFlutterEngine().getDartExecutor().dispatch("com.lanvivex.app/bridge", new MethodCall(method, args), answer);
        // Idling at once lets answers given on the main thread arrive before post returns.
        idle();
        return answer;
    }

    /** Sends method and waits up to 20 s for the answer. */
    public Answer send(String method, Object... keyValues) {
        Answer answer = post(method, keyValues);
        // Polls every 10 ms and idles after each sleep, because answers posted back to the main
        // looper run only when it is idled. After 20 s the loop stops and kind stays null.
        for (long end = System.currentTimeMillis() + 20000; answer.kind == null && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
        return answer;
    }

    /** The success value of method, failing on any other answer. */
    public Object call(String method, Object... keyValues) {
        Answer answer = send(method, keyValues);
        // notImplemented, an error and a timeout (kind null) all fail here, with the method and
        // the answer in the message.
        if (!"success".equals(answer.kind)) throw new AssertionError(method + " answered " + answer);
        return answer.value;
    }

    /** Runs posted work and does Android's part for what the app asked of it. */
    public void idle() {
        // The first drain runs posted work, so the activity and service starts get recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // 4001 is the request code that is treated as the VPN consent request.
            if (started.requestCode == 4001) {
                // With approveConsent off, the request is taken from the queue and never answered.
                if (!approveConsent) continue;
                // A null prepare result makes later VpnService.prepare calls report that consent
                // is already given.
                ShadowVpnService.setPrepareResult(null);
                say("approved the VPN consent request");
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            } else if (started.intent.getComponent() != null
                    && started.intent.getComponent().getClassName().equals(CleanStreamingActivity.class.getName())) {
                say("started CleanStreamingActivity " + started.intent.getExtras());
                // Each launch replaces browser with a new activity built from the started intent,
                // so tests see the latest one.
                browser = Robolectric.buildActivity(CleanStreamingActivity.class, started.intent).setup().get();
            }
        }
        Intent service;
        while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            say("started AdblockVpnService with " + service.getAction());
            // One service instance is created on the first start and reused; each later intent
            // becomes another onStartCommand with a rising start id.
            if (vpn == null) vpn = Robolectric.buildService(AdblockVpnService.class, service).create();
            vpn.withIntent(service).startCommand(0, ++startId);
            // A service that stopped itself is destroyed and dropped, so the next start builds a
            // new one.
            if (shadowOf(vpn.get()).isStoppedBySelf()) {
                vpn.destroy();
                vpn = null;
            }
        }
        // The second drain runs whatever the delivered results and service commands posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void say(String line) {
        if (verbose) System.out.println("   (host: " + line + ")");
    }
}
