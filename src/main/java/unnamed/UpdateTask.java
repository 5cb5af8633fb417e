/*
 * Checks for an app update: it fetches the manifest text, parses it with org.json and sends either
 * one JSON string or one error to the handler, which moves the answer to the main thread.
 */
package unnamed;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the update manifest {"versionCode":n,"versionName":"...","url":"..."}; an update is
 * available when its versionCode is higher than the installed one.
 */
public final class UpdateTask implements Runnable {
   public final String manifestUrl;
   public final long versionCode;
   public final String versionName;
   public final UpdateResultHandler handler;

   public UpdateTask(String manifestUrl, long versionCode, String versionName, UpdateResultHandler handler) {
      this.manifestUrl = manifestUrl;
      this.versionCode = versionCode;
      this.versionName = versionName;
      this.handler = handler;
   }

   @Override
   public final void run() {
      try {
         String body = FilterListManager.fetchUrl(manifestUrl);
         // A null body from fetchUrl is reported as HTTP_ERROR before any parsing.
         if (body == null) {
            handler.error("HTTP_ERROR", "Update manifest not available: " + manifestUrl, null);
            return;
         }
         JSONObject manifest = new JSONObject(body);
         // getLong and getString throw JSONException on a missing key, so an incomplete manifest
         // ends as BAD_MANIFEST.
         long latestCode = manifest.getLong("versionCode");
         JSONObject answer = new JSONObject();
         // The test is strictly greater, so an equal versionCode means no update. With 41
         // installed, a manifest code of 42 gives true and 41 gives false.
         answer.put("updateAvailable", latestCode > versionCode);
         answer.put("currentVersionName", versionName);
         answer.put("latestVersionName", manifest.getString("versionName"));
         answer.put("url", manifest.getString("url"));
         // The answer goes out as JSON text, not as a map.
         handler.success(answer.toString());
      } catch (JSONException e) {
         handler.error("BAD_MANIFEST", e.getMessage(), null);
      } catch (IOException | RuntimeException e) {
         // String.valueOf turns a null message into the text "null" instead of passing null on.
         handler.error("NETWORK_ERROR", String.valueOf(e.getMessage()), null);
      }
   }
}
