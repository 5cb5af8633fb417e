// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

public class GeckoRuntimeSettings {
    public ContentBlocking.Settings contentBlocking;
    /**
     * Defaults to false, where GeckoView leaves JavaScript enabled.
     */
    public boolean javaScriptEnabled;
    public boolean automaticFontSizeAdjustment;

    public static class Builder {
        private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        public Builder contentBlocking(ContentBlocking.Settings contentBlocking) {
            settings.contentBlocking = contentBlocking;
            return this;
        }

        public Builder javaScriptEnabled(boolean enabled) {
            settings.javaScriptEnabled = enabled;
            return this;
        }

        public Builder automaticFontSizeAdjustment(boolean enabled) {
            settings.automaticFontSizeAdjustment = enabled;
            return this;
        }

        public GeckoRuntimeSettings build() {
            return settings;
        }
    }
}
