// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

public class GeckoSessionSettings {
    /**
     * Plain public fields in this stub; GeckoView's GeckoSessionSettings exposes these values
     * through getters such as getUseTrackingProtection.
     */
    public boolean useTrackingProtection;
    public int userAgentMode;
    public boolean suspendMediaWhenInactive;

    public static class Builder {
        private final GeckoSessionSettings settings = new GeckoSessionSettings();

        public Builder useTrackingProtection(boolean enabled) {
            settings.useTrackingProtection = enabled;
            return this;
        }

        public Builder userAgentMode(int mode) {
            settings.userAgentMode = mode;
            return this;
        }

        public Builder suspendMediaWhenInactive(boolean enabled) {
            settings.suspendMediaWhenInactive = enabled;
            return this;
        }

        public GeckoSessionSettings build() {
            return settings;
        }
    }
}
