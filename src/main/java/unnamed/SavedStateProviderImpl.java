/*
 * Answers every save request with a new empty Bundle; the activity is stored but never read here.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Saves the activity's part of the registry state; this screen keeps none of its own.
 */
public final class SavedStateProviderImpl implements BaseActivity.SavedStateProvider {
   public final Activity activity;

   public SavedStateProviderImpl(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final Bundle saveState() {
      return new Bundle();
   }
}
