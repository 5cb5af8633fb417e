/*
 * Context-available hook that throws away the bundle it takes, so the key's restored state can no
 * longer be read through the registry afterwards.
 */
package unnamed;

import android.content.Context;

/**
 * Takes the state saved under "androidx:appcompat" back out of the registry once the activity
 * has its context.
 */
public final class ContextListener implements BaseActivity.ContextAvailableListener {
   public final BaseActivity activity;

   public ContextListener(BaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onContextAvailable(Context context) {
      activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
   }
}
