/*
 * Runs on each insets dispatch to view and sets root's padding from that pass's values.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

/**
 * Pads root by the system bars' insets (status bars, navigation bars and caption bar: type 7).
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
   public final Activity activity;
   public final View root;

   public InsetsListener(Activity activity, View root) {
      this.activity = activity;
      this.root = root;
   }

   @Override
   public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
      InsetsValues bars = WindowInsetsState.of(view, insets).getInsets(7);
      // The new padding replaces root's previous padding on every pass, so it does not accumulate.
      root.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      // The insets are returned unconsumed, so child views still receive them.
      return insets;
   }
}
