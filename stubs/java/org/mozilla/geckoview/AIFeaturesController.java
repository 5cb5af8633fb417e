// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

public class AIFeaturesController {
    public static class AIFeaturesException extends Exception {
        public AIFeaturesException(String message) {
            super(message);
        }
    }
}
