/*
 * Static pass-throughs to two PopupWindow setters: the epicenter bounds for the popup's
 * transition, and whether the popup stays clipped to the screen.
 */
package unnamed;

import android.graphics.Rect;
import android.widget.PopupWindow;

public abstract class PopupWindowApi29 {
   public static void setEpicenterBounds(PopupWindow popupWindow, Rect epicenterBounds) {
      popupWindow.setEpicenterBounds(epicenterBounds);
   }

   public static void setClippedToScreen(PopupWindow popupWindow, boolean clippedToScreen) {
      popupWindow.setIsClippedToScreen(clippedToScreen);
   }
}
