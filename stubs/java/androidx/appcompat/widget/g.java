// Stand-in for AndroidX AppCompat, which this project does not have; written from the app's calls.
package androidx.appcompat.widget;

import unnamed.ActionViewHandle;

public class g {
    public ActionViewHandle h;
}
