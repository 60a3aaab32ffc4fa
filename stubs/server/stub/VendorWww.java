/*
 * Stand-in for www.vendor.example, the vendor's web site (HTTPS): serves the China station file
 * (/customerservice/map.xml) and the global repair centre and hotline files
 * (/hotline_repaircenter/repair_center.xml, hotline.xml) from the copies in stubs/sites/www.vendor.example/.
 */
package stub;

import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class VendorWww {
    public static final String HOST = "www.vendor.example";

    private VendorWww() {
    }

    public static void start() throws IOException {
        Stubs.route(443, HOST, "/", files(HOST));
    }

    /** Answers a GET of /path with the file stubs/sites/host/path, or 404 when there is none. */
    static HttpHandler files(String host) {
        return exchange -> {
            Path root = Paths.get("stubs/sites", host).toAbsolutePath().normalize();
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!"GET".equals(exchange.getRequestMethod())) {
                Stubs.send(exchange, 405, "text/plain", "GET only");
            } else if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                Stubs.send(exchange, 404, "text/plain", "not found");
            } else {
                String type = file.toString().endsWith(".xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8";
                Stubs.send(exchange, 200, type, Files.readAllBytes(file));
            }
        };
    }
}
