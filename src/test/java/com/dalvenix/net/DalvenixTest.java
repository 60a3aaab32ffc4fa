/*
 * Exercises the Dalvenix SDK under Robolectric against a local sign-in stub. The tests cover a
 * password grant followed by an asynchronous call with its token, a request-token exchange, token
 * expiry arithmetic, and the web authorize dialog's handling of redirects and load errors. Before
 * each test the stub starts with one known user, INTERNET is granted and a plain host Activity is
 * built. Heard records dialog callbacks in arrival order, so the assertions can compare the whole
 * sequence.
 */
package com.dalvenix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsadex.login.LoginSteps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stub.SignInServer;

/** The SDK's public calls (password grant, request) and the web authorize dialog. */
@RunWith(RobolectricTestRunner.class)
public class DalvenixTest {

    /** What a listener of the dialog was told. */
    static class Heard implements DalvenixDialogListener {
        /**
         * Bundles, exceptions and the word "cancel" share one list, so its toString shows both the
         * order and the kind of each callback.
         */
        final List<Object> events = new ArrayList<Object>();

        public void onComplete(Bundle values) {
            events.add(values);
        }

        public void onDalvenixException(DalvenixException e) {
            events.add(e);
        }

        public void onError(DialogError e) {
            events.add(e);
        }

        public void onCancel() {
            events.add("cancel");
        }
    }

    private Activity host;

    @Before
    public void servers() throws Exception {
        SignInServer.start();
        // The only account the stub knows in these tests; the grant below uses exactly this number
        // and password.
        SignInServer.addUser("13800000007", "secret7");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void passwordGrantThenRequestWithItsToken() throws Exception {
        Dalvenix dalvenix = Dalvenix.getInstance();
        Oauth2AccessToken token = dalvenix.getOauth2AccessToken(host, "key7", "s7", "13800000007", "secret7");
        // getExpiresIn is an absolute time in milliseconds, so a fresh token must end after now.
        assertTrue(token.getExpiresIn() > System.currentTimeMillis());
        assertTrue(dalvenix.isSessionValid());
        final List<String> answers = new ArrayList<String>();
        // Answers delivered on the test thread get a suffix, so the expected string, which has
        // none, proves the callback ran on another thread.
        final Thread caller = Thread.currentThread();
        final CountDownLatch done = new CountDownLatch(1);
        new AsyncWeiboRunner(dalvenix).request(host, "https://open.service.example/service-open/oauth/userinfo",
                new Parameters(), "GET", new AsyncWeiboRunner.RequestListener() {
                    private void heard(String answer) {
                        answers.add(answer + (Thread.currentThread() == caller ? " on the caller's thread" : ""));
                        done.countDown();
                    }

                    public void onComplete(String response) {
                        heard(response);
                    }

                    public void onIOException(IOException e) {
                        heard(e.toString());
                    }

                    public void onError(DalvenixException e) {
                        heard(e.toString());
                    }
                });
        // The latch fails the test after 30 seconds instead of hanging when no callback arrives.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The reply holds the granted user's name, and no thread suffix appears.
        assertEquals("[{\"username\":\"13800000007\"}]", answers.toString());
        try {
            // A wrong password must throw DalvenixException; if a token comes back, the
            // AssertionError fails the test.
            dalvenix.getOauth2AccessToken(host, "key7", "s7", "13800000007", "wrong");
            throw new AssertionError("a wrong password gave a token");
        } catch (DalvenixException expected) {
        }
    }

    @Test
    public void accessTokenFromThePassedRequestToken() {
        // The request token is built from a form-encoded reply string plus a verifier, the inputs
        // the exchange takes.
        RequestToken request = new RequestToken("oauth_token=r9&oauth_token_secret=s9");
        request.setVerifier("v9");
        try {
            Dalvenix.getInstance().generateAccessToken(host, request);
            throw new AssertionError("the placeholder access token address gave a token");
        } catch (DalvenixException e) {
            // The exchange fails because URL_ACCESS_TOKEN has no scheme, and the
            // MalformedURLException text becomes the DalvenixException message.
            assertEquals("java.net.MalformedURLException: no protocol: " + Dalvenix.URL_ACCESS_TOKEN, e.getMessage());
        }
    }

    @Test
    public void tokenExpiry() {
        Token token = new Token();
        long before = System.currentTimeMillis();
        // "60" is seconds: the expiry lands between the clock before and after the call, each plus
        // 60000 ms.
        token.setExpiresIn("60");
        assertTrue(token.getExpiresIn() >= before + 60000 && token.getExpiresIn() <= System.currentTimeMillis() + 60000);
        // Both null and "0" leave an expiry of 0, not the current time.
        token.setExpiresIn(null);
        assertEquals(0, token.getExpiresIn());
        token.setExpiresIn("0");
        assertEquals(0, token.getExpiresIn());
    }

    private Heard authorize(String cookie) {
        Heard heard = new Heard();
        // setCookie is static, so each authorize call in dialogRedirects replaces the cookie set
        // by the one before.
        Dalvenix.setCookie(cookie);
        Dalvenix.getInstance().setupConsumerConfig("key8", "s8");
        Dalvenix.getInstance().setRedirectUrl("app8://done");
        Dalvenix.getInstance().dialog(host, new Parameters(), heard);
        return heard;
    }

    @Test
    public void dialogRedirects() throws Exception {
        // With a forged session cookie the browser run ends in exactly one onCancel, and the
        // dialog is no longer showing.
        Heard refused = authorize("JSESSIONID=forged;");
        LoginSteps.playBrowser();
        assertEquals("[cancel]", refused.events.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With an empty cookie the dialog's WebView is fetched so its client can be called by
        // hand.
        Heard heard = authorize("");
        WebView web = LoginSteps.latestWebView();
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // Only the redirect address is taken over: another page of the service loads normally,
        // while the redirect is consumed.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://open.service.example/service-open/other"));
        // Query and fragment parameters are merged into one URL-decoded Bundle, so %20 in scope
        // becomes a space and expires_in comes from after #.
        assertTrue(client.shouldOverrideUrlLoading(web, "app8://done?access_token=a1&scope=x%20y#expires_in=30"));
        Bundle values = (Bundle) heard.events.get(0);
        assertEquals("a1", values.getString("access_token"));
        assertEquals("x y", values.getString("scope"));
        assertEquals("30", values.getString("expires_in"));

        heard = authorize("");
        // A redirect carrying error yields a DalvenixException whose message is the error value,
        // not error_code.
        LoginSteps.redirect("app8://done?error=server_error&error_code=500");
        assertEquals("server_error", ((DalvenixException) heard.events.get(0)).getMessage());

        heard = authorize("");
        web = LoginSteps.latestWebView();
        // A WebView load error reaches the listener as a DialogError carrying the given
        // description.
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://x.example/");
        assertEquals("host lookup", ((DialogError) heard.events.get(0)).getMessage());
    }
}
