/*
 * Receives the view that was acted on; ActionClickListener calls it once for each click.
 */
package unnamed;

import android.view.View;

public interface ActionCallback {
   void onAction(View view);
}
