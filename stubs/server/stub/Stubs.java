/*
 * Stand-in for the outside servers' network side: not part of the app. One HTTP(S) server per port,
 * bound to the address stubs/hosts gives the hosts (127.0.0.1), dispatching each request on its Host
 * header and path to the handler a stand-in registered. Tests and the run command start it.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Stubs {
    /*
     * Kept in the JVM's system properties, not in static fields: Robolectric loads this class once per
     * sandbox, while a port can be bound once per JVM. The newest registration of a route wins.
     */
    @SuppressWarnings("unchecked")
    private static final Map<Integer, HttpServer> SERVERS =
            (Map<Integer, HttpServer>) System.getProperties().computeIfAbsent("stub.servers", k -> new TreeMap<>());
    /** port -> "host/path" prefix -> handler */
    @SuppressWarnings("unchecked")
    private static final Map<Integer, Map<String, HttpHandler>> ROUTES =
            (Map<Integer, Map<String, HttpHandler>>) System.getProperties().computeIfAbsent("stub.routes", k -> new TreeMap<>());

    private Stubs() {
    }

    /** Serves requests for http(s)://host[:port]/prefix... with the handler; 443 and 8000 are HTTPS. */
    public static void route(int port, String host, String prefix, HttpHandler handler) throws IOException {
        synchronized (ROUTES) {
            ROUTES.computeIfAbsent(port, p -> new TreeMap<>()).put(host + prefix, handler);
            if (!SERVERS.containsKey(port)) {
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), port);
                HttpServer server = port == 443 || port == 8000 ? https(address) : HttpServer.create(address, 50);
                server.createContext("/", exchange -> dispatch(port, exchange));
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                SERVERS.put(port, server);
            }
        }
    }

    private static HttpsServer https(InetSocketAddress address) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server/stub.jks"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(address, 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            return server;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void dispatch(int port, HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String key = host + exchange.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLength = -1;
        synchronized (ROUTES) {
            for (Map.Entry<String, HttpHandler> e : ROUTES.get(port).entrySet()) {
                if (key.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        try {
            if (best == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + key);
            } else {
                best.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Stops every server and forgets every route. */
    public static void stopAll() {
        synchronized (ROUTES) {
            for (HttpServer server : SERVERS.values()) {
                server.stop(0);
            }
            SERVERS.clear();
            ROUTES.clear();
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    /** The query string's and a form-encoded body's parameters. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
