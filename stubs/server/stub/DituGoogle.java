/*
 * Stand-in for ditu.google.com's geocoding API (/maps/api/geocode/json?address=...): looks the
 * address up in the table stubs/sites/ditu.google.com/addresses.tsv (address, latitude, longitude;
 * case and spacing ignored) and answers the API's JSON: status OK with results[0].geometry.location
 * {lat, lng}, or status ZERO_RESULTS with no results.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

public final class DituGoogle {
    public static final String HOST = "ditu.google.com";

    private DituGoogle() {
    }

    public static void start() throws IOException {
        Stubs.route(80, HOST, "/maps/api/geocode/json", exchange -> {
            String address = Stubs.params(exchange).get("address");
            String wanted = normalize(address);
            for (String line : Files.readAllLines(Paths.get("stubs/sites", HOST, "addresses.tsv"), StandardCharsets.UTF_8)) {
                String[] cols = line.split("\t");
                if (cols.length == 3 && !line.startsWith("#") && normalize(cols[0]).equals(wanted)) {
                    // Only formatted_address and geometry.location are sent for a match. The
                    // public Geocoding API's results also carry fields such as address_components,
                    // place_id and types, which this stub leaves out.
                    Stubs.send(exchange, 200, "application/json", String.format(Locale.US,
                            "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"%s\","
                                    + "\"geometry\":{\"location\":{\"lat\":%s,\"lng\":%s}}}]}",
                            cols[0], cols[1].trim(), cols[2].trim()));
                    return;
                }
            }
            Stubs.send(exchange, 200, "application/json", "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
        });
    }

    private static String normalize(String address) {
        return address == null ? "" : address.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }
}
