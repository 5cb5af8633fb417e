/*
 * Drives the bridge's methods through AppHost and checks both the answers and the state they leave
 * behind. Each test gets a new host and activity. The custom-rules test builds a second host to
 * show that stored rules are read back by a new engine. Rejections are expected as a false answer
 * rather than an error, so call, which fails on anything but success, serves for both.
 */
package com.lanvivex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.FilterListManager;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * A field initializer, so each test method runs against its own host and activity.
     */
    private final AppHost host = new AppHost();

    private JSONObject json(String method) throws Exception {
        // Some methods answer JSON as text, which is parsed here; call has already failed on any
        // non-success answer.
        return new JSONObject((String) host.call(method));
    }

    @Test
    public void getSettingsAnswersTheDefaults() throws Exception {
        // getSettings answers a JSON object, and this is its content before any setting is stored.
        JSONObject settings = json("getSettings");
        assertEquals("https://9.9.9.9/dns-query", settings.getString("upstreamDns"));
        assertFalse(settings.getBoolean("autoStart"));
    }

    @Test
    public void setUpstreamDnsStoresOnlyUrlsTrimmedAndSetAutoStartStoresTheFlag() throws Exception {
        assertEquals(true, host.call("setUpstreamDns", "upstream", "https://dns.example/dns-query"));
        // Leading and trailing whitespace, including the newline, is trimmed before storing; plain
        // http with a port is accepted.
        assertEquals(true, host.call("setUpstreamDns", "upstream", "  http://127.0.0.1:8053/q \n"));
        // Empty text, text with no scheme and a non-http scheme are each refused with false; the
        // message argument names the input that failed.
        for (String bad : new String[] {"", "dns.example", "ftp://dns.example/q"}) {
            assertEquals(bad, false, host.call("setUpstreamDns", "upstream", bad));
        }
        // The rejected values left the last accepted one in place, already trimmed.
        assertEquals("http://127.0.0.1:8053/q", json("getSettings").getString("upstreamDns"));
        assertEquals(true, host.call("setAutoStart", "enabled", true));
        assertTrue(json("getSettings").getBoolean("autoStart"));
        host.call("setAutoStart", "enabled", false);
        assertFalse(json("getSettings").getBoolean("autoStart"));
    }

    @Test
    public void customRulesAreNormalizedStoredRemovedAndReloadedAfterARestart() throws Exception {
        // Domains are trimmed and lowercased before storing, as the expected JSON below shows.
        assertEquals(true, host.call("addBlacklist", "domain", "  Ads.Example.COM "));
        assertEquals(true, host.call("addWhitelist", "domain", "Good.Example.org"));
        // Text with spaces and a name with an empty label between dots are both refused with
        // false.
        assertEquals(false, host.call("addBlacklist", "domain", "not a domain"));
        assertEquals(false, host.call("addWhitelist", "domain", "bad..example"));
        // The comparison is on the exact text, so key order and array contents must both match.
        assertEquals("{\"whitelist\":[\"good.example.org\"],\"blacklist\":[\"ads.example.com\"]}",
                json("getCustomRules").toString());

        AppHost restarted = new AppHost(); // a fresh engine fed from the stored rules
        // Removal normalizes the same way, so mixed case and a leading space still match the
        // stored entry.
        assertEquals(true, restarted.call("removeBlacklist", "domain", " ADS.example.com"));
        assertEquals(true, restarted.call("removeWhitelist", "domain", "good.example.org"));
        // Removing an entry that is already gone answers false.
        assertEquals(false, restarted.call("removeBlacklist", "domain", "ads.example.com"));
        assertEquals("{\"whitelist\":[],\"blacklist\":[]}",
                new JSONObject((String) restarted.call("getCustomRules")).toString());
    }

    /**
     * Registers a fake package with Robolectric's package manager: a label, the system flag if
     * asked, and optionally a launcher activity.
     */
    private void install(String pkg, String label, boolean system, boolean launcher) {
        ShadowPackageManager pm = shadowOf(host.activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            // A MAIN intent filter with the LAUNCHER category is what makes the package
            // launchable.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void getInstalledAppsListsUserAndLaunchableAppsSortedByLabel() throws Exception {
        // Four packages cover the cases: user apps without a launcher, a system app without one
        // and a system app with one.
        install("org.c", "charlie", false, false);
        install("org.sys.hidden", "Hidden", true, false);
        install("org.sys.b", "Bravo", true, true);
        install("org.a", "alpha", false, false);
        host.call("setAppExcluded", "packageName", "org.sys.b", "excluded", true);
        // The hidden system app is left out. Bravo sorts between alpha and charlie, so the sort
        // ignores case, and its excluded flag reflects the earlier call.
        assertEquals("[{\"name\":\"alpha\",\"packageName\":\"org.a\",\"excluded\":false},"
                + "{\"name\":\"Bravo\",\"packageName\":\"org.sys.b\",\"excluded\":true},"
                + "{\"name\":\"charlie\",\"packageName\":\"org.c\",\"excluded\":false}]",
                host.call("getInstalledApps"));
    }

    @Test
    public void setAppExcludedAddsAndRemovesThePackage() {
        // The first call's answer goes unchecked; only the second's true is asserted.
        host.call("setAppExcluded", "packageName", "org.a", "excluded", true);
        assertEquals(true, host.call("setAppExcluded", "packageName", "org.b", "excluded", true));
        // The set is read straight from FilterListManager, so the test checks shared stored state,
        // not only the channel answer.
        assertEquals(Set.of("org.a", "org.b"), FilterListManager.getExcludedApps());
        // With no excluded argument, the package is removed, the same as passing false.
        host.call("setAppExcluded", "packageName", "org.a");
        host.call("setAppExcluded", "packageName", "org.b", "excluded", false);
        // Set.of() compares equal to any empty Set, whatever its implementation.
        assertEquals(Set.of(), FilterListManager.getExcludedApps());
    }

    @Test
    public void openCleanStreamingStartsTheBrowserWithTheUrl() {
        // The url argument reaches the browser activity as the extra_url extra.
        assertEquals(true, host.call("openCleanStreaming", "url", "https://video.example/w"));
        // host.browser is the activity that AppHost built from the started intent during idle.
        assertEquals("https://video.example/w", host.browser.getIntent().getStringExtra("extra_url"));
        // Without a url, the default start page is passed instead.
        host.call("openCleanStreaming");
        assertEquals("https://m.youtube.com", host.browser.getIntent().getStringExtra("extra_url"));
    }

    @Test
    public void anUnknownMethodAnswersNotImplemented() {
        // send is used here because call would throw on an answer other than success.
        assertEquals("notImplemented", host.send("noSuchMethod").kind);
    }
}
