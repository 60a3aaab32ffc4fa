package com.ralsadex.login.activity;

import static com.ralsadex.login.LoginSteps.await;
import static com.ralsadex.login.LoginSteps.awaitToast;
import static com.ralsadex.login.LoginSteps.click;
import static com.ralsadex.login.LoginSteps.follow;
import static com.ralsadex.login.LoginSteps.mainScreen;
import static com.ralsadex.login.LoginSteps.signIn;
import static com.ralsadex.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridView;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.accountmanagement.AccountManagementActivity;
import com.obdarel.usercard.ecard.ECardRegisterSuccessActivity;
import com.ralsadex.login.manager.ConfigDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stub.SignInServer;
import stub.Stubs;

/** The login SDK's screens, driven from the app's start against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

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

        click(login, R.id.loginButton);
        awaitToast(login, R.string.account_password_tip);
        type(login, R.id.accountEditText, "13800000001");
        type(login, R.id.passwordEditText, "secret2");
        click(login, R.id.loginButton);
        awaitToast(login, R.string.login_error);
        Stubs.stopAll();
        click(login, R.id.loginButton);
        awaitToast(login, R.string.net_error);
        SignInServer.start();
        signIn(login, "13800000001", "secret1");

        String cookie = new ConfigDataProvider(main).getCookie();
        assertEquals("13800000001", SignInServer.userOfCookie(cookie));
        c.pause().resume();
        assertEquals(main.getString(R.string.sns_accountmanagement_menu_logout_v2), button.getText().toString());
        assertEquals(ECardRegisterSuccessActivity.class.getName(), clickGridItem(main, 0));
        assertEquals(AccountManagementActivity.class.getName(), clickGridItem(main, 1));
    }

    private static String clickGridItem(JrdUserCardActivity a, int position) {
        GridView grid = a.findViewById(R.id.list);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }
}
