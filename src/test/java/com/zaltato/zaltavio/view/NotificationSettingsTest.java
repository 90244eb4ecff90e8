/*
 * Robolectric tests drive the notification settings screen against an in-process backend. Each
 * test stores a Backend.User and the signed-in preferences, then opens SettingActivity and waits
 * for its list replies. It clicks toggles and rows in the category and writer popups, presses
 * save, and reads the user's stored subscriptions and flags back out of Backend.state under its
 * lock. Two tests reopen the screen after saving to check that the stored choices are reloaded.
 * The popup lists are static fields of SettingActivity, so open clears them before each build and
 * waits for the category list to refill.
 */
package com.zaltato.zaltavio.view;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static com.zaltato.zaltavio.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Notification settings: toggles, the category and writer popups, and the saved body. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @Before
    public void setUp() {
        // Called before each test. The tests store users under distinct ids (184, 188, 190, 192),
        // so no two tests share a user.
        TestSupport.backend();
    }

    /** A fresh backend user subscribed to category 1 and writer 1, signed in with its mail and mobile flags. */
    private static Backend.User user(int id, boolean author, boolean mail, boolean mobile) {
        Backend.User u = new Backend.User();
        u.id = id;
        u.name = "User " + id;
        u.email = "user" + id + "@example.com";
        u.password = "Pass" + id;
        u.active = true;
        u.author = author;
        u.mailNotification = mail;
        u.mobileNotification = mobile;
        u.subscriptions.add(new Backend.Subscription(1, 0, 1));
        u.subscriptions.add(new Backend.Subscription(0, 1, 0));
        // Backend.state is shared with the backend that answers the screen's requests, so it is
        // written here and read after each save only while holding its lock.
        synchronized (Backend.state) {
            Backend.state.users.put(id, u);
        }
        TestSupport.signedIn(id, u.email, author);
        // The mail and mobile flags also go into preferences under the keys the screen reads. The
        // saved body takes these two flags from there and not from the toggles, and the third test
        // checks this with mail false and mobile true.
        prefs().edit().putBoolean(app().getString(R.string.IsMailNotification), mail)
                .putBoolean(app().getString(R.string.IsMobileNotification), mobile).commit();
        return u;
    }

    /** The screen once both replies have filled the toggles and the popup lists. */
    private static SettingActivity open() {
        // Both lists are static, so rows left from an earlier screen would make the wait below
        // pass at once and mix old rows into the popups.
        SettingActivity.categoryarraylist.clear();
        SettingActivity.writercategorylist.clear();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Only the category list is waited on; the writer popup is read straight after, so the
        // tests rely on the writer list being filled by then too.
        idleUntil(() -> !SettingActivity.categoryarraylist.isEmpty());
        return settings;
    }

    /**
     * True when the ToggleButton with the given id is checked; the cast fails if the id names
     * another kind of view.
     */
    private static boolean on(SettingActivity s, int toggle) {
        return ((ToggleButton) s.findViewById(toggle)).isChecked();
    }

    /** The popup rows by name, as the list shows them: name to its check box. */
    private static CheckBox row(ListView list, int nameId, int boxId, String name) {
        // Builds each adapter position through getView with no recycled view and returns the check
        // box of the first row whose name text equals name. When no row matches it throws
        // AssertionError, so a missing row fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) {
                return (CheckBox) row.findViewById(boxId);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> subscriptions(Backend.User u) {
        List<String> list = new ArrayList<>();
        synchronized (Backend.state) {
            for (Backend.Subscription s : u.subscriptions) {
                // Type 1 becomes "category N" and any other type becomes "writer N", kept in
                // stored order so whole lists can be compared with List.of. For example, a type 1
                // subscription with categoryId 3 gives "category 3".
                list.add(s.type == 1 ? "category " + s.categoryId : "writer " + s.writerId);
            }
        }
        return list;
    }

    @Test
    public void popupTicksAndTogglesAreSavedAndReloaded() {
        // Mail is on and mobile is off; the flag assertions after the save check that both are
        // kept.
        Backend.User u = user(190, false, true, false);
        SettingActivity settings = open();
        // The two subscription toggles start on for a user holding one subscription of each kind,
        // and buybookfrommybooks stays hidden for a user whose author flag is false.
        assertTrue(on(settings, R.id.toggle_addinfea) && on(settings, R.id.toggle_booktowriter));
        assertTrue(on(settings, R.id.toggle_in3rood));
        assertEquals(View.GONE, settings.findViewById(R.id.buybookfrommybooks).getVisibility());

        settings.findViewById(R.id.NewCategoryBook).performClick();
        // The novels row starts ticked from the stored category subscription. It is then unticked
        // and another category ticked, so the save should carry only the new one.
        CheckBox novels = row(settings.listdialog, R.id.txt_Namecategory, R.id.checkbox_category, "روايات");
        assertTrue(novels.isChecked());
        novels.performClick();
        row(settings.listdialog, R.id.txt_Namecategory, R.id.checkbox_category, "تاريخ").performClick();
        // The popup's own dismiss button closes it but leaves the category toggle on.
        settings.categoryPopup.getContentView().findViewById(R.id.bt_categorydismiss).performClick();
        assertFalse(settings.categoryPopup.isShowing());
        assertTrue(on(settings, R.id.toggle_addinfea));

        settings.findViewById(R.id.NewWriterBook).performClick();
        CheckBox amina = row(settings.listwriter, R.id.txt_Namewriter, R.id.checkbox_writer, "أمينة الشريف");
        assertTrue(amina.isChecked());
        amina.performClick();
        row(settings.listwriter, R.id.txt_Namewriter, R.id.checkbox_writer, "كريم منصور").performClick();
        settings.writerPopup.getContentView().findViewById(R.id.bt_writerdismiss).performClick();
        // u.promotion is expected to be false after this toggle is turned off.
        settings.findViewById(R.id.toggle_in3rood).performClick();

        settings.findViewById(R.id.bt_Save).performClick();
        // The screen finishes once the save reply is handled, so waiting on isFinishing keeps the
        // backend asserts from running too early.
        idleUntil(settings::isFinishing);
        // The unticked category and writer are gone, and only the newly ticked ones remain:
        // category 3 and writer 2.
        assertEquals(List.of("category 3", "writer 2"), subscriptions(u));
        synchronized (Backend.state) {
            assertTrue(u.newCategoryBook && u.newWriterBook && u.mailNotification);
            assertFalse(u.promotion || u.mobileNotification);
        }

        // A second screen reloads from the backend: the turned-off toggle stays off and the popup
        // ticks match what was saved.
        SettingActivity again = open();
        assertFalse(on(again, R.id.toggle_in3rood));
        assertTrue(on(again, R.id.toggle_addinfea) && on(again, R.id.toggle_booktowriter));
        again.findViewById(R.id.NewCategoryBook).performClick();
        assertFalse(row(again.listdialog, R.id.txt_Namecategory, R.id.checkbox_category, "روايات").isChecked());
        assertTrue(row(again.listdialog, R.id.txt_Namecategory, R.id.checkbox_category, "تاريخ").isChecked());
    }

    @Test
    public void savingWithAPopupOpenKeepsItsSwitchOnForALaterTick() {
        // All flags are off. Switching the category toggle off and then on again opens its popup.
        Backend.User u = user(188, false, false, false);
        SettingActivity settings = open();
        settings.findViewById(R.id.toggle_addinfea).performClick();
        settings.findViewById(R.id.toggle_addinfea).performClick(); // on again: the popup opens
        row(settings.listdialog, R.id.txt_Namecategory, R.id.checkbox_category, "روايات").performClick();
        row(settings.listdialog, R.id.txt_Namecategory, R.id.checkbox_category, "تاريخ").performClick();
        // Save is pressed while the popup is still showing; its ticks are still sent and
        // newCategoryBook is stored on.
        settings.findViewById(R.id.bt_Save).performClick();
        idleUntil(settings::isFinishing);
        synchronized (Backend.state) {
            assertTrue(u.newCategoryBook);
        }

        SettingActivity again = open();
        // The same off-then-on sequence on the writer toggle opens the writer popup on the
        // reloaded screen.
        again.findViewById(R.id.toggle_booktowriter).performClick();
        again.findViewById(R.id.toggle_booktowriter).performClick();
        row(again.listwriter, R.id.txt_Namewriter, R.id.checkbox_writer, "أمينة الشريف").performClick();
        row(again.listwriter, R.id.txt_Namewriter, R.id.checkbox_writer, "ليلى حسن").performClick();
        again.findViewById(R.id.bt_Save).performClick();
        idleUntil(again::isFinishing);
        // The category tick saved by the first screen is reloaded and sent again, so both category
        // 3 and writer 3 are stored after the second save.
        assertEquals(List.of("category 3", "writer 3"), subscriptions(u));
        synchronized (Backend.state) {
            assertTrue(u.newCategoryBook && u.newWriterBook);
        }
    }

    @Test
    public void bodyCarriesTheTicksOfOpenSwitchesOnlyWithTheStoredMailAndMobileFlags() {
        // An author with mail off and mobile on in preferences; for an author the
        // buybookfrommybooks row is shown.
        Backend.User u = user(192, true, false, true);
        SettingActivity settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.buybookfrommybooks).getVisibility());
        settings.findViewById(R.id.toggle_addinfea).performClick(); // off: its category ticks are dropped
        // Two more toggles are switched on; with the toggle that starts on, they give promotion,
        // someoneBuyBook and writerPromotion as asserted below.
        settings.findViewById(R.id.toggle_buybookfrommybooks).performClick();
        settings.findViewById(R.id.toggle_3roodbook).performClick();
        settings.findViewById(R.id.bt_Save).performClick();
        idleUntil(settings::isFinishing);
        // With the category toggle off only the writer subscription is sent. Mail stays false and
        // mobile stays true as stored in preferences.
        assertEquals(List.of("writer 1"), subscriptions(u));
        synchronized (Backend.state) {
            assertFalse(u.newCategoryBook || u.mailNotification);
            assertTrue(u.newWriterBook && u.promotion && u.someoneBuyBook && u.writerPromotion && u.mobileNotification);
        }
    }

    /** A "-1" (no data) reply to the list request toasts and keeps the popup lists. */
    @Test
    public void aNoDataListReplyKeepsThePopupLists() {
        user(184, false, false, false);
        SettingActivity settings = open();
        // Counted before the no-data reply so the size check after it shows that the list was
        // kept.
        int writers = SettingActivity.writercategorylist.size();
        assertTrue(writers > 0);
        // Calls the reply handler directly with request code 2 and the body "-1", with no request
        // made.
        settings.getData(2, true, "-1");
        assertEquals(app().getString(R.string.Toast_nodata), ShadowToast.getTextOfLatestToast());
        assertEquals(writers, SettingActivity.writercategorylist.size());
    }
}
