// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

public class ContentBlocking {
    public static class Settings {
        /**
         * Plain public fields in this stub; GeckoView's ContentBlocking.Settings exposes these
         * values through getters such as getCookieBehavior.
         */
        public int antiTracking;
        public int safeBrowsing;
        public int cookieBehavior;
        public int enhancedTrackingProtectionLevel;

        public static class Builder {
            private final Settings settings = new Settings();

            public Builder antiTracking(int categories) {
                settings.antiTracking = categories;
                return this;
            }

            public Builder safeBrowsing(int categories) {
                settings.safeBrowsing = categories;
                return this;
            }

            public Builder cookieBehavior(int behavior) {
                settings.cookieBehavior = behavior;
                return this;
            }

            public Builder enhancedTrackingProtectionLevel(int level) {
                settings.enhancedTrackingProtectionLevel = level;
                return this;
            }

            public Settings build() {
                return settings;
            }
        }
    }
}
