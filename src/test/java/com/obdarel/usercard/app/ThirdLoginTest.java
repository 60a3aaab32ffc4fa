/*
 * Checks the entry points that other apps use. ThirdLoginActivity, started for a result, waits
 * while the user is signed out. After a successful sign-in through the loading and login screens
 * it answers RESULT_OK and stores the user name and access token. The sendtoken broadcast opens it
 * again from the application, and ThirdRegisterActivity forwards to registration.
 */
package com.obdarel.usercard.app;

import static com.ralsadex.login.LoginSteps.follow;
import static com.ralsadex.login.LoginSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obdarel.usercard.auth.JrdAuth;
import com.ralsadex.login.activity.LoadingActivity;
import com.ralsadex.login.activity.LoginActivity;
import com.ralsadex.login.activity.RegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stub.SignInServer;

/** Other apps: ThirdLoginActivity signs in for a result (also opened by the sendtoken broadcast); ThirdRegisterActivity opens registration. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @Test
    public void signsInForAnotherApp() throws Exception {
        SignInServer.start();
        SignInServer.addUser("13800000006", "secret6");
        Application app = RuntimeEnvironment.getApplication();
        // Another app asks for the result while signed out: it comes once the user has signed in.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent().setClassName(app, ThirdLoginActivity.class.getName()), 1);
        ThirdLoginActivity third = follow(caller, ThirdLoginActivity.class);
        // While signed out the screen must stay open so that it can answer after sign-in.
        assertFalse(third.isFinishing());
        signIn(follow(follow(third, LoadingActivity.class), LoginActivity.class), "13800000006", "secret6");
        // The finish and the result are posted to the main looper after sign-in, so the looper is
        // idled first.
        ShadowLooper.idleMainLooper();
        assertTrue(third.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(third).getResultCode());
        assertEquals("13800000006", SharedPreferenceUtil.readString(app, "username"));
        // The token JrdAuth reports must equal the access_token stored in the jrdcookie
        // preferences.
        assertEquals(JrdAuth.gettokenvalue(app), app.getSharedPreferences("jrdcookie", 0).getString("access_token", null));

        app.sendBroadcast(new Intent("com.obdarel.usercard.sendtoken"));
        ShadowLooper.idleMainLooper();
        // The receiver starts the screen through the application context, so it is followed from
        // app rather than from an activity.
        third = follow(app, ThirdLoginActivity.class);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(third).getResultCode());
        // Since the user is now signed in, the screen answers at once with logged set to true.
        assertTrue(Shadows.shadowOf(third).getResultIntent().getBooleanExtra("logged", false));

        follow(Robolectric.buildActivity(ThirdRegisterActivity.class).setup().get(), RegistActivity.class);
    }
}
