/*
 * One listener class serves every toolbar button: the index given at construction picks the action
 * that onAction takes.
 */
package unnamed;

import android.app.PictureInPictureParams;
import android.util.Rational;
import android.view.View;

import com.lanvivex.app.streaming.CleanStreamingActivity;

/**
 * The browser toolbar's buttons: 0 back, 1 YouTube, 2 Twitch, 3 picture-in-picture, 4 close.
 */
public final class ToolbarClickListener implements ActionCallback {
   public final CleanStreamingActivity activity;
   public final int button;

   public ToolbarClickListener(CleanStreamingActivity activity, int button) {
      this.activity = activity;
      this.button = button;
   }

   @Override
   public final void onAction(View view) {
      switch (button) {
         case 0:
            // Same as the back key: back in the page history, else the screen closes.
            activity.onBackPressed();
            return;
         case 1:
            // Each site button loads its start page in the same activity instead of opening a new
            // screen.
            activity.loadUrl("https://m.youtube.com");
            return;
         case 2:
            activity.loadUrl("https://m.twitch.tv");
            return;
         // The picture-in-picture window gets a fixed 16:9 aspect ratio, whatever the page shows.
         case 3:
            try {
               activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build());
            } catch (Exception ignored) {
            }
            return;
         // Every index outside 0 to 3, not just 4, closes the screen.
         default:
            activity.finish();
      }
   }
}
