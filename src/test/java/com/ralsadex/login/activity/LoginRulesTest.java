/*
 * Checks the login module's input validators and the failure paths that depend on the server's
 * answers: registration, password recovery and password reset. It then covers how LoadingActivity
 * handles the stored session. Before each test SignInServer is started with one user who has a
 * security question and an answer. A stale cookie leads to LoginActivity. A live session is
 * reported through LoginManager's static callback with code 200 and starts no screen. After
 * Stubs.stopAll() the callback gets code 4001.
 */
package com.ralsadex.login.activity;

import static com.ralsadex.login.LoginSteps.awaitToast;
import static com.ralsadex.login.LoginSteps.click;
import static com.ralsadex.login.LoginSteps.await;
import static com.ralsadex.login.LoginSteps.follow;
import static com.ralsadex.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.obdarel.usercard.R;
import com.ralsadex.login.manager.ConfigDataProvider;
import com.ralsadex.login.manager.Icallback;
import com.ralsadex.login.manager.LoginManager;
import com.ralsadex.login.util.HttpUtils;
import com.ralsadex.login.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.SignInServer;
import stub.Stubs;

/** The checks, server flags and stored-session rules the login screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Before
    public void servers() throws Exception {
        SignInServer.start();
        SignInServer.addUser("13800000008", "secret8", "QUESTION_STAR", "moon");
    }

    @Test
    public void inputChecks() {
        // From these cases: an 11-digit number starting with 1 passes, while dropping a digit or
        // starting with 2 fails.
        assertTrue(HttpUtils.isMobile("13912345678"));
        assertFalse(HttpUtils.isMobile("1391234567"));
        assertFalse(HttpUtils.isMobile("23912345678"));
        // Six characters pass and five fail; a space makes an otherwise valid password fail.
        assertTrue(StringUtils.isPassword("abc123"));
        assertFalse(StringUtils.isPassword("abc12"));
        assertFalse(StringUtils.isPassword("abc 123"));
        // Only a flag of "true" counts as success. A false flag, non-JSON text and an empty string
        // all give false, not an exception.
        assertTrue(HttpUtils.isResponseResult("{\"flag\":\"true\"}"));
        assertFalse(HttpUtils.isResponseResult("{\"flag\":\"false\"}"));
        assertFalse(HttpUtils.isResponseResult("<html>"));
        assertFalse(HttpUtils.isResponseResult(""));
    }

    @Test
    public void registerFlags() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        fillRegistration(regist, "13800000008", "123456");
        click(regist, R.id.okButton);
        // 13800000008 is already registered, so the server refuses the account.
        awaitToast(regist, R.string.regist_fail_account);
        // A new number, but no SMS code was ever requested for it, so code 123456 is refused.
        fillRegistration(regist, "13900000010", "123456");
        click(regist, R.id.okButton);
        awaitToast(regist, R.string.regist_fail_sms);
        // Confirms that the failed attempt did not trigger an SMS for this number.
        assertNull(SignInServer.lastSmsCode("13900000010"));
    }

    private static void fillRegistration(RegistActivity regist, String phone, String code) {
        type(regist, R.id.accountEditText, phone);
        type(regist, R.id.passwordOneEditText, "pass1234");
        type(regist, R.id.passwordTwoEditText, "pass1234");
        ((Spinner) regist.findViewById(R.id.questionSpinner)).setSelection(1);
        type(regist, R.id.answerEditText, "moon");
        type(regist, R.id.codeEditText, code);
    }

    @Test
    public void recoveryFlags() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        ((Spinner) forget.findViewById(R.id.questionSpinner)).setSelection(1);
        type(forget, R.id.mobileEditText, "13900000011");
        type(forget, R.id.answerEditText, "moon");
        click(forget, R.id.okButton);
        // An unknown mobile number gives usernameerr.
        awaitToast(forget, R.string.usernameerr);
        type(forget, R.id.mobileEditText, "13800000008");
        type(forget, R.id.answerEditText, "sun");
        click(forget, R.id.okButton);
        // The user's stored answer is moon, so "sun" gives questionerr.
        awaitToast(forget, R.string.questionerr);

        // SetPasswordActivity takes username, question and answer as extras. With the wrong answer
        // the reset is refused and the old password still works.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, new Intent()
                .putExtra("username", "13800000008").putExtra("question", "QUESTION_STAR")
                .putExtra("answer", "sun")).setup().get();
        type(set, R.id.passwordOneEditText, "other888");
        type(set, R.id.passwordTwoEditText, "other888");
        click(set, R.id.okButton);
        awaitToast(set, R.string.setpassworderror);
        assertTrue(SignInServer.checkPassword("13800000008", "secret8"));
    }

    @Test
    public void storedSessionDecidesTheLoadingScreen() throws Exception {
        // Each callback map is appended in order. Index 0 is the second LoadingActivity's report,
        // which shows the first launch, with the stale cookie, made no callback.
        final List<Map> heard = new ArrayList<Map>();
        LoginManager.setIcallback(new Icallback() {
            public void callback(Map map) {
                heard.add(map);
            }
        });
        // Writes the username and cookie that LoadingActivity checks at launch.
        ConfigDataProvider config = new ConfigDataProvider(RuntimeEnvironment.getApplication());
        config.setUserName("13800000008");
        config.setCookie("JSESSIONID=stale;");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        await(loading::isFinishing);
        // The stale cookie makes LoadingActivity finish after starting LoginActivity.
        follow(loading, LoginActivity.class);

        // Logs in directly through HttpUtils to get a real session. The first cookie in the
        // client's store is stored in the same "name=value;" form as the stale one.
        org.apache.http.impl.client.DefaultHttpClient client =
                (org.apache.http.impl.client.DefaultHttpClient) HttpUtils.getNewHttpClient(null);
        assertTrue(HttpUtils.isResponseResult(HttpUtils.login("13800000008", "secret8", client)));
        org.apache.http.cookie.Cookie session = client.getCookieStore().getCookies().get(0);
        config.setCookie(session.getName() + "=" + session.getValue() + ";");
        loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        await(loading::isFinishing);
        assertEquals("200", heard.get(0).get("code"));
        assertEquals("13800000008", heard.get(0).get("username"));
        // With a valid session, the only result is the callback; no screen is opened.
        assertNull(Shadows.shadowOf(loading).getNextStartedActivity());

        // With the servers stopped, the same stored session is reported as code 4001. The sign-in
        // server is started again at the end.
        Stubs.stopAll();
        loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        await(loading::isFinishing);
        assertEquals("4001", heard.get(1).get("code"));
        SignInServer.start();
    }
}
