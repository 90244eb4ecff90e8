/*
 * Drives the book download flow end to end under Robolectric. Each test signs a reader in at the
 * in-process Backend, opens book details or My library through the helper steps, taps controls,
 * and then completes requests itself with TestSupport.completeDownload. Assertions then read back
 * four things: the shadow DownloadManager's requests, the app database's queue and library rows,
 * files under external storage, and which views are visible. Controllers go into opened so
 * tearDown can close them, and static state shared across the process is cleared before and after
 * every test.
 */
package com.zaltato.zaltavio.fragment;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.completeDownload;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static com.zaltato.zaltavio.TestSupport.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;
import com.zaltato.zaltavio.adaptor.CustomMylibraryAdapter;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.models.BookMylibraryModel;
import com.zaltato.zaltavio.utils.DownProgressBar;
import com.zaltato.zaltavio.utils.DownloadQueue;
import com.zaltato.zaltavio.view.BookDetailActivity;
import com.zaltato.zaltavio.view.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;

/**
 * Download, read and cancel from book details, My library, the stop on a lost
 * connection; the queue order, the library row per user and the scramble around reading.
 * The tests play the DownloadManager's part (TestSupport.completeDownload).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLibraryTest {

    /**
     * Holds every controller built by details or libraryController, in the order opened; close
     * removes its entry, and tearDown closes whatever a test left open.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.backend();
        // The platform's ids start at 1; Robolectric's first is 0, the id a waiting queue row holds.
        dm().remove(dm().enqueue(new DownloadManager.Request(Uri.parse(Backend.HOST + "/"))));
        // Static fields outlive a test's activities, so the writer model and the adapter's cancel
        // flag are reset here to keep one test's leftovers from steering the next.
        BookdetailFragment.writermodel = null;
        CustomMylibraryAdapter.cancel = false;
        // Runs here as well as in tearDown, so listeners left by whatever ran before this class
        // are gone before the first screen opens.
        forgetScreens();
    }

    /** Closing the screens stops their progress threads (their ring threads end only at 100 %). */
    @After
    public void tearDown() {
        // The loop takes the first entry each time instead of iterating, because close removes it
        // from opened; removing inside a for-each would throw ConcurrentModificationException.
        while (!opened.isEmpty()) {
            close(opened.get(0));
        }
        forgetScreens();
    }

    /** The process-wide relay keeps the last screens registered, also those of other tests. */
    private static void forgetScreens() {
        // All four listener slots of the relay are set to null, so none still points at an
        // activity from an earlier test.
        DownProgressBar bar = DownProgressBar.getInstance();
        bar.setListener(null);
        bar.setListenerUpdateModel(null);
        bar.setListenerUpdateModelgetail(null);
        bar.setListenerNetworkDownInterface(null);
    }

    /**
     * Book 1 starts at once and book 4 waits behind it. Completing book 1 writes its library row
     * and starts book 4, and completing book 4 turns the screen to Read and empties the queue.
     */
    @Test
    public void detailsDownloadQueuesTheSecondBookAndEndsWithRead() throws Exception {
        int user = user(171);
        ActivityController<BookDetailActivity> first = details(1);
        click(first.get(), R.id.txt_Download);
        assertShown(first.get(), R.id.cancle_Download, R.id.rate_progress_bar);
        assertEquals(link(user, 1), requested(1));
        // Closing the first screen before the second opens shows the queue carries on without the
        // screen that started it.
        close(first);

        Activity second = details(4).get();
        click(second, R.id.txt_Download);
        assertShown(second, R.id.layer_waiting, R.id.cancle_Download);
        // Only one request reaches the manager, so the second book waits in the app's own queue
        // rather than being enqueued beside the first.
        assertEquals(1, shadowOf(dm()).getRequestCount());

        // This one completion both finishes book 1 and hands book 4's request to the manager, as
        // the next two assertions check.
        assertEquals(200, completeDownload(managerId(1)));
        assertEquals(link(user, 4), requested(4));
        assertShown(second, R.id.rate_progress_bar);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.layer_waiting).getVisibility());
        BookMylibraryModel row = new DataBaseController(app()).getBookByBookID(1).get(0);
        assertEquals(user, row.getUser_ID());
        assertEquals("/Zaltavio/1/" + title(1) + ".pdf", row.getPathFolder());
        // The plain copy under /Android/System/Here must be a PDF, while the stored file at the
        // row's path must differ from it byte for byte.
        byte[] plain = read(ext("/Android/System/Here/" + title(1) + ".pdf"));
        assertPdf(plain);
        assertFalse(Arrays.equals(plain, read(ext(row.getPathFolder()))));

        assertEquals(200, completeDownload(managerId(4)));
        assertShown(second, R.id.txt_Readbook);
        assertEquals(View.GONE, second.findViewById(R.id.cancle_Download).getVisibility());
        assertTrue(DownloadQueue.isQueueEmpty(app()));
    }

    /**
     * The user owns no books, so tapping Download on book 2 may only show the hint: no manager
     * request and no queue row.
     */
    @Test
    public void paidBookNotOwnedOnlyShowsTheBuyHint() {
        user(172);
        Activity details = details(2).get();
        click(details, R.id.txt_Download);
        assertShown(details, R.id.hint);
        assertEquals(0, shadowOf(dm()).getRequestCount());
        assertTrue(DownloadQueue.isQueueEmpty(app()));
    }

    @Test
    public void readFromDetailsOpensAPlainCopyAndKeepsTheBookScrambled() throws Exception {
        user(173);
        Activity details = details(4).get();
        click(details, R.id.txt_Download);
        completeDownload(managerId(4));
        File copy = ext("/Android/System/Here/" + title(4) + ".pdf");
        byte[] scrambled = read(ext("/Zaltavio/4/" + title(4) + ".pdf"));
        // The copy made during the download is deleted, so the reader can only show a file that
        // Read itself wrote.
        assertTrue(copy.delete());

        click(details, R.id.txt_Readbook);
        assertReaderShows(details, copy);
        assertPdf(read(copy));
        // Reading must leave the stored file exactly as the download left it.
        assertArrayEquals(scrambled, read(ext("/Zaltavio/4/" + title(4) + ".pdf")));
    }

    /**
     * Cancels the waiting book first, then reopens details for the running book and cancels that
     * one too. The last step sends the platform's late completion broadcast and checks that the
     * queue stays empty.
     */
    @Test
    public void cancelFromDetailsDropsTheWaitingAndTheRunningDownload() {
        user(174);
        ActivityController<BookDetailActivity> first = details(1);
        click(first.get(), R.id.txt_Download);
        close(first);
        ActivityController<BookDetailActivity> second = details(4);
        click(second.get(), R.id.txt_Download);
        click(second.get(), R.id.cancle_Download);
        confirm();
        assertShown(second.get(), R.id.txt_Download);
        assertEquals(View.GONE, second.get().findViewById(R.id.layer_waiting).getVisibility());
        // A lookup by book id alone; null means no queue row is left for book 4.
        assertNull(new DataBaseController(app()).getDownloadBookModel(-1L, 4, true));
        close(second);

        // A fresh details screen for book 1 has to rebuild its running state from the queue, since
        // the screen that started it is closed.
        Activity running = details(1).get();
        assertShown(running, R.id.cancle_Download, R.id.rate_progress_bar);
        // The manager id is read before cancelling, because cancelling removes the queue row that
        // managerId looks it up in.
        long id = managerId(1);
        click(running, R.id.cancle_Download);
        confirm();
        assertNull(shadowOf(dm()).getRequest(id));
        assertShown(running, R.id.txt_Download);
        systemReports(id);
        assertTrue(DownloadQueue.isQueueEmpty(app()));
    }

    /**
     * Only the connectivity state changes and the broadcast announces it. The app must then show
     * the retry toast, remove the manager request, empty the queue and put details back to the
     * Download button.
     */
    @Test
    public void lostConnectionStopsTheDownload() {
        user(175);
        Activity details = details(1).get();
        click(details, R.id.txt_Download);
        long id = managerId(1);

        networkDown();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper lets the receiver run and post its toast before the assertions
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.down_stop_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dm()).getRequest(id));
        assertTrue(DownloadQueue.isQueueEmpty(app()));
        assertShown(details, R.id.txt_Download);
        assertEquals(View.GONE, details.findViewById(R.id.cancle_Download).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.rate_progress_bar).getVisibility());
    }

    /**
     * Library rows belong to a user. Book 1, stored for this user, shows delete, while book 4,
     * stored under user 999, still counts as not downloaded for user 176 and shows the download
     * button.
     */
    @Test
    public void libraryShowsTheOwnedBooksWithThisUsersDownloadState() throws Exception {
        int user = user(176, 1, 4);
        stored(1, user);
        stored(4, 999);
        Activity menu = library(2);
        View one = cell(menu, 1), four = cell(menu, 4);
        assertEquals(title(1), ((TextView) one.findViewById(R.id.item_namelibrary)).getText().toString());
        assertShown(one, R.id.img_deletebook);
        assertEquals(View.INVISIBLE, one.findViewById(R.id.bt_Downloadbook).getVisibility());
        assertShown(four, R.id.bt_Downloadbook);
        assertEquals(View.INVISIBLE, four.findViewById(R.id.img_deletebook).getVisibility());
    }

    /**
     * Books 4, 10 and 7 are tapped in that order. Book 4 runs, the other two wait, and on book 4's
     * completion book 10 starts while book 7 keeps waiting.
     */
    @Test
    public void libraryDownloadsTheTappedBooksInOrder() throws Exception {
        int user = user(177, 1, 4, 7, 10);
        Activity menu = library(4);
        tap(menu, 4);
        assertShown(cell(menu, 4), R.id.layer_down, R.id.bt_downdismiss);
        tap(menu, 10);
        tap(menu, 7);
        assertShown(cell(menu, 10), R.id.layer_waitinglibrary, R.id.bt_downdismiss);
        // After three taps the manager has a single request, book 4's.
        assertEquals(1, shadowOf(dm()).getRequestCount());
        assertEquals(link(user, 4), requested(4));

        completeDownload(managerId(4));
        assertShown(cell(menu, 4), R.id.img_deletebook);
        assertEquals(View.INVISIBLE, cell(menu, 4).findViewById(R.id.bt_Downloadbook).getVisibility());
        assertEquals(user, new DataBaseController(app()).getBookByBookID(4).get(0).getUser_ID());
        // the first book tapped after it starts, not the next one in the grid
        assertEquals(link(user, 10), requested(10));
        // Two requests in all, book 4's and book 10's; book 7 is not yet requested.
        assertEquals(2, shadowOf(dm()).getRequestCount());
        assertShown(cell(menu, 10), R.id.layer_down);
        assertEquals(View.INVISIBLE, cell(menu, 10).findViewById(R.id.layer_waitinglibrary).getVisibility());
        assertShown(cell(menu, 7), R.id.layer_waitinglibrary);
    }

    /**
     * Book 2's ownership is taken away after its download started, so the backend refuses it with
     * 403. No library row or stored file may remain, and the queue must move on to book 4.
     */
    @Test
    public void refusedDownloadLeavesNoBookAndTheNextOneStarts() throws Exception {
        int user = user(178, 1, 2, 4);
        Activity menu = library(3);
        tap(menu, 2);
        tap(menu, 4);
        // Each access to Backend.state in this class locks it, the same way throughout.
        synchronized (Backend.state) {
            Backend.state.owned.get(user).remove(2);
        }
        assertEquals(403, completeDownload(managerId(2)));
        assertTrue(new DataBaseController(app()).getBookByBookID(2).isEmpty());
        assertFalse(ext("/Zaltavio/2/" + title(2) + ".pdf").exists());
        assertEquals(link(user, 4), requested(4));
        assertShown(cell(menu, 4), R.id.layer_down);
    }

    /**
     * Online, tapping the downloaded book opens the reader on a freshly written copy. Offline, the
     * grid is expected to hold one book, and its first cell must open the reader on a new copy as
     * well.
     */
    @Test
    public void libraryReadsADownloadedBookOnlineAndOffline() throws Exception {
        user(179, 1, 4);
        ActivityController<MenuActivity> online = libraryController(2);
        tap(online.get(), 4);
        completeDownload(managerId(4));
        File copy = ext("/Android/System/Here/" + title(4) + ".pdf");
        assertTrue(copy.delete());
        tap(online.get(), 4);
        assertReaderShows(online.get(), copy);
        close(online);

        networkDown();
        // The online read wrote the copy again, and it is deleted once more so the offline read
        // has to write its own.
        assertTrue(copy.delete());
        Activity offline = library(1);
        GridView grid = (GridView) offline.findViewById(R.id.gridView1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertReaderShows(offline, copy);
    }

    /**
     * Cancels the waiting book 7 first, which only drops its queue row. It then cancels the
     * running book 4, which also removes the manager request, and ends with the system's late
     * completion broadcast.
     */
    @Test
    public void libraryCancelDropsTheWaitingBookAndStopsTheRunningOne() {
        user(170, 1, 4, 7);
        Activity menu = library(3);
        tap(menu, 4);
        tap(menu, 7);
        click(cell(menu, 7), R.id.bt_downdismiss);
        confirm();
        assertShown(cell(menu, 7), R.id.bt_Downloadbook);
        assertEquals(View.INVISIBLE, cell(menu, 7).findViewById(R.id.layer_waitinglibrary).getVisibility());
        assertNull(new DataBaseController(app()).getDownloadBookModel(-1L, 7, true));

        // Read before the cancel, while the queue row that holds this id still exists.
        long id = managerId(4);
        click(cell(menu, 4), R.id.bt_downdismiss);
        confirm();
        assertNull(shadowOf(dm()).getRequest(id));
        assertShown(cell(menu, 4), R.id.bt_Downloadbook);
        assertEquals(View.INVISIBLE, cell(menu, 4).findViewById(R.id.layer_down).getVisibility());
        systemReports(id);
        assertTrue(DownloadQueue.isQueueEmpty(app()));
    }

    /**
     * Deleting a downloaded book must remove both its stored file and its library row, and bring
     * back the download button.
     */
    @Test
    public void libraryDeleteRemovesTheFileAndTheRow() throws Exception {
        user(171, 1, 4);
        Activity menu = library(2);
        tap(menu, 4);
        completeDownload(managerId(4));
        File stored = ext("/Zaltavio/4/" + title(4) + ".pdf");
        assertTrue(stored.exists());

        click(cell(menu, 4), R.id.img_deletebook);
        confirm();
        assertFalse(stored.exists());
        assertTrue(new DataBaseController(app()).getBookByBookID(4).isEmpty());
        assertShown(cell(menu, 4), R.id.bt_Downloadbook);
        assertEquals(View.GONE, cell(menu, 4).findViewById(R.id.img_deletebook).getVisibility());
    }

    /**
     * The backend grants book 4 after the library already shows book 1 alone; the refresh icon
     * must reload the grid to two books, with book 4 downloadable.
     */
    @Test
    public void refreshIconReloadsTheLibrary() {
        int user = user(172, 1);
        Activity menu = library(1);
        synchronized (Backend.state) {
            Backend.state.owned.get(user).add(4);
        }
        menu.findViewById(R.id.bt_refreshicon).performClick();
        // Both counts are checked, because the adapter can hold the item before its view is laid
        // out, and cell reads the laid-out child.
        idleUntil(() -> grid(menu).getCount() == 2 && grid(menu).getChildCount() == 2);
        assertShown(cell(menu, 4), R.id.bt_Downloadbook);
    }

    // ------------------------------------------------------------------ steps

    /** A reader of our own, signed in, owning the given books at the backend. */
    private static int user(int id, int... owned) {
        // A LinkedHashSet keeps the owned books in the order given. The user and the ownership are
        // put under one lock, so the backend sees both together.
        synchronized (Backend.state) {
            Backend.User u = new Backend.User();
            u.id = id;
            u.name = "Reader " + id;
            u.email = "reader" + id + "@example.com";
            u.password = "Reader12345";
            u.active = true;
            Backend.state.users.put(id, u);
            Set<Integer> books = new LinkedHashSet<>();
            for (int b : owned) {
                books.add(b);
            }
            Backend.state.owned.put(id, books);
        }
        TestSupport.signedIn(id, "reader" + id + "@example.com", false);
        return id;
    }

    /** Book details as a list opens them: the book and its writer in the prefs, then the screen. */
    private ActivityController<BookDetailActivity> details(int bookId) {
        int writer;
        synchronized (Backend.state) {
            writer = Backend.state.books.get(bookId).writerId;
        }
        // commit writes the prefs synchronously, so the ids are stored before the activity reads
        // them during setup.
        prefs().edit().putInt(app().getString(R.string.currentBookId), bookId)
                .putInt(app().getString(R.string.currentWriterId), writer).commit();
        ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class).setup();
        opened.add(c);
        // The like button turning visible is taken as the sign that the screen has finished
        // loading the book.
        idleUntil(() -> c.get().findViewById(R.id.bt_likedetail).getVisibility() == View.VISIBLE);
        return c;
    }

    /** My library as the "offline mode" button opens it (MenuActivity with the Offlinemode pref). */
    private ActivityController<MenuActivity> libraryController(int books) {
        // With Offlinemode set, MenuActivity opens on My library; the flag stays set in the prefs
        // after this call.
        prefs().edit().putBoolean(app().getString(R.string.Offlinemode), true).commit();
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        opened.add(c);
        // Waits until the adapter holds the expected number of books and the grid has laid out as
        // many cells.
        idleUntil(() -> grid(c.get()).getCount() == books && grid(c.get()).getChildCount() == books);
        return c;
    }

    private Activity library(int books) {
        return libraryController(books).get();
    }

    private void close(ActivityController<?> c) {
        // Walks the activity down its lifecycle in order, then drops it from opened so tearDown
        // won't close it twice.
        c.pause().stop().destroy();
        opened.remove(c);
    }

    private static GridView grid(Activity menu) {
        return (GridView) menu.findViewById(R.id.gridView1);
    }

    /**
     * A linear scan of the adapter's items by book id; a missing book throws AssertionError naming
     * the id, so the test fails with a clear message.
     */
    private static int position(Activity menu, int bookId) {
        GridView grid = grid(menu);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((BookMylibraryModel) grid.getItemAtPosition(i)).getID() == bookId) {
                return i;
            }
        }
        throw new AssertionError("book " + bookId + " not in the library");
    }

    private static View cell(Activity menu, int bookId) {
        GridView grid = grid(menu);
        // getChildAt counts only the cells on screen, so the adapter position is shifted by the
        // first visible position; for example, position 3 with position 1 first is child 2.
        return grid.getChildAt(position(menu, bookId) - grid.getFirstVisiblePosition());
    }

    private static void tap(Activity menu, int bookId) {
        int p = position(menu, bookId);
        // Passes the position as both the position and the row id, then idles so the click's
        // posted work runs before the caller asserts.
        grid(menu).performItemClick(cell(menu, bookId), p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after each click runs whatever the click posted to the main looper, so assertions
        // see the updated views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Presses the positive button of the newest alert dialog, the one the preceding click
        // opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(Activity screen, int... ids) {
        assertShown(screen.getWindow().getDecorView(), ids);
    }

    private static void assertShown(View root, int... ids) {
        for (int id : ids) {
            // The view's resource entry name is the failure message, so a failing check names the
            // view that was not shown.
            assertEquals(app().getResources().getResourceEntryName(id), View.VISIBLE, root.findViewById(id).getVisibility());
        }
    }

    /** The reader was started on the file, and shows its name (not "not found"). */
    private static void assertReaderShows(Activity from, File file) {
        Intent next;
        do {
            // Started activities that are not the reader, if any, are skipped until the
            // MuPDFActivity intent turns up.
            next = shadowOf(from).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(MuPDFActivity.class.getName()));
        // The intent's data path must be exactly the copy's path.
        assertEquals(file.getPath(), next.getData().getPath());
        // The reader is built from that same intent, so it opens the file the app asked for.
        Activity reader = Robolectric.buildActivity(MuPDFActivity.class, next).setup().get();
        ViewGroup content = (ViewGroup) reader.findViewById(android.R.id.content);
        assertEquals(file.getName(), ((TextView) content.getChildAt(0)).getText().toString());
    }

    /** The system's completion broadcast for a download it no longer has (removed). */
    private static void systemReports(long id) {
        // setPackage limits the broadcast to this app's receivers, as the platform's own would be.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app().getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void networkDown() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as Wi-Fi in the DISCONNECTED state, which the app should treat
        // as no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** A library row of the user for the book, with its file on the device. */
    private static void stored(int bookId, int userId) throws Exception {
        // Writes the row straight into the database, with no download. The title gets a .pdf
        // suffix and the path follows the /Zaltavio/<book>/<title>.pdf layout that downloads use.
        BookMylibraryModel row = new BookMylibraryModel();
        row.setID(bookId);
        row.setUser_ID(userId);
        row.setTitle(title(bookId) + ".pdf");
        row.setPathFolder("/Zaltavio/" + bookId + "/" + title(bookId) + ".pdf");
        new DataBaseController(app()).insertLibrary(row);
        File file = ext(row.getPathFolder());
        file.getParentFile().mkdirs();
        // The file holds only a short PDF header and trailer in ASCII, enough for a non-empty book
        // file.
        Files.write(file.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
    }

    private static DownloadManager dm() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static long managerId(int bookId) {
        // With -1L and true the row is found by book id; it throws NullPointerException when the
        // book has no queue row.
        return new DataBaseController(app()).getDownloadBookModel(-1L, bookId, true).getDownloadMangerID();
    }

    private static String requested(int bookId) {
        // The first shadowOf reaches the manager's request, the second the request's URI.
        return shadowOf(shadowOf(dm()).getRequest(managerId(bookId))).getUri().toString();
    }

    private static String link(int userId, int bookId) {
        // For user 171 and book 1 this yields the DownloadUrl string followed by
        // userID=171&bookID=1.
        return app().getString(R.string.DownloadUrl) + "userID=" + userId + "&bookID=" + bookId;
    }

    private static String title(int bookId) {
        synchronized (Backend.state) {
            return Backend.state.books.get(bookId).title;
        }
    }

    private static File ext(String path) {
        // The path starts with a slash and is appended to the external storage directory as it is.
        return new File(Environment.getExternalStorageDirectory() + path);
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static void assertPdf(byte[] bytes) {
        // ISO-8859-1 maps each byte to one char, so any binary content decodes without error
        // before the prefix and suffix are checked.
        String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4\n") && text.endsWith("%%EOF\n"));
    }

    // ---- the download receiver

    /**
     * A tap on a paused download's notification leaves it queued; when it completes but its plain
     * copy can't be written, the book is not kept as downloaded.
     */
    @Test
    public void pausedDownloadStaysQueuedAndAFailedCopyIsNoDownload() throws Exception {
        user(1818);
        Activity details = details(4).get();
        click(details, R.id.txt_Download);
        long id = managerId(4);
        // The request is marked paused before the notification-click broadcast, so the receiver
        // finds a download that is still unfinished.
        shadowOf(shadowOf(dm()).getRequest(id)).setStatus(DownloadManager.STATUS_PAUSED);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).setPackage(app().getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by manager id, with -1 for the book and false for the flag, the row must still
        // be there after the tap.
        assertEquals(id, new DataBaseController(app()).getDownloadBookModel(id, -1, false).getDownloadMangerID());

        File copy = ext("/Android/System/Here/" + title(4) + ".pdf");
        copy.delete();
        // A directory where the plain copy should go makes writing the copy fail when the download
        // completes.
        assertTrue(copy.mkdirs());
        try {
            assertEquals(200, completeDownload(id));
            assertEquals(app().getString(R.string.down_stop_try_again), ShadowToast.getTextOfLatestToast());
            assertFalse(ext("/Zaltavio/4/" + title(4) + ".pdf").exists());
            assertFalse(details.findViewById(R.id.txt_Readbook).getVisibility() == View.VISIBLE);
        } finally {
            // Removing the directory lets later tests write the copy at that path.
            copy.delete();
        }
    }

    /** The live polling threads of library rows (found by their stack) that are not among the given ones. */
    private static Set<Thread> pollers(Set<Thread> before) {
        // Collects each live thread whose stack has a frame from an inner or anonymous class of
        // the adapter; using a set means a thread with several such frames counts once.
        Set<Thread> found = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith(CustomMylibraryAdapter.class.getName() + "$")
                        && !before.contains(e.getKey())) {
                    found.add(e.getKey());
                }
            }
        }
        return found;
    }

    /** The grid binds its rows again, as on a refresh. */
    private static void rebind(Activity menu) {
        View shown = grid(menu).getChildAt(0);
        ((CustomMylibraryAdapter) grid(menu).getAdapter()).notifyDataSetChanged();
        // A new first child shows that getView ran again after notifyDataSetChanged.
        idleUntil(() -> grid(menu).getChildAt(0) != shown);
    }

    /** The threads polling a library download end once it is cancelled or has failed. */
    @Test
    public void libraryPollingEndsWhenTheDownloadIsCancelledOrFails() throws Exception {
        int user = user(185, 2, 4);
        Activity menu = library(2);
        // Threads polling before the first tap are excluded, so only those started by this test
        // are counted.
        Set<Thread> before = pollers(new HashSet<Thread>());
        tap(menu, 4);
        long id = managerId(4);
        rebind(menu);
        assertFalse(pollers(before).isEmpty());

        click(cell(menu, 4), R.id.bt_downdismiss);
        confirm();
        // The row's pollers must end on their own after the cancel; idleUntil keeps waiting until
        // none is left.
        idleUntil(() -> pollers(before).isEmpty());
        systemReports(id);

        tap(menu, 2);
        rebind(menu);
        assertFalse(pollers(before).isEmpty());
        synchronized (Backend.state) {
            Backend.state.owned.get(user).remove(2);
        }
        assertEquals(403, completeDownload(managerId(2)));
        // A refused download has to end its pollers just as a cancel does.
        idleUntil(() -> pollers(before).isEmpty());
    }

    /** No reader was started from the screen. */
    private static void assertNoReader(Activity from) {
        Intent next;
        // Drains every intent the screen started and fails on any that targets the reader.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            assertFalse(String.valueOf(next.getComponent()).contains(MuPDFActivity.class.getName()));
        }
    }

    /** No reader from details on a copy that cannot be made, nor on an empty file. */
    @Test
    public void detailsOpenNoReaderOnAFailedCopyOrAnEmptyFile() throws Exception {
        user(1704);
        Activity details = details(4).get();
        click(details, R.id.txt_Download);
        completeDownload(managerId(4));

        File stored = ext("/Zaltavio/4/" + title(4) + ".pdf"), folder = ext("/Android/System/Here");
        byte[] scrambled = read(stored);
        for (File f : folder.listFiles()) {
            assertTrue(f.delete());
        }
        // With a plain file in the folder's place, making the copy's folder fails.
        assertTrue(folder.delete() && folder.createNewFile()); // the copy's folder cannot be made
        click(details, R.id.txt_Readbook);
        assertNoReader(details);
        assertEquals("Could not open the book", ShadowToast.getTextOfLatestToast());
        // A failed read must leave the stored file untouched.
        assertArrayEquals(scrambled, read(stored));
        assertTrue(folder.delete());

        // A zero-length stored file must bring the download-again toast and be deleted, with no
        // reader started.
        Files.write(stored.toPath(), new byte[0]);
        click(details, R.id.txt_Readbook);
        assertNoReader(details);
        assertEquals("Try to download the book again", ShadowToast.getTextOfLatestToast());
        assertFalse(stored.exists());
    }

    /** No reader on an empty file; offline, a book whose file is gone hides only itself. */
    @Test
    public void libraryOpensNoEmptyFileAndOfflineKeepsTheOtherBooks() throws Exception {
        int user = user(1705, 1, 4);
        stored(1, user);
        stored(4, user);
        File one = ext("/Zaltavio/1/" + title(1) + ".pdf"), four = ext("/Zaltavio/4/" + title(4) + ".pdf");
        // Book 1's file is emptied before the library opens; tapping it online must delete it and
        // start no reader.
        Files.write(one.toPath(), new byte[0]);
        ActivityController<MenuActivity> online = libraryController(2);
        tap(online.get(), 1);
        assertNoReader(online.get());
        assertEquals("Try to download the book again", ShadowToast.getTextOfLatestToast());
        assertFalse(one.exists());
        close(online);

        networkDown();
        Activity offline = library(1);
        GridView grid = grid(offline);
        // Offline, only book 4 is listed, since book 1's file was deleted by the tap before.
        assertEquals(4, ((BookMylibraryModel) grid.getItemAtPosition(0)).getID());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertReaderShows(offline, ext("/Android/System/Here/" + title(4) + ".pdf"));

        // Emptying book 4's file, too, means the offline tap must start no reader and must delete
        // that file.
        Files.write(four.toPath(), new byte[0]);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNoReader(offline);
        assertFalse(four.exists());
    }
}
