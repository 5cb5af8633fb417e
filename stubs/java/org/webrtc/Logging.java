// Stand-in for the WebRTC Android library, which this project does not have; written from the app's calls.
package org.webrtc;

import android.util.Log;

public class Logging {
    private static final int[] PRIORITIES = {Log.VERBOSE, Log.INFO, Log.WARN, Log.ERROR};

    /** severity 0 verbose, 1 info, 2 warning, 3 error; anything else is not logged. */
    public static void log(int severity, String tag, String message) {
        if (severity >= 0 && severity < PRIORITIES.length) {
            Log.println(PRIORITIES[severity], tag, message);
        }
    }
}
