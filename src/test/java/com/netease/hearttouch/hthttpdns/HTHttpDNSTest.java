/*
 * Runs HTHttpDNS against a local HttpDnsServer that answers from a hosts file, with the network
 * state faked through Robolectric shadows. Each test starts on Wi-Fi "home" with a fresh singleton
 * pointed at that server. tearDown stops every server and clears the singleton by reflection, so
 * no cache or setting carries over between tests. server.getQueries() records each request as its
 * list of hosts, and tests count these to tell cache hits from new queries.
 */
package com.netease.hearttouch.hthttpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.netease.hearttouch.hthttpdns.model.CacheStatus;
import com.netease.hearttouch.hthttpdns.model.EncryptType;
import com.netease.hearttouch.hthttpdns.model.QueryErrorType;
import com.netease.hearttouch.hthttpdns.utils.CryptoUtil;
import com.netease.hearttouch.hthttpdns.utils.NetworkUtil;
import com.netease.hearttouch.hthttpdns.utils.SpHelper;
import com.sun.net.httpserver.HttpServer;

import httpdnsserver.HttpDnsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HTHttpDNSTest {

    private static final String A = "a.example.test", B = "b.example.test", C = "c.example.test";
    private static final String IP1 = "198.51.100.1", IP2 = "198.51.100.2", IP3 = "198.51.100.3", OLD = "198.51.100.9";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<HttpServer> fakes = new ArrayList<>();
    private HttpDnsServer server;
    private File hosts;

    @Before
    public void setUp() throws Exception {
        hosts = tmp.newFile("hosts");
        // A resolves to IP1 and IP2, B to IP2, and C and d.example.test to IP3. So one host can
        // have several ips, and one ip several hosts.
        Files.write(hosts.toPath(), (IP1 + " " + A + "\n" + IP2 + " " + A + " " + B + "\n" + IP3 + " " + C
                + " d.example.test\n").getBytes());
        wifi("home");
        server = new HttpDnsServer(hosts, null, null, null).start(0);
        reset(EncryptType.NONE);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        for (HttpServer fake : fakes) {
            fake.stop(0);
        }
        drop();
    }

    @Test
    public void resolvesThroughServer() throws Exception {
        HTHttpDNS dns = HTHttpDNS.getInstance();
        // getIpByHost gives the first ip of A's list. The later B lookup goes out as a single
        // query carrying both A and B, which is why the last query is {A, B}.
        assertEquals(IP1, dns.getIpByHost(A));
        assertEquals(Arrays.asList(IP2), dns.getIpListByHost(B));
        assertEquals(set(A, B), lastQuery());
        // An ip literal and a name with an underscore both give null.
        assertNull(dns.getIpListByHost(IP1));
        assertNull(dns.getIpByHost("bad_name.test"));
        assertEquals(Arrays.asList(IP1, IP2), dns.getIpByHosts(Arrays.asList(A, B)));
        assertEquals(Arrays.asList(IP1, IP2), dns.getIpListByHosts(Arrays.asList(A)).get(A));
        // Still two queries: the ip literal, the bad name and both batch calls were answered
        // without the server.
        assertEquals(2, server.getQueries().size());
        // On a miss the async form returns null and starts a background query; poll waits until
        // its result is cached.
        assertNull(dns.getIpByHostAsync(C));
        assertEquals(IP3, poll(() -> dns.getIpByHostAsync(C), IP3));
        assertEquals(Arrays.asList(IP3), dns.getIpByHostsAsync(Arrays.asList(C)));
        assertEquals(Arrays.asList(IP3), dns.getIpListByHostsAsync(Arrays.asList(C)).get(C));
        // repeated: a call made while the last query is still in flight is dropped
        assertEquals(CacheStatus.CACHED, poll(() -> {
            // Inside poll, the pre-resolve is repeated until d.example.test shows as cached;
            // -bad.test is not a valid host name.
            dns.setPreResolveHosts(Arrays.asList("d.example.test", "-bad.test"));
            return dns.queryCacheStatusByHost("d.example.test");
        }, CacheStatus.CACHED));
        // The last query lists every host cached so far plus d.example.test, with -bad.test left
        // out.
        assertEquals(set(A, B, C, "d.example.test"), lastQuery());
    }

    @Test
    public void cachesPerNetworkType() throws Exception {
        HTHttpDNS dns = HTHttpDNS.getInstance();
        // The cache is kept per network type, and Wi-Fi types begin with "wifi_". Switching to
        // mobile therefore hides the Wi-Fi entries, both forward and reverse.
        assertTrue(NetworkUtil.getNetworkType().startsWith("wifi_"));
        dns.getIpByHost(A);
        dns.getIpByHost(B);
        // getHostsByIp is the reverse lookup: once both hosts are resolved, IP2 belongs to A and
        // B.
        assertEquals(set(A, B), new HashSet<>(dns.getHostsByIp(IP2)));
        net(ConnectivityManager.TYPE_MOBILE);
        assertEquals("mobile_cellphone", NetworkUtil.getNetworkType());
        assertEquals(CacheStatus.NOCACHE, dns.queryCacheStatusByHost(A));
        assertTrue(dns.getHostsByIp(IP2).isEmpty());
        // Offline, the network type is empty and lookups return null without querying. The count
        // stays at the two queries made on Wi-Fi.
        net(-1);
        assertEquals("", NetworkUtil.getNetworkType());
        assertNull(dns.getIpByHost(A));
        assertEquals(2, server.getQueries().size());
        wifi("home");
        // deleteFromCache removes one ip from one host and updates the reverse lookup too. So A
        // keeps IP1, and IP2 maps back to B alone, all without a new query.
        dns.deleteFromCache(A, IP2);
        assertEquals(Arrays.asList(IP1), dns.getIpListByHost(A));
        assertEquals(Arrays.asList(B), dns.getHostsByIp(IP2));
        // another Wi-Fi: the monitor's checkCache drops the old Wi-Fi cache and queries again
        wifi("office");
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Polled because the new network's query runs in the background after the broadcast is
        // handled on the main looper.
        assertEquals(CacheStatus.CACHED, poll(() -> dns.queryCacheStatusByHost(B), CacheStatus.CACHED));
        // clearCache empties the current network's entries, so B is uncached again.
        dns.clearCache();
        assertEquals(CacheStatus.NOCACHE, dns.queryCacheStatusByHost(B));
        wifi("home");
        assertEquals(CacheStatus.NOCACHE, dns.queryCacheStatusByHost(A));
    }

    @Test
    public void statusFromTtlDecidesRefreshAndExpiredIps() throws Exception {
        // Each pair is a host and its age against a ttl of 100 s. A is 10 s old, B 90 s, and C 200
        // s, well past its ttl. old.example.test, 10 s old, is not in the hosts file.
        HTHttpDNS dns = seed(A, 10, B, 90, C, 200, "old.example.test", 10);
        assertEquals(CacheStatus.EXPIRING, dns.getEntityFromCache(B).getStatus());
        // B's own entity says EXPIRING, yet the multi-host status reports it as CACHED. C, at
        // twice its ttl, is EXPIRED, and d.example.test, never stored, is NOCACHE.
        Map<String, CacheStatus> status = dns.queryCacheStatusByHosts(Arrays.asList(A, B, C, "d.example.test"));
        assertEquals(Arrays.asList(CacheStatus.CACHED, CacheStatus.CACHED, CacheStatus.EXPIRED, CacheStatus.NOCACHE),
                Arrays.asList(status.get(A), status.get(B), status.get(C), status.get("d.example.test")));
        // EXPIRING: old ips, then one refresh of all cached hosts merged in; hosts left out keep theirs
        assertEquals(OLD, dns.getIpByHostAsync(B));
        assertEquals(IP2, poll(() -> dns.getIpByHostAsync(B), IP2));
        // A now has IP1 from the merged refresh, while old.example.test keeps OLD. The single
        // recorded query is that refresh, so these lookups came from the cache.
        assertEquals(IP1, dns.getIpByHost(A));
        assertEquals(OLD, dns.getIpByHost("old.example.test"));
        assertEquals(1, server.getQueries().size());

        // Without setExpiredIpEnable, the expired C is left out of the reverse lookup and not
        // returned, and the async call starts a query instead.
        HTHttpDNS off = seed(C, 200);
        assertTrue(off.getHostsByIp(OLD).isEmpty());
        assertNull(off.getIpByHostAsync(C));
        assertEquals(IP3, poll(() -> off.getIpByHostAsync(C), IP3));

        // With expired ips enabled, the stale OLD is returned and still maps back to C, until a
        // background query replaces it with IP3.
        HTHttpDNS on = seed(C, 200);
        on.setExpiredIpEnable(true);
        assertEquals(Arrays.asList(C), on.getHostsByIp(OLD));
        assertEquals(OLD, on.getIpByHost(C));
        assertEquals(IP3, poll(() -> on.getIpByHostAsync(C), IP3));
    }

    @Test
    public void cacheIsStoredEncryptedAndReadBack() throws Exception {
        // The cache is persisted under "dns_cache" in encrypted form: host names do not appear in
        // the stored text, but they do once it is decrypted.
        HTHttpDNS.getInstance().getIpByHost(A);
        String stored = SpHelper.getInstance().getString("dns_cache");
        assertFalse(stored.contains(A));
        assertTrue(CryptoUtil.getInstance().decryptText(stored).contains(A));
        // Each reset builds an instance that reads the stored cache. So the deletion made in one
        // instance is seen by the next, and no new query is made.
        reset(EncryptType.NONE).deleteFromCache(A, IP1);
        assertEquals(Arrays.asList(IP2), reset(EncryptType.NONE).getIpListByHost(A));
        assertEquals(1, server.getQueries().size());

        // A stored value that does not decrypt is discarded: nothing is cached, and the store is
        // rewritten as an encrypted empty object.
        store("not encrypted");
        assertEquals(CacheStatus.NOCACHE, reset(EncryptType.NONE).queryCacheStatusByHost(A));
        assertEquals("{}", CryptoUtil.getInstance().decryptText(SpHelper.getInstance().getString("dns_cache")));
        // JSON cut short, missing its closing brace, also leaves the cache empty.
        store(CryptoUtil.getInstance().encryptText("{\"" + NetworkUtil.getNetworkType() + "\": 1"));
        assertEquals(CacheStatus.NOCACHE, reset(EncryptType.NONE).queryCacheStatusByHost(A));
    }

    @Test
    public void failuresReachListenerPauseNetworkAndSwitchServer() throws Exception {
        HTHttpDNS dns = HTHttpDNS.getInstance();
        List<QueryErrorType> failures = new ArrayList<>();
        dns.setRequestFailedListener((hostSet, type, e) -> failures.add(type));
        // setServer takes a comma-separated list; here the first server answers every request with
        // 500 and the second is the real one.
        dns.setServer(fake(500, "busy") + ",127.0.0.1:" + server.getPort());
        assertNull(dns.getIpByHost(A));
        // The second lookup on the same network also gives null but does not reach the listener
        // again, so a single failure is recorded.
        assertNull(dns.getIpByHost(A));
        assertEquals(Arrays.asList(QueryErrorType.NDQueryIPErrorServerError), failures);
        // On another network the query goes through and is answered by the working server.
        net(ConnectivityManager.TYPE_MOBILE);
        assertEquals(IP1, dns.getIpByHost(A));

        // A 200 reply with an empty answer list is reported as a server error too. Switching to
        // Wi-Fi "cafe" moves to a network that has no failure recorded yet.
        dns.setServer(fake(200, "{\"answer\": []}"));
        wifi("cafe");
        assertNull(dns.getIpByHost(B));
        // With the server stopped the connection itself fails, which is reported as a network
        // error.
        server.stop();
        dns.setServer("127.0.0.1:" + server.getPort());
        wifi("station");
        assertNull(dns.getIpByHost(B));
        assertEquals(Arrays.asList(QueryErrorType.NDQueryIPErrorServerError, QueryErrorType.NDQueryIPErrorServerError,
                QueryErrorType.NDQueryIPErrorNetwork), failures);
    }

    @Test
    public void aesQueriesNeedInitAes() throws Exception {
        server.stop();
        // Restarts the server so it expects AES-encrypted queries set up with the same three
        // values later passed to initAES.
        server = new HttpDnsServer(hosts, "game", "0123456789abcdef", "fedcba9876543210").start(0);
        HTHttpDNS dns = reset(EncryptType.AES);
        // Before initAES, a synchronous AES query throws a RuntimeException.
        try {
            dns.getIpByHost(A);
            fail();
        } catch (RuntimeException expected) {
        }
        // The async form returns null instead, and its background query fails.
        assertNull(dns.getIpListByHostAsync(B));
        dns.initAES("game", "0123456789abcdef", "fedcba9876543210");
        // The background query that threw does not block later ones.
        assertEquals(Arrays.asList(IP2), poll(() -> dns.getIpListByHostAsync(B), Arrays.asList(IP2)));
        assertEquals(IP1, dns.getIpByHost(A));
    }

    /**
     * Reads HTHttpDNS's private statics; the singleton and its context would otherwise outlive a
     * test.
     */
    private static Field field(String name) throws Exception {
        Field field = HTHttpDNS.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Stops the current singleton, if there is one, and nulls sInstance and sContext, so the next
     * init builds a new instance.
     */
    private void drop() throws Exception {
        HTHttpDNS old = (HTHttpDNS) field("sInstance").get(null);
        if (old != null) {
            old.stop();
        }
        field("sInstance").set(null, null);
        field("sContext").set(null, null);
    }

    /** A new instance, as after a restart: it reads the stored cache. */
    private HTHttpDNS reset(EncryptType type) throws Exception {
        drop();
        HTHttpDNS.init(ctx, type);
        HTHttpDNS dns = HTHttpDNS.getInstance();
        // Every new instance is pointed at the local server by its port.
        dns.setServer("127.0.0.1:" + server.getPort());
        return dns;
    }

    /** Stores (host, age in s) pairs for the current network with ip OLD and ttl 100 s, then restarts. */
    private HTHttpDNS seed(Object... hostAges) throws Exception {
        JSONObject map = new JSONObject();
        for (int i = 0; i < hostAges.length; i += 2) {
            // Each host maps to its entry as a JSON string, with time set the given age back. For
            // example, an age of 90 gives the current time minus 90000 ms.
            map.put((String) hostAges[i], new JSONObject().put("host", hostAges[i]).put("ip", new JSONArray().put(OLD))
                    .put("ttl", 100).put("time", System.currentTimeMillis() - 1000L * (Integer) hostAges[i + 1]).toString());
        }
        // The host map is stored as a string under the current network type, then encrypted,
        // before the restart reads it.
        store(CryptoUtil.getInstance().encryptText(new JSONObject().put(NetworkUtil.getNetworkType(), map.toString()).toString()));
        return reset(EncryptType.NONE);
    }

    private static void store(String value) {
        SpHelper.getInstance().putString("dns_cache", value);
    }

    private void wifi(String ssid) {
        // Besides making Wi-Fi the active network, the SSID set here is what tells one Wi-Fi cache
        // from another.
        net(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A negative type goes offline. */
    private void net(int type) {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A server that answers every request with code and body. */
    private String fake(int code, String body) throws Exception {
        // Bound to loopback on port 0, so the system picks a free port. It is returned as
        // "host:port" for setServer and kept in fakes so tearDown stops it. The Content-Length is
        // body.length(), which equals the byte count for the ASCII bodies used here.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            exchange.sendResponseHeaders(code, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        fake.start();
        fakes.add(fake);
        return "127.0.0.1:" + fake.getAddress().getPort();
    }

    /**
     * Calls value up to 101 times, 50 ms apart (about 5 s in all), and stops at the first result
     * equal to expected. It returns the last result, so on timeout the caller's assertEquals shows
     * what was seen.
     */
    private static <T> T poll(Callable<T> value, T expected) throws Exception {
        T current = value.call();
        for (int i = 0; i < 100 && !expected.equals(current); i++) {
            Thread.sleep(50);
            current = value.call();
        }
        return current;
    }

    private Set<String> lastQuery() {
        // Throws on an empty list, so it is used only after a query has been made.
        List<List<String>> queries = server.getQueries();
        return new HashSet<>(queries.get(queries.size() - 1));
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }
}
