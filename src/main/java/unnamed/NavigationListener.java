/*
 * GeckoSession navigation delegate that keeps the activity's canGoBack field up to date with each
 * report from the session.
 */
package unnamed;

import com.lanvivex.app.streaming.CleanStreamingActivity;

import org.mozilla.geckoview.GeckoSession;

public final class NavigationListener implements GeckoSession.NavigationDelegate {
   public final CleanStreamingActivity activity;

   public NavigationListener(CleanStreamingActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCanGoBack(GeckoSession session, boolean canGoBack) {
      activity.canGoBack = canGoBack;
   }
}
