// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

import android.content.Context;

public class GeckoRuntime {
    public final GeckoRuntimeSettings settings;
    private final WebExtensionController webExtensionController;

    private GeckoRuntime(Context context, GeckoRuntimeSettings settings) {
        this.settings = settings;
        this.webExtensionController = new WebExtensionController(context);
    }

    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        return new GeckoRuntime(context, settings);
    }

    public WebExtensionController getWebExtensionController() {
        return webExtensionController;
    }
}
