/*
 * Checks the filter-list calls of the app bridge through AppHost. It covers the default lists
 * stored on first read, toggling, adding and removing custom lists, refreshing from a loopback
 * HTTP server, and the update check against a served manifest. Whether a name is blocked is read
 * from a DNS query sent through the running tunnel with VpnTest.ask, so tests that check blocking
 * call startVpn first. The tunnel and server are torn down after each test, and the builder shadow
 * is reset so no tunnel state carries over.
 */
package com.lanvivex.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.Map;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tunstub.ShadowVpnServiceBuilder;
import unnamed.FilterListManager;

@RunWith(RobolectricTestRunner.class)
public class FilterListsTest {
    private final AppHost host = new AppHost();
    private HttpServer server;

    @After
    public void stop() {
        // Order matters: the server stops first, then the VPN if a test started one, then the
        // captured builder state is cleared.
        if (server != null) server.stop(0);
        if (host.vpn != null) host.call("stopVpn");
        ShadowVpnServiceBuilder.reset();
    }

    /** Serves path -> body on 127.0.0.1 (404 elsewhere); answers the base URL. */
    private String serve(Map<String, String> bodies) throws IOException {
        // Port 0 lets the system choose a free port, bound only to the loopback address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String body = bodies.get(ex.getRequestURI().getPath());
            // A length of -1 sends no body. The length is the char count, so bodies are expected
            // to be ASCII, where chars and UTF-8 bytes match.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
            if (body != null) ex.getResponseBody().write(body.getBytes(UTF_8));
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String refusedUrl() throws IOException {
        // The port is freed when the try block ends, so the URL points at a port nothing listens
        // on and connecting is expected to be refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    private JSONObject json(String method, Object... keyValues) throws JSONException {
        // Bridge calls answer with a JSON string, parsed here.
        return new JSONObject((String) host.call(method, keyValues));
    }

    /**
     * Scans the current lists for the id and returns null when none has it.
     */
    private JSONObject list(String id) throws JSONException {
        JSONArray lists = new JSONArray((String) host.call("getFilterLists"));
        for (int i = 0; i < lists.length(); i++) {
            if (lists.getJSONObject(i).getString("id").equals(id)) return lists.getJSONObject(i);
        }
        return null;
    }

    private String addCustom(String url) throws Exception {
        Thread.sleep(2); // ids are custom_<millis>; the engine keys lists by name: keep them apart
        return json("addCustomFilterList", "name", url, "url", url).getString("id");
    }

    private static Path file(String id) {
        // List files sit in the filter-lists directory as <id>.txt, which tests write directly to
        // avoid downloads.
        return FilterListManager.filterListsDir().toPath().resolve(id + ".txt");
    }

    /** Asks the running tunnel for name: true on NXDOMAIN (an allowed name gets SERVFAIL). */
    private static boolean blocked(String name) {
        return VpnTest.ask(false, name) == 3;
    }

    @Test
    public void theFirstReadStoresTheThreeDefaultLists() throws Exception {
        String lists = (String) host.call("getFilterLists");
        // The first read also stores the same JSON in the preferences under filter_lists_json.
        assertEquals(lists, FilterListManager.prefs.getString("filter_lists_json", null));
        JSONArray array = new JSONArray(lists);
        String got = "" + array.length();
        for (int i = 0; i < array.length(); i++) {
            got += " " + array.getJSONObject(i).get("id") + "=" + array.getJSONObject(i).get("enabled");
        }
        // Three defaults exist, and only hagezi_light starts enabled.
        assertEquals("3 hagezi_light=true oisd_small=false adguard_dns=false", got);
    }

    @Test
    public void toggleFilterListReloadsTheStarterAndTheEnabledLists() throws Exception {
        Files.writeString(file("hagezi_light"), "||hagezi.test^");
        Files.writeString(file("oisd_small"), "||oisd.test^");
        host.call("startVpn");
        // Enabling a list answers true and loads its rules into the running engine at once.
        assertEquals(true, host.call("toggleFilterList", "id", "oisd_small", "enabled", true));
        assertTrue(blocked("hagezi.test") && blocked("oisd.test"));
        host.call("toggleFilterList", "id", "hagezi_light", "enabled", false);
        assertFalse(list("hagezi_light").getBoolean("enabled") || blocked("hagezi.test"));
        // ads.doubleclick.net stays blocked with hagezi_light off, so blocking does not depend on
        // the enabled lists alone.
        assertTrue(blocked("oisd.test") && blocked("ads.doubleclick.net"));
    }

    @Test
    public void customListsAreAddedAndOnlyCustomListsRemoved() throws Exception {
        long before = System.currentTimeMillis();
        // A blank name is replaced by the URL, as the following asserts show.
        JSONObject added = json("addCustomFilterList", "name", " ", "url", "http://h.test/l");
        String id = added.getString("id");
        assertEquals(added.toString(), list(id).toString());
        // substring(7) skips custom_ and leaves the milliseconds, which must not be older than the
        // test start.
        assertTrue(id.matches("custom_\\d+") && Long.parseLong(id.substring(7)) >= before);
        assertEquals("http://h.test/l true true", added.get("name") + " " + added.get("enabled") + " " + added.get("custom"));

        Files.writeString(file(id), "||custom.test^");
        host.call("startVpn");
        host.call("toggleFilterList", "id", id, "enabled", true);
        assertTrue(blocked("custom.test"));
        // Removal deletes the list entry and its file, and it drops the rules from the running
        // engine.
        assertEquals(true, host.call("removeCustomFilterList", "id", id));
        assertNull(list(id));
        assertFalse(Files.exists(file(id)) || blocked("custom.test"));

        String lists = (String) host.call("getFilterLists");
        // Removing a built-in list changes nothing; the stored JSON stays identical.
        host.call("removeCustomFilterList", "id", "hagezi_light");
        assertEquals(lists, host.call("getFilterLists"));
    }

    @Test
    public void refreshDownloadsEnabledListsAndKeepsFailedOnes() throws Exception {
        String base = serve(Map.of("/a", "||served.test^\n0.0.0.0 second.test\n"));
        host.call("toggleFilterList", "id", "hagezi_light", "enabled", false); // stay on this machine
        String a = addCustom(base + "/a");
        host.call("startVpn");
        assertEquals(true, host.call("refreshFilterLists"));
        // The downloaded body is stored verbatim as the list file.
        assertEquals("||served.test^\n0.0.0.0 second.test\n", Files.readString(file(a)));
        // Two rules come from two lines, one in adblock form and one in hosts form.
        assertEquals(2, list(a).getLong("ruleCount"));
        assertTrue(blocked("served.test") && blocked("www.second.test"));

        String gone = addCustom(base + "/gone");
        // Custom lists start enabled, so refresh tries both the 404 path and the refused port.
        addCustom(refusedUrl());
        Files.writeString(file(gone), "||old.test^");
        host.call("toggleFilterList", "id", gone, "enabled", true); // loads the old file: 1 rule
        // A single failed download makes refresh answer false.
        assertEquals(false, host.call("refreshFilterLists"));
        assertEquals("||old.test^", Files.readString(file(gone)));
        // The failed list keeps its old file and rule count, and the lists that did download stay
        // in force.
        assertEquals(1, list(gone).getLong("ruleCount"));
        assertTrue(blocked("old.test") && blocked("served.test"));
    }

    @Test
    public void checkForUpdatesComparesTheManifestVersionCode() throws Exception {
        // org.json accepts single quotes, and %<d reuses the one argument for the code, the name
        // and the URL.
        String manifest = "{'versionCode':%d,'versionName':'%<d.0','url':'https://dl.test/%<d'}";
        String base = serve(Map.of("/2", String.format(manifest, 2), "/1", String.format(manifest, 1),
                "/text", "not json"));
        JSONObject newer = json("checkForUpdates", "manifestUrl", base + "/2");
        assertEquals("true 2.0 https://dl.test/2 1.0.0", newer.get("updateAvailable") + " "
                + newer.get("latestVersionName") + " " + newer.get("url") + " " + newer.get("currentVersionName"));
        // Code 2 counts as newer and code 1 does not, so the app's own code is at least 1 and
        // below 2.
        assertFalse(json("checkForUpdates", "manifestUrl", base + "/1").getBoolean("updateAvailable"));
        for (String url : new String[] {base + "/404", refusedUrl(), base + "/text"}) {
            // A 404, a refused connection and a body that is not JSON all come back as an answer
            // of kind error.
            assertEquals(url, "error", host.send("checkForUpdates", "manifestUrl", url).kind);
        }
    }
}
