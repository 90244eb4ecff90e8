/*
 * Robolectric tests of the settings screens, reached through MenuActivity's drawer or built
 * directly, run against the in-process Backend. Each test first calls TestSupport.backend(). Tests
 * then seed or change Backend.state, always holding its lock, and tap views with performItemClick
 * or performClick. After a tap they wait for the main looper, or for idleUntil to see the bound
 * result, and read the started intent from the activity's shadow. Two tests put back the users,
 * books or FAQ list they changed in a finally block, so later tests see the seeded data.
 */
package com.zaltato.zaltavio.view;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;
import com.zaltato.zaltavio.models.Writerbookmodel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import backend.Backend;

/** The settings list, the writer report, FAQ, contact us, rate, share, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before every test, so each test talks to the backend that TestSupport.backend()
     * prepares before any activity is built.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** MenuActivity with the given drawer row tapped; the hints it starts on the way are dropped. */
    private static MenuActivity drawer(int position) {
        // setup() drives the menu through create, start and resume, so its drawer and content
        // views exist before the tap.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((ListView) menu.findViewById(R.id.drawerList)).performItemClick(null, position, position);
        // Runs the work the tap posted to the main looper, so the chosen page is shown before the
        // caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so this empty loop drains the
        // queue. A caller's first started() then sees only what its own tap started.
        while (shadowOf(menu).getNextStartedActivity() != null) {
        }
        return menu;
    }

    /**
     * Consumes the next started intent. It returns the target class name for an explicit intent,
     * the action for an implicit one such as ACTION_VIEW or ACTION_CHOOSER, and null when nothing
     * was started.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void settingsListOpensEachPositionForAuthorAndReader() {
        // labels and targets are parallel arrays over the author's rows. A null target means the
        // row is disabled and a tap starts nothing.
        int[] labels = {R.string.profile_setting, R.string.setting_edit, R.string.report_setting, R.string.setting_choose,
                R.string.help_setting, R.string.faq_setting, R.string.contact_setting, R.string.hal_a3gabk_setting,
                R.string.taqeem_setting, R.string.share_setting};
        String[] targets = {null, EditProfileActivity.class.getName(), WriterreportActivity.class.getName(),
                SettingActivity.class.getName(), null, FaqActivity.class.getName(), ContactusActivity.class.getName(), null,
                Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        // The first pass signs in user 1 as an author, the second user 4 as a reader, and each
        // pass opens the settings page at drawer row 6.
        for (boolean author : new boolean[] {true, false}) {
            TestSupport.signedIn(author ? 1 : 4, author ? "amina@example.com" : "sara@example.com", author);
            MenuActivity menu = drawer(6);
            ListView list = (ListView) menu.findViewById(R.id.list);
            ListAdapter adapter = list.getAdapter();
            // The author sees all ten rows, and the reader sees nine because the writer report row
            // is left out.
            assertEquals(author ? 10 : 9, adapter.getCount());
            // row indexes the label arrays and position indexes the adapter, which advances only
            // for rows that are shown. In the reader's pass, row 3 (setting_choose) sits at
            // position 2 and row 9 (share) at position 8.
            for (int row = 0, position = 0; row < labels.length; row++) {
                if (!author && row == 2) {
                    continue; // the reader's list has no writer report
                }
                assertEquals(app().getString(labels[row]), adapter.getItem(position));
                // A row is enabled exactly when it has a target, so the rows with null targets
                // must be disabled.
                assertEquals(targets[row] != null, adapter.isEnabled(position));
                list.performItemClick(null, position, position);
                // The position is in the message so a failure names the adapter row, which differs
                // from row in the reader's pass.
                assertEquals("position " + position, targets[row], started(menu));
                position++;
            }
        }
    }

    @Test
    public void rateOpensTheStoreOrToastsAndShareSendsTheStoreLink() {
        TestSupport.signedIn(4, "sara@example.com", false);
        MenuActivity menu = drawer(6);
        ListView list = (ListView) menu.findViewById(R.id.list);
        // In the reader's nine-row list, position 7 is the rate row (taqeem_setting) and position
        // 8 is share.
        list.performItemClick(null, 7, 7);
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals("market://details?id=com.zaltato.zaltavio", rate.getDataString());

        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves the intent. The assertions that follow expect the tap to start
        // nothing and to show the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(null, 7, 7);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("No Play Store installed on device", ShadowToast.getTextOfLatestToast());
        // Switched off again, so the share tap below starts its chooser without needing a
        // resolving activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        list.performItemClick(null, 8, 8);
        // The chooser intent carries the actual send intent in EXTRA_INTENT, and that inner intent
        // is the one checked.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.zaltato.zaltavio",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void writerReportShowsTheBalanceAndTheWriterBooks() {
        // Writer 191 has paid balance 4 and one book, 190, priced 7, which users 198 and 199 each
        // own.
        synchronized (Backend.state) {
            Backend.User writer = new Backend.User();
            writer.id = 191;
            writer.name = "Writer 191";
            writer.email = "writer191@example.com";
            writer.password = "Writer191";
            writer.active = writer.author = true;
            writer.paidBalance = 4;
            Backend.state.users.put(191, writer);
            Backend.Book book = new Backend.Book();
            book.id = 190;
            book.writerId = 191;
            book.categoryId = 1;
            book.price = 7;
            book.title = "Draft 190";
            book.details = "";
            book.uploadDate = "2015-05-05T10:00:00";
            Backend.state.books.put(190, book);
            Backend.state.owned.computeIfAbsent(198, k -> new HashSet<>()).add(190);
            Backend.state.owned.computeIfAbsent(199, k -> new HashSet<>()).add(190);
        }
        TestSupport.signedIn(191, "writer191@example.com", true);
        WriterreportActivity profit = Robolectric.buildActivity(WriterreportActivity.class).setup().get();
        TextView total = (TextView) profit.findViewById(R.id.item_totalprice);
        idleUntil(() -> total.getText().length() > 0);
        // Two owners of a book priced 7 give a total of 14. With 4 already paid, the current
        // balance is 14 - 4 = 10.
        assertEquals("14", total.getText().toString());
        assertEquals("4", ((TextView) profit.findViewById(R.id.txt_PaidBalance)).getText().toString());
        assertEquals("10", ((TextView) profit.findViewById(R.id.txt_CurrentBalance)).getText().toString());

        // A seed writer's books: 7 is published and free, 14 still under review.
        TestSupport.signedIn(3, "layla@example.com", true);
        WriterreportActivity report = Robolectric.buildActivity(WriterreportActivity.class).setup().get();
        // This button switches the report to its books tab, which loads the writer's books into
        // the grid.
        report.findViewById(R.id.bt_Writerbook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) report.findViewById(R.id.grid_writer);
        // Waits until the adapter holds all five of writer 3's books, since the list arrives
        // asynchronously.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        // A null convertView makes the adapter inflate a fresh row, so the text checked comes only
        // from binding book 0.
        View free = grid.getAdapter().getView(0, null, grid);
        assertEquals("حكايات القاهرة القديمة", ((TextView) free.findViewById(R.id.item_namewriter)).getText().toString());
        // The profit line is the label, a tab and the profit. For a free book the profit shows as
        // 0.0.
        assertEquals(app().getString(R.string.txt_writerprofit) + "\t0.0",
                ((TextView) free.findViewById(R.id.item_profit)).getText().toString());
        View review = grid.getAdapter().getView(4, null, grid);
        assertEquals(app().getString(R.string.txt_status) + "\tقيد المراجعة",
                ((TextView) review.findViewById(R.id.item_status)).getText().toString());
        // A book still under review opens nothing. A published one opens BookDetailActivity after
        // storing its id, 7, in prefs under currentBookId.
        grid.performItemClick(review, 4, 4);
        assertNull(started(report));
        grid.performItemClick(free, 0, 0);
        assertEquals(BookDetailActivity.class.getName(), started(report));
        assertEquals(7, TestSupport.prefs().getInt(app().getString(R.string.currentBookId), 0));
    }

    /** The FAQ list of the screen, laid out, with the first question tapped open. */
    private static void assertFaq(Activity screen) {
        // The expected groups are the Backend.state.faq entries whose IsActive is true, kept in
        // array order. The first group is later read with get(0), so the seed needs at least one
        // active entry.
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvExp);
        // Polling for visibility waits for the reply to be bound, instead of assuming how long the
        // request takes.
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        List<JSONObject> active = new ArrayList<>();
        synchronized (Backend.state) {
            for (int i = 0; i < Backend.state.faq.length(); i++) {
                if (Backend.state.faq.optJSONObject(i).optBoolean("IsActive")) {
                    active.add(Backend.state.faq.optJSONObject(i));
                }
            }
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Inactive entries must be left out, so the adapter's group count equals the count of
        // active entries only.
        assertEquals(active.size(), adapter.getGroupCount());
        for (int i = 0; i < active.size(); i++) {
            assertEquals(active.get(i).optString("Question"),
                    ((TextView) adapter.getGroupView(i, false, null, list)).getText().toString());
        }
        assertFalse(list.isGroupExpanded(0));
        // Clicking a group header in an ExpandableListView toggles that group. It was asserted
        // collapsed above, so the click opens it.
        list.performItemClick(adapter.getGroupView(0, false, null, list), 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals(active.get(0).optString("Answer"),
                ((TextView) adapter.getChildView(0, 0, true, null, list)).getText().toString());
    }

    @Test
    public void faqQuestionsOpenToAnswersFromSettingsAndFromHelp() {
        // The FAQ screen is checked once on its own and once through the drawer, and both must
        // show the same active entries.
        assertFaq(Robolectric.buildActivity(FaqActivity.class).setup().get());
        assertFaq(drawer(3)); // the guest drawer's help
    }

    /**
     * Types the four contact fields and presses submit. Validation errors are then read from the
     * fields themselves.
     */
    private static void fill(Activity contact, String name, String email, String phone, String subject) {
        ((EditText) contact.findViewById(R.id.edt_UserNamecontact)).setText(name);
        ((EditText) contact.findViewById(R.id.edt_Emailcontact)).setText(email);
        ((EditText) contact.findViewById(R.id.edt_Phonecontact)).setText(phone);
        ((EditText) contact.findViewById(R.id.edt_subjectcontact)).setText(subject);
        shadowOf(contact).setCurrentFocus(contact.findViewById(R.id.edt_subjectcontact)); // the field typed in last
        contact.findViewById(R.id.bt_submit).performClick();
    }

    @Test
    public void contactMessageIsPostedAndStored() {
        // The contact screen is built on its own, with no signed-in account set by this test.
        ContactusActivity contact = Robolectric.buildActivity(ContactusActivity.class).setup().get();
        fill(contact, "Contact 192", "contact192@example.com", "+201001920192", "سؤال عن الكتب");
        // The screen finishes only after the post succeeds, so waiting for isFinishing also waits
        // for the backend to store the message.
        idleUntil(contact::isFinishing);
        assertEquals(app().getString(R.string.success), ShadowToast.getTextOfLatestToast());
        synchronized (Backend.state) {
            // The last element is the message this test just sent, whatever earlier messages the
            // list held.
            JSONObject sent = Backend.state.contactMessages.get(Backend.state.contactMessages.size() - 1);
            assertEquals("Contact 192", sent.optString("Name"));
            assertEquals("contact192@example.com", sent.optString("Email"));
            assertEquals("+201001920192", sent.optString("Mobile"));
            assertEquals("سؤال عن الكتب", sent.optString("Message"));
        }
    }

    @Test
    public void eachInvalidContactFieldShowsItsErrorAndSendsNothing() {
        // Each case makes exactly one field invalid and gives that field's id and expected error
        // string. "a@example" has no dot in its domain and expects error_WrongEmail. A phone
        // without the leading '+' expects enter_validphone.
        Object[][] cases = {
                {" ", "a@example.com", "+201001920192", "text", R.id.edt_UserNamecontact, R.string.enter_yourname},
                {"Name", " ", "+201001920192", "text", R.id.edt_Emailcontact, R.string.error_NoEmail},
                {"Name", "a@example", "+201001920192", "text", R.id.edt_Emailcontact, R.string.error_WrongEmail},
                {"Name", "a@example.com", " ", "text", R.id.edt_Phonecontact, R.string.enter_yourphone},
                {"Name", "a@example.com", "01001920192", "text", R.id.edt_Phonecontact, R.string.enter_validphone},
                {"Name", "a@example.com", "+201001920192", " ", R.id.edt_subjectcontact, R.string.enter_yoursubject}};
        ContactusActivity contact = Robolectric.buildActivity(ContactusActivity.class).setup().get();
        // One activity is reused for all cases, so each case overwrites every field before
        // submitting.
        for (Object[] c : cases) {
            fill(contact, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            EditText field = (EditText) contact.findViewById((Integer) c[4]);
            assertEquals(app().getString((Integer) c[5]), String.valueOf(field.getError()));
            // The error is cleared so that the next case on the same field, such as the two email
            // cases, proves its own error was set.
            field.setError(null);
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // PostingData shows its progress dialog
        // Since no case passed validation, nothing was posted and the screen stays open.
        assertFalse(contact.isFinishing());
    }

    @Test
    public void aboutOpensItsSevenLinks() {
        MenuActivity menu = drawer(4); // the guest drawer's about
        // buttons and links are parallel. Each click must start an ACTION_VIEW intent whose data
        // is the matching URL.
        int[] buttons = {R.id.bt_Facebook, R.id.bt_Twitter, R.id.bt_Youtube, R.id.bt_instgram,
                R.id.bt_Facebook_seven, R.id.bt_Twitter_seven, R.id.bt_Youtube_seven};
        String[] links = {"https://www.facebook.com/examplestorepage", "https://www.twitter.com/examplestore",
                "https://www.youtube.com/examplestorepage", "https://instagram.com/examplestore",
                "https://www.facebook.com/examplestudio", "https://twitter.com/examplestudio",
                "https://www.youtube.com/user/examplestudio/featured"};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent link = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(links[i], link.getDataString());
        }
    }

    /** The report's tabs fade in, and a book row reused for a free book drops the price it showed. */
    @Test
    public void writerReportTabsFadeInAndAReusedRowShowsOnlyItsOwnPrice() {
        // Writer 3 is a seeded author whose books include free ones and priced ones.
        TestSupport.signedIn(3, "layla@example.com", true);
        WriterreportActivity report = Robolectric.buildActivity(WriterreportActivity.class).setup().get();
        report.findViewById(R.id.bt_Writerbook).performClick();
        // Runs the fragment transaction started by the tab button now, so the fragment tagged
        // "fragment" has a view to inspect.
        report.getSupportFragmentManager().executePendingTransactions();
        assertTrue(report.getSupportFragmentManager().findFragmentByTag("fragment").getView().getAnimation()
                instanceof AlphaAnimation);

        GridView grid = (GridView) report.findViewById(R.id.grid_writer);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        // Finds the first book with a non-zero price. This relies on one of the five books being
        // priced, or getItem runs past the end.
        int priced = 0;
        while (((Writerbookmodel) grid.getAdapter().getItem(priced)).getCurrentPrice() == 0) {
            priced++;
        }
        // A fresh row is bound for the priced book and shows its price as text.
        View row = grid.getAdapter().getView(priced, null, grid);
        assertEquals(String.valueOf(((Writerbookmodel) grid.getAdapter().getItem(priced)).getCurrentPrice()),
                ((TextView) row.findViewById(R.id.text_pricewriter)).getText().toString());
        // Rebinding that same row as convertView for free book 7 must clear the price, not leave
        // the old one in place.
        row = grid.getAdapter().getView(0, row, grid); // book 7, free
        assertEquals("", ((TextView) row.findViewById(R.id.text_pricewriter)).getText().toString());
    }

    /** A no-data, error or broken FAQ reply replaces the spinner with its message. */
    @Test
    public void faqRepliesWithoutAListEndTheSpinnerWithAMessage() {
        // Each pair is a reply string and the message it must show. "0", "-5" and "-6" are status
        // replies, and the last is a list whose only entry lacks the other fields.
        String[][] replies = {{"0", app().getString(R.string.Toast_nodata)},
                {"-5", app().getString(R.string.Toast_ServerError)},
                {"-6", app().getString(R.string.Toast_failinrequest)},
                {"[{\"ID\":1,\"Question\":\"?\"}]", app().getString(R.string.Toast_nodata)}};
        for (String[] r : replies) {
            FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
            // The reply is handed straight to getData instead of being fetched, so the message is
            // set before the asserts run.
            faq.getData(1, true, r[0]);
            // Whichever reply came, the spinner must be hidden and the message shown in its place.
            assertEquals(View.GONE, faq.findViewById(R.id.loading1).getVisibility());
            TextView message = (TextView) faq.findViewById(R.id.noconnection_txtv);
            assertEquals(View.VISIBLE, message.getVisibility());
            assertEquals(r[1], message.getText().toString());
        }
    }

    // The writer's books page (WriterFragment).

    @Test
    public void writerBooksWithAnUnreadableBookAreToldAndShownAsFarAsRead() {
        // Writer 192 gets two books with status 1. Book 194 has a null title, so its reply lacks
        // that field.
        synchronized (Backend.state) {
            Backend.User writer = new Backend.User();
            writer.id = 192;
            writer.name = "Writer 192";
            writer.email = "writer192@example.com";
            writer.password = "Writer192";
            writer.active = writer.author = true;
            Backend.state.users.put(192, writer);
            for (int id : new int[] {193, 194}) {
                Backend.Book book = new Backend.Book();
                book.id = id;
                book.writerId = 192;
                book.categoryId = 1;
                book.status = 1;
                book.title = id == 193 ? "Book 193" : null; // 194 then comes without its "BookTitle"
                book.details = "";
                book.uploadDate = "2015-05-05T10:00:00";
                Backend.state.books.put(id, book);
            }
        }
        // The finally block removes both books and the writer, so later tests in the same backend
        // don't list them.
        try {
            TestSupport.signedIn(192, "writer192@example.com", true);
            WriterreportActivity report = Robolectric.buildActivity(WriterreportActivity.class).setup().get();
            // The toast count is taken before the tap, so the wait below looks only for a toast
            // this tap caused.
            int toasts = ShadowToast.shownToastCount();
            report.findViewById(R.id.bt_Writerbook).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = (GridView) report.findViewById(R.id.grid_writer);
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(app().getString(R.string.Toast_ServerError), ShadowToast.getTextOfLatestToast());
            // The grid keeps one item, book 193, which was read before the book without a title.
            assertEquals(1, grid.getCount());
        } finally {
            synchronized (Backend.state) {
                Backend.state.books.remove(193);
                Backend.state.books.remove(194);
                Backend.state.users.remove(192);
            }
        }
    }

    /** A failed or unreadable FAQ reply ends the spinner with the no-data text. */
    @Test
    public void faqFailedOrUnreadableReplyShowsTheNoDataText() throws Exception {
        // The seeded FAQ array is kept so the finally block can put it back after each
        // replacement.
        org.json.JSONArray seed;
        synchronized (Backend.state) {
            seed = Backend.state.faq;
        }
        try {
            // Each pass replaces the FAQ with a single entry. The first has a non-boolean
            // IsActive, and the second is active with a question but no answer.
            for (JSONObject entry : new JSONObject[] {new JSONObject().put("IsActive", "x"), // the server fails: "-6"
                    new JSONObject().put("IsActive", true).put("Question", "q")}) { // no answer
                synchronized (Backend.state) {
                    Backend.state.faq = new org.json.JSONArray().put(entry);
                }
                // Drawer row 3 opens help, which requests the FAQ, as in the FAQ test above.
                MenuActivity menu = drawer(3);
                TextView text = (TextView) menu.findViewById(R.id.noconnection_txtv);
                // The message is shown only once the reply is handled, so this wait also waits for
                // the request.
                idleUntil(() -> text.getVisibility() == View.VISIBLE);
                assertEquals(View.GONE, menu.findViewById(R.id.loading1).getVisibility());
                assertEquals(app().getString(R.string.Toast_nodata), text.getText().toString());
            }
        } finally {
            synchronized (Backend.state) {
                Backend.state.faq = seed;
            }
        }
    }
}
