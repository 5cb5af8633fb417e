// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

public class ContentBlocking {
    public static class Settings {
        private int antiTracking;
        private int safeBrowsing;
        private int cookieBehavior;
        private int enhancedTrackingProtectionLevel;

        public int getAntiTracking() {
            return antiTracking;
        }

        public int getSafeBrowsing() {
            return safeBrowsing;
        }

        public int getCookieBehavior() {
            return cookieBehavior;
        }

        public int getEnhancedTrackingProtectionLevel() {
            return enhancedTrackingProtectionLevel;
        }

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
