/*
 * Checks three small Android helpers: InsetsValues arithmetic per side, registering and
 * unregistering a back callback through BackCallbacks with a real back key, and the two actions of
 * ToolbarActionRunnable.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.*;
import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {
    @Test public void insetsValues() { // InsetsApi30: see BrowserTest
        InsetsValues a = InsetsValues.of(10, 0, 0, 5), b = InsetsValues.of(0, 20, 0, 0);
        // min per side is all zero here, and it must return the EMPTY instance itself.
        assertSame(InsetsValues.EMPTY, InsetsValues.min(a, b));
        assertEquals(InsetsValues.of(10, 20, 0, 5), InsetsValues.max(a, b));
        // Equality compares by value, so one differing side makes the values unequal.
        assertNotEquals(a, InsetsValues.of(10, 0, 0, 6));
    }

    @Test public void backCallback() {
        // With back-invoked callbacks enabled, a back key reaches registered callbacks instead of
        // the activity.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        var activity = Robolectric.buildActivity(Activity.class).setup().get();
        var root = activity.getWindow().getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        int[] backs = {0};
        var dispatcher = BackCallbacks.dispatcherOf(activity);
        var token = BackCallbacks.registerCallback(dispatcher, () -> backs[0]++);
        // The first round counts one back press. The second round runs after unregister and must
        // leave the count at 1.
        for (int round = 0; round < 2; round++) {
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            assertEquals(1, backs[0]);
            BackCallbacks.unregisterCallback(dispatcher, token);
        }
    }

    @Test public void toolbarAction() {
        int[] calls = {0, 0};
        var bar = new Toolbar(RuntimeEnvironment.getApplication()) {
            // Counts overflow-menu requests, for action 1.
            public boolean showOverflowMenu() { return ++calls[1] > 0; }
        };
        bar.mExpandedMenuPresenter = new Toolbar.ExpandedActionViewMenuPresenter();
        // The expanded item is a lambda that counts for action 0, so each action is seen once.
        bar.mExpandedMenuPresenter.mCurrentExpandedItem = () -> ++calls[0] > 0;
        new ToolbarActionRunnable(bar, 0).run();
        new ToolbarActionRunnable(bar, 1).run();
        assertArrayEquals(new int[] {1, 1}, calls);
    }
}
