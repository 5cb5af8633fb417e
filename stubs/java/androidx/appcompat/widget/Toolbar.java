// Stand-in for AndroidX AppCompat, which this project does not have; written from the app's calls.
package androidx.appcompat.widget;

import android.content.Context;

import unnamed.ActionViewHandle;

/**
 * Extends the platform Toolbar; AppCompat's extends ViewGroup.
 */
public class Toolbar extends android.widget.Toolbar {
    public ExpandedActionViewMenuPresenter mExpandedMenuPresenter;

    public Toolbar(Context context) {
        super(context);
    }

    public static class ExpandedActionViewMenuPresenter {
        public ActionViewHandle mCurrentExpandedItem;
    }
}
