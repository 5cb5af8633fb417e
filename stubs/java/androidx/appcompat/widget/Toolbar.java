// Stand-in for AndroidX AppCompat, which this project does not have; written from the app's calls.
package androidx.appcompat.widget;

import android.content.Context;

public class Toolbar extends android.widget.Toolbar {
    public g R;

    public Toolbar(Context context) {
        super(context);
    }

    public void m() {
        showOverflowMenu();
    }
}
