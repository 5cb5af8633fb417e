/*
 * Keeps DNS filtering settings in shared preferences and pushes them into a native filter engine.
 * init runs once: it creates the native handle and hands it the upstream resolver, the custom
 * allow and block domains, and each enabled downloaded list. Every other reader of prefs or
 * appContext depends on init having run first. Filter list metadata is stored as one JSON array,
 * seeded with built-in defaults, and applyFilterLists rewrites it with the rule counts the engine
 * reports. fetchUrl downloads a list body over HTTP.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvivex.app.core.LanviVexNative;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FilterListManager {
   /**
    * Guards init so that only one thread creates the native handle.
    */
   public static final Object lock = new Object();
   public static volatile boolean initialized;
   /**
    * Native engine handle; 0 means there is none, and applyFilterLists then does nothing.
    */
   public static volatile long nativeHandle;
   public static Context appContext;
   public static SharedPreferences prefs;
   public static final ExecutorService executor = Executors.newSingleThreadExecutor();
   public static volatile boolean running;

   public static void init(Context context) {
      // Double-checked: the volatile flag is read without the lock first, then again inside it,
      // and set only after all setup, so no caller sees a half-built engine.
      if (initialized) {
         return;
      }
      synchronized (lock) {
         if (!initialized) {
            // The application context is stored so the static field does not hold the caller's
            // possibly shorter-lived context.
            Context applicationContext = context.getApplicationContext();
            appContext = applicationContext;
            prefs = applicationContext.getSharedPreferences("lanvivex_prefs", Context.MODE_PRIVATE);
            nativeHandle = LanviVexNative.INSTANCE.nativeInit();
            // Every native call needs the handle, so the upstream, whitelist, blacklist and lists
            // are fed in only after nativeInit.
            LanviVexNative.INSTANCE.nativeSetUpstream(nativeHandle, upstreamDns());
            for (String domain : customWhitelist()) {
               LanviVexNative.INSTANCE.nativeAddWhitelist(nativeHandle, domain);
            }
            for (String domain : customBlacklist()) {
               LanviVexNative.INSTANCE.nativeAddBlacklist(nativeHandle, domain);
            }
            applyFilterLists();
            initialized = true;
         }
      }
   }

   public static File filterListsDir() {
      Context context = appContext;
      if (context == null) {
         LateinitChecks.throwUninitialized("appContext");
         throw null;
      }

      File dir = new File(context.getFilesDir(), "filter_lists");
      if (!dir.exists()) {
         dir.mkdirs();
      }

      return dir;
   }

   public static List<String> customBlacklist() {
      SharedPreferences preferences = prefs;
      if (preferences == null) {
         LateinitChecks.throwUninitialized("prefs");
         throw null;
      }

      // A missing key falls back to the shared empty set.
      Set empty = ImmutableEmptySet.INSTANCE;
      Set<String> stored = preferences.getStringSet("custom_blacklist", empty);
      return CollectionHelpers.toList(stored != null ? stored : empty);
   }

   public static Set<String> getExcludedApps() {
      SharedPreferences preferences = prefs;
      if (preferences == null) {
         LateinitChecks.throwUninitialized("prefs");
         throw null;
      }

      Set empty = ImmutableEmptySet.INSTANCE;
      Set<String> stored = preferences.getStringSet("excluded_apps", empty);
      if (stored != null) {
         // Returns a copy, since callers must not modify a set returned by getStringSet.
         return CollectionHelpers.copyToSet(stored);
      }

      return empty;
   }

   public static List<FilterList> getFilterLists() {
      SharedPreferences preferences = prefs;
      if (preferences == null) {
         LateinitChecks.throwUninitialized("prefs");
         throw null;
      }

      String json = preferences.getString("filter_lists_json", null);
      // First run: the defaults are stored, so later reads parse them from JSON.
      if (json == null) {
         List<FilterList> defaults = defaultFilterLists();
         saveFilterLists(defaults);
         return defaults;
      }

      try {
         JSONArray array = new JSONArray(json);
         int length = array.length();
         ArrayList<FilterList> lists = new ArrayList<>(length);

         for (int i = 0; i < length; ++i) {
            JSONObject obj = array.getJSONObject(i);
            // A missing enabled defaults to true, custom to false and ruleCount to 0; id, name and
            // url are required, and a missing one throws.
            lists.add(new FilterList(obj.getString("id"), obj.getString("name"), obj.getString("url"), obj.optBoolean("enabled", true), obj.optBoolean("custom", false), obj.optLong("ruleCount", 0L)));
         }

         return lists;
      } catch (Exception e) {
         // Any parse failure returns the defaults without storing them, so the unreadable JSON
         // stays in prefs.
         return defaultFilterLists();
      }
   }

   public static String upstreamDns() {
      SharedPreferences preferences = prefs;
      if (preferences == null) {
         LateinitChecks.throwUninitialized("prefs");
         throw null;
      }

      String upstream = preferences.getString("upstream_dns", "https://9.9.9.9/dns-query");
      if (upstream == null) {
         upstream = "https://9.9.9.9/dns-query";
      }

      // The hostname form of the resolver is replaced by its IP form and stored back.
      if (upstream.equals("https://dns.quad9.net/dns-query")) {
         SharedPreferences editablePrefs = prefs;
         if (editablePrefs == null) {
            LateinitChecks.throwUninitialized("prefs");
            throw null;
         }

         editablePrefs.edit().putString("upstream_dns", "https://9.9.9.9/dns-query").apply();
         return "https://9.9.9.9/dns-query";
      }

      return upstream;
   }

   public static List<String> customWhitelist() {
      SharedPreferences preferences = prefs;
      if (preferences == null) {
         LateinitChecks.throwUninitialized("prefs");
         throw null;
      }

      Set empty = ImmutableEmptySet.INSTANCE;
      Set<String> stored = preferences.getStringSet("custom_whitelist", empty);
      return CollectionHelpers.toList(stored != null ? stored : empty);
   }

   public static void applyFilterLists() {
      try {
         // Before init creates the handle, this returns without touching prefs.
         if (nativeHandle == 0L) {
            return;
         }

         List<FilterList> lists = getFilterLists();
         ArrayList<FilterList> updated = new ArrayList<>(lists.size());

         for (FilterList filterList : lists) {
            if (filterList.enabled) {
               // Each list's downloaded text is expected at <id>.txt in the filter lists
               // directory; disabled lists, and enabled lists without a file, are kept unchanged.
               File file = new File(filterListsDir(), filterList.id + ".txt");
               if (file.exists()) {
                  InputStreamReader reader = new InputStreamReader(new FileInputStream(file), TextCharsets.DEFAULT);
                  String content;
                  try {
                     // On a read failure the reader is closed with that error kept as the primary
                     // one, and the error is then rethrown.
                     content = StreamUtils.readFully(reader);
                  } catch (Throwable t) {
                     CloseUtils.closeFinally(reader, t);
                     throw t;
                  }
                  reader.close();

                  long ruleCount = LanviVexNative.INSTANCE.nativeLoadFilterList(nativeHandle, filterList.name, content);
                  // A non-positive count from the engine keeps the stored count; for example, a
                  // stored 5000 survives a load that reports 0.
                  if (ruleCount <= 0L) {
                     ruleCount = filterList.ruleCount;
                  }

                  // The entry is replaced by a copy carrying the new rule count, and the list
                  // order is preserved.
                  filterList = FilterList.copyWithMask(filterList, false, ruleCount, 31);
               }
            }

            updated.add(filterList);
         }

         // All lists, changed or not, are written back in one JSON array.
         saveFilterLists(updated);
      } catch (Throwable t) {
         // sneakyThrow's return type lets this be a throw statement, so an IOException escapes
         // unchecked without a throws clause.
         throw sneakyThrow(t);
      }
   }

   public static void saveFilterLists(List<FilterList> lists) {
      JSONArray array = new JSONArray();
      Iterator<FilterList> iterator = lists.iterator();

      while (iterator.hasNext()) {
         array.put(iterator.next().toJson());
      }

      SharedPreferences preferences = prefs;
      if (preferences == null) {
         LateinitChecks.throwUninitialized("prefs");
         throw null;
      }

      // apply() writes asynchronously and replaces the whole stored array.
      preferences.edit().putString("filter_lists_json", array.toString()).apply();
   }

   public static List<FilterList> defaultFilterLists() {
      // Three built-in lists, only the first enabled, each starting with a rule count of 0 until
      // loaded.
      return ListHelpers.listOf(new FilterList[]{new FilterList("hagezi_light", "HaGeZi Multi Light (Empfohlen)", "https://cdn.jsdelivr.net/gh/hagezi/dns-blocklists@latest/adblock/light.txt", true, false, 0L), new FilterList("oisd_small", "OISD Small (Werbung & Tracker)", "https://small.oisd.nl/domainswild2", false, false, 0L), new FilterList("adguard_dns", "AdGuard DNS Filter", "https://adguardteam.github.io/AdGuardSDNSFilter/Filters/filter.txt", false, false, 0L)});
   }

   public static String fetchUrl(String url) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      // 8 s to connect and 15 s between reads, so a stalled server ends in a timeout exception
      // instead of blocking.
      connection.setConnectTimeout(8000);
      connection.setReadTimeout(15000);
      connection.setRequestProperty("User-Agent", "LanviVex/1.0 (Android)");

      try {
         int responseCode = connection.getResponseCode();
         // Any status outside 200..299, such as 304 or 404, returns null, so callers must handle
         // null.
         if (200 > responseCode || responseCode >= 300) {
            return null;
         }

         BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), TextCharsets.DEFAULT), 8192);
         String body;
         try {
            body = StreamUtils.readFully(reader);
         } catch (Throwable t) {
            CloseUtils.closeFinally(reader, t);
            throw t;
         }
         reader.close();
         return body;
      } finally {
         // The connection is released on every path, including the early null return and
         // exceptions.
         connection.disconnect();
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
