/*
 * Passes the insets listener straight to the view, where a new listener replaces any earlier one.
 */
package unnamed;

import android.view.View;

public abstract class ViewCompatHelper {
   public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
      view.setOnApplyWindowInsetsListener(listener);
   }
}
