/*
 * Sends a list of bridge calls to the app through AppHost and prints each call and its answer; it
 * runs them without asserting anything.
 */
package com.lanvivex.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app and sends the method calls of -Dcalls ("method {json args}; ...") to
 * its bridge channel, one after another, printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        // Calls are split on ';', so JSON arguments must not contain one; blank pieces such as a
        // trailing ';' are skipped.
        String calls = System.getProperty("calls", "getSettings; getFilterLists; getStats");
        AppHost host = new AppHost();
        host.verbose = true;
        for (String call : calls.split(";")) {
            call = call.trim();
            if (call.isEmpty()) continue;
            int space = call.indexOf(' ');
            // With no space the whole piece is the method name; otherwise the rest must be a JSON
            // object.
            String method = space < 0 ? call : call.substring(0, space);
            List<Object> args = new ArrayList<>();
            if (space > 0) {
                JSONObject json = new JSONObject(call.substring(space + 1));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    args.add(key);
                    // Each JSON entry becomes a key followed by its value, the flat pair form
                    // AppHost.send takes.
                    args.add(json.get(key));
                }
            }
            System.out.println("-> " + call);
            System.out.println("<- " + host.send(method, args.toArray()));
        }
    }
}
