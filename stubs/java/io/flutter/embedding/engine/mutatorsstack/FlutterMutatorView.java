// Stand-in for the Flutter embedding, which this project does not have; written from the app's calls.
package io.flutter.embedding.engine.mutatorsstack;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FlutterMutatorView extends FrameLayout {
    public FlutterMutatorView(Context context) {
        super(context);
    }

    public void requestUnbuffered(MotionEvent event) {
        requestUnbufferedDispatch(event);
    }
}
