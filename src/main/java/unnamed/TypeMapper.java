/*
 * Translates a set of compat inset type bits into the platform's WindowInsets.Type bits, one table
 * lookup per bit.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class TypeMapper {
   // WindowInsets.Type bits in the order of the compat bits 1, 2, 4, ... 128.
   private static final int[] PLATFORM_TYPES = {
         WindowInsets.Type.statusBars(), WindowInsets.Type.navigationBars(), WindowInsets.Type.captionBar(),
         WindowInsets.Type.ime(), WindowInsets.Type.systemGestures(), WindowInsets.Type.mandatorySystemGestures(),
         WindowInsets.Type.tappableElement(), WindowInsets.Type.displayCutout()};

   /**
    * Compat type bits (1 status bars, 2 navigation bars, 4 caption bar, 8 IME, 16 system gestures,
    * 32 mandatory system gestures, 64 tappable element, 128 display cutout) to WindowInsets.Type
    * bits.
    */
   public static int toPlatform(int type) {
      int result = 0;
      // Each set bit i adds PLATFORM_TYPES[i], and bits above 128 are ignored. For example, 9 (1 |
      // 8) gives statusBars() | ime().
      for (int i = 0; i < PLATFORM_TYPES.length; i++) {
         if ((type & (1 << i)) != 0) {
            result |= PLATFORM_TYPES[i];
         }
      }
      return result;
   }
}
