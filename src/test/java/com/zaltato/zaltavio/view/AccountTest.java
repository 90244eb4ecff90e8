/*
 * Robolectric tests that drive the account screens by typed text and taps, then check toasts,
 * field errors, shared preferences, the users in Backend.state and the next started activity. Each
 * test reaches a screen either directly or through next(), which reads the intent the previous
 * screen started, checks its class and builds that screen from it. account() and user() read and
 * write Backend.state under its lock, and idleUntil waits where the screens answer later on. setUp
 * prepares the backend and touch mode before every test, and tearDown turns touch mode off again.
 */
package com.zaltato.zaltavio.view;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static com.zaltato.zaltavio.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.models.BookMylibraryModel;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

/** Register with e-mail, register with Facebook, log in, log out, the guest log-in entry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** A person taps the screen: touch mode, where a window gives no view the first focus by itself. */
    @Before
    public void setUp() {
        TestSupport.backend();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        // Undoes the touch mode from setUp, so the instrumentation setting does not outlast this
        // test.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Resolves strings through the application context, so assertions compare against the same
     * text the screens show.
     */
    private static String str(int id) {
        return app().getString(id);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * getError() gives null when the field has no error, so a check against an expected message
     * also fails when the screen set no error at all.
     */
    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /** Opens the screen the given one started last, by its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns here, so each started screen can be taken only
        // once per test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the class before building, so the wrong screen fails as an assertion rather than
        // as a cast error.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands the new screen its extras, which is how the login
        // screen receives the e-mail checked in the first test.
        return focused(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Robolectric keeps getCurrentFocus() apart from the views: hand it the window's focus, as a device reports it. */
    private static <T extends Activity> T focused(T screen) {
        // findFocus() returns the focused view under the decor view, or null if there is none, and
        // that value is what getCurrentFocus() will then report.
        shadowOf(screen).setCurrentFocus(screen.getWindow().getDecorView().findFocus());
        return screen;
    }

    /**
     * Opens the register screen directly, without passing through the intro screen.
     */
    private static RegisterActivity register() {
        return focused(Robolectric.buildActivity(RegisterActivity.class).setup().get());
    }

    private static void awaitToast(int text) {
        // Waits, because the toast only appears once the screen's request has been answered.
        idleUntil(() -> str(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Puts the user under its id, replacing any user already stored with that id. The fixed name
     * "Huda" and mailNotification true are what the log-in test later expects in preferences.
     */
    private static void account(int id, String email, String password, boolean active) {
        synchronized (Backend.state) {
            Backend.User u = new Backend.User();
            u.id = id;
            u.name = "Huda";
            u.email = email;
            u.password = password;
            u.active = active;
            u.mailNotification = true;
            Backend.state.users.put(id, u);
        }
    }

    private static Backend.User user(String email) {
        synchronized (Backend.state) {
            // Scans the users in the map and returns the first one whose e-mail matches, or null
            // if none does; a user stored with a null e-mail would throw here.
            for (Backend.User u : Backend.state.users.values()) if (u.email.equals(email)) return u;
        }
        return null;
    }

    @Test
    public void registerWithEmailOpensLogin() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        intro.findViewById(R.id.bt_registe).performClick();
        RegisterActivity register = next(intro, RegisterActivity.class);
        type(register, R.id.edt_UserName, "Nour");
        type(register, R.id.edt_Email, "account-new@example.com");
        type(register, R.id.edt_Password, "Nour2015");
        register.findViewById(R.id.bt_Registeration).performClick();
        // Registration answers asynchronously, so the test waits until the screen finishes itself
        // before checking what it left behind.
        idleUntil(register::isFinishing);

        assertEquals(str(R.string.activate), ShadowToast.getTextOfLatestToast());
        assertEquals("account-new@example.com", prefs().getString(str(R.string.currentUserEmail), null));
        Backend.User u = user("account-new@example.com");
        assertEquals("Nour", u.name);
        // Registration type 0 marks an e-mail account, where the Facebook test below expects 1.
        assertEquals(0, u.registrationType);
        // A new account stays inactive until it is activated, which is why the activate toast is
        // shown.
        assertFalse(u.active);
        LoginActivity login = next(register, LoginActivity.class);
        assertEquals("account-new@example.com", ((EditText) login.findViewById(R.id.edt_Emaillogin)).getText().toString());
    }

    @Test
    public void registerFieldErrorsSendNothing() {
        // Each tap stops at the first bad field, in the order name, email, password, so the test
        // corrects one field at a time.
        RegisterActivity register = register();
        View send = register.findViewById(R.id.bt_Registeration);
        send.performClick();
        assertEquals(str(R.string.enter_yourname), error(register, R.id.edt_UserName));
        type(register, R.id.edt_UserName, "Nour");
        // "account-bad@example" has no dot after the @, and the e-mail field rejects it.
        type(register, R.id.edt_Email, "account-bad@example");
        send.performClick();
        assertEquals(str(R.string.error_WrongEmail), error(register, R.id.edt_Email));
        type(register, R.id.edt_Email, "account-bad@example.com");
        // "Nour1" is rejected with the password message, while "Nour2015" passes in the other
        // tests.
        type(register, R.id.edt_Password, "Nour1");
        send.performClick();
        assertEquals(str(R.string.error_message_password), error(register, R.id.edt_Password));

        // No dialog appeared after any of the three taps, and no e-mail was stored.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs().contains(str(R.string.currentUserEmail)));
    }

    @Test
    public void registerRefusesATakenEmail() {
        // Account 140 already holds this e-mail, so registering it again must be refused.
        account(140, "account-taken@example.com", "Taken2015", true);
        RegisterActivity register = register();
        type(register, R.id.edt_UserName, "Nour");
        type(register, R.id.edt_Email, "account-taken@example.com");
        type(register, R.id.edt_Password, "Nour2015");
        register.findViewById(R.id.bt_Registeration).performClick();
        awaitToast(R.string.Toast_duplicateEmail);
        // The screen stays open, and the stored password is still the old one, so the existing
        // account was not overwritten.
        assertFalse(register.isFinishing());
        assertEquals("Taken2015", user("account-taken@example.com").password);
    }

    /** Taps the screen's Facebook button, fills the Facebook stand-in's form and confirms it. */
    private static void facebook(Activity screen, int button, String name, String email) {
        screen.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's form holds the name field at child 0 and the e-mail field at child 1.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the confirm button before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerWithFacebookStoresItsEmail() {
        RegisterActivity register = register();
        facebook(register, R.id.bt_SignUP_Facebook, "Rami", "account-fb@example.com");
        idleUntil(register::isFinishing);

        assertEquals(str(R.string.activate), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        Backend.User u = user("account-fb@example.com");
        assertEquals("Rami", u.name);
        assertEquals(1, u.registrationType);
        assertEquals("account-fb@example.com", prefs().getString(str(R.string.currentUserEmail), null));
    }

    @Test
    public void facebookAccountWithoutEmailIsRefused() {
        RegisterActivity register = register();
        // An empty e-mail is refused at once with the privacyemail toast.
        facebook(register, R.id.bt_SignUP_Facebook, "account-hidden", "");
        assertEquals(str(R.string.privacyemail), ShadowToast.getTextOfLatestToast());
        // No progress dialog is shown and no user name is stored, so nothing was sent for this
        // account.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertFalse(prefs().contains(str(R.string.currentUserName)));
    }

    @Test
    public void logInStoresTheAccountAndOpensMenu() {
        // Active account 141 with the fixed name "Huda", as created by account().
        account(141, "account-login@example.com", "Huda2015", true);
        // the author who used this device before
        prefs().edit().putBoolean(str(R.string.userAuthor), true).commit();
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        intro.findViewById(R.id.btn_login).performClick();
        LoginActivity login = next(intro, LoginActivity.class);
        type(login, R.id.edt_Emaillogin, "account-login@example.com");
        type(login, R.id.edt_Passwordlogin, "Huda2015");
        login.findViewById(R.id.bt_Login).performClick();
        idleUntil(login::isFinishing);

        assertEquals(MenuActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean(str(R.string.userLogged), false));
        assertTrue(p.getBoolean(str(R.string.userActive), false));
        assertEquals(141, p.getInt(str(R.string.currentUserId), 0));
        assertEquals("account-login@example.com", p.getString(str(R.string.currentUserEmail), null));
        assertEquals("Huda", p.getString(str(R.string.currentUserName), null));
        // Logging in sets userAuthor back to false, which the preference set just above lets the
        // test see.
        assertFalse(p.getBoolean(str(R.string.userAuthor), true));
        // The defaults passed here differ from the expected values, so each check only passes if
        // logging in actually wrote the value.
        assertEquals(0, p.getInt(str(R.string.RegistrationType), 1));
        assertTrue(p.getBoolean(str(R.string.IsMailNotification), false));
        assertFalse(p.getBoolean(str(R.string.IsMobileNotification), true));
        assertEquals(141, LoginActivity.userbasicinfo.getID());
        SharedPreferences installation = app().getSharedPreferences("parse_installation", Context.MODE_PRIVATE);
        // The installation preferences are written later than the screen finishes, so the test
        // waits for both userID and isLogin.
        idleUntil(() -> installation.getInt("userID", 0) == 141 && installation.getBoolean("isLogin", false));
    }

    @Test
    public void facebookAccountLogsInThroughItsButton() {
        RegisterActivity register = register();
        facebook(register, R.id.bt_SignUP_Facebook, "Rami", "account-fblogin@example.com");
        idleUntil(register::isFinishing);
        synchronized (Backend.state) {
            // Done under the state lock, like every other change to the users.
            user("account-fblogin@example.com").active = true; // the mailed link was followed
        }
        LoginActivity login = next(register, LoginActivity.class);
        // The same name and e-mail, confirmed through the login screen's own Facebook button.
        facebook(login, R.id.bt_Login_Facebook, "Rami", "account-fblogin@example.com");
        idleUntil(login::isFinishing);

        assertEquals(MenuActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The Facebook registration type, 1, is what this log-in stores.
        assertEquals(1, prefs().getInt(str(R.string.RegistrationType), 0));
    }

    @Test
    public void logInFieldErrorsSendNothing() {
        // Built directly, so the e-mail field starts empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View send = login.findViewById(R.id.bt_Login);
        type(login, R.id.edt_Emaillogin, "account-login@example");
        // The e-mail is checked first; the empty password only gets its error once the e-mail is
        // valid.
        send.performClick();
        assertEquals(str(R.string.error_WrongEmail), error(login, R.id.edt_Emaillogin));
        type(login, R.id.edt_Emaillogin, "account-login@example.com");
        send.performClick();
        assertEquals(str(R.string.error_NoPassword), error(login, R.id.edt_Passwordlogin));
        type(login, R.id.edt_Passwordlogin, "12345678");
        send.performClick();
        // "12345678" is rejected with the same message the register screen gives "Nour1".
        assertEquals(str(R.string.error_message_password), error(login, R.id.edt_Passwordlogin));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logInRefusesWrongPasswordAndInactiveAccount() {
        // Account 142 exists but is inactive.
        account(142, "account-wait@example.com", "Wait2015", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_Emaillogin, "account-wait@example.com");
        type(login, R.id.edt_Passwordlogin, "Wrong2015");
        login.findViewById(R.id.bt_Login).performClick();
        // A wrong password gets the wrong-login toast first.
        awaitToast(R.string.error_WrongLogin);
        type(login, R.id.edt_Passwordlogin, "Wait2015");
        login.findViewById(R.id.bt_Login).performClick();
        // The right password for the inactive account gets the activate toast instead of a log-in.
        awaitToast(R.string.activate);

        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither refusal stored the account or opened another screen.
        assertFalse(prefs().getBoolean(str(R.string.userActive), false));
        assertEquals(0, prefs().getInt(str(R.string.currentUserId), 0));
    }

    @Test
    public void logOutClearsTheLibraryAndAccount() throws Exception {
        TestSupport.signedIn(146, "account-out@example.com", false);
        prefs().edit().putBoolean(str(R.string.FirstOpenFlag), false).commit();
        // A one-byte file plus a library row for user 146 whose path is that same file relative to
        // external storage, so its deletion can be checked with exists().
        File book = new File(Environment.getExternalStorageDirectory(), "Zaltavio/account/146.pdf");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), new byte[] {1});
        BookMylibraryModel row = new BookMylibraryModel();
        row.setID(1);
        row.setUser_ID(146);
        row.setTitle("account");
        row.setPathFolder("/Zaltavio/account/146.pdf");
        new DataBaseController(app()).insertLibrary(row);

        // FirstOpenFlag was stored before the menu is built, so the menu reads it when it is
        // created.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView drawer = (ListView) menu.findViewById(R.id.drawerList);
        LinearLayout popup = (LinearLayout) menu.findViewById(R.id.viewContainermain);
        // Position 9 of the drawer places one popup view in viewContainermain.
        drawer.performItemClick(null, 9, 9);
        assertEquals(1, popup.getChildCount());
        popup.findViewById(R.id.bt_PopupCancel).performClick();
        // Cancel removes the popup only later, so the test waits for the container to empty, and
        // the user stays logged in.
        idleUntil(() -> popup.getChildCount() == 0);
        assertTrue(prefs().getBoolean(str(R.string.userLogged), false));

        drawer.performItemClick(null, 9, 9);
        // Log-out runs at once: the file, the library table, the preferences and the finishing
        // screen are all checked without waiting.
        popup.findViewById(R.id.bt_PopupLogOut).performClick();
        assertFalse(book.exists());
        assertTrue(new DataBaseController(app()).getLibrary_all().isEmpty());
        assertEquals(0, prefs().getInt(str(R.string.currentUserId), -1));
        assertFalse(prefs().getBoolean(str(R.string.userLogged), true));
        SharedPreferences installation = app().getSharedPreferences("parse_installation", Context.MODE_PRIVATE);
        // The installation keeps userID 146 but has isLogin set to false.
        assertEquals(146, installation.getInt("userID", 0));
        assertFalse(installation.getBoolean("isLogin", true));
        assertTrue(menu.isFinishing());
        assertEquals(IntroScreen.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestLogInEntryOpensIntro() {
        // FirstOpenFlag is stored before the menu is built, as in the log-out test.
        prefs().edit().putBoolean(str(R.string.FirstOpenFlag), false).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((ListView) menu.findViewById(R.id.drawerList)).performItemClick(null, 5, 5);
        assertTrue(menu.isFinishing());
        // The intro screen is built from the intent the menu started, and it stays open.
        IntroScreen intro = next(menu, IntroScreen.class);
        assertFalse(intro.isFinishing());
    }
}
