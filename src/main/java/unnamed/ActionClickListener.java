/*
 * Click listener that holds one ActionCallback and hands it every click together with the clicked
 * view, without filtering or counting them.
 */
package unnamed;

import android.view.View;

/**
 * Passes a view's clicks on to an ActionCallback.
 */
public final class ActionClickListener implements View.OnClickListener {
   public final ActionCallback action;

   public ActionClickListener(ActionCallback action) {
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      action.onAction(view);
   }
}
