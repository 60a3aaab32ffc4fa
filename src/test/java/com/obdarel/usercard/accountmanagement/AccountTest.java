/*
 * Drives the account screens end to end under Robolectric against stub sign-in and account
 * servers. Each test goes from the main screen through the loading and login screens to the
 * account screen. It then checks what the screen shows, what an edit or password change sends, and
 * what the result dialog screen receives. openAccount, save and changePassword are the shared
 * steps. save and changePassword both need an account screen that has finished loading, which
 * openAccount ensures through awaitLoaded. Checks run both ways: screen text against server state
 * set up first, and server state after the screen has saved.
 */
package com.obdarel.usercard.accountmanagement;

import static com.ralsadex.login.LoginSteps.await;
import static com.ralsadex.login.LoginSteps.awaitToast;
import static com.ralsadex.login.LoginSteps.follow;
import static com.ralsadex.login.LoginSteps.mainScreen;
import static com.ralsadex.login.LoginSteps.signIn;
import static com.ralsadex.login.LoginSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.auth.JrdAuth;
import com.ralsadex.login.activity.LoadingActivity;
import com.ralsadex.login.activity.LoginActivity;
import com.ralsadex.login.manager.ConfigDataProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.AccountServer;
import stub.SignInServer;

/** Account management: the profile, its edit, the password, the photo; signed in from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Sign-in name made fresh in setUp; every test signs in, and is checked on both stubs, under
     * this name.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        SignInServer.start();
        AccountServer.start();
        // The suffix is the clock's value modulo 10000, so a remainder of 4567 gives 13900004567,
        // while a remainder of 42 gives the shorter 139000042.
        user = "1390000" + System.nanoTime() % 10000;
        // Every test starts with this password, which openAccount and the password test both sign
        // in with.
        SignInServer.addUser(user, "old-pw");
    }

    /** From the main screen: Account, sign in, and the account screen once its profile is loaded. */
    private AccountManagementActivity openAccount() {
        JrdUserCardActivity main = mainScreen().get();
        GridView grid = main.findViewById(R.id.list);
        // performItemClick needs a row view, so one is built from the adapter for grid position 1,
        // the entry that leads to the account screen; 1 is also passed as the id.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Clicking that entry while signed out goes through the loading screen to the login
        // screen, and each is reached with follow before signing in there.
        signIn(follow(follow(main, LoadingActivity.class), LoginActivity.class), user, "old-pw");
        // After the sign-in it is the main screen, not the login screen, that starts the account
        // screen.
        AccountManagementActivity account = follow(main, AccountManagementActivity.class);
        awaitLoaded(account);
        return account;
    }

    private static void awaitLoaded(AccountManagementActivity account) {
        // The integrity line stays empty until the profile has been read, so non-empty text is the
        // sign that every profile field is filled in.
        await(() -> ((TextView) account.findViewById(R.id.accout_info_integrity)).length() > 0);
    }

    /**
     * Reads a view's current text; the id must belong to a TextView or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Edit, type, Done: returns the result dialog screen the account screen opened. */
    private static AccountManagementDialogActivity save(AccountManagementActivity account, String nick, String mail) {
        // The same menu item toggles: the first click enters edit mode so the fields take typing,
        // and the second click submits.
        Shadows.shadowOf(account).clickMenuItem(AccountManagementActivity.MENU_EDIT);
        type(account, R.id.accountmanagement_nickname, nick);
        type(account, R.id.accountmanagement_mailbox, mail);
        Shadows.shadowOf(account).clickMenuItem(AccountManagementActivity.MENU_EDIT);
        // Submitting finishes the account screen, and only then has it started the dialog screen
        // that follow picks up.
        await(account::isFinishing);
        return follow(account, AccountManagementDialogActivity.class);
    }

    @Test
    public void profileIsShownAndEditedOnTheServer() {
        AccountServer.setProfile(user, "Neo", "1", "1990-01-02", "neo@example.com");
        AccountManagementActivity account = openAccount();
        // The account number shown is the sign-in name, not a field of the server profile.
        assertEquals(user, text(account, R.id.accout_number));
        assertEquals("Neo", text(account, R.id.accountmanagement_nickname));
        assertEquals("1990-01-02", text(account, R.id.accountmanagement_birthday));
        assertEquals("neo@example.com", text(account, R.id.accountmanagement_mailbox));
        RadioGroup gender = account.findViewById(R.id.gendergroup);
        // Gender "1" in the server profile checks the second radio button, index 1.
        assertTrue(((RadioButton) gender.getChildAt(1)).isChecked());
        assertEquals(account.getString(R.string.sns_accountmanagement_info_integrity),
                text(account, R.id.accout_info_integrity));
        // Signing in also writes user.dat in the files dir, and its first entry is the user name.
        assertEquals(user, AccountSaveAndReadUtil.readDalveNixUserInfoXml(
                new File(account.getFilesDir(), "user.dat").getPath())[0]);

        AccountManagementDialogActivity result = save(account, "Trinity", "trinity@example.com");
        // After this successful save the dialog screen gets resultinfo 17, and the server then
        // holds the new nickname and mail while gender and birthday stay as they were.
        assertEquals(17, result.getIntent().getIntExtra("resultinfo", 0));
        assertArrayEquals(new String[] {"Trinity", "1", "1990-01-02", "trinity@example.com"}, AccountServer.profile(user));
        // The dialog screen shows its message in an AlertDialog, the latest one created.
        assertEquals(account.getString(R.string.sns_accountmanagement_account_dialog_success),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void incompleteProfileAndFailedUpdate() {
        AccountManagementActivity account = openAccount(); // a new user: empty profile
        assertEquals(account.getString(R.string.sns_accountmanagement_info_unintegrity),
                text(account, R.id.accout_info_integrity));
        // Saving with an empty mail gives resultinfo 16, yet the nickname still reaches the
        // server, as the final check finds Neo there.
        assertEquals(16, save(account, "Neo", "").getIntent().getIntExtra("resultinfo", 0));

        // An invalid session cookie makes the next profile download fail with a toast, while the
        // screen stays open for input.
        new ConfigDataProvider(account).setCookie("JSESSIONID=expired;");
        // A new account screen is built directly so that it starts out with the replaced cookie.
        account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        awaitToast(account, R.string.accountmanagement_account_downloadinfofailed);
        AccountManagementDialogActivity failed = save(account, "Smith", "smith@example.com");
        // With the expired cookie the save gets resultinfo 11 and leaves the server profile
        // unchanged.
        assertEquals(11, failed.getIntent().getIntExtra("resultinfo", 0));
        // Confirming the failure dialog makes the dialog screen start a new account screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountManagementActivity again = follow(failed, AccountManagementActivity.class);
        assertEquals("Smith", text(again, R.id.accountmanagement_nickname)); // what the user typed comes back
        assertEquals("Neo", AccountServer.profile(user)[0]);
    }

    private static void changePassword(AccountManagementActivity account, String old, String pw, String again) {
        // The change_password item opens an AlertDialog that holds the three password fields.
        Shadows.shadowOf(account).clickMenuItem(R.id.change_password);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.accountmanagement_original_pass)).setText(old);
        ((TextView) dialog.findViewById(R.id.accountmanagement_new_pass)).setText(pw);
        ((TextView) dialog.findViewById(R.id.accountmanagement_reenter_new_pass)).setText(again);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click posts work to the main looper, and idling runs it before the caller waits for
        // a toast or a started screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passwordIsChangedThenUsedToLogIn() {
        AccountManagementActivity account = openAccount();
        // The same account screen is reused for all four attempts; the first two end in toasts,
        // the last two in the dialog screen.
        changePassword(account, "", "new-pw", "new-pw");
        awaitToast(account, R.string.accountmanagement_account_dialog_pwdnull);
        changePassword(account, "old-pw", "new-pw", "new-pq");
        awaitToast(account, R.string.accountmanagement_account_dialog_passnotsame_v2);
        // A wrong old password comes back to the dialog screen as resultinfo 6 once the request
        // finishes.
        changePassword(account, "wrong-pw", "new-pw", "new-pw");
        // The answer arrives later, so the test waits until the account screen has started its
        // next activity before following it.
        await(() -> Shadows.shadowOf(account).peekNextStartedActivity() != null);
        assertEquals(6, follow(account, AccountManagementDialogActivity.class).getIntent().getIntExtra("resultinfo", 0));
        changePassword(account, "old-pw", "new-pw", "new-pw");
        await(() -> Shadows.shadowOf(account).peekNextStartedActivity() != null);
        // The right old password gives resultinfo 5 and changes the password on the sign-in stub.
        assertEquals(5, follow(account, AccountManagementDialogActivity.class).getIntent().getIntExtra("resultinfo", 0));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, user, "new-pw");
        // The cookie left by this login belongs to the user, so the stub now accepts the new
        // password.
        assertEquals(user, SignInServer.userOfCookie(new ConfigDataProvider(login).getCookie()));
    }

    @Test
    public void menuLogsOutAndUpReturnsToTheMainScreen() {
        AccountManagementActivity account = openAccount();
        // Up starts the main screen without signing out.
        Shadows.shadowOf(account).clickMenuItem(android.R.id.home);
        assertEquals(JrdUserCardActivity.class.getName(),
                Shadows.shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes each start it returns, so the check after logout sees the
        // intent that logout started, after it has signed out and deleted user.dat.
        Shadows.shadowOf(account).clickMenuItem(R.id.logout);
        assertFalse(JrdAuth.isLogin(account));
        assertFalse(new File(account.getFilesDir(), "user.dat").exists());
        assertEquals(JrdUserCardActivity.class.getName(),
                Shadows.shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoIsUploadedAndDownloadedBack() throws Exception {
        AccountManagementActivity account = openAccount();
        account.findViewById(R.id.account_photo).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // from the gallery
        // Choosing the gallery starts a GET_CONTENT pick for a result, which is answered by hand
        // below.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real PNG from the stubs folder is copied into the cache dir so that the returned Uri
        // points to a readable file.
        byte[] png = Files.readAllBytes(new File("stubs/ads/1.png").toPath());
        File chosen = new File(account.getCacheDir(), "chosen.png");
        Files.write(chosen.toPath(), png);
        // Answering RESULT_OK with the file's Uri makes the screen upload the picture; the toast
        // marks the end of the upload, after which the stub holds the same bytes.
        Shadows.shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        awaitToast(account, R.string.sns_dialog_info_addphoto);
        assertArrayEquals(png, AccountServer.photo(user));

        File face = new File(account.getFilesDir(), "face.jpg");
        // face.jpg must exist after the upload, and deleting it makes the next account screen
        // fetch the photo from the server.
        assertTrue(face.delete());
        awaitLoaded(Robolectric.buildActivity(AccountManagementActivity.class).setup().get());
        // The photo can arrive after the profile, so the file's appearance is awaited separately.
        await(face::exists);
        assertArrayEquals(png, Files.readAllBytes(face.toPath()));
    }
}
