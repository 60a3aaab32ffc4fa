/*
 * Walks the login screens end to end. Each flow starts from the main screen's btn_login (or from
 * the sample StartSDKActivity) and follows LoadingActivity into LoginActivity. The tests then
 * check what SignInServer and local storage hold. Two users exist before each test, and one's
 * password doubles as a wrong password for the other. After each sign-in the main screen is paused
 * and resumed so it reads the new login state and updates its button. Covered: login error
 * messages, logout and logging in again, registration with an SMS code, password recovery and the
 * sample screen.
 */
package com.ralsadex.login.activity;

import static com.ralsadex.login.LoginSteps.await;
import static com.ralsadex.login.LoginSteps.awaitToast;
import static com.ralsadex.login.LoginSteps.click;
import static com.ralsadex.login.LoginSteps.follow;
import static com.ralsadex.login.LoginSteps.mainScreen;
import static com.ralsadex.login.LoginSteps.signIn;
import static com.ralsadex.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.GridView;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.accountmanagement.AccountManagementActivity;
import com.obdarel.usercard.ecard.ECardRegisterSuccessActivity;
import com.ralsadex.login.manager.ConfigDataProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.SignInServer;
import stub.Stubs;

/** The login SDK's screens, driven from the app's start against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Before
    public void servers() throws Exception {
        SignInServer.start();
        SignInServer.addUser("13800000001", "secret1");
        SignInServer.addUser("13800000002", "secret2");
    }

    @Test
    public void logInFromMainScreen() throws Exception {
        ActivityController<JrdUserCardActivity> c = mainScreen();
        JrdUserCardActivity main = c.get();
        Button button = main.findViewById(R.id.btn_login);
        button.performClick();
        LoginActivity login = follow(follow(main, LoadingActivity.class), LoginActivity.class);

        // With both fields empty the screen shows account_password_tip.
        click(login, R.id.loginButton);
        awaitToast(login, R.string.account_password_tip);
        type(login, R.id.accountEditText, "13800000001");
        // A valid account with the other user's password gives login_error.
        type(login, R.id.passwordEditText, "secret2");
        click(login, R.id.loginButton);
        awaitToast(login, R.string.login_error);
        // The same attempt with the servers stopped gives net_error. The server is started again
        // before the real sign-in.
        Stubs.stopAll();
        click(login, R.id.loginButton);
        awaitToast(login, R.string.net_error);
        SignInServer.start();
        signIn(login, "13800000001", "secret1");

        // The cookie saved by the sign-in maps to 13800000001 on the server.
        String cookie = new ConfigDataProvider(main).getCookie();
        assertEquals("13800000001", SignInServer.userOfCookie(cookie));
        // Resuming makes the main screen show the logout text. Grid items 0 and 1 then open the
        // e-card and account management screens.
        c.pause().resume();
        assertEquals(main.getString(R.string.sns_accountmanagement_menu_logout_v2), button.getText().toString());
        assertEquals(ECardRegisterSuccessActivity.class.getName(), clickGridItem(main, 0));
        assertEquals(AccountManagementActivity.class.getName(), clickGridItem(main, 1));
    }

    @Test
    public void logOutAndLoginStartsAgainOnTheMainScreen() {
        ActivityController<JrdUserCardActivity> c = mainScreen();
        JrdUserCardActivity main = c.get();
        main.findViewById(R.id.btn_login).performClick();
        // Signs in as 13800000002 so the logout broadcast below can be checked against that name.
        signIn(follow(follow(main, LoadingActivity.class), LoginActivity.class), "13800000002", "secret2");
        c.pause().resume();

        // While signed in, the same button logs out. It clears the stored cookie and the UserName
        // preferences, broadcasts the logout action with the username, and starts the main screen
        // again with showLogin set.
        main.findViewById(R.id.btn_login).performClick();
        assertEquals("", new ConfigDataProvider(main).getCookie());
        assertTrue(main.getSharedPreferences("UserName", 0).getAll().isEmpty());
        List<Intent> sent = Shadows.shadowOf(main.getApplication()).getBroadcastIntents();
        Intent logout = sent.get(sent.size() - 1);
        assertEquals("cn.tcl.usercenter.user.logout", logout.getAction());
        assertEquals("13800000002", logout.getStringExtra("username"));
        Intent relaunch = Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(relaunch.getBooleanExtra("showLogin", false));
        // newIntent hands the relaunch intent to the same activity, which starts LoadingActivity
        // as the button did.
        c.newIntent(relaunch);
        signIn(follow(follow(main, LoadingActivity.class), LoginActivity.class), "13800000001", "secret1");
        c.pause().resume();
        assertFalse(main.isFinishing());
        Button button = main.findViewById(R.id.btn_login);
        assertEquals(main.getString(R.string.sns_accountmanagement_menu_logout_v2), button.getText().toString());
        // After the second sign-in the main screen is still open, and SharedPreferenceUtil holds
        // the new user's name.
        assertEquals("13800000001", SharedPreferenceUtil.readString(main, "username"));

        // Logged out again, Back on the login screen: the main screen offers Login.
        button.performClick();
        // The second logout starts the main screen again too. Leaving LoginActivity with Back then
        // leaves the button showing sns_ecard_login.
        c.newIntent(Shadows.shadowOf(main).getNextStartedActivity());
        follow(follow(main, LoadingActivity.class), LoginActivity.class).onBackPressed();
        c.pause().resume();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.sns_ecard_login), button.getText().toString());
    }

    @Test
    public void registerThenSignedIn() {
        JrdUserCardActivity main = mainScreen().get();
        main.findViewById(R.id.btn_login).performClick();
        LoginActivity login = follow(follow(main, LoadingActivity.class), LoginActivity.class);
        click(login, R.id.registerAccButton);
        RegistActivity regist = follow(login, RegistActivity.class);

        type(regist, R.id.accountEditText, "13900000009");
        // The smsOK toast and the server's record of the code are waited for separately. The code
        // is typed only once the server holds it.
        click(regist, R.id.getcodeButton);
        awaitToast(regist, R.string.smsOK);
        await(() -> SignInServer.lastSmsCode("13900000009") != null);
        type(regist, R.id.passwordOneEditText, "newpass9");
        type(regist, R.id.passwordTwoEditText, "newpass9");
        ((Spinner) regist.findViewById(R.id.questionSpinner)).setSelection(2);
        type(regist, R.id.answerEditText, "rex");
        type(regist, R.id.codeEditText, SignInServer.lastSmsCode("13900000009"));
        click(regist, R.id.okButton);
        // Registering finishes RegistActivity and leaves the new user signed in: both the stored
        // cookie and SharedPreferenceUtil point to the new number.
        await(regist::isFinishing);
        assertEquals(regist.getString(R.string.registerSucess), ShadowToast.getTextOfLatestToast());
        assertTrue(SignInServer.checkPassword("13900000009", "newpass9"));
        assertEquals("13900000009", SignInServer.userOfCookie(new ConfigDataProvider(main).getCookie()));
        assertEquals("13900000009", SharedPreferenceUtil.readString(main, "username"));
    }

    @Test
    public void recoverPassword() {
        // This user's answer is rice. With the spinner at position 3 and that answer, recovery
        // passes.
        SignInServer.addUser("13800000003", "secret3", "QUESTION_FOOD", "rice");
        JrdUserCardActivity main = mainScreen().get();
        main.findViewById(R.id.btn_login).performClick();
        LoginActivity login = follow(follow(main, LoadingActivity.class), LoginActivity.class);
        click(login, R.id.forgetPwdTextView);
        ForgetActivity forget = follow(login, ForgetActivity.class);

        type(forget, R.id.mobileEditText, "13800000003");
        ((Spinner) forget.findViewById(R.id.questionSpinner)).setSelection(3);
        type(forget, R.id.answerEditText, "rice");
        click(forget, R.id.okButton);
        await(forget::isFinishing);
        // ForgetActivity finishes after starting SetPasswordActivity, which sets the new password
        // on the server.
        SetPasswordActivity set = follow(forget, SetPasswordActivity.class);
        type(set, R.id.passwordOneEditText, "changed3");
        type(set, R.id.passwordTwoEditText, "changed3");
        click(set, R.id.okButton);
        await(set::isFinishing);
        assertEquals(set.getString(R.string.setpassword_success), ShadowToast.getTextOfLatestToast());
        assertTrue(SignInServer.checkPassword("13800000003", "changed3"));
    }

    @Test
    public void sampleScreenLogsInAndOut() {
        StartSDKActivity sample = Robolectric.buildActivity(StartSDKActivity.class).setup().get();
        click(sample, R.id.btnLogin);
        signIn(follow(follow(sample, LoadingActivity.class), LoginActivity.class), "13800000001", "secret1");
        // An extra idle lets the sample screen update its result text after the login screen
        // closes.
        ShadowLooper.idleMainLooper();
        TextView result = sample.findViewById(R.id.tvToken);
        String cookie = new ConfigDataProvider(sample).getCookie();
        // The text has no separator between the code and the username, and two spaces before
        // "cookie=".
        assertEquals("code=200username=13800000001  cookie=" + cookie, result.getText().toString());
        click(sample, R.id.btnLogout);
        // Logout replaces the result with a fixed text and clears the stored cookie.
        assertEquals("已注销", result.getText().toString());
        assertEquals("", new ConfigDataProvider(sample).getCookie());
    }

    /**
     * Builds the item's view from the adapter and clicks it, with the position passed as the id.
     * It returns the class name of the activity that was started and removes that intent from the
     * queue.
     */
    private static String clickGridItem(JrdUserCardActivity a, int position) {
        GridView grid = a.findViewById(R.id.list);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }
}
