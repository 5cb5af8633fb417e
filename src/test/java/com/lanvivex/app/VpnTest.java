/*
 * Runs the VPN side of the app under Robolectric. This covers the consent flow of startVpn, the
 * foreground notification, the tunnel configuration captured by ShadowVpnServiceBuilder, DNS
 * filtering through the tunnel, rebuilding on app exclusion, stopping and boot start. Packets are
 * written into the captured tunnel and answers read back through the builder shadow's write and
 * readPacket. ask builds and checks those packets and is shared with FilterListsTest. The shadow
 * state is static, so fresh resets it before each test and before a new AppHost is made.
 */
package com.lanvivex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tunstub.ShadowVpnServiceBuilder.*;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.os.ParcelFileDescriptor;
import com.lanvivex.app.core.LanviVexNative;
import com.lanvivex.app.vpn.*;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowVpnService;
import unnamed.FilterListManager;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    static final String A = "com.lanvivex.app.vpn.";
    final Application app = RuntimeEnvironment.getApplication();
    AppHost host;

    @Before
    public void fresh() {
        reset();
        host = new AppHost();
    }

    @Test
    public void startVpnWaitsForConsentOrStartsAtOnce() {
        // Without pre-approved consent startVpn does not answer yet, so kind stays null until the
        // activity result arrives.
        host.approveConsent = false;
        AppHost.Answer yes = host.post("startVpn");
        assertNull(yes.kind);
        // RESULT_OK for request 4001 completes the pending answer with true and starts the service
        // with the START action.
        host.activity.onActivityResult(4001, Activity.RESULT_OK, null);
        assertEquals(true, yes.value);
        Intent started = nextService();
        assertEquals(A + "START", started.getAction());
        assertEquals(AdblockVpnService.class.getName(), started.getComponent().getClassName());
        AppHost.Answer no = host.post("startVpn");
        // A cancelled result answers false and starts no service.
        host.activity.onActivityResult(4001, Activity.RESULT_CANCELED, null);
        assertEquals(false, no.value);
        assertNull(nextService());
        // With consent already held, startVpn answers at once and the running service carries
        // START.
        start();
        assertEquals(A + "START", host.vpn.getIntent().getAction());
    }

    @Test
    public void startedServiceShowsNotificationAndBuildsTheTunnel() {
        String skip = install("com.example.skip");
        host.call("setAppExcluded", "packageName", skip, "excluded", true);
        // While stopped, excluding an app only changes the stored preference and starts nothing.
        assertNull("stopped: only the preference changes", host.vpn);
        assertTrue(FilterListManager.getExcludedApps().contains(skip));
        start();
        assertEquals(1, notes().size());
        Notification n = notes().get(0);
        assertEquals("lanvivex_vpn_channel", n.getChannelId());
        // The notification must be ongoing, have this German title, and have a Stoppen action
        // whose PendingIntent carries STOP.
        assertEquals("LanviVex Schutz aktiv", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Stoppen", n.actions[0].title.toString());
        assertEquals(A + "STOP", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(List.of("10.215.173.1/32", "fd00:215:173::1/128"), addresses);
        assertEquals(List.of("10.215.173.2", "fd00:215:173::2"), dnsServers);
        // Routes cover only the two DNS server addresses, so only DNS traffic is sent into the
        // tunnel.
        assertEquals(List.of("10.215.173.2/32", "fd00:215:173::2/128"), routes);
        // The app's own package is always disallowed first, then each excluded app.
        assertEquals(List.of(app.getPackageName(), skip), disallowedApps);
        assertEquals(3, ask(false, "doubleclick.net")); // the engine loop answers on the tunnel's fd
        assertEquals(true, host.call("isVpnRunning"));
    }

    @Test
    public void dnsThroughTheTunnelIsFilteredForwardedAndCounted() throws Exception {
        HttpServer up = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        up.createContext("/dns-query", x -> {
            byte[] q = x.getRequestBody().readAllBytes();
            ByteBuffer r = ByteBuffer.allocate(q.length + 16).put(q)
                    .put(new byte[] {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 1, 2, 3, 4});
            // Sets the standard response flags at offset 2 and an answer count of 1 at offset 6.
            r.putShort(2, (short) 0x8180).putShort(6, (short) 1);
            x.getResponseHeaders().add("Content-Type", "application/dns-message");
            x.sendResponseHeaders(200, r.capacity());
            x.getResponseBody().write(r.array());
            x.close();
        });
        up.start();
        try {
            String url = "http://127.0.0.1:" + up.getAddress().getPort() + "/dns-query";
            assertEquals(true, host.call("setUpstreamDns", "upstream", url));
            assertEquals(true, host.call("addBlacklist", "domain", "tracker.example"));
            assertEquals(true, host.call("addWhitelist", "domain", "good.doubleclick.net"));
            start();
            // The built-in list blocks doubleclick.net and its ads subdomain over IPv6, and the
            // user blacklist adds tracker.example. example.org is forwarded, and the whitelist
            // lets good.doubleclick.net through despite its blocked parent.
            assertEquals(3, ask(false, "doubleclick.net"));
            assertEquals(3, ask(true, "ads.doubleclick.net"));
            assertEquals(3, ask(false, "tracker.example"));
            assertEquals(0, ask(false, "example.org"));
            assertEquals(0, ask(true, "good.doubleclick.net"));
            // Five queries split into three blocked and two allowed.
            assertEquals("{\"totalQueries\":5,\"blockedQueries\":3,\"allowedQueries\":2}", host.call("getStats"));
            JSONArray logs = new JSONArray((String) host.call("getRecentLogs", "limit", 2));
            assertEquals(2, logs.length());
            // Logs come newest first, so with limit 2 the last two queries appear in reverse
            // order.
            assertEquals("good.doubleclick.net", logs.getJSONObject(0).getString("domain"));
            assertFalse(logs.getJSONObject(0).getBoolean("blocked"));
            assertEquals("example.org", logs.getJSONObject(1).getString("domain"));
            for (int i = 0; i < 100; i++) ask(false, "doubleclick.net");
            // 105 queries are now logged, but a read without a limit returns 100.
            assertEquals(100, new JSONArray((String) host.call("getRecentLogs")).length());
            host.call("resetStats");
            assertEquals("{\"totalQueries\":0,\"blockedQueries\":0,\"allowedQueries\":0}", host.call("getStats"));
        } finally {
            up.stop(0);
        }
    }

    @Test
    public void excludingAnAppWhileRunningRebuildsTheTunnel() {
        // A RELOAD sent to a service that was never started builds no tunnel and leaves the VPN
        // reported as stopped.
        Robolectric.buildService(AdblockVpnService.class, new Intent(A + "RELOAD")).create().startCommand(0, 1);
        assertEquals(false, host.call("isVpnRunning"));
        assertEquals(0, established);
        start();
        String other = install("com.example.other");
        host.call("setAppExcluded", "packageName", other, "excluded", true);
        assertEquals(A + "RELOAD", host.vpn.getIntent().getAction());
        // established counts tunnels built, so 2 means excluding the app rebuilt the tunnel while
        // it ran.
        assertEquals(2, established);
        assertTrue(disallowedApps.contains(other));
        assertEquals(true, host.call("isVpnRunning"));
    }

    @Test
    public void stopRevokeAndWithdrawnConsentLeaveItStopped() {
        start();
        stops(() -> host.call("stopVpn"));
        start();
        stops(host.vpn.get()::onRevoke);
        consentWithdrawn = true;
        // With consentWithdrawn set, startVpn still answers true, but the service ends up stopped
        // and shows no notification.
        start();
        assertEquals(false, host.call("isVpnRunning"));
        assertTrue(notes().isEmpty());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutoStartAndConsent() {
        host.call("setAutoStart", "enabled", true);
        // A null prepare result means consent is held, so only the boot action and the auto-start
        // setting decide.
        ShadowVpnService.setPrepareResult(null);
        // A package-replaced broadcast does not start the service.
        boot("android.intent.action.MY_PACKAGE_REPLACED");
        assertNull(nextService());
        boot(Intent.ACTION_BOOT_COMPLETED);
        Intent started = nextService();
        assertEquals(A + "START", started.getAction());
        assertEquals(AdblockVpnService.class.getName(), started.getComponent().getClassName());
        // Once prepare returns an Intent, consent is missing and boot starts nothing.
        ShadowVpnService.setPrepareResult(new Intent());
        boot(Intent.ACTION_BOOT_COMPLETED);
        assertNull(nextService());
        ShadowVpnService.setPrepareResult(null);
        host.call("setAutoStart", "enabled", false);
        boot(Intent.ACTION_BOOT_COMPLETED);
        assertNull(nextService());
    }

    /** Wraps the service's tunnel so its close() checks that no engine loop runs any more. */
    void stops(Runnable stop) {
        AdblockVpnService s = host.vpn.get();
        Boolean[] loopEndedAtClose = {null};
        s.tunInterface = new ParcelFileDescriptor(s.tunInterface) {
            @Override
            public void close() throws IOException {
                long h = FilterListManager.nativeHandle; // the engine takes a new loop only when none runs
                // Starting a probe loop on the fd succeeds only if no loop is running; the probe
                // is then stopped before the real close.
                if (loopEndedAtClose[0] = LanviVexNative.INSTANCE.nativeStartTunFd(h, getFd())) {
                    LanviVexNative.INSTANCE.nativeStopTun(h);
                }
                super.close();
            }
        };
        assertEquals(1, notes().size());
        stop.run();
        // A null here means close was never called, and false means the loop was still running at
        // close.
        assertEquals("engine loop stopped before the fd was closed", true, loopEndedAtClose[0]);
        assertTrue(notes().isEmpty());
        assertEquals(false, host.call("isVpnRunning"));
    }

    void start() {
        // A null prepare result marks consent as already given, so startVpn answers true at once.
        ShadowVpnService.setPrepareResult(null);
        assertEquals(true, host.call("startVpn"));
    }

    Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    List<Notification> notes() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    void boot(String action) {
        new BootReceiver().onReceive(app, new Intent(action));
    }

    /**
     * Adds the package to the shadow PackageManager so exclusion can find it.
     */
    String install(String name) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(p);
        return name;
    }

    /** Sends a DNS query for name through the tunnel; checks id, question (and the upstream's A record); gives RCODE. */
    static int ask(boolean v6, String name) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        // A random 16-bit id lets the answer be matched to this query.
        int id = new Random().nextInt(65536);
        // The DNS header holds the id, flags with recursion desired, one question and no other
        // records.
        d.writeBytes(new byte[] {(byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String l : name.split("\\.")) {
            // Each label is written with a length prefix, so labels over 63 bytes are not covered.
            d.write(l.length());
            d.writeBytes(l.getBytes());
        }
        // A zero byte ends the name, followed by QTYPE 28 (AAAA) or 1 (A) and class IN.
        d.writeBytes(new byte[] {0, 0, (byte) (v6 ? 28 : 1), 0, 1});
        byte[] q = d.toByteArray();
        // h is the IP header size and u the UDP length. For doubleclick.net over IPv4, q is 12 +
        // 17 + 4 = 33 bytes, u is 41 and the packet is 61 bytes.
        int h = v6 ? 40 : 20, u = q.length + 8;
        ByteBuffer p = ByteBuffer.allocate(h + u);
        // IPv6 header: version 6, payload length u, next header 17 (UDP) and hop limit 64, from
        // the tunnel's address to its DNS server. The IPv4 branch sets the total length, TTL 64,
        // protocol 17 and a zero checksum.
        if (v6) p.putInt(0x60000000).putShort((short) u).put((byte) 17).put((byte) 64).put(ip("fd00:215:173::1")).put(ip("fd00:215:173::2"));
        else p.putInt(0x45000000 | (h + u)).putInt(0).putInt(0x40110000).put(ip("10.215.173.1")).put(ip("10.215.173.2"));
        // UDP header from port 40000 to 53 with a zero checksum.
        p.putShort((short) 40000).putShort((short) 53).putShort((short) u).putShort((short) 0).put(q);
        write(p.array());
        byte[] a = readPacket(8000);
        assertNotNull("no answer for " + name, a);
        assertEquals(v6 ? 6 : 4, (a[0] & 0xff) >> 4);
        // Skips the IP and UDP headers to reach the DNS message.
        byte[] dns = Arrays.copyOfRange(a, h + 8, a.length);
        assertEquals(id, (dns[0] & 0xff) << 8 | dns[1] & 0xff);
        // The question section from byte 12 on must come back unchanged.
        assertArrayEquals(Arrays.copyOfRange(q, 12, q.length), Arrays.copyOfRange(dns, 12, q.length));
        // The RCODE is the low four bits of header byte 3: 0 for an answered name, 3 for NXDOMAIN.
        int rcode = dns[3] & 15;
        if (rcode == 0) assertArrayEquals(new byte[] {1, 2, 3, 4}, Arrays.copyOfRange(dns, dns.length - 4, dns.length));
        return rcode;
    }

    static byte[] ip(String literal) {
        try {
            // For a literal address getByName parses the text and does no lookup; a bad literal
            // fails the test as an AssertionError.
            return InetAddress.getByName(literal).getAddress();
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }
}
