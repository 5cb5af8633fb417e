/*
 * Answers window inset queries straight from a platform WindowInsets, mapping each type mask
 * through TypeMapper and converting each result into InsetsValues.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class InsetsApi30 extends InsetsImplBase {

   /**
    * Shared state for already consumed insets, built on the platform's consumed constant.
    */
   public static final WindowInsetsState CONSUMED_INSETS = WindowInsetsState.of(null, WindowInsets.CONSUMED);

   @Override
   public final void attachView(View view) {

   }

   public InsetsApi30(WindowInsetsState windowInsetsState, WindowInsets windowInsets) {
      super(windowInsetsState, windowInsets);
   }

   @Override
   public InsetsValues getInsets(int type) {
      return InsetsValues.fromPlatform(insets.getInsets(TypeMapper.toPlatform(type)));
   }

   @Override
   public InsetsValues getInsetsIgnoringVisibility(int type) {
      return InsetsValues.fromPlatform(insets.getInsetsIgnoringVisibility(TypeMapper.toPlatform(type)));
   }

   @Override
   public boolean isVisible(int type) {
      return insets.isVisible(TypeMapper.toPlatform(type));
   }
}
