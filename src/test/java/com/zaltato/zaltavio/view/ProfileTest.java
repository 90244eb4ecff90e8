/*
 * Robolectric tests drive EditProfileActivity against an in-process backend. Each test stores a
 * Backend.User, signs it in with its registration type in preferences, opens the screen, waits for
 * its photo, types into fields and presses save. A refused save is detected by the error on one
 * field and by no new dialog being shown. An accepted save is awaited through isFinishing and then
 * read back from Backend.state under its lock. Two tests reopen the screen to check reloaded
 * values, and one test runs the four request classes directly against a path expected to give an
 * error status.
 */
package com.zaltato.zaltavio.view;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static com.zaltato.zaltavio.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Edit profile: loading, saving, photo, password change and the validation chains. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** A fresh backend user, signed in as LoginActivity would store it. */
    private static Backend.User user(int id, boolean author, int registrationType) {
        // The password is "Pass" plus the id, for example Pass194, which the password tests type
        // as the old password.
        Backend.User u = new Backend.User();
        u.id = id;
        u.name = "User " + id;
        u.email = "user" + id + "@example.com";
        u.password = "Pass" + id;
        // The mobile number is built from the id, for example +20100000193 for id 193. The writer
        // tests type it back after a refused phone, so it passes the phone checks.
        u.mobile = "+20100000" + id;
        u.active = true;
        u.author = author;
        // In these tests 0 is an email account and 1 a Facebook account. The type is also put in
        // preferences below, and the password rows are shown only for 0.
        u.registrationType = registrationType;
        // Only authors get social links, a website and a brief, which the author tests read back
        // from the screen.
        if (author) {
            u.fbAccount = "http://social.example/u" + id;
            u.tAccount = "http://micro.example/u" + id;
            u.websiteUrl = "http://u" + id + ".example.com";
            u.brief = "نبذة " + id;
        }
        synchronized (Backend.state) {
            Backend.state.users.put(id, u);
        }
        TestSupport.signedIn(id, u.email, author);
        prefs().edit().putInt(app().getString(R.string.RegistrationType), registrationType).commit();
        return u;
    }

    /** The screen once GetUserByEmail has filled it and its photo has loaded. */
    private static EditProfileActivity open() {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ImageView photo = (ImageView) edit.findViewById(R.id.MemberImg);
        // setup brings the activity to resumed, and the wait then holds until the loaded profile
        // has also set the photo, so the field asserts see loaded values.
        idleUntil(() -> photo.getDrawable() != null);
        return edit;
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        field(a, id).setText(text);
    }

    /** Save is refused with the error on the field and no request (PutingData shows its progress dialog). */
    private static void refused(Activity edit, int fieldId, int error) {
        // PutingData shows a progress dialog, so an unchanged dialog count after the click means
        // that no PUT was started.
        int dialogs = ShadowDialog.getShownDialogs().size();
        edit.findViewById(R.id.bt_Doedit).performClick();
        // getError returns a CharSequence, hence String.valueOf; a field with no error compares as
        // "null" and fails.
        assertEquals(app().getString(error), String.valueOf(field(edit, fieldId).getError()));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Clearing the error stops a stale message from satisfying the next refused call on the
        // same field.
        field(edit, fieldId).setError(null);
    }

    @Test
    public void profileChangesAndCameraPhotoAreSavedAndShownOnTheNextLoad() {
        Backend.User u = user(193, false, 0);
        EditProfileActivity edit = open();
        assertEquals(u.name, field(edit, R.id.edt_UserNameedit).getText().toString());
        assertEquals(u.email, field(edit, R.id.edt_Emailedit).getText().toString());
        assertEquals(u.mobile, field(edit, R.id.edt_Phoneedit).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_pass).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.brief_linear).getVisibility());
        CheckBox mobile = (CheckBox) edit.findViewById(R.id.check_Sendmessgemobile);
        CheckBox news = (CheckBox) edit.findViewById(R.id.check_sendelectronic_messages);
        // Both check boxes start unticked for this user and are ticked below along with the new
        // name and phone.
        assertFalse(mobile.isChecked() || news.isChecked());

        type(edit, R.id.edt_UserNameedit, "سارة الجديدة");
        type(edit, R.id.edt_Phoneedit, "+201119300193");
        mobile.performClick();
        news.performClick();
        edit.findViewById(R.id.bt_select).performClick();
        // The select button opens a dialog whose camera button starts ACTION_IMAGE_CAPTURE for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result is answered with a 40 by 40 bitmap in the "data" extra, where a camera puts
        // its thumbnail.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        edit.findViewById(R.id.bt_Doedit).performClick();
        idleUntil(edit::isFinishing);
        synchronized (Backend.state) {
            assertEquals("سارة الجديدة", u.name);
            assertEquals("+201119300193", u.mobile);
            assertTrue(u.news && u.mobileNotification);
            // The camera bitmap is stored as base64 with a .jpg extension.
            assertNotNull(u.photoBase64);
            assertEquals(".jpg", u.photoExtension);
        }
        // The new name is also written to the currentUserName preference.
        assertEquals("سارة الجديدة", prefs().getString(app().getString(R.string.currentUserName), null));

        EditProfileActivity again = open();
        assertEquals("سارة الجديدة", field(again, R.id.edt_UserNameedit).getText().toString());
        assertEquals("+201119300193", field(again, R.id.edt_Phoneedit).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.check_Sendmessgemobile)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.check_sendelectronic_messages)).isChecked());
        // userbasicinfo is static. After the reload its image path ends in user193_1.jpg, which
        // carries the user id.
        assertTrue(EditProfileActivity.userbasicinfo.getImage().endsWith("/images/user193_1.jpg"));
    }

    @Test
    public void passwordChangesOnlyForEmailAccountsAndNeedsTheRightOldPassword() {
        user(195, false, 1); // a Facebook account
        EditProfileActivity facebook = open();
        // For a Facebook registration both password rows are hidden.
        assertEquals(View.GONE, facebook.findViewById(R.id.layout_pass).getVisibility());
        assertEquals(View.GONE, facebook.findViewById(R.id.layout_newpass).getVisibility());

        Backend.User u = user(194, false, 0);
        EditProfileActivity edit = open();
        type(edit, R.id.edt_Passwordedit, "Wrong194");
        type(edit, R.id.edt_newPassword, "Newpass194");
        // A wrong old password is refused before any request, with the error on the old password
        // field; the right one then lets the new password be saved.
        refused(edit, R.id.edt_Passwordedit, R.string.error_valid_oldpassword);
        type(edit, R.id.edt_Passwordedit, "Pass194");
        edit.findViewById(R.id.bt_Doedit).performClick();
        idleUntil(edit::isFinishing);
        synchronized (Backend.state) {
            assertEquals("Newpass194", u.password);
        }
    }

    @Test
    public void readerValidationsShowTheirErrorsAndSendNothing() {
        user(196, false, 0);
        EditProfileActivity edit = open();
        // A single space counts as an empty name.
        type(edit, R.id.edt_UserNameedit, " ");
        refused(edit, R.id.edt_UserNameedit, R.string.enter_yourname);
        type(edit, R.id.edt_UserNameedit, "User 196");
        type(edit, R.id.edt_Passwordedit, "1pass196");
        // "1pass196" fails the password check, while "Pass196" below passes it.
        refused(edit, R.id.edt_Passwordedit, R.string.error_message_password);
        type(edit, R.id.edt_Passwordedit, "Pass196");
        // A valid old password with no new one is refused on the new password field, and "short"
        // as a new password fails the same check as above.
        refused(edit, R.id.edt_newPassword, R.string.error_NonewPassword);
        type(edit, R.id.edt_newPassword, "short");
        refused(edit, R.id.edt_newPassword, R.string.error_message_password);
        type(edit, R.id.edt_Passwordedit, "");
        type(edit, R.id.edt_newPassword, "Newpass196");
        // A new password without the old one is refused on the old password field.
        refused(edit, R.id.edt_Passwordedit, R.string.error_NoPassword);
        type(edit, R.id.edt_newPassword, "");
        edit.findViewById(R.id.check_Sendmessgemobile).performClick(); // the phone is checked only for mobile messages
        type(edit, R.id.edt_Phoneedit, "");
        refused(edit, R.id.edt_Phoneedit, R.string.enter_yourphone);
        type(edit, R.id.edt_Phoneedit, "0100196");
        // "0100196" is refused as a phone number.
        refused(edit, R.id.edt_Phoneedit, R.string.enter_validphone);
        // After every refusal the screen is still open, so nothing was saved.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void mobileMessagesOfAWriterWithLinksAreSavedAndKeptForTheNotificationSettings() {
        Backend.User u = user(189, true, 0); // with a Twitter link and a website
        EditProfileActivity edit = open();
        edit.findViewById(R.id.check_Sendmessgemobile).performClick();
        edit.findViewById(R.id.bt_Doedit).performClick();
        idleUntil(edit::isFinishing);
        synchronized (Backend.state) {
            assertTrue(u.mobileNotification);
        }
        // The mobile flag also lands in the IsMobileNotification preference, the key from which
        // NotificationSettingsTest seeds the settings screen.
        assertTrue(prefs().getBoolean(app().getString(R.string.IsMobileNotification), false));
    }

    @Test
    public void authorValidationsCheckTheWriterFieldsWhichAreSaved() {
        Backend.User u = user(197, true, 0);
        EditProfileActivity edit = open();
        // For an author the brief row is shown and the four writer fields are filled from the
        // stored user.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.brief_linear).getVisibility());
        assertEquals(u.fbAccount, field(edit, R.id.edt_FbUrledit).getText().toString());
        assertEquals(u.tAccount, field(edit, R.id.edt_twiterUrledit).getText().toString());
        assertEquals(u.websiteUrl, field(edit, R.id.edt_webUrledit).getText().toString());
        assertEquals(u.brief, field(edit, R.id.edt_briefedit).getText().toString());

        type(edit, R.id.edt_Phoneedit, "");
        // For an author the phone is checked without ticking the mobile messages box: an empty
        // phone and then "+2010" are refused.
        refused(edit, R.id.edt_Phoneedit, R.string.enter_yourphone);
        type(edit, R.id.edt_Phoneedit, "+2010");
        refused(edit, R.id.edt_Phoneedit, R.string.enter_validphone);
        type(edit, R.id.edt_Phoneedit, u.mobile);
        type(edit, R.id.edt_FbUrledit, "");
        // The Facebook link is required: both empty text and text that is not a link get the same
        // error.
        refused(edit, R.id.edt_FbUrledit, R.string.error_message_fb);
        type(edit, R.id.edt_FbUrledit, "not a link");
        refused(edit, R.id.edt_FbUrledit, R.string.error_message_fb);
        type(edit, R.id.edt_FbUrledit, "http://social.example/new197");
        type(edit, R.id.edt_twiterUrledit, "not a link");
        // The Twitter link and website refuse text that is not a link but accept empty text, and
        // the empty Twitter link is saved as an empty string.
        refused(edit, R.id.edt_twiterUrledit, R.string.enter_validtwitter);
        type(edit, R.id.edt_twiterUrledit, "");
        type(edit, R.id.edt_webUrledit, "not a link");
        refused(edit, R.id.edt_webUrledit, R.string.error_message_websitetrue);
        type(edit, R.id.edt_webUrledit, "");
        type(edit, R.id.edt_briefedit, "");
        // An empty brief is refused.
        refused(edit, R.id.edt_briefedit, R.string.error_message_aboutwriter);

        type(edit, R.id.edt_briefedit, "نبذة جديدة");
        type(edit, R.id.edt_webUrledit, "http://new197.example.com");
        edit.findViewById(R.id.bt_Doedit).performClick();
        idleUntil(edit::isFinishing);
        synchronized (Backend.state) {
            assertEquals("http://social.example/new197", u.fbAccount);
            assertEquals("", u.tAccount);
            assertEquals("http://new197.example.com", u.websiteUrl);
            assertEquals("نبذة جديدة", u.brief);
        }
    }

    // ---- the request classes every screen uses

    /** A reply with an error status reaches the caller as a failure, for GET, POST, PUT and DELETE alike. */
    @Test
    public void errorStatusRepliesReachTheCallerAsFailures() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts the requests, and the /api/NoSuchCall path is expected to give an
        // error status from the backend.
        String missing = Backend.HOST + "/api/NoSuchCall";
        java.util.List<Boolean> done = new java.util.ArrayList<>();
        // Each callback records only its ok flag. execute runs asynchronously, so the wait below
        // holds until all four have answered.
        new com.zaltato.zaltavio.jsonparser.GettingData(screen, missing, (code, ok, body) -> done.add(ok),
                1, "Success", true, "Failure", true).execute();
        new com.zaltato.zaltavio.jsonparser.PostingData(screen, missing, "{}", (code, ok, body) -> done.add(ok),
                1, "Success", true, "Failure", true).execute();
        new com.zaltato.zaltavio.jsonparser.PutingData(screen, missing, "{}", (code, ok, body) -> done.add(ok),
                1, "Success", true, "Failure", true).execute();
        new com.zaltato.zaltavio.jsonparser.DeletingData(screen, missing, (code, ok, body) -> done.add(ok),
                1, "Success", true, "Failure", true).execute();
        idleUntil(() -> done.size() == 4);
        // All four report failure. A "server down" toast is expected, and none reading "Success",
        // the text passed as the first message argument.
        assertEquals(java.util.Arrays.asList(false, false, false, false), done);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("server down"));
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("Success"));
    }

    /** A writer's later checks still run after a Twitter link or a password; the old password must match exactly. */
    @Test
    public void writerChecksRunPastATwitterLinkOrAPasswordAndTheOldPasswordMatchesItsCase() {
        Backend.User u = user(187, true, 0); // with a Twitter link
        EditProfileActivity edit = open();
        type(edit, R.id.edt_webUrledit, "not a link");
        // The website and brief checks still refuse bad values for a writer that has a Twitter
        // link.
        refused(edit, R.id.edt_webUrledit, R.string.error_message_websitetrue);
        type(edit, R.id.edt_webUrledit, u.websiteUrl);
        type(edit, R.id.edt_briefedit, "");
        refused(edit, R.id.edt_briefedit, R.string.error_message_aboutwriter);
        type(edit, R.id.edt_briefedit, u.brief);

        type(edit, R.id.edt_Passwordedit, "Pass187");
        type(edit, R.id.edt_newPassword, "Newpass187");
        // With a valid old and new password typed, the phone check still runs and refuses an empty
        // phone.
        type(edit, R.id.edt_Phoneedit, "");
        refused(edit, R.id.edt_Phoneedit, R.string.enter_yourphone);
        type(edit, R.id.edt_Phoneedit, u.mobile);
        type(edit, R.id.edt_Passwordedit, "pASS187");
        // "pASS187" differs from the stored "Pass187" only in case and is refused.
        refused(edit, R.id.edt_Passwordedit, R.string.error_valid_oldpassword);
        type(edit, R.id.edt_Passwordedit, "Pass187");
        // With the exact old password the save goes through and the new password is stored.
        edit.findViewById(R.id.bt_Doedit).performClick();
        idleUntil(edit::isFinishing);
        synchronized (Backend.state) {
            assertEquals("Newpass187", u.password);
        }
    }
}
