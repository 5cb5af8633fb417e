// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.gecko.process;

import org.mozilla.geckoview.GeckoResult;

public class GeckoProcessManager {
    public static <T> GeckoResult<T> failedResult(Throwable exception, Void unused) {
        return GeckoResult.fromException(exception);
    }
}
