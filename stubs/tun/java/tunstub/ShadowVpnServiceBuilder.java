// Test stand-in for the VPN TUN device, which the JVM does not have: a shadow of VpnService.Builder
// that records the settings and establishes a raw pseudo-terminal (slave: the app's TUN fd; master:
// the test, playing the apps). Native side: stubs/tun/tunpty.c.
package tunstub;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.*;
import java.net.InetAddress;
import java.util.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
  static { System.loadLibrary("tunpty"); }
  /** The last configured builder's settings: "addr/prefix", "addr/prefix", "addr", package names. */
  public static final List<String> addresses = new ArrayList<>(), routes = new ArrayList<>(),
      dnsServers = new ArrayList<>(), disallowedApps = new ArrayList<>();
  public static volatile boolean consentWithdrawn; // establish() then returns null
  public static volatile int established; // successful establish() calls
  private static final List<Integer> masters = new ArrayList<>();
  private static volatile int master = -1;
  private static Object current;
  @RealObject private VpnService.Builder self;

  /** Clears all and closes every master (the app's TUN then reads end of file). */
  public static synchronized void reset() {
    add(null, null, null);
    consentWithdrawn = false;
    established = 0;
    for (int fd : masters) nClose(fd);
    masters.clear();
    master = -1;
  }

  private static synchronized void add(Object b, List<String> l, String v) {
    if (current != b || b == null)
      for (List<String> x : List.of(addresses, routes, dnsServers, disallowedApps)) x.clear();
    current = b;
    if (l != null) l.add(v);
  }

  private VpnService.Builder rec(List<String> l, String v) { add(self, l, v); return self; }
  /**
   * No checks here; Android's addAddress throws IllegalArgumentException for a bad address or
   * prefix.
   */
  @Implementation protected VpnService.Builder addAddress(String a, int p) { return rec(addresses, a + "/" + p); }
  @Implementation protected VpnService.Builder addAddress(InetAddress a, int p) { return addAddress(a.getHostAddress(), p); }
  @Implementation protected VpnService.Builder addRoute(String a, int p) { return rec(routes, a + "/" + p); }
  @Implementation protected VpnService.Builder addRoute(InetAddress a, int p) { return addRoute(a.getHostAddress(), p); }
  @Implementation protected VpnService.Builder addDnsServer(String a) { return rec(dnsServers, a); }
  @Implementation protected VpnService.Builder addDnsServer(InetAddress a) { return addDnsServer(a.getHostAddress()); }

  @Implementation protected VpnService.Builder addDisallowedApplication(String pkg)
      throws android.content.pm.PackageManager.NameNotFoundException {
    RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
    return rec(disallowedApps, pkg);
  }

  @Implementation protected ParcelFileDescriptor establish() throws IOException {
    rec(null, null);
    // Stands in for Android's null return when the app is not prepared.
    if (consentWithdrawn) return null;
    int[] fd = new int[1];
    String slave = openPty(fd);
    if (slave == null) throw new IOException("no pseudo-terminal");
    synchronized (ShadowVpnServiceBuilder.class) { masters.add(master = fd[0]); established++; }
    return ParcelFileDescriptor.open(new File(slave), ParcelFileDescriptor.MODE_READ_WRITE);
  }

  /** Sends a raw IP packet to the app through the last established TUN. */
  public static void write(byte[] packet) {
    if (master < 0 || nWrite(master, packet) != 0) throw new IllegalStateException("TUN write failed");
  }

  /** The next IP packet the app wrote to its TUN; null if none within timeoutMs or the TUN is closed. */
  public static byte[] readPacket(long timeoutMs) {
    int fd = master, v;
    byte[] h = new byte[6];
    if (fd < 0 || !read(fd, h, 0, 1, timeoutMs) || !read(fd, h, 1, 5, 5000)) return null;
    if ((v = (h[0] & 0xff) >> 4) != 4 && v != 6) throw new IllegalStateException("not IP: " + Arrays.toString(h));
    // A real TUN gives one packet per read, but the pseudo-terminal gives a byte stream, so the
    // length comes from the IP header: IPv4 total length at bytes 2 to 3, or IPv6 payload length
    // at 4 to 5 plus the 40-byte header (payload 20 gives 60).
    int i = v == 4 ? 2 : 4, n = ((h[i] & 0xff) << 8 | (h[i + 1] & 0xff)) + (v == 4 ? 0 : 40);
    byte[] p = Arrays.copyOf(h, Math.max(n, 6));
    return read(fd, p, 6, p.length - 6, 5000) ? p : null;
  }

  private static boolean read(int fd, byte[] b, int off, int len, long ms) {
    for (long end = System.currentTimeMillis() + ms, n; len > 0; off += n, len -= n)
      if ((n = nRead(fd, b, off, len, (int) Math.max(0, end - System.currentTimeMillis()))) <= 0) return false;
    return true;
  }

  private static native String openPty(int[] masterOut);
  private static native int nRead(int fd, byte[] b, int off, int len, int ms);
  private static native int nWrite(int fd, byte[] b);
  private static native void nClose(int fd);
}
