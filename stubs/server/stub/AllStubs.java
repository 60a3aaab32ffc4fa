/* Starts every stand-in server of stubs/server (not part of the app): used by the run command. */
package stub;

import java.io.IOException;

public final class AllStubs {
    private AllStubs() {
    }

    public static void start() throws IOException {
        VendorWww.start();
        VendorLivePreview.start();
        DituGoogle.start();
        ActivationServer.start();
        SignInServer.start();
        AccountServer.start();
        AdServer.start();
        WarrantyServer.start();
        FeedbackFtp.start();
        TakeScreenShotService.start();
    }
}
