// Test stand-in for the VPN TUN device, which the JVM does not have: a Robolectric shadow of
// VpnService.Builder that records the configuration and establishes a raw pseudo-terminal
// (slave = the app's TUN fd, master = the test playing the apps; native side in stubs/tun/tunpty.c).
package tunstub;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
  static { System.loadLibrary("tunpty"); }
  /** What the last configured builder added: "addr/prefix", "addr/prefix", "addr", package names. */
  public static final List<String> addresses = new ArrayList<>(), routes = new ArrayList<>(),
      dnsServers = new ArrayList<>(), disallowedApps = new ArrayList<>();
  /** When true, establish() returns null (consent withdrawn). */
  public static volatile boolean consentWithdrawn;
  /** Successful establish() calls. */
  public static volatile int established;
  private static final List<Integer> masters = new ArrayList<>();
  private static volatile int master = -1;
  private static Object current;
  @RealObject private VpnService.Builder self;

  /** Clears everything and closes every TUN stand-in (the app then reads EOF/error on it). */
  public static synchronized void reset() {
    for (List<String> l : List.of(addresses, routes, dnsServers, disallowedApps)) l.clear();
    consentWithdrawn = false;
    established = 0;
    for (int fd : masters) nClose(fd);
    masters.clear();
    master = -1;
    current = null;
  }

  private VpnService.Builder add(List<String> list, String value) {
    synchronized (ShadowVpnServiceBuilder.class) { record(self, list, value); }
    return self;
  }

  private static void record(Object b, List<String> list, String value) {
    if (current != b) { // a new builder: forget the last one's settings
      for (List<String> l : List.of(addresses, routes, dnsServers, disallowedApps)) l.clear();
      current = b;
    }
    if (list != null) list.add(value);
  }

  @Implementation protected VpnService.Builder addAddress(String a, int p) { return add(addresses, a + "/" + p); }
  @Implementation protected VpnService.Builder addAddress(InetAddress a, int p) { return addAddress(a.getHostAddress(), p); }
  @Implementation protected VpnService.Builder addRoute(String a, int p) { return add(routes, a + "/" + p); }
  @Implementation protected VpnService.Builder addRoute(InetAddress a, int p) { return addRoute(a.getHostAddress(), p); }
  @Implementation protected VpnService.Builder addDnsServer(String a) { return add(dnsServers, a); }
  @Implementation protected VpnService.Builder addDnsServer(InetAddress a) { return addDnsServer(a.getHostAddress()); }

  @Implementation
  protected VpnService.Builder addDisallowedApplication(String pkg)
      throws android.content.pm.PackageManager.NameNotFoundException {
    RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
    return add(disallowedApps, pkg);
  }

  @Implementation
  protected ParcelFileDescriptor establish() throws IOException {
    add(null, null);
    if (consentWithdrawn) return null;
    int[] fd = new int[1];
    String slave = openPty(fd);
    if (slave == null) throw new IOException("no pseudo-terminal");
    synchronized (ShadowVpnServiceBuilder.class) { masters.add(fd[0]); master = fd[0]; established++; }
    return ParcelFileDescriptor.open(new File(slave), ParcelFileDescriptor.MODE_READ_WRITE);
  }

  /** Sends one raw IP packet to the app through the last established TUN stand-in. */
  public static void write(byte[] packet) {
    if (master < 0 || nWrite(master, packet) != 0) throw new IllegalStateException("TUN write failed");
  }

  /** Reads the next IP packet the app wrote to the TUN; null if none came within timeoutMs or the TUN is gone. */
  public static byte[] readPacket(long timeoutMs) {
    int fd = master;
    byte[] h = new byte[6];
    if (fd < 0 || !read(fd, h, 0, 1, timeoutMs) || !read(fd, h, 1, 5, 5000)) return null;
    int v = (h[0] & 0xff) >> 4, n = ((h[v == 4 ? 2 : 4] & 0xff) << 8 | (h[v == 4 ? 3 : 5] & 0xff)) + (v == 4 ? 0 : 40);
    if ((v != 4 && v != 6) || n < 20) throw new IllegalStateException("not an IP packet: " + Arrays.toString(h));
    byte[] p = Arrays.copyOf(h, n);
    return read(fd, p, 6, n - 6, 5000) ? p : null;
  }

  private static boolean read(int fd, byte[] b, int off, int len, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (len > 0) {
      int n = nRead(fd, b, off, len, (int) Math.max(0, end - System.currentTimeMillis()));
      if (n <= 0) return false;
      off += n;
      len -= n;
    }
    return true;
  }

  private static native String openPty(int[] masterOut);
  private static native int nRead(int fd, byte[] b, int off, int len, int timeoutMs);
  private static native int nWrite(int fd, byte[] b);
  private static native void nClose(int fd);
}
