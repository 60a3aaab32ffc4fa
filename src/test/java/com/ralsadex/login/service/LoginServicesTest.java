/*
 * Binds CheckLoginService and TCLLoginService the way another app would, by wrapping onBind's
 * binder with IService.Stub.asInterface and registering two ICallback clients. Commands then
 * arrive as start intents with a CMD extra. Every registered client gets each result as a
 * showResult(token, appKey) call. For CMD 1, CheckLoginService goes through the sign-in screens
 * and then a LoadingDialog whose WebView redirect is played here. The service is then started
 * again with the intent the flow sent, and only that run delivers the token.
 */
package com.ralsadex.login.service;

import static com.ralsadex.login.LoginSteps.follow;
import static com.ralsadex.login.LoginSteps.playBrowser;
import static com.ralsadex.login.LoginSteps.signIn;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.obdarel.usercard.R;
import com.ralsadex.aidl.ICallback;
import com.ralsadex.aidl.IService;
import com.ralsadex.login.activity.LoadingActivity;
import com.ralsadex.login.activity.LoadingDialog;
import com.ralsadex.login.activity.LoginActivity;
import com.ralsadex.login.activity.RegistActivity;
import com.ralsadex.login.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stub.OldTargetContextImpl;
import stub.SignInServer;

/** Other apps sign their user in through CheckLoginService / TCLLoginService over AIDL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldTargetContextImpl.class)
public class LoginServicesTest {

    /** An outside app's callback. */
    static class Client extends ICallback.Stub {
        /**
         * One [token, appKey] pair per showResult call, in the order the calls arrive.
         */
        final List<List<String>> results = new ArrayList<List<String>>();

        @Override
        public void showResult(String token, String appKey) {
            results.add(Arrays.asList(token, appKey));
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test starts with empty clients.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Client first = new Client();
    private final Client second = new Client();

    @Before
    public void servers() throws Exception {
        SignInServer.start();
        SignInServer.addUser("13800000005", "secret5");
        // Granted at install on a device (manifest, target 19); Dalvenix.dialog checks it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    private <T extends android.app.Service> ServiceController<T> bound(Class<T> type) throws Exception {
        ServiceController<T> c = Robolectric.buildService(type).create();
        // For an in-process binder, asInterface returns the service's own object, so the calls
        // below go straight to it.
        IService service = IService.Stub.asInterface(c.get().onBind(new Intent(Constant.SERVICE_INTENT)));
        service.registerCallback(first);
        service.registerCallback(second);
        return c;
    }

    /**
     * The consumer key sent here is what comes back as appKey.
     */
    private static Intent command(int cmd) {
        return new Intent(Constant.SERVICE_INTENT).putExtra("CMD", cmd).putExtra("CONSUMER_KEY", "key1")
                .putExtra("CONSUMER_SECRET", "secret1").putExtra("REDIRECTURL", "app1://done");
    }

    @Test
    public void checkLoginServiceSignsInThroughWebOAuth() throws Exception {
        ServiceController<CheckLoginService> c = bound(CheckLoginService.class);
        c.withIntent(command(1)).startCommand(0, 1);
        // The service starts its screens from the application context, so they are followed from
        // app.
        signIn(follow(follow(app, LoadingActivity.class), LoginActivity.class), "13800000005", "secret5");
        follow(app, LoadingDialog.class);
        playBrowser();
        // The intent the flow sent back to the service is fed to the same controller as start 2.
        // Only then do the clients receive the token.
        c.withIntent(Shadows.shadowOf(app).getNextStartedService()).startCommand(0, 2);

        for (Client client : Arrays.asList(first, second)) {
            assertEquals(1, client.results.size());
            // The token is JSON holding user_name, an access_token that the server maps to the
            // user, and token_type bearer.
            JSONObject token = new JSONObject(client.results.get(0).get(0));
            assertEquals("13800000005", token.getString("user_name"));
            assertEquals("13800000005", SignInServer.userOfToken(token.getString("access_token")));
            assertEquals("bearer", token.getString("token_type"));
            assertEquals("key1", client.results.get(0).get(1));
        }
    }

    @Test
    public void tclLoginServiceDeliversUserName() throws Exception {
        ServiceController<TCLLoginService> c = bound(TCLLoginService.class);
        // TCLLoginService needs only CMD 1. It reports the username with an empty appKey as soon
        // as sign-in ends, with no browser step.
        c.withIntent(new Intent().putExtra("CMD", 1)).startCommand(0, 1);
        signIn(follow(follow(app, LoadingActivity.class), LoginActivity.class), "13800000005", "secret5");
        assertEquals(Arrays.asList("13800000005", ""), first.results.get(0));
        assertEquals(Arrays.asList("13800000005", ""), second.results.get(0));
    }

    @Test
    public void errorAndRegisterCommands() throws Exception {
        ServiceController<CheckLoginService> c = bound(CheckLoginService.class);
        c.withIntent(command(3)).startCommand(0, 1);
        c.withIntent(new Intent(Constant.SERVICE_INTENT).putExtra("CONSUMER_KEY", "key2")).startCommand(0, 2);
        // Both CMD 3 and a missing CMD give "ERROR", each paired with the consumer key of its own
        // request.
        assertEquals(Arrays.asList(Arrays.asList("ERROR", "key1"), Arrays.asList("ERROR", "key2")), first.results);

        // CMD 4 opens registration through LoadingActivity, with the PHONE extra already filled
        // in.
        c.withIntent(command(4).putExtra("PHONE", "13900000001")).startCommand(0, 3);
        RegistActivity regist = follow(follow(app, LoadingActivity.class), RegistActivity.class);
        assertEquals("13900000001", ((EditText) regist.findViewById(R.id.accountEditText)).getText().toString());
    }
}
