/*
 * Stand-in for the vendor's activation ("watchdog") report server on vendor-feedback.example: not part
 * of the app. It takes the form POST FeedbackInformationService sends, checks vk (SHA-1 hex of
 * "imei=..&com_ref=..&swts=..&hwts=..&feedback_type=..&crash_type=..&cellid=..&lac=.." + salt),
 * stores every report with the check's outcome, and answers 200 for a valid report, 400 otherwise.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivationServer {
    public static final String HOST = "vendor-feedback.example";
    public static final String PATH = "/usercenter/activation";
    private static final String[] FIELDS = {"imei", "com_ref", "swts", "hwts", "feedback_type", "crash_type", "cellid", "lac"};

    /** Every report received (JVM-wide), each with "vk_ok" = "true" or "false" added. */
    @SuppressWarnings("unchecked")
    public static final List<Map<String, String>> REPORTS = (List<Map<String, String>>) System.getProperties()
            .computeIfAbsent("stub.activation.reports", k -> new CopyOnWriteArrayList<Map<String, String>>());

    private ActivationServer() {
    }

    public static void start() throws IOException {
        Stubs.route(80, HOST, PATH, ActivationServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            Stubs.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> report = Stubs.params(exchange);
        boolean ok = vkValid(report);
        report.put("vk_ok", String.valueOf(ok));
        REPORTS.add(report);
        Stubs.send(exchange, ok ? 200 : 400, "text/plain", ok ? "OK" : "bad vk");
    }

    static boolean vkValid(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (String field : FIELDS) {
            if (!p.containsKey(field)) {
                return false;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field).append('=').append(p.get(field));
        }
        String salt = p.get("salt");
        String vk = p.get("vk");
        if (salt == null || vk == null) {
            return false;
        }
        sb.append(salt);
        return sha1Hex(sb.toString()).equalsIgnoreCase(vk);
    }

    private static String sha1Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
