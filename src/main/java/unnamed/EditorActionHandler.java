/*
 * Editor-action listener for a URL field: on the GO action it sends the field's current text to
 * the activity's loadUrl.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvivex.app.streaming.CleanStreamingActivity;

/**
 * The IME action GO loads the typed text; other actions are left to the system.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
   public final CleanStreamingActivity activity;
   public final EditText input;

   public EditorActionHandler(CleanStreamingActivity activity, EditText input) {
      this.activity = activity;
      this.input = input;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      if (actionId != EditorInfo.IME_ACTION_GO) {
         // Returning false leaves Done, Next and every other action to the system's default
         // handling.
         return false;
      }
      activity.loadUrl(input.getText().toString());
      // Returning true marks the action as consumed.
      return true;
   }
}
