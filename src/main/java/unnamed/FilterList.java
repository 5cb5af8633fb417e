/*
 * Immutable record of one filter list; it can be copied with new enabled or ruleCount values and
 * written out to JSON field by field.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One filter list as stored in the preferences' JSON.
 */
public final class FilterList {
   public final String id;
   public final String name;
   public final String url;
   public final boolean enabled;
   public final boolean custom;
   public final long ruleCount;

   public FilterList(String id, String name, String url, boolean enabled, boolean custom, long ruleCount) {
      this.id = id;
      this.name = name;
      this.url = url;
      this.enabled = enabled;
      this.custom = custom;
      this.ruleCount = ruleCount;
   }

   /**
    * A copy in which each set mask bit keeps the old value (1 id, 2 name, 4 url, 8 enabled, 16
    * custom, 32 ruleCount); enabled and ruleCount take the given values where their bit is clear.
    */
   public static FilterList copyWithMask(FilterList list, boolean enabled, long ruleCount, int mask) {
      // Mask 8 keeps list.enabled but takes ruleCount from the argument, and mask 0 takes both
      // from the arguments; id, name, url and custom are always copied.
      return new FilterList(list.id, list.name, list.url, (mask & 8) != 0 ? list.enabled : enabled,
            list.custom, (mask & 32) != 0 ? list.ruleCount : ruleCount);
   }

   public final JSONObject toJson() {
      Map<String, Object> fields = new LinkedHashMap<>();
      fields.put("id", id);
      fields.put("name", name);
      fields.put("url", url);
      fields.put("enabled", enabled);
      fields.put("custom", custom);
      fields.put("ruleCount", ruleCount);
      // enabled, custom and ruleCount go in as a boxed Boolean and Long, so they come out as JSON
      // booleans and a number.
      return new JSONObject(fields);
   }
}
