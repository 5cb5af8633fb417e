/*
 * Adds a saved-state registry and context-available hooks to a platform Activity. onCreate first
 * loads the registry's restored bundle from the saved instance state, then runs every listener,
 * then calls the platform onCreate. onSaveInstanceState asks each provider for a fresh bundle and
 * nests them all under the key that onCreate reads back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An Activity with a saved-state registry and context-available listeners: each provider's
 * bundle is saved under its key, and the listeners run as onCreate begins.
 */
public class BaseActivity extends Activity {
   public interface SavedStateProvider {
      Bundle saveState();
   }

   public interface ContextAvailableListener {
      void onContextAvailable(Context context);
   }

   public final class SavedStateRegistry {
      /**
       * Keeps insertion order; registering a key that is already present replaces its provider, so
       * each key saves exactly one bundle.
       */
      public final Map<String, SavedStateProvider> providers = new LinkedHashMap<>();
      public Bundle restoredState;

      public void registerSavedStateProvider(String key, SavedStateProvider provider) {
         providers.put(key, provider);
      }

      /**
       * Returns the bundle restored under key once; later calls get null.
       */
      public Bundle consumeRestoredStateForKey(String key) {
         if (restoredState == null) {
            return null;
         }
         Bundle state = restoredState.getBundle(key);
         // Removing the key is what makes a second call for the same key return null.
         restoredState.remove(key);
         return state;
      }
   }

   public final SavedStateRegistry savedStateRegistry = new SavedStateRegistry();
   public final ArrayList<ContextAvailableListener> contextListeners = new ArrayList<>();

   public final SavedStateRegistry getSavedStateRegistry() {
      return savedStateRegistry;
   }

   public final void addOnContextAvailableListener(ContextAvailableListener listener) {
      contextListeners.add(listener);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Set before the listeners run so that they can consume their state; it stays null on a
      // first launch.
      savedStateRegistry.restoredState = savedInstanceState != null ? savedInstanceState.getBundle("saved_state_registry") : null;
      // Only listeners added before onCreate runs are called here; a listener added later is never
      // called by this loop.
      for (ContextAvailableListener listener : contextListeners) {
         listener.onContextAvailable(this);
      }
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      Bundle registryState = new Bundle();
      for (Map.Entry<String, SavedStateProvider> entry : savedStateRegistry.providers.entrySet()) {
         registryState.putBundle(entry.getKey(), entry.getValue().saveState());
      }
      outState.putBundle("saved_state_registry", registryState);
   }
}
