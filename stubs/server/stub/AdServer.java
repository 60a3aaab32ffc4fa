/*
 * Stand-in for the ad server widget.adserver.example (not part of the app): POST /AdServer/ad/adsInfoV2
 * answers the current ad set as the JSON AdUtils reads ({adVersion, addTime, list: [{vurl, adUrl, hurl}]}),
 * and GET /AdServer/img/<name> serves the placeholder PNGs kept in stubs/ads (404 for a name it lacks).
 * The set it starts with is built from the files in stubs/ads: "<n>.png" portrait, "<n>-land.png" landscape.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {
    public static final String HOST = "widget.adserver.example";
    private static final String IMG = "/AdServer/img/";
    private static final File DIR = new File("stubs/ads");

    private static int version;
    private static long addTime;
    /** Each ad: portrait image, landscape image (names under /AdServer/img/, or full URLs), link. */
    private static List<String[]> ads = new ArrayList<>();
    /** Requests of the ad list and of images, for tests to see what the app fetched. */
    public static final AtomicInteger LIST_REQUESTS = new AtomicInteger();
    public static final AtomicInteger IMAGE_REQUESTS = new AtomicInteger();

    private AdServer() {
    }

    public static void start() throws IOException {
        List<String[]> fromFiles = new ArrayList<>();
        String[] names = DIR.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".png") && !name.endsWith("-land.png")) {
                String base = name.substring(0, name.length() - 4);
                fromFiles.add(new String[] {name, base + "-land.png", "http://shop.example/ad" + base});
            }
        }
        publish(1, fromFiles.toArray(new String[0][]));
        LIST_REQUESTS.set(0);
        IMAGE_REQUESTS.set(0);
        Stubs.route(80, HOST, "/AdServer/ad/adsInfoV2", AdServer::list);
        Stubs.route(80, HOST, IMG, AdServer::image);
    }

    /** Replaces the ad set the server hands out. */
    public static synchronized void publish(int newVersion, String[]... newAds) {
        version = newVersion;
        addTime = System.currentTimeMillis();
        ads = new ArrayList<>(Arrays.asList(newAds));
    }

    private static String url(String name) {
        return name.startsWith("http") ? name : "http://" + HOST + IMG + name;
    }

    private static void list(HttpExchange exchange) throws IOException {
        Map<String, String> params = Stubs.params(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || !params.containsKey("screen")
                || !params.containsKey("phone")) {
            Stubs.send(exchange, 400, "text/plain", "screen and phone are required");
            return;
        }
        LIST_REQUESTS.incrementAndGet();
        try {
            JSONObject json = new JSONObject();
            JSONArray list = new JSONArray();
            synchronized (AdServer.class) {
                json.put("adVersion", version);
                json.put("addTime", addTime);
                for (String[] ad : ads) {
                    list.put(new JSONObject().put("vurl", url(ad[0])).put("hurl", url(ad[1])).put("adUrl", ad[2]));
                }
            }
            json.put("list", list);
            Stubs.send(exchange, 200, "application/json", json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        IMAGE_REQUESTS.incrementAndGet();
        String name = exchange.getRequestURI().getPath().substring(IMG.length());
        File file = new File(DIR, name);
        if (name.contains("/") || !file.isFile()) {
            Stubs.send(exchange, 404, "text/plain", "no image " + name);
            return;
        }
        Stubs.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }
}
