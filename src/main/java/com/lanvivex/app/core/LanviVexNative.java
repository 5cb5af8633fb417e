/*
 * Exposes the lanvivex_core native library through one shared instance whose methods are all JNI
 * calls. nativeInit returns a handle that every other method takes as its first argument. The
 * static initialiser loads the library, so the first use of the class triggers the load.
 */
package com.lanvivex.app.core;

public final class LanviVexNative {
   public static final LanviVexNative INSTANCE;

   private LanviVexNative() {
   }

   /**
    * The returned handle is the first argument to all the other native methods here.
    */
   public final native long nativeInit();

   public final native void nativeDestroy(long handle);

   public final native boolean nativeCheckDomain(long handle, String domain);

   public final native boolean nativeCheckUrl(long handle, String url);

   public final native long nativeLoadFilterList(long handle, String name, String content);

   public final native void nativeClearFilterLists(long handle);

   public final native boolean nativeAddBlacklist(long handle, String pattern);

   public final native boolean nativeRemoveBlacklist(long handle, String pattern);

   public final native boolean nativeAddWhitelist(long handle, String pattern);

   public final native boolean nativeRemoveWhitelist(long handle, String pattern);

   public final native boolean nativeSetUpstream(long handle, String upstream);

   /**
    * Takes an int file descriptor rather than a Java object, so the caller keeps it open for as
    * long as the native side uses it.
    */
   public final native boolean nativeStartTunFd(long handle, int fd);

   public final native void nativeStopTun(long handle);

   public final native String nativeGetRecentLogsJson(long handle, int limit);

   public final native String nativeGetStatsJson(long handle);

   public final native void nativeResetStats(long handle);

   static {
      INSTANCE = new LanviVexNative();
      // If loading fails, the class does not initialise and later uses of it throw
      // NoClassDefFoundError.
      System.loadLibrary("lanvivex_core");
   }
}
