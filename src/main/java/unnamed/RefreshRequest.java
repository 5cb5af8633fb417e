/*
 * Runs as one piece of work in three steps: the download loop reads FilterListManager's lists and
 * directory, applyFilterLists then runs while holding FilterListManager.lock, and only after that
 * does one answer cross to the main thread through the activity.
 */
package unnamed;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Downloads every enabled filter list into its file and reloads the engine. A list whose download
 * fails keeps its old file. The answer, true only when every enabled list was downloaded, goes
 * back on the main thread.
 */
public final class RefreshRequest implements Runnable {
   public final Activity activity;
   public final int kind;
   public final MethodChannel.Result result;

   public RefreshRequest(Activity activity, int kind, MethodChannel.Result result) {
      this.activity = activity;
      this.kind = kind;
      this.result = result;
   }

   @Override
   public final void run() {
      // Starts true and is only ever cleared, so one failed list makes the whole answer false;
      // disabled lists never count.
      boolean allDownloaded = true;
      for (FilterList filterList : FilterListManager.getFilterLists()) {
         if (!filterList.enabled) {
            continue;
         }
         try {
            String body = FilterListManager.fetchUrl(filterList.url);
            // A null body counts as a failed download, and the list's existing file is not
            // touched.
            if (body == null) {
               allDownloaded = false;
               continue;
            }
            // Each file is named after its list's id, so a refresh overwrites that list's previous
            // download.
            File file = new File(FilterListManager.filterListsDir(), filterList.id + ".txt");
            // The try-with-resources closes the writer even when write throws, and that exception
            // lands in the outer catch.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), TextCharsets.DEFAULT)) {
               writer.write(body);
            }
         } catch (Exception e) {
            allDownloaded = false;
         }
      }

      // The reload runs even when some downloads failed, so the lists that did download still take
      // effect.
      boolean answer = allDownloaded;
      try {
         synchronized (FilterListManager.lock) {
            FilterListManager.applyFilterLists();
         }
      } catch (Exception e) {
         answer = false;
      }
      // A fresh final copy is needed because the lambda can capture only effectively final locals.
      boolean success = answer;
      activity.runOnUiThread(() -> result.success(success));
   }
}
