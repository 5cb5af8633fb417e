/*
 * Immutable app entry that EntryComparator sorts by label.
 */
package unnamed;

/**
 * One installed app as getInstalledApps lists it.
 */
public final class Options {
   public final String label;
   public final Boolean excluded;
   public final String packageName;

   public Options(String label, Boolean excluded, String packageName) {
      this.label = label;
      this.excluded = excluded;
      this.packageName = packageName;
   }
}
