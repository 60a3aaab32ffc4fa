/*
 * Stand-in for livepreview.vendor.example: serves the global repair data's version file
 * (/global-en/hotline_repaircenter/repair_version.html, JSON {"version_code": ...}) from
 * stubs/sites/livepreview.vendor.example/.
 */
package stub;

import java.io.IOException;

public final class VendorLivePreview {
    public static final String HOST = "livepreview.vendor.example";

    private VendorLivePreview() {
    }

    public static void start() throws IOException {
        Stubs.route(80, HOST, "/", VendorWww.files(HOST));
    }
}
