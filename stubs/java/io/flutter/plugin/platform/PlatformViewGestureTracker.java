// Stand-in for the Flutter embedding, which this project does not have; written from the app's calls.
package io.flutter.plugin.platform;

import android.view.MotionEvent;

public class PlatformViewGestureTracker {
    public interface UnbufferedRequester {
        void requestUnbuffered(MotionEvent event);
    }
}
