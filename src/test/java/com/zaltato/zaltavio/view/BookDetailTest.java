/*
 * Robolectric tests drive the book-details activity and its three-page pager against the
 * in-process Backend, whose shared state each test seeds under a lock on Backend.state. Books and
 * users added with fixed ids are removed again in a finally block. The open helper stores the book
 * and writer ids in the preferences, as a list does, and builds the activity; loaded then waits
 * until the loading dialog is gone and the replies are on screen. close runs pause, stop and
 * destroy. Tests check visible buttons, texts, started intents, toasts and popups for buttons,
 * likes, wishlist, preview, share, writer links, comments and the related-books grid's paging,
 * sorting, filtering and failures.
 */
package com.zaltato.zaltavio.view;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.idleFor;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static com.zaltato.zaltavio.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;
import com.zaltato.zaltavio.adaptor.CustomCommentlistAdapter;
import com.zaltato.zaltavio.fragment.BookCommentsFragment;
import com.zaltato.zaltavio.fragment.BookbelongFragment;
import com.zaltato.zaltavio.fragment.BookdetailFragment;
import com.zaltato.zaltavio.models.BookCommentsModel;
import com.zaltato.zaltavio.models.BookItemModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import backend.Backend;

/** Book details; the writer hand-over, recycled comment rows. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the backend state that TestSupport
        // prepares rather than from whatever the previous test left behind.
        TestSupport.backend();
        // The screen caches the last book and comments in statics that only its onDestroy clears.
        BookdetailFragment.writermodel = null;
        // The comments cache is cleared alongside the writer cache, so a test that never closed
        // its screen cannot leak either cache into the next one.
        BookCommentsFragment.bookcommentsmodel = null;
    }

    private static String s(int id) {
        // Resource strings serve as preference keys, URLs and the expected label and toast texts,
        // so tests compare against them rather than against literals.
        return app().getString(id);
    }

    /** Adds a reader (or, with links, a writer) to the backend and returns its id. */
    private static int user(int id, boolean author, String fb, String tw, String web) {
        // Every access to Backend.state in this class holds this lock. The backend locks on the
        // same object while it serves the screen's requests, so the maps are never read
        // half-written.
        synchronized (Backend.state) {
            Backend.User u = new Backend.User();
            u.id = id;
            u.name = "قارئ " + id;
            u.email = "u" + id + "@example.com";
            u.password = "Pass" + id;
            u.active = true;
            u.author = author;
            u.brief = "نبذة الكاتب " + id;
            u.fbAccount = fb;
            u.tAccount = tw;
            u.websiteUrl = web;
            // put replaces any user already stored under the id, so the fields from the most
            // recent call win.
            Backend.state.users.put(id, u);
        }
        return id;
    }

    private static void signIn(int id) {
        // The user is registered as a reader with empty links, and the sign-in is recorded with
        // the same "u<id>@example.com" address that user() stored.
        user(id, false, "", "", "");
        TestSupport.signedIn(id, "u" + id + "@example.com", false);
    }

    private static Backend.Book book(int id, int writer, int category, int price, int status) {
        synchronized (Backend.state) {
            Backend.Book b = new Backend.Book();
            b.id = id;
            b.writerId = writer;
            b.categoryId = category;
            b.price = price;
            b.status = status;
            b.title = "كتاب " + id;
            b.details = "وصف " + id;
            // id % 9 + 1 is always a single digit from 1 to 9, so the day field keeps two
            // characters; for id 160, 160 % 9 = 7, which gives day 8.
            b.uploadDate = "2015-05-0" + (id % 9 + 1) + "T10:00:00";
            b.pages = 50;
            Backend.state.books.put(id, b);
            // The stored object itself is returned, so a test can change fields after insertion
            // (for example, nulling the title) and the backend sees the change.
            return b;
        }
    }

    /** Opens details as a list does (book and writer ids in the prefs) and waits until all replies are shown. */
    private static ActivityController<BookDetailActivity> open(int bookId) {
        int writer;
        synchronized (Backend.state) {
            // Precondition: bookId must already exist in Backend.state.books; otherwise get
            // returns null and this line throws.
            writer = Backend.state.books.get(bookId).writerId;
        }
        // commit writes synchronously, so both ids are in place before setup() runs the activity's
        // onCreate, which reads them.
        prefs().edit().putInt(s(R.string.currentBookId), bookId).putInt(s(R.string.currentWriterId), writer).commit();
        // setup() takes the activity through create, start and resume before loaded waits for its
        // replies.
        return loaded(Robolectric.buildActivity(BookDetailActivity.class).setup());
    }

    private static ActivityController<BookDetailActivity> loaded(ActivityController<BookDetailActivity> c) {
        // With no userLogged flag stored, the screen counts as a guest's, and a guest's screen
        // never needs the like button to appear.
        boolean guest = !prefs().getBoolean(s(R.string.userLogged), false);
        Activity a = c.get();
        // All three conditions must hold together. The static pDialog must be hidden, the writer's
        // brief must be non-empty, and, for a signed-in user, the like button must be visible,
        // since its visibility is set only after the user-specific reply arrives.
        idleUntil(() -> !BookDetailActivity.pDialog.isShowing()
                && text(a, R.id.text_Authordata).length() > 0
                && (guest || a.findViewById(R.id.bt_likedetail).getVisibility() == View.VISIBLE));
        return c;
    }

    private static void close(ActivityController<?> c) {
        // The lifecycle is stepped through in order so that destroy reaches onDestroy, which
        // clears the screen's static caches before the next open.
        c.pause().stop().destroy();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The action buttons shown, in layout order. */
    private static String buttons(Activity a) {
        // ids and names are parallel arrays in layout order; an entry added to one must be added
        // at the same index in the other.
        int[] ids = {R.id.txt_Download, R.id.cancle_Download, R.id.txt_Readbook, R.id.txt_Inwithlist,
                R.id.txt_removefromwithlist, R.id.txt_Showbook, R.id.bt_likedetail};
        String[] names = {"download", "cancel", "read", "add", "remove", "preview", "like"};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ids.length; i++)
            if (a.findViewById(ids[i]).getVisibility() == View.VISIBLE) out.append(out.length() > 0 ? " " : "").append(names[i]);
        return out.toString();
    }

    private static boolean liked(Activity a) {
        // Drawables loaded from the same resource share one ConstantState, so an identity
        // comparison tells whether the background is the liked image bt_like2.
        return a.findViewById(R.id.bt_likedetail).getBackground().getConstantState()
                == a.getResources().getDrawable(R.drawable.bt_like2).getConstantState();
    }

    private static Intent next(Activity a, Class<?> screen) {
        Intent i;
        // Started intents are consumed as they are read. Implicit intents and intents for other
        // screens are skipped and lost, and the method returns null once the queue is empty.
        while ((i = shadowOf(a).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    @Test
    public void detailsOpenFromAGridTapShowingTheBookAndItsWriter() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) menu.findViewById(R.id.pull_refresh_gridtopdownload)).getRefreshableView();
        // The grid fills asynchronously, so item 0 is read only after the adapter holds at least
        // one book.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        BookItemModel item = (BookItemModel) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);
        ActivityController<BookDetailActivity> c = loaded(
                Robolectric.buildActivity(BookDetailActivity.class, next(menu, BookDetailActivity.class)).setup());
        BookDetailActivity a = c.get();

        ViewPager pager = (ViewPager) a.findViewById(R.id.bookdetail_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Of the three pages, the screen opens on the last, index 2. The comments sit at index 0
        // and the related books at index 1.
        assertEquals(2, pager.getCurrentItem());
        Backend.Book b;
        Backend.User w;
        String category;
        // Expected values are read from the same backend records the screen was served, so the
        // test holds whatever the seed data contains.
        synchronized (Backend.state) {
            b = Backend.state.books.get(item.getID());
            w = Backend.state.users.get(b.writerId);
            category = Backend.state.categories.get(b.categoryId);
        }
        assertEquals(b.title, text(a, R.id.item_namedetail));
        assertEquals(w.name, text(a, R.id.item_authordetail));
        assertEquals(String.valueOf(b.price), text(a, R.id.text_pricedetail));
        assertEquals(String.valueOf(b.downloads), text(a, R.id.text_downloaddetail));
        assertEquals(String.valueOf(b.likes), text(a, R.id.text_likedetail));
        // Only the year is compared: substring(0, 4) of the stored upload date must end the shown
        // publication text.
        assertTrue(text(a, R.id.txt_Date_Publication).endsWith(b.uploadDate.substring(0, 4)));
        // Label and value are joined with a tab, e.g. the page-count label, "\t", then 50 for
        // books made by book().
        assertEquals(s(R.string.Numberpage) + "\t" + b.pages, text(a, R.id.txt_Numberpage));
        assertEquals(s(R.string.Specification) + "\t" + category, text(a, R.id.txt_Specification));
        assertEquals(b.details, text(a, R.id.txt_Aboutdetailbookview));
        assertEquals(w.brief, text(a, R.id.text_Authordata));
        // The cover and the writer's photo load separately from the text replies, so the test
        // waits for both drawables before checking the dialog.
        idleUntil(() -> ((ImageView) a.findViewById(R.id.img_bookcoverdetail)).getDrawable() != null
                && ((ImageView) a.findViewById(R.id.img_Author)).getDrawable() != null);
        assertFalse(BookDetailActivity.pDialog.isShowing());
        close(c);
    }

    @Test
    public void buttonSetsFollowPriceAndUserBookTypeAndPaidDownloadsShowTheBuyHint() {
        ActivityController<BookDetailActivity> c = open(1);
        // A guest on book 1 sees only the preview button: no download, wishlist or like.
        assertEquals("preview", buttons(c.get()));
        close(c);

        signIn(161);
        synchronized (Backend.state) {
            // User 161 owns book 3 and has books 5 and 4 on the wishlist; the cases below rely on
            // these sets.
            Backend.state.owned.put(161, new LinkedHashSet<>(Arrays.asList(3)));
            Backend.state.wishlist.put(161, new LinkedHashSet<>(Arrays.asList(5, 4)));
        }
        // Each case pairs a book id, kept as a string so it can also label the assertion, with the
        // button string buttons() must return.
        String[][] cases = {
                {"6", "download add preview like"}, // paid, neither owned nor wished
                {"5", "download remove preview like"}, // paid, in the wishlist
                {"3", "download preview like"}, // paid, owned (the signed-in request names the user)
                {"1", "download add preview like"}, // free
                {"4", "download remove preview like"}}; // free, in the wishlist
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        for (String[] k : cases) {
            c = open(Integer.parseInt(k[0]));
            Activity a = c.get();
            assertEquals("book " + k[0], k[1], buttons(a));
            // Only the paid books neither owned by the user, 6 and 5, are tapped. Download then
            // shows the buy hint instead of queuing a request, so the DownloadManager count stays
            // 0 until bt_closed hides the hint.
            if (k[0].equals("6") || k[0].equals("5")) {
                tap(a, R.id.txt_Download);
                assertEquals(View.VISIBLE, a.findViewById(R.id.hint).getVisibility());
                assertEquals(0, shadowOf(dm).getRequestCount());
                tap(a, R.id.bt_closed);
                assertEquals(View.GONE, a.findViewById(R.id.hint).getVisibility());
            }
            // Each screen is closed before the next open, since an open screen would keep the
            // previous book in the static caches.
            close(c);
        }
    }

    @Test
    public void likeAndUnlikeFollowTheServerAndSurviveAReload() {
        signIn(162);
        int likes;
        synchronized (Backend.state) {
            // The like count is read before the screen opens, so the expectations are relative to
            // whatever the seed data holds.
            likes = Backend.state.books.get(12).likes;
        }
        ActivityController<BookDetailActivity> c = open(12);
        assertFalse(liked(c.get()));
        tap(c.get(), R.id.bt_likedetail);
        // The activity is copied to an effectively final local because the lambda below cannot
        // capture c, which is reassigned later.
        Activity first = c.get();
        idleUntil(() -> text(first, R.id.text_likedetail).equals(String.valueOf(likes + 1)));
        assertTrue(liked(first));
        close(c);

        // A fresh screen reloads the book from the server, so the raised count and the liked image
        // prove the like was stored, not only drawn.
        c = open(12);
        Activity a = c.get();
        assertEquals(String.valueOf(likes + 1), text(a, R.id.text_likedetail));
        assertTrue(liked(a));
        tap(a, R.id.bt_likedetail);
        // Unliking must bring the count back to exactly the value read before the first tap.
        idleUntil(() -> text(a, R.id.text_likedetail).equals(String.valueOf(likes)));
        assertFalse(liked(a));
        close(c);
    }

    @Test
    public void wishlistAddAndRemoveFromDetails() {
        signIn(163);
        ActivityController<BookDetailActivity> c = open(8);
        Activity a = c.get();
        tap(a, R.id.txt_Inwithlist);
        // The add request completes asynchronously; the remove button appearing marks its reply.
        idleUntil(() -> a.findViewById(R.id.txt_removefromwithlist).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.txt_Inwithlist).getVisibility());
        assertEquals(s(R.string.Toast_success), ShadowToast.getTextOfLatestToast());
        synchronized (Backend.state) {
            // After the add, the backend holds a wishlist set for user 163 that contains book 8.
            assertTrue(Backend.state.wishlist.get(163).contains(8));
        }
        tap(a, R.id.txt_removefromwithlist);
        idleUntil(() -> a.findViewById(R.id.txt_Inwithlist).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.txt_removefromwithlist).getVisibility());
        // Removal is confirmed by its own toast, distinct from the add's success toast.
        assertEquals(s(R.string.Toast_delete), ShadowToast.getTextOfLatestToast());
        synchronized (Backend.state) {
            assertFalse(Backend.state.wishlist.get(163).contains(8));
        }
        close(c);
    }

    @Test
    public void previewShowsTheReviewPdf() {
        ActivityController<BookDetailActivity> c = open(9);
        tap(c.get(), R.id.txt_Showbook);
        Intent preview = next(c.get(), ShowbookActivity.class);
        // The review PDF's address travels to ShowbookActivity in the "Urlshowbook" extra.
        assertEquals("http://books.example/reviews/9.pdf", preview.getStringExtra("Urlshowbook"));
        ShowbookActivity shown = Robolectric.buildActivity(ShowbookActivity.class, preview).setup().get();
        // The preview screen loads the exact URL it received into its WebView.
        assertEquals(preview.getStringExtra("Urlshowbook"),
                shadowOf((android.webkit.WebView) shown.findViewById(R.id.webview_showbook)).getLastLoadedUrl());
        close(c);
    }

    @Test
    public void writerLinksOpenAndAnEmptyOneToasts() {
        // Writer 160 has a social link and a website but an empty second link, which exercises the
        // empty case.
        user(160, true, "http://social.example/w160", "", "http://w160.example.com");
        // Book 160 is free (price 0) with status 0, written by writer 160 in category 4.
        book(160, 160, 4, 0, 0);
        try {
            ActivityController<BookDetailActivity> c = open(160);
            Activity a = c.get();
            tap(a, R.id.text_face);
            // A non-empty link starts an activity whose data is the link itself.
            assertEquals("http://social.example/w160", shadowOf(a).getNextStartedActivity().getDataString());
            tap(a, R.id.text_website);
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals("http://w160.example.com", web.getDataString());
            tap(a, R.id.text_twiter);
            // An empty link starts nothing and only shows the no_website toast.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(s(R.string.no_website), ShadowToast.getTextOfLatestToast());
            close(c);
        } finally {
            synchronized (Backend.state) {
                Backend.state.books.remove(160);
                Backend.state.users.remove(160);
            }
        }
    }

    @Test
    public void shareSendsTitleWriterAndLink() {
        ActivityController<BookDetailActivity> c = open(7);
        Activity a = c.get();
        tap(a, R.id.bt_sharedetail);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the shown title, the shown writer and the details link for book 7,
        // separated by newlines.
        assertEquals(text(a, R.id.item_namedetail) + "\n" + text(a, R.id.item_authordetail)
                + "\nhttp://books.example/Book/Details?bookID=7", send.getStringExtra(Intent.EXTRA_TEXT));
        close(c);
    }

    private static ListView commentsPage(Activity a, int expected) {
        ((ViewPager) a.findViewById(R.id.bookdetail_pager)).setCurrentItem(0);
        // The page change needs a short idle before its fragment's list is attached and can be
        // found.
        idleFor(50);
        ListView list = (ListView) a.findViewById(R.id.list);
        // The list fills asynchronously; waiting for the exact count from the backend also covers
        // a book with no comments, where expected is 0.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected);
        return list;
    }

    private static int comments(int bookId) {
        int n = 0;
        synchronized (Backend.state) {
            // Every stored comment is scanned, and only those whose bookId matches are counted.
            for (Backend.Comment k : Backend.state.comments) if (k.bookId == bookId) n++;
        }
        return n;
    }

    @Test
    public void guestsReadCommentsAndSignedInUsersAddOne() {
        ActivityController<BookDetailActivity> c = open(1);
        commentsPage(c.get(), comments(1));
        // A guest's comments page has no input field, so the lookup returns null.
        assertNull(c.get().findViewById(R.id.edt_Writecomment));
        close(c);

        signIn(164);
        int before = comments(7);
        c = open(7);
        Activity a = c.get();
        ListView list = commentsPage(a, before);
        EditText input = (EditText) a.findViewById(R.id.edt_Writecomment);
        input.requestFocus();
        shadowOf(a).setCurrentFocus(input); // Robolectric's getCurrentFocus reports only what is set here
        // Whitespace-only text is rejected on the field itself. The idle that follows gives any
        // request time to land, and the backend count staying at before shows none was sent.
        input.setText("   ");
        tap(a, R.id.bt_Addcomments);
        assertEquals(s(R.string.error_Nocomment), String.valueOf(input.getError()));
        idleFor(200);
        assertEquals(before, comments(7));

        input.setText("تعليق جديد 164");
        tap(a, R.id.bt_Addcomments);
        // The new comment appears at position 0, ahead of the existing ones, and the input is
        // cleared after the post succeeds.
        idleUntil(() -> list.getAdapter().getCount() == before + 1);
        assertEquals("تعليق جديد 164", ((BookCommentsModel) list.getAdapter().getItem(0)).getComment());
        assertEquals("", input.getText().toString());
        close(c);
    }

    @Test
    public void aRecycledCommentRowDropsTheLikeIcon() {
        // Two rows are built: the first liked, the second not, so reusing the first row's view for
        // the second must hide the icon.
        ArrayList<BookCommentsModel> rows = new ArrayList<>();
        for (boolean like : new boolean[] {true, false}) {
            BookCommentsModel m = new BookCommentsModel();
            m.setName("n");
            m.setComment("c");
            m.setTitle("t");
            m.setImage("null");
            m.setIsLike(like);
            rows.add(m);
        }
        // A plain Activity is enough to host the adapter; the details screen is not involved.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(a);
        CustomCommentlistAdapter adapter = new CustomCommentlistAdapter(a, R.layout.row_listcomments, rows);
        // A null convertView makes the adapter inflate a fresh row, which for the liked model
        // shows img_like.
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_like).getVisibility());
        // Passing the first row back as convertView must return that same view, now bound to the
        // unliked model.
        assertTrue(row == adapter.getView(1, row, parent));
        assertFalse(row.findViewById(R.id.img_like).getVisibility() == View.VISIBLE);
    }

    /** Drags the grid up from its end, as a finger does, so the pull-up listener runs. */
    private static void pullUp(PullToRefreshGridView ptr) {
        GridView grid = ptr.getRefreshableView();
        // Selecting the last item scrolls the grid to its end, where a pull from the end can
        // start.
        grid.setSelection(grid.getCount() - 1);
        idleFor(50);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the horizontal centre, 10 pixels above the bottom edge.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
        // One down event, ten moves of 40 pixels each at 10 ms steps, then an up event 400 pixels
        // above the start: a 400-pixel drag upwards within 120 ms.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    private static String prices(GridView grid) {
        StringBuilder out = new StringBuilder();
        // Each current price is followed by a space and the trailing one is trimmed, e.g. "9 7 3 2
        // 0 0".
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            out.append(((BookItemModel) grid.getAdapter().getItem(i)).getCurrentPrice()).append(' ');
        return out.toString().trim();
    }

    @Test
    public void relatedBooksOfTheCategorySortFilterPageAndOpen() {
        // Books 165 to 168 are added to category 4 by writer 3, with prices 0, 7, 9 and 2 and
        // status 1.
        for (int k = 0; k < 4; k++) book(165 + k, 3, 4, new int[] {0, 7, 9, 2}[k], 1);
        try {
            ActivityController<BookDetailActivity> c = open(10);
            Activity a = c.get();
            PullToRefreshGridView ptr = (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_gridbookbelong);
            GridView grid = ptr.getRefreshableView();
            // The first page shows 6 books, each checked below to belong to category 4.
            idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
            ListAdapter first = grid.getAdapter();
            for (int i = 0; i < 6; i++) {
                synchronized (Backend.state) {
                    assertEquals(4, Backend.state.books.get(((BookItemModel) first.getItem(i)).getID()).categoryId);
                }
            }
            pullUp(ptr);
            // The pull fetches the next page, which here adds one more book, for 7 in total.
            idleUntil(() -> grid.getAdapter().getCount() == 7);

            tap(a, R.id.bt_BookOrderdetails);
            PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            sort.getContentView().findViewById(R.id.txt_TopPrice).performClick();
            // Choosing txt_TopPrice reloads from the first page, sorted by price from highest to
            // lowest: 6 books, "9 7 3 2 0 0".
            idleUntil(() -> grid.getAdapter().getCount() == 6 && prices(grid).equals("9 7 3 2 0 0"));

            tap(a, R.id.bt_BookPricedetails);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_Free).performClick();
            // The txt_Free filter leaves three books, all priced 0.
            idleUntil(() -> prices(grid).equals("0 0 0"));

            BookItemModel picked = (BookItemModel) grid.getAdapter().getItem(1);
            grid.performItemClick(null, 1, 1);
            Intent again = next(a, BookDetailActivity.class);
            assertNotNull(again);
            // The new details screen is started with FLAG_ACTIVITY_CLEAR_TOP, and the preferences
            // now hold the picked book's and writer's ids.
            assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertEquals((int) picked.getID(), prefs().getInt(s(R.string.currentBookId), 0));
            assertEquals((int) picked.getWriterID(), prefs().getInt(s(R.string.currentWriterId), 0));
            close(c);
        } finally {
            synchronized (Backend.state) {
                for (int k = 0; k < 4; k++) Backend.state.books.remove(165 + k);
            }
        }
    }

    @Test
    public void aBookOpenedFromTheWishlistCoverShowsItsOwnWriter() {
        user(160, true, "", "", "");
        // Book 160 by writer 160 is the only wishlist entry for user 167.
        book(160, 160, 4, 0, 0);
        try {
            signIn(167);
            synchronized (Backend.state) {
                Backend.state.wishlist.put(167, new LinkedHashSet<>(Arrays.asList(160)));
            }
            // Book 1 is opened and closed first, so a screen that reused the previous writer would
            // show the wrong brief.
            close(open(1));
            Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            ((ListView) menu.findViewById(R.id.drawerList)).performItemClick(null, 5, 5);
            // Drawer item 5 brings up the wishlist list, which then fills asynchronously.
            idleFor(50);
            ListView wishes = (ListView) menu.findViewById(R.id.listViewManageList);
            idleUntil(() -> wishes.getAdapter() != null && wishes.getAdapter().getCount() == 1);
            // The row is built directly from the adapter, and its cover is tapped to start the
            // details screen.
            wishes.getAdapter().getView(0, null, wishes).findViewById(R.id.img_bookcoverwish).performClick();
            ActivityController<BookDetailActivity> c = loaded(
                    Robolectric.buildActivity(BookDetailActivity.class, next(menu, BookDetailActivity.class)).setup());
            assertEquals("كتاب 160", text(c.get(), R.id.item_namedetail));
            // The brief must be writer 160's, not that of book 1's writer, opened just before.
            assertEquals("نبذة الكاتب 160", text(c.get(), R.id.text_Authordata));
            close(c);
        } finally {
            synchronized (Backend.state) {
                Backend.state.books.remove(160);
                Backend.state.users.remove(160);
            }
        }
    }

    // The related books page (BookbelongFragment), and a page not asked for offline.

    private static PullToRefreshGridView relatedGrid(Activity a) {
        return (PullToRefreshGridView) a.findViewById(R.id.pull_refresh_gridbookbelong);
    }

    /** Taps one of the two popup buttons, then the option of the popup it opened. */
    private static void choose(Activity a, int button, int option) {
        tap(a, button);
        // The popup opened by the tap is taken as the latest one, so any earlier popup is ignored.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    @Test
    public void relatedPopupsClosedWithoutAChoiceKeepThePagingWindow() {
        // Four free books in category 4 give a second page of related books.
        for (int k = 0; k < 4; k++) book(165 + k, 3, 4, 0, 1);
        try {
            ActivityController<BookDetailActivity> c = open(10);
            Activity a = c.get();
            PullToRefreshGridView ptr = relatedGrid(a);
            GridView grid = ptr.getRefreshableView();
            idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
            pullUp(ptr);
            idleUntil(() -> grid.getAdapter().getCount() == 7);
            for (int button : new int[] {R.id.bt_BookOrderdetails, R.id.bt_BookPricedetails}) {
                tap(a, button);
                // Each popup is dismissed without a choice, which must leave the grid and its
                // paging position alone.
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
            }
            int toasts = ShadowToast.shownToastCount();
            pullUp(ptr);
            // Waiting for either a toast or a count change lets the test end as soon as the pull
            // has any effect.
            idleUntil(() -> ShadowToast.shownToastCount() > toasts || grid.getAdapter().getCount() != 7);
            assertEquals(s(R.string.Toast_nodata), ShadowToast.getTextOfLatestToast());
            // The pull after the dismissals asks for the page after the second, finds nothing and
            // keeps all 7 books.
            assertEquals(7, grid.getAdapter().getCount());
            close(c);
        } finally {
            synchronized (Backend.state) {
                for (int k = 0; k < 4; k++) Backend.state.books.remove(165 + k);
            }
        }
    }

    @Test
    public void aRelatedPageNotAskedForOfflineIsAskedForByTheNextPull() {
        for (int k = 0; k < 4; k++) book(165 + k, 3, 4, 0, 1);
        try {
            ActivityController<BookDetailActivity> c = open(10);
            PullToRefreshGridView ptr = relatedGrid(c.get());
            GridView grid = ptr.getRefreshableView();
            idleUntil(() -> grid.getAdapter() != null && grid.getCount() == 6);
            ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            // A null active network makes the screen treat the pull as offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            int toasts = ShadowToast.shownToastCount();
            pullUp(ptr);
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            // The offline pull only shows the network toast; its page is never requested.
            assertEquals(s(R.string.Toast_NetworkIssue), ShadowToast.getTextOfLatestToast());
            // The saved network info is restored, so the following pull runs online.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            int more = ShadowToast.shownToastCount();
            pullUp(ptr);
            idleUntil(() -> ShadowToast.shownToastCount() > more || grid.getCount() != 6);
            // The next pull requests the page the offline pull skipped, bringing the count to 7.
            assertEquals(7, grid.getCount());
            close(c);
        } finally {
            synchronized (Backend.state) {
                for (int k = 0; k < 4; k++) Backend.state.books.remove(165 + k);
            }
        }
    }

    @Test
    public void cancellingTheRelatedSortOrFilterOfflineEmptiesTheGridShown() {
        ActivityController<BookDetailActivity> c = open(10);
        Activity a = c.get();
        GridView grid = relatedGrid(a).getRefreshableView();
        // Without extra books, book 10's related grid shows 3 books of category 4.
        idleUntil(() -> grid.getAdapter() != null && grid.getCount() == 3);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Cancelling the sort while offline shows the network toast and empties the grid.
        choose(a, R.id.bt_BookOrderdetails, R.id.txt_cancel);
        assertEquals(s(R.string.Toast_NetworkIssue), ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getCount());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        choose(a, R.id.bt_BookPricedetails, R.id.txt_Free);
        // Online, the txt_Free filter leaves 2 books.
        idleUntil(() -> grid.getCount() == 2);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Cancelling the filter while offline empties the grid as well.
        choose(a, R.id.bt_BookPricedetails, R.id.text_canlefilter);
        assertEquals(0, grid.getCount());
        close(c);
    }

    @Test
    public void aPullUpStillWaitingWhenTheScreenClosesEndsQuietly() {
        ActivityController<BookDetailActivity> c = open(10);
        PullToRefreshGridView ptr = relatedGrid(c.get());
        idleUntil(() -> ptr.getRefreshableView().getAdapter() != null);
        // The pull's request is still pending when the screen is destroyed.
        pullUp(ptr);
        close(c);
        // The long idle lets the late reply land after destroy; the test passes if nothing throws.
        idleFor(2500);
    }

    @Test
    public void aRelatedListWithAnUnreadableBookIsToldAndShownAsFarAsItWasRead() {
        // Book 176 costs 3, belongs to category 4 and is stored without a title.
        Backend.Book bad = book(176, 3, 4, 3, 1);
        bad.title = null; // the list replies then carry this book without its "Title"
        try {
            ActivityController<BookDetailActivity> c = open(10);
            // Opening book 10 with the unreadable book in its category shows the server-error
            // toast.
            assertTrue(ShadowToast.showedToast(s(R.string.Toast_ServerError)));
            close(c);

            // Four free books, 172 to 175, fill out a second page.
            for (int k = 0; k < 4; k++) book(172 + k, 3, 4, 0, 1);
            c = open(10);
            Activity a = c.get();
            PullToRefreshGridView ptr = relatedGrid(a);
            GridView grid = ptr.getRefreshableView();
            idleUntil(() -> grid.getAdapter() != null && grid.getCount() == 6);
            int toasts = ShadowToast.shownToastCount();
            pullUp(ptr);
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(s(R.string.Toast_ServerError), ShadowToast.getTextOfLatestToast());
            // The page containing the unreadable book still adds what was read, bringing the grid
            // to 7, and the server-error toast is shown.
            assertEquals(7, grid.getCount());

            int more = ShadowToast.shownToastCount();
            // The txt_FiveEGP price filter reloads the grid; its reply also contains the
            // unreadable book.
            choose(a, R.id.bt_BookPricedetails, R.id.txt_FiveEGP);
            idleUntil(() -> ShadowToast.shownToastCount() > more);
            assertEquals(s(R.string.Toast_ServerError), ShadowToast.getTextOfLatestToast());
            assertEquals(1, grid.getCount());
            // The grid keeps the single book parsed before the failure: id 11.
            assertEquals(11, (int) ((BookItemModel) grid.getAdapter().getItem(0)).getID());
            close(c);
        } finally {
            synchronized (Backend.state) {
                // The loop runs from 172 to 176 inclusive, so the unreadable book is removed too.
                for (int k = 172; k <= 176; k++) Backend.state.books.remove(k);
            }
        }
    }

    @Test
    public void aBookDetailWithoutItsCategoryListsNoOtherCategory() throws Exception {
        ActivityController<BookDetailActivity> c = open(10);
        BookDetailActivity a = c.get();
        GridView grid = relatedGrid(a).getRefreshableView();
        idleUntil(() -> grid.getAdapter() != null && grid.getCount() == 3);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 1 is the related-books page.
        BookbelongFragment related = (BookbelongFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.bookdetail_pager + ":1");
        JSONObject detail;
        // The anonymous details reply for book 10 is fetched directly from the backend's URL.
        try (InputStream in = new URL(s(R.string.GetBookDetailsAnonymousUrl) + "bookID=10").openStream()) {
            detail = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        detail.remove("CategoryID");
        // getData is called directly with the reply lacking CategoryID, skipping the screen's own
        // request.
        related.getData(1, true, detail.toString());
        idleFor(1000);
        // The grid keeps its 3 books, a server-error toast appears and the loading dialog is
        // hidden.
        assertEquals(3, grid.getCount());
        assertEquals(s(R.string.Toast_ServerError), ShadowToast.getTextOfLatestToast());
        assertFalse(BookDetailActivity.pDialog.isShowing());
        close(c);
    }

    /** A failed comments fetch ends the loading dialog. */
    @Test
    public void aFailedCommentsFetchEndsTheLoadingDialog() {
        // Book 1702 exists only for this test, with one comment that the server cannot serve.
        book(1702, 3, 4, 0, 1);
        try {
            synchronized (Backend.state) {
                Backend.Comment k = new Backend.Comment();
                k.bookId = 1702;
                k.userId = 1;
                k.text = "x";
                k.date = "x"; // the server fails on it: "-5"
                Backend.state.comments.add(k);
            }
            ActivityController<BookDetailActivity> c = open(1702);
            ((ViewPager) c.get().findViewById(R.id.bookdetail_pager)).setCurrentItem(0);
            // Switching to the comments page starts the fetch, which ends in the server-error
            // toast.
            idleUntil(() -> s(R.string.Toast_ServerError).equals(ShadowToast.getTextOfLatestToast()));
            // After the failure, the most recent dialog must no longer be showing.
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            close(c);
        } finally {
            synchronized (Backend.state) {
                Backend.state.books.remove(1702);
                Backend.state.comments.removeIf(k -> k.bookId == 1702);
            }
        }
    }

    /** The writer's links when the writer's details never came (a writer with none) toast. */
    @Test
    public void writerLinksWithoutTheWritersDetailsToast() {
        // User 1703 is not an author, so the screen never receives the writer's details.
        user(1703, false, "", "", "");
        book(1703, 1703, 4, 0, 1);
        try {
            // The ids are stored by hand instead of through open(), since loaded() would wait for
            // a writer brief that never arrives.
            prefs().edit().putInt(s(R.string.currentBookId), 1703).putInt(s(R.string.currentWriterId), 1703).commit();
            ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class).setup();
            // The screen reports the missing writer with the nodata toast.
            idleUntil(() -> s(R.string.Toast_nodata).equals(ShadowToast.getTextOfLatestToast()));
            // All three links, with no writer details behind them, show the no_website toast.
            for (int id : new int[] {R.id.text_twiter, R.id.text_face, R.id.text_website}) {
                tap(c.get(), id);
                assertEquals(s(R.string.no_website), ShadowToast.getTextOfLatestToast());
            }
            close(c);
        } finally {
            synchronized (Backend.state) {
                Backend.state.books.remove(1703);
                Backend.state.users.remove(1703);
            }
        }
    }

    /** Replies that land after their screen closed leave nothing cached for the next book's screen. */
    @Test
    public void repliesLandingAfterTheScreenClosedLeaveNoCacheForTheNextBook() throws Exception {
        // Book 1 with writer 1 is the screen whose later replies must be kept out of the next
        // screen.
        prefs().edit().putInt(s(R.string.currentBookId), 1).putInt(s(R.string.currentWriterId), 1).commit();
        ActivityController<BookDetailActivity> c;
        synchronized (Backend.state) {
            // Holding the lock during setup keeps the backend from answering until the screen has
            // been created.
            c = Robolectric.buildActivity(BookDetailActivity.class).setup();
        }
        org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        while (text(c.get(), R.id.item_namedetail).length() == 0) { // one task at a time, up to the book's reply
            // Replies come in from another thread, so an idle looper is waited on briefly, and
            // queued tasks are run one at a time so nothing past the book's reply is handled
            // early.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        synchronized (Backend.state) { // the writer's and the comments' replies wait until the screen is closed
            ((ViewPager) c.get().findViewById(R.id.bookdetail_pager)).setCurrentItem(0);
            // Still under the lock, the idle lets the comments page send its request before the
            // screen closes.
            idleFor(50);
            close(c);
        }
        // The backend is reset after the late replies for book 1 have come in.
        TestSupport.backend();
        ActivityController<BookDetailActivity> d = open(7);
        // Book 7's own title is shown, not book 1's.
        assertEquals("حكايات القاهرة القديمة", text(d.get(), R.id.item_namedetail));
        ListView list = commentsPage(d.get(), comments(7));
        // The first comment carries book 7's title, so no comments cached for book 1 leaked into
        // this screen.
        assertEquals("حكايات القاهرة القديمة", ((BookCommentsModel) list.getAdapter().getItem(0)).getTitle());
        close(d);
    }
}
