package unnamed;

import static org.junit.Assert.*;
import static android.view.WindowInsets.Type.*;

import android.app.Activity;
import android.graphics.Insets;
import android.view.*;
import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AndroidPiecesTest {
    @Test public void insets() {
        InsetsValues a = InsetsValues.of(10, 0, 0, 5), b = InsetsValues.of(0, 20, 0, 0);
        assertSame(InsetsValues.EMPTY, InsetsValues.min(a, b));
        assertNotSame(InsetsValues.EMPTY, InsetsValues.of(0, -1, 0, 0));
        assertEquals(InsetsValues.of(10, 20, 0, 5), InsetsValues.max(a, b));
        assertNotEquals(a, InsetsValues.of(10, 0, 0, 6));
        WindowInsetsState s = WindowInsetsState.of(null, new WindowInsets.Builder()
                .setInsets(statusBars(), Insets.of(0, 24, 0, 0)).setInsets(navigationBars(), Insets.of(0, 0, 0, 48))
                .setVisible(navigationBars(), true).build());
        assertEquals(InsetsValues.of(0, 24, 0, 48), s.getInsets(1 | 2));
        assertSame(InsetsValues.EMPTY, s.getInsets(8));
        assertTrue(s.impl.isVisible(2) && !s.impl.isVisible(1));
    }

    @Test public void backCallbackRunsOnBackUntilUnregistered() {
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        int[] backs = {0};
        Object dispatcher = BackCallbacks.dispatcherOf(activity);
        Object token = BackCallbacks.registerCallback(dispatcher, () -> backs[0]++);
        for (int round = 0; round < 2; round++) {
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            assertEquals(1, backs[0]);
            BackCallbacks.unregisterCallback(dispatcher, token);
        }
    }

    @Test public void toolbarActionCollapsesOrShowsMenu() {
        int[] calls = {0, 0};
        Toolbar bar = new Toolbar(RuntimeEnvironment.getApplication()) {
            public void m() { calls[1]++; }
        };
        new ToolbarActionRunnable(bar, 0).run();
        bar.R = new androidx.appcompat.widget.g();
        bar.R.h = () -> ++calls[0] > 0;
        new ToolbarActionRunnable(bar, 0).run();
        new ToolbarActionRunnable(bar, 1).run();
        assertArrayEquals(new int[] {1, 1}, calls);
    }
}
