/*
 * Wraps platform WindowInsets in an InsetsApi30 implementation. of attaches the view only when one
 * is given, and getInsets hands each query to that implementation.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Platform WindowInsets read with compat type bits, through InsetsApi30.
 */
public final class WindowInsetsState {
   public final InsetsImplBase impl;

   public WindowInsetsState(WindowInsets insets) {
      // Passes this to the implementation so that impl can refer back to its wrapper.
      this.impl = new InsetsApi30(this, insets);
   }

   public static WindowInsetsState of(View view, WindowInsets insets) {
      WindowInsetsState state = new WindowInsetsState(insets);
      if (view != null) {
         state.impl.attachView(view);
      }
      return state;
   }

   public final InsetsValues getInsets(int type) {
      return impl.getInsets(type);
   }
}
