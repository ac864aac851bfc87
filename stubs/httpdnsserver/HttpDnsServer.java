/* Stand-in for the HTTPDNS server the resolver queries: answers from a hosts table on loopback. */
package httpdnsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /dns with "domain=a.com,b.com" answers {"dns":[{"host":..,"ip":[..],"ttl":..}]}, hosts
 * missing from the table left out. Started with a product id, it takes only
 * "pid=ID&data=BASE64(AES/CBC/PKCS5Padding(query))" (key and iv the UTF-8 bytes of the strings) and
 * answers 403 to anything else. A query without domains gets 400.
 */
public class HttpDnsServer implements HttpHandler {

    private final Map<String, List<String>> hosts = new HashMap<String, List<String>>();
    private final String productId, aesKey, aesIv;
    private final List<List<String>> queries = new ArrayList<List<String>>();
    private volatile int ttl = 60;
    private HttpServer server;

    /** hostsFile: lines "ip host...", '#' comments; productId null for plain queries. */
    public HttpDnsServer(File hostsFile, String productId, String aesKey, String aesIv) throws IOException {
        for (String line : Files.readAllLines(hostsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                String host = words[i].toLowerCase();
                if (!hosts.containsKey(host)) {
                    hosts.put(host, new ArrayList<String>());
                }
                hosts.get(host).add(words[0]);
            }
        }
        this.productId = productId;
        this.aesKey = aesKey;
        this.aesIv = aesIv;
    }

    /** Port 0 takes a free port. */
    public HttpDnsServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/dns", this);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Seconds, for answers given from now on. */
    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    /** The hosts of each answered query, in order. */
    public synchronized List<List<String>> getQueries() {
        return new ArrayList<List<String>>(queries);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (productId != null) {
                if (!productId.equals(form.get("pid")) || form.get("data") == null) {
                    throw new SecurityException("not an encrypted query of " + productId);
                }
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8)));
                form = parseForm(new String(cipher.doFinal(Base64.getDecoder().decode(form.get("data"))), StandardCharsets.UTF_8));
            }
            answer = answer(form.get("domain"));
            if (answer == null) {
                code = 400;
                answer = "no domain";
            }
        } catch (Exception e) {
            code = 403;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String answer(String domains) {
        if (domains == null || domains.isEmpty()) {
            return null;
        }
        List<String> asked = Arrays.asList(domains.split(","));
        queries.add(asked);
        StringBuilder json = new StringBuilder("{\"dns\":[");
        for (String host : asked) {
            List<String> ips = hosts.get(host.toLowerCase());
            if (ips != null) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"host\":\"").append(host)
                        .append("\",\"ip\":[\"").append(String.join("\",\"", ips)).append("\"],\"ttl\":").append(ttl).append('}');
            }
        }
        return json.append("]}").toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Args: port [hosts file, default /etc/hosts] [ttl seconds, default 60] [productId aesKey aesIv]. */
    public static void main(String[] args) throws IOException {
        HttpDnsServer dns = new HttpDnsServer(new File(args.length > 1 ? args[1] : "/etc/hosts"),
                args.length > 5 ? args[3] : null, args.length > 5 ? args[4] : null, args.length > 5 ? args[5] : null);
        if (args.length > 2) {
            dns.setTtl(Integer.parseInt(args[2]));
        }
        dns.start(Integer.parseInt(args[0]));
        System.out.println("HTTPDNS stand-in on 127.0.0.1:" + dns.getPort());
    }
}
