/*
 * Static helpers that drive the app's screens under Robolectric, where work posted to the main
 * looper runs only when the test idles it. That is why most steps end by idling the looper. follow
 * turns the intent that an activity or context last started into a built, resumed activity, so a
 * flow is walked one screen at a time. await polls a condition for up to 15 seconds and idles the
 * looper between checks, so results from worker threads that are delivered through the main thread
 * get handled. playBrowser and redirect do the HTTP request a WebView would make and hand the
 * redirect URL to its client.
 */
package com.ralsadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.ralsadex.login.activity.LoginActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Steps the login tests share: the app's start, following started screens, typing, waiting for worker threads. */
public final class LoginSteps {
    private LoginSteps() {
    }

    /** Launcher, consent accepted: the main screen. */
    public static ActivityController<JrdUserCardActivity> mainScreen() {
        // ACTION_MAIN mimics a start from the launcher; setup() takes the activity through create,
        // start and resume.
        ActivityController<JrdUserCardActivity> c = Robolectric.buildActivity(JrdUserCardActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        ShadowLooper.idleMainLooper();
        JrdUserCardActivity a = c.get();
        // With no grid shown, the activity is taken to be on its consent clause, and its OK button
        // is clicked once to get past it.
        if (a.findViewById(R.id.list) == null) {
            a.findViewById(R.id.sns_feedback_clause_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        return c;
    }

    /** The screen {@code from} started last, which must be a {@code type}, created and resumed. */
    public static <T extends Activity> T follow(ContextWrapper from, Class<T> type) {
        // Idles first, so a startActivity posted to the looper has run before the started intent
        // is read.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so one start can be followed only
        // once. It returns null when nothing was started, and the next line then fails with a
        // NullPointerException.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Passing the started intent keeps its extras for the new activity.
        T a = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits (running the main looper) until the condition holds: worker threads talk to the stand-ins. */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a failed check, so a condition that is already
            // true returns at once without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after each sleep runs the callbacks that worker threads posted before the
            // condition is checked again.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until the latest toast shows the string. */
    public static void awaitToast(Activity a, int resId) {
        String text = a.getString(resId);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the login screen: signs in and waits until the screen closes. */
    public static void signIn(LoginActivity login, String user, String password) {
        type(login, R.id.accountEditText, user);
        type(login, R.id.passwordEditText, password);
        click(login, R.id.loginButton);
        // isFinishing turns true once the login screen calls finish(), which is how a finished
        // sign-in shows here.
        await(login::isFinishing);
    }

    /**
     * Plays the browser for the latest dialog's WebView (Robolectric's does not fetch pages): fetches the URL it
     * was given, with its cookies, and hands the redirect it gets to the WebView's client.
     */
    public static void playBrowser() throws IOException {
        String url = Shadows.shadowOf(latestWebView()).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header can be read and passed on as the URL
        // the page sent the WebView to.
        c.setInstanceFollowRedirects(false);
        // Sends the cookies CookieManager holds for this URL, as a browser would; when there are
        // none, no Cookie header is sent.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // Reading the header sends the request. The value is null if the response is not a
        // redirect.
        String location = c.getHeaderField("Location");
        c.disconnect();
        redirect(location);
    }

    /** The WebView is sent to the url: its client hears of it. */
    public static void redirect(String url) {
        WebView web = latestWebView();
        // Calls the client's hook directly with the URL, as a WebView does before it navigates;
        // the hook's return value is ignored.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        ShadowLooper.idleMainLooper();
    }

    public static WebView latestWebView() {
        return webViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static WebView webViewIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // The instanceof test in the loop condition stops the search at leaf views. The search is
        // depth-first and returns the first WebView it finds.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        // Null when the subtree holds no WebView; latestWebView then returns null too.
        return null;
    }
}
