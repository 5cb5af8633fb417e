/*
 * Operations a list popup exposes to its users: showing state, size, background, offsets, title
 * and the adapter that supplies its rows. setWidthAndHeight sets both sizes in one call.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface ListPopupContract {
    boolean isShowing();

    int getWidth();

    Drawable getBackground();

    void dismiss();

    void setTitle(CharSequence title);

    void setBackgroundDrawable(Drawable background);

    void setVerticalOffset(int offset);

    void setHorizontalOffset(int offset);

    void setWidth(int width);

    void setWidthAndHeight(int width, int height);

    int getHeight();

    CharSequence getTitle();

    void setAdapter(ListAdapter adapter);
}
