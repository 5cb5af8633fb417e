// Stand-in for the Flutter embedding, which this project does not have; written from the app's calls.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PlatformViewWrapper extends FrameLayout {
    public PlatformViewWrapper(Context context) {
        super(context);
    }

    public void requestUnbuffered(MotionEvent event) {
        requestUnbufferedDispatch(event);
    }
}
