// Stand-in for the Flutter embedding, which this project does not have; written from the app's calls.
package io.flutter.embedding.engine.systemchannels;

import java.util.Map;

import org.json.JSONObject;

public class KeyEventChannel {
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean handled);
    }

    /** Passes on the framework reply's "handled" flag (a Map or a JSONObject); false otherwise. */
    public static void handleReply(EventResponseHandler handler, Object reply) {
        boolean handled = false;
        if (reply instanceof Map) {
            handled = Boolean.TRUE.equals(((Map<?, ?>) reply).get("handled"));
        } else if (reply instanceof JSONObject) {
            handled = ((JSONObject) reply).optBoolean("handled", false);
        }
        handler.onFrameworkResponse(handled);
    }
}
