/*
 * Adapts one target object to many callback interfaces: each instance stores a target and a kind
 * code, and each callback casts target to the type it expects and forwards the call to it.
 * dispatchValue, onFrame, dispatchTimed, onValue and requestUnbuffered pick a branch by kind,
 * while the other callbacks use target directly. The kind chosen at construction must therefore
 * match the target's runtime type, or a ClassCastException follows. onMethodCall is the largest
 * path: with a MainActivity target it serves a Flutter method channel that reads and updates the
 * ad-block settings, filter lists and custom rules held by FilterListManager, drives the native
 * filter engine, and starts or stops the VPN service.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.view.MotionEvent;

import com.lanvivex.app.MainActivity;
import com.lanvivex.app.core.LanviVexNative;
import com.lanvivex.app.streaming.CleanStreamingActivity;
import com.lanvivex.app.vpn.AdblockVpnService;

import io.flutter.embedding.android.KeyboardManager;
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewGestureTracker;
import io.flutter.plugin.platform.PlatformViewWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.gecko.process.GeckoProcessManager;
import org.mozilla.geckoview.AIFeaturesController;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;
import org.webrtc.Logging;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * One instance only makes sense for the callbacks whose cast matches its target; calling any other
 * callback casts target to a type it does not have.
 */
public final class DispatchHandler implements VideoSink, ObjectSink,
        EventCallback, PlatformViewGestureTracker.UnbufferedRequester, GeckoResult.OnValueListener,
        GeckoResult.OnExceptionListener, DataSourceFactory, KeyEventChannel.EventResponseHandler,
        BasicMessageChannel.Reply<Object>, MethodChannel.MethodCallHandler, SourceCreator, Releasable {
    /**
     * Object that every callback casts and forwards to; its runtime type must match what the
     * callback chosen by kind expects.
     */
    public final Object target;
    /**
     * Branch selector for the multi-way callbacks, for example 4 to 7 and 10 to 12 in
     * dispatchValue, 1 in onFrame, 27 in dispatchTimed, 15 in requestUnbuffered and 16 and 17 in
     * onValue; a value no case names falls to that switch's default branch.
     */
    public final int kind;

    /**
     * Only records is kept and the other arguments are not stored; kind 6 makes dispatchValue copy
     * records.value into the session's errorDataType.
     */
    public DispatchHandler(
            DefaultEvaluator defaultEvaluator,
            MasterWriter writer,
            UrlRecord records,
            IOException network,
            boolean callStacks) {
        this.kind = 6;
        this.target = records;
    }

    /**
     * General form; the evaluator argument is not stored, only target and kind.
     */
    public DispatchHandler(DefaultEvaluator defaultEvaluator, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The time argument is not stored; kind 7 makes dispatchValue return without touching the
     * listener.
     */
    public DispatchHandler(DefaultEvaluator defaultEvaluator, Object target, long time) {
        this.kind = 7;
        this.target = target;
    }

    public DispatchHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void dispatchValue(Object listener) {
        // Each case casts target to the payload type and listener to the receiver that kind
        // expects: kinds 4, 5 and 6 write into a SessionState, while 10, 11, 12 and every other
        // kind notify a PlayerEventListener.
        switch (kind) {
          case 4:
            {
              var error = ((PlaybackError) target);
              ((SessionState) listener).pendingError = error;

              return;
            }
          case 5:
            {
              var pos = ((Offset) target);
              var session = ((SessionState) listener);
              // Offsets accumulate rather than replace: dispatching dx 3 and then dx 2 leaves
              // offsetX 5 higher than before the two calls.
              session.offsetX += pos.dx;
              session.offsetY += pos.dy;

              return;
            }
          case 6:
            {
              var record = ((UrlRecord) target);
              var session = ((SessionState) listener);
              session.errorDataType = record.value;

              return;
            }
          case 7:
            {
              // Kind 7 carries no payload to deliver, so the listener is left as it is.
              return;
            }
          case 10:
            {
              var mediaMetadata = ((MediaDetails) target);
              ((PlayerEventListener) listener).onMediaMetadataChanged(mediaMetadata);

              return;
            }
          case 11:
            {
              var cues = ((CueList) target);
              ((PlayerEventListener) listener).onCues(cues);

              return;
            }
          case 12:
            {
              // Only the metadata nested inside the change event is forwarded, through the same
              // listener method that kind 10 uses.
              var changeEvent = ((MetadataChange) target);
              ((PlayerEventListener) listener).onMediaMetadataChanged(changeEvent.event.metadata);

              return;
            }
          // Every kind not named above, including 8, 9 and any value below 4, treats target as
          // metadata entries.
          default:
          {
            var metadata = ((MetadataEntries) target);
            ((PlayerEventListener) listener).onMetadata(metadata);

            return;
          }
        }
    }

    /**
     * Appends each incoming item to the ListBuilder target; an argument that is not a ListItem
     * fails the cast.
     */
    @Override
    public void accept(Object listItem) {
        ((ListBuilder) target).add((ListItem) listItem);
    }

    @Override
    public void onFrame(CapturedFrame capturedFrame) {
        // Kind 1 handles a Camera1 session and every other kind a holder of a Camera2 session;
        // both paths check the state, wrap the texture buffer, compute the rotation, forward a new
        // frame and release the buffer in the same order.
        switch (kind) {
          case 1:
            {
              var cameraHolder = ((CameraV1Session) target);
              var info = cameraHolder.cameraInfo;
              cameraHolder.checkThread();

              // State 1 marks a running camera; a frame that arrives in any other state is logged
              // and dropped without reaching the events listener.
              if (cameraHolder.state != 1) {
                  Logging.log(2, "Camera1Session", "Texture frame captured but camera is no longer running.");
              } else {
                  // Only the first frame of a session finds firstFrameLogged false, so this block
                  // runs once per session.
                  if (!cameraHolder.firstFrameLogged) {
                      System.nanoTime();
                      cameraHolder.firstFrameLogged = true;
                  }

                  // Mirroring is applied exactly when info.facing is 1, the front camera.
                  VideoFrame.Buffer buffer = FrameUtils.wrapBuffer((TextureBuffer) capturedFrame.buffer, info.facing == 1, 0);
                  // Display rotation in degrees; for a back camera (facing 0) it is counted the
                  // other way round, as 360 minus that value.
                  var baseDegrees = FrameUtils.rotationDegrees(cameraHolder.surfaceRotation);
                  if (info.facing == 0) {
                      baseDegrees = 360 - baseDegrees;
                  }

                  // Example: a back camera with orientation 90 and rotationDegrees returning 90
                  // gives base 270 and (90 + 270) % 360 = 0, while a front camera gives (90 + 90)
                  // % 360 = 180; the modulo folds a base of 360 back, so 90 + 360 becomes 90.
                  var rotationDegrees = (info.orientation + baseDegrees) % 360;
                  var videoFrame = new CapturedFrame(buffer, rotationDegrees, capturedFrame.timestampNs);
                  cameraHolder.events.onFrame(cameraHolder, videoFrame);
                  // Released only after events.onFrame returns, so the listener works with a live
                  // buffer for the whole call.
                  buffer.release();

                  return;
              }

              return;
            }
          default:
          {
            // Camera2 path: unlike kind 1, the buffer is wrapped with the negated sensor
            // orientation as its third argument, and the front or back test uses the boolean
            // frontFacing instead of a facing code.
            var camera = ((Camera2Holder) target);
            var camera2Session = camera.session;
            camera2Session.checkThread();

            if (camera2Session.state != 1) {
                Logging.log(2, "Camera2Session", "Texture frame captured but camera is no longer running.");
            } else {
                if (!camera2Session.firstFrameLogged) {
                    camera2Session.firstFrameLogged = true;
                    System.nanoTime();
                }

                VideoFrame.Buffer buffer = FrameUtils.wrapBuffer((TextureBuffer) capturedFrame.buffer, camera2Session.frontFacing, -camera2Session.orientation);
                var baseDegrees = FrameUtils.rotationDegrees(camera2Session.displayRotation);
                if (!camera2Session.frontFacing) {
                    baseDegrees = 360 - baseDegrees;
                }

                // Same formula as the Camera1 path: with orientation 270, front facing and
                // rotationDegrees returning 90, the result is (270 + 90) % 360 = 0.
                var rotationDegrees = (camera2Session.orientation + baseDegrees) % 360;
                var videoFrame = new CapturedFrame(buffer, rotationDegrees, capturedFrame.timestampNs);
                camera2Session.events.onFrame(camera2Session, videoFrame);
                buffer.release();

                return;
            }

            return;
          }
        }
    }

    @Override
    public void dispatchTimed(long timestamp, Payload payload) {
        // Kind 27 goes through ParcelWriter.writeTimed and every other kind through
        // ParcelWriter.write; both receive the timestamp, the payload and the target envelope's
        // content.
        switch (kind) {
          case 27:
            {
              ParcelWriter.writeTimed(timestamp, payload, ((Envelope) target).content);

              return;
            }
          default:
            {
                ParcelWriter.write(timestamp, payload, ((Envelope) target).content);
                return;
            }
        }
    }

    @Override
    public DataSourceProvider createDataSource() {
        // Delegates to the provider held by the MatchResultHolder target, which must itself be a
        // DataSourceFactory or the cast fails.
        return ((DataSourceFactory) ((MatchResultHolder) target).provider).createDataSource();
    }

    /**
     * Builds one TrackInfo per group entry, pairing index i with tracks[i]. tracks needs at
     * least group.length entries or indexing throws. An empty group yields an empty list.
     */
    @Override
    public ConfigSource createSources(int type, TrackGroupData group, int[] tracks) {
        var trackSource = (TrackSource) target;
        var sources = ListFactory.newListBuilder();

        for (var i = 0; i < group.length; i++) {
            // Every TrackInfo shares the same type, group and trackSource; only the index and the
            // matching tracks value differ between entries.
            sources.add(new TrackInfo(type, group, i, trackSource, tracks[i]));
        }

        return sources.build();
    }

    @Override
    public GeckoResult onException(Throwable exception)
        throws AIFeaturesController.AIFeaturesException {
        // Passes the mapper target and the exception to GeckoResult.mapException and returns
        // whatever result it produces.
        return GeckoResult.mapException(((GeckoResult.OnExceptionMapper) target), exception);
    }

    @Override
    public void onFrameworkResponse(boolean handled) {
        ((KeyboardManager.Responder.OnKeyEventHandledCallback) target).onKeyEventHandled(handled);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any exception from a branch, checked or not, is rethrown through sneakyThrow with its
        // original type, and a branch that throws before replying sends no reply for that call.
        try {
            var act = (MainActivity) target;
            String method = call.method;
            // A null method name ends in notImplemented, the same as a name no case matches.
            if (method != null) {
                switch (method) {
                    case "getInstalledApps": {
                        var pm = act.getPackageManager();
                        var excluded = FilterListManager.getExcludedApps();
                        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                        var user = new ArrayList<ApplicationInfo>();
                        for (ApplicationInfo app : installedApps) {
                            // Keeps every app other than this one that is either a non-system app
                            // or a system app with a launch intent, so preinstalled apps that can
                            // be launched are listed as well.
                            if (!RuntimeChecks.areEqual(app.packageName, act.getPackageName())
                                    && (((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                                    || (pm.getLaunchIntentForPackage(app.packageName) != null))) {
                                user.add(app);
                            }
                        }
                        // Each entry pairs the app's visible label with whether its package name
                        // is in the excluded set.
                        var entries = new ArrayList<Options>(user.size());
                        for (ApplicationInfo app : user) {
                            entries.add(new Options(
                                    pm.getApplicationLabel(app).toString(),
                                    excluded.contains(app.packageName),
                                    app.packageName));
                        }
                        // Lists of zero or one entry are copied without sorting; longer ones are
                        // copied to an Object array and sorted with EntryComparator(0).
                        var comparator = new EntryComparator(0);
                        List sorted;
                        if (entries.size() <= 1) {
                            sorted = CollectionHelpers.toList(entries);
                        } else {
                            Object[] items = entries.toArray(new Object[0]);
                            if (items.length > 1) {
                                Arrays.sort(items, comparator);
                            }
                            sorted = Arrays.asList(items);
                        }
                        // Replies with a JSON array string whose objects hold name, packageName
                        // and excluded, in the sorted order.
                        var array = new JSONArray();
                        for (Object item : sorted) {
                            var e = (Options) item;
                            var j = new JSONObject();
                            j.put("name", e.label);
                            j.put("packageName", e.packageName);
                            j.put("excluded", e.excluded);
                            array.put(j);
                        }
                        result.success(array.toString());
                        return;
                    }
                    case "refreshFilterLists": {
                        // This branch returns without replying; result is handed to the
                        // RefreshRequest queued on the filter-list executor.
                        FilterListManager.executor
                                .execute(new RunnableWrapper(new RefreshRequest(act, 1, result), 1));
                        return;
                    }
                    case "setUpstreamDns": {
                        String upstream = call.argument("upstream");
                        // A missing upstream argument becomes an empty string and is still passed
                        // to the native call.
                        if (upstream == null) upstream = "";

                        boolean ok = LanviVexNative.INSTANCE.nativeSetUpstream(FilterListManager.nativeHandle, upstream);
                        // Only a value the native engine accepted is saved, and it is saved
                        // trimmed under upstream_dns, although the engine received the untrimmed
                        // string.
                        if (ok) {
                            var trimmed = Strings.trim(upstream).toString();
                            FilterListManager.prefs.edit()
                                    .putString("upstream_dns", trimmed).apply();
                        }
                        result.success(ok);
                        return;
                    }
                    case "removeBlacklist": {
                        String domain = call.argument("domain");
                        if (domain == null) domain = "";

                        // Domains are trimmed and lower-cased with Locale.ROOT so stored entries
                        // match whatever the case or the device locale; for example " Ads.Test "
                        // becomes "ads.test".
                        var norm = Strings.trim(domain).toString()
                                .toLowerCase(Locale.ROOT);
                        boolean ok = LanviVexNative.INSTANCE.nativeRemoveBlacklist(FilterListManager.nativeHandle, norm);

                        // Unlike the add branches, removal rewrites custom_blacklist even when the
                        // native call returns false, while the reply still reports the native
                        // result.
                        var set = new LinkedHashSet<>(FilterListManager.customBlacklist());
                        set.remove(norm);
                        FilterListManager.prefs.edit()
                                .putStringSet("custom_blacklist", set).apply();
                        result.success(ok);
                        return;
                    }
                    case "removeWhitelist": {
                        String domain = call.argument("domain");
                        if (domain == null) domain = "";

                        var norm = Strings.trim(domain).toString()
                                .toLowerCase(Locale.ROOT);
                        boolean ok = LanviVexNative.INSTANCE.nativeRemoveWhitelist(FilterListManager.nativeHandle, norm);

                        // Same steps as removeBlacklist, applied to custom_whitelist.
                        var set = new LinkedHashSet<>(FilterListManager.customWhitelist());
                        set.remove(norm);
                        FilterListManager.prefs.edit()
                                .putStringSet("custom_whitelist", set).apply();
                        result.success(ok);
                        return;
                    }
                    case "addBlacklist": {
                        String domain = call.argument("domain");
                        if (domain == null) domain = "";

                        var norm = Strings.trim(domain).toString()
                                .toLowerCase(Locale.ROOT);
                        boolean ok = LanviVexNative.INSTANCE.nativeAddBlacklist(FilterListManager.nativeHandle, norm);
                        // The stored set gains the domain only when the native engine accepted it,
                        // and a domain already present leaves the set unchanged.
                        if (ok) {
                            var set = new LinkedHashSet<>(FilterListManager.customBlacklist());
                            set.add(norm);
                            FilterListManager.prefs.edit()
                                    .putStringSet("custom_blacklist", set).apply();
                        }
                        result.success(ok);
                        return;
                    }
                    case "addWhitelist": {
                        String domain = call.argument("domain");
                        if (domain == null) domain = "";

                        var norm = Strings.trim(domain).toString()
                                .toLowerCase(Locale.ROOT);
                        boolean ok = LanviVexNative.INSTANCE.nativeAddWhitelist(FilterListManager.nativeHandle, norm);
                        // Mirrors addBlacklist for custom_whitelist.
                        if (ok) {
                            var set = new LinkedHashSet<>(FilterListManager.customWhitelist());
                            set.add(norm);
                            FilterListManager.prefs.edit()
                                    .putStringSet("custom_whitelist", set).apply();
                        }
                        result.success(ok);
                        return;
                    }
                    case "resetStats": {
                        LanviVexNative.INSTANCE.nativeResetStats(FilterListManager.nativeHandle);
                        result.success(true);
                        return;
                    }
                    case "getRecentLogs": {
                        Integer arg = call.argument("limit");
                        // Without a limit argument a limit of 100 is passed to the native engine.
                        int limit = (arg != null) ? arg : 100;

                        var json = LanviVexNative.INSTANCE.nativeGetRecentLogsJson(FilterListManager.nativeHandle, limit);
                        result.success(json);
                        return;
                    }
                    case "setAppExcluded": {
                        String packageName = call.argument("packageName");
                        if (packageName == null) packageName = "";

                        Boolean excluded = call.argument("excluded");
                        // A missing excluded flag counts as false, so the package is removed from
                        // the set.
                        boolean isExcluded = (excluded != null) ? excluded : false;

                        var set = new LinkedHashSet<String>(FilterListManager.getExcludedApps());
                        if (isExcluded) {
                            set.add(packageName);
                        } else {
                            set.remove(packageName);
                        }

                        FilterListManager.prefs.edit()
                                .putStringSet("excluded_apps", set).apply();

                        // When FilterListManager reports the VPN as running, the service is also
                        // sent a RELOAD action; otherwise the change is only saved.
                        if (FilterListManager.running) {
                            var intent = new Intent(act, AdblockVpnService.class);
                            intent.setAction("com.lanvivex.app.vpn.RELOAD");
                            act.startService(intent);
                        }
                        result.success(true);
                        return;
                    }
                    case "getCustomRules": {
                        var json = new JSONObject();
                        // Replies with a single JSON object holding both custom rule lists as
                        // arrays.
                        json.put("whitelist", new JSONArray(FilterListManager.customWhitelist()));
                        json.put("blacklist", new JSONArray(FilterListManager.customBlacklist()));
                        result.success(json.toString());
                        return;
                    }
                    case "getSettings": {
                        var json = new JSONObject();
                        json.put("upstreamDns", FilterListManager.upstreamDns());
                        // auto_start reads as false when it has never been set.
                        json.put("autoStart",
                                FilterListManager.prefs.getBoolean("auto_start", false));
                        result.success(json.toString());
                        return;
                    }
                    case "setAutoStart": {
                        Boolean enabled = call.argument("enabled");
                        boolean autoStart = (enabled != null) ? enabled : false;

                        FilterListManager.prefs.edit()
                                .putBoolean("auto_start", autoStart).apply();
                        result.success(true);
                        return;
                    }
                    case "checkForUpdates": {
                        String manifestUrl = call.argument("manifestUrl");
                        // Without a manifestUrl argument a built-in manifest address is used.
                        if (manifestUrl == null) {
                            manifestUrl = "https://downloads.example/releases/android-latest.json";
                        }

                        // result goes into the UpdateResultHandler that is passed to the update
                        // task; this branch itself does not reply.
                        var handler = new UpdateResultHandler(act, 2, result);

                        var pm = act.getPackageManager();
                        PackageInfo pi;
                        long code;
                        // From API 33 getPackageInfo takes a flags object built by BackCompat;
                        // older releases take the int flag 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            pi = pm.getPackageInfo(act.getPackageName(), BackCompat.packageInfoFlags());
                        } else {
                            pi = pm.getPackageInfo(act.getPackageName(), 0);
                        }
                        // getLongVersionCode exists from API 28; earlier releases read the int
                        // versionCode field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            code = pi.getLongVersionCode();
                        } else {
                            code = pi.versionCode;
                        }

                        var name = pi.versionName;
                        // A package without a version name is reported as 1.0.0.
                        if (name == null) name = "1.0.0";

                        UpdateExecutor.executor
                                .execute(new UpdateTask(manifestUrl, code, name, handler));
                        return;
                    }
                    case "stopVpn": {
                        var stopIntent = new Intent(act, AdblockVpnService.class);
                        // The stop request travels as a STOP action through startService, and the
                        // reply does not wait for the service to stop.
                        stopIntent.setAction("com.lanvivex.app.vpn.STOP");
                        act.startService(stopIntent);
                        result.success(true);
                        return;
                    }
                    case "startVpn": {
                        // prepare returns an Intent while the user has not yet granted VPN consent
                        // and null once consent is held.
                        var intent = VpnService.prepare(act);
                        if (intent != null) {
                            // This path does not reply: result waits in the activity's
                            // pendingResult while the consent screen is started with request code
                            // 4001.
                            act.pendingResult = result;
                            act.startActivityForResult(intent, 4001);
                            return;
                        }
                        var startIntent = new Intent(act, AdblockVpnService.class);
                        startIntent.setAction("com.lanvivex.app.vpn.START");
                        // With consent already held, the service is started as a foreground
                        // service with the START action and the reply is true at once.
                        act.startForegroundService(startIntent);
                        result.success(true);
                        return;
                    }
                    case "isVpnRunning": {
                        // Replies with FilterListManager's running flag as stored, without
                        // querying the service.
                        result.success(FilterListManager.running);
                        return;
                    }
                    case "getStats": {
                        var json = LanviVexNative.INSTANCE.nativeGetStatsJson(FilterListManager.nativeHandle);
                        result.success(json);
                        return;
                    }
                    case "getFilterLists": {
                        var array = new JSONArray();
                        var lists = FilterListManager.getFilterLists();
                        for (var l : lists) {
                            array.put(l.toJson());
                        }
                        result.success(array.toString());
                        return;
                    }
                    case "openCleanStreaming": {
                        String url = call.argument("url");
                        // Without a url argument a default page is opened.
                        if (url == null) url = "https://m.youtube.com";

                        var streamIntent = new Intent(act, CleanStreamingActivity.class);
                        streamIntent.putExtra("extra_url", url);
                        act.startActivity(streamIntent);
                        result.success(true);
                        return;
                    }
                    case "toggleFilterList": {
                        String id = call.argument("id");
                        if (id == null) id = "";

                        Boolean enabledArg = call.argument("enabled");
                        // A missing enabled argument enables the list.
                        boolean enabled = (enabledArg != null)
                                ? enabledArg : true;

                        // Holding FilterListManager.lock makes the read, rewrite, save and engine
                        // reload one step with respect to other code that takes the same lock.
                        synchronized (FilterListManager.lock) {
                            var lists = FilterListManager.getFilterLists();

                            var updated = new ArrayList<FilterList>(lists.size());
                            for (var it : lists) {
                                // Every list whose id matches is replaced by a copy from
                                // copyWithMask carrying the new enabled flag; an id that matches
                                // nothing saves the lists unchanged but still reloads the engine.
                                var match = RuntimeChecks.areEqual(it.id, id);

                                if (match) {
                                    updated.add(FilterList.copyWithMask(it, enabled, 0L, 55));
                                } else {
                                    updated.add(it);
                                }
                            }

                            FilterListManager.saveFilterLists(updated);
                            // The order of clearing, loading the starter rules and then running
                            // applyFilterLists matters, because clearing after loading would drop
                            // the starter rules.
                            LanviVexNative.INSTANCE.nativeClearFilterLists(FilterListManager.nativeHandle);
                            LanviVexNative.INSTANCE.nativeLoadFilterList(FilterListManager.nativeHandle, "starter", "\n||doubleclick.net^\n||googlesyndication.com^\n||googleadservices.com^\n||adservice.google.com^\n||ads.youtube.com^\n||ad.twitch.tv^\n||spade.twitch.tv^\n||unityads.unity3d.com^\n||applovin.com^\n||taboola.com^\n||outbrain.com^\n||ads-twitter.com^\n");
                            FilterListManager.applyFilterLists();
                        }
                        result.success(true);
                        return;
                    }
                    case "removeCustomFilterList": {
                        String id = call.argument("id");
                        if (id == null) id = "";

                        synchronized (FilterListManager.lock) {
                            var lists = FilterListManager.getFilterLists();
                            var filtered = new ArrayList<FilterList>();
                            for (var t : lists) {
                                // Only a list that both matches the id and is marked custom is
                                // dropped, so built-in lists survive this call.
                                var drop = RuntimeChecks.areEqual(t.id, id) && t.custom;
                                if (!drop) {
                                    filtered.add(t);
                                }
                            }

                            FilterListManager.saveFilterLists(filtered);

                            // The cached id.txt file in the filter-list directory is deleted
                            // whether or not a list was dropped, and the boolean that delete
                            // returns is not checked.
                            File cache = new File(
                                    FilterListManager.filterListsDir(), id + ".txt");
                            cache.delete();

                            // Reloads the engine in the same order as toggleFilterList.
                            LanviVexNative.INSTANCE.nativeClearFilterLists(FilterListManager.nativeHandle);
                            LanviVexNative.INSTANCE.nativeLoadFilterList(FilterListManager.nativeHandle, "starter", "\n||doubleclick.net^\n||googlesyndication.com^\n||googleadservices.com^\n||adservice.google.com^\n||ads.youtube.com^\n||ad.twitch.tv^\n||spade.twitch.tv^\n||unityads.unity3d.com^\n||applovin.com^\n||taboola.com^\n||outbrain.com^\n||ads-twitter.com^\n");
                            FilterListManager.applyFilterLists();
                        }
                        result.success(true);
                        return;
                    }
                    case "addCustomFilterList": {
                        String name = call.argument("name");
                        if (name == null) name = "";

                        String urlArg = call.argument("url");
                        if (urlArg == null) urlArg = "";

                        FilterList entry;
                        synchronized (FilterListManager.lock) {
                            var id = "custom_" + System.currentTimeMillis();
                            // A blank name falls back to the untrimmed url as the title, while the
                            // stored url is trimmed.
                            var title = Strings.isBlank(name) ? urlArg : name;

                            entry = new FilterList(id, title,
                                    Strings.trim(urlArg).toString(),
                                    true, true, 0L);
                            var lists = FilterListManager.getFilterLists();
                            var newLists = new ArrayList<FilterList>(lists.size() + 1);
                            newLists.addAll(lists);
                            newLists.add(entry);
                            // The new entry is appended after the existing lists and saved, but
                            // this branch does not reload the native engine.
                            FilterListManager.saveFilterLists(newLists);
                        }
                        // Replies with the new entry as a JSON string, built after the lock is
                        // released.
                        result.success(entry.toJson().toString());
                        return;
                    }
                    default:
                        break;
                }
            }
            // Reached for a null method name or for one that no case matches.
            result.notImplemented();
        } catch (Throwable thrown) {
            // sneakyThrow throws by itself; the outer throw only lets this line end the method.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public GeckoResult onValue(Object value) throws Exception {
        // Kind 16 builds a failed result from the Throwable target, kind 17 maps the value with
        // the mapper target, and any other kind treats the value as an InputStream handed to
        // printPdf with the print delegate target.
        switch (kind) {
          case 16:
            {
              return GeckoProcessManager.failedResult(((Throwable) target), ((Void) value));
            }
          case 17:
            {
              return GeckoResult.mapValue(((GeckoResult.OnValueMapper) target), value);
            }
          default:
          {
            return GeckoSession.printPdf((GeckoSession.PrintDelegate) target, (InputStream) value);
          }
        }
    }

    @Override
    public void reply(Object reply) {
        // Hands the target response handler and the raw reply to KeyEventChannel.handleReply.
        KeyEventChannel.handleReply(((KeyEventChannel.EventResponseHandler) target), reply);
    }

    @Override
    public void requestUnbuffered(MotionEvent motionEvent) {
        // Kind 15 forwards the event to a FlutterMutatorView target and any other kind to a
        // PlatformViewWrapper target.
        switch (kind) {
          case 15:
            {
              ((FlutterMutatorView) target).requestUnbuffered(motionEvent);

              return;
            }
          default:
          {
            ((PlatformViewWrapper) target).requestUnbuffered(motionEvent);

            return;
          }
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no check happens at run time and the original
        // exception object propagates unchanged.
        throw (T) thrown;
    }
}
