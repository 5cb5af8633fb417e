/*
 * Holds the host state and one insets snapshot; attachView is the one method every subclass must
 * supply.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Base of the per-release inset readers: holds the platform insets; what a release cannot read
 * answers as empty.
 */
public abstract class InsetsImplBase {
   public final WindowInsetsState host;
   public final WindowInsets insets;

   public InsetsImplBase(WindowInsetsState host, WindowInsets insets) {
      this.host = host;
      this.insets = insets;
   }

   public abstract void attachView(View view);

   public InsetsValues getInsets(int type) {
      return InsetsValues.EMPTY;
   }

   public InsetsValues getInsetsIgnoringVisibility(int type) {
      return InsetsValues.EMPTY;
   }

   public boolean isVisible(int type) {
      // Returning true keeps callers treating every type as shown when a release cannot tell.
      return true;
   }
}
