// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WebExtensionController {
    private static final String ASSETS = "resource://android/assets/";
    private final Context context;
    private final Map<String, JSONObject> installed = new ConcurrentHashMap<>();

    WebExtensionController(Context context) {
        this.context = context;
    }

    /**
     * Installs the extension whose manifest.json lies in the assets directory named by uri; completes
     * with the parsed manifest when its browser_specific_settings.gecko.id is id, else with an exception.
     */
    public GeckoResult<JSONObject> ensureBuiltIn(String uri, String id) {
        if (uri == null || !uri.startsWith(ASSETS)) {
            return GeckoResult.fromException(new IllegalArgumentException("Not a built-in extension uri: " + uri));
        }
        String dir = uri.substring(ASSETS.length());
        String path = dir.isEmpty() || dir.endsWith("/") ? dir + "manifest.json" : dir + "/manifest.json";
        try (InputStream in = context.getAssets().open(path)) {
            JSONObject manifest = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject bss = manifest.optJSONObject("browser_specific_settings");
            JSONObject gecko = bss == null ? null : bss.optJSONObject("gecko");
            String manifestId = gecko == null ? null : gecko.optString("id", null);
            if (id == null || !id.equals(manifestId)) {
                return GeckoResult.fromException(new IllegalStateException("Extension id " + manifestId + " is not " + id));
            }
            installed.put(id, manifest);
            return GeckoResult.fromValue(manifest);
        } catch (Exception e) {
            return GeckoResult.fromException(e);
        }
    }

    /** The manifests of the extensions installed so far, by id. */
    public Map<String, JSONObject> getInstalled() {
        return installed;
    }
}
