/*
 * Drives the browsing screens under Robolectric against the Backend server, whose catalogue holds
 * thirteen books. Each test builds MenuActivity or SearchActivity and acts through the real views:
 * drawer rows, popup rows, category strips and the grids' pull listeners. Helpers built on
 * idleUntil wait for the AsyncTask replies, mostly by watching for a new grid adapter or a new
 * toast. Two kinds of state are shared across tests: HomeFragment's static filter and sort models,
 * which are reset before each test, and Backend.state, which tests change only under its lock and
 * restore afterwards. The expected id lists follow Backend's data.
 */
package com.zaltato.zaltavio.fragment;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static com.zaltato.zaltavio.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;
import com.zaltato.zaltavio.models.BookFilterModel;
import com.zaltato.zaltavio.models.BookItemModel;
import com.zaltato.zaltavio.models.BookSortingModel;
import com.zaltato.zaltavio.models.MenuItemModel;
import com.zaltato.zaltavio.view.BookDetailActivity;
import com.zaltato.zaltavio.view.IntroScreen;
import com.zaltato.zaltavio.view.MenuActivity;
import com.zaltato.zaltavio.view.NotificationActivity;
import com.zaltato.zaltavio.view.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import backend.Backend;

/**
 * The side menu, search, offline mode, the home panes, all and free books with
 * categories, sort, filter and paging; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Signed-in tests use this id. The drawer test uses USER + 1 and the paging test USER + 3, so
     * their owned and wishlist entries in Backend.state stay apart.
     */
    private static final int USER = 150;

    @Before
    public void setUp() {
        // Drains the replies an earlier test left running, so that none of its toasts or adapters
        // can satisfy a wait in this test.
        TestSupport.backend();
        // HomeFragment holds these models in static fields, which outlive any one activity. Fresh
        // models keep labels loaded by an earlier test out of this test's assertions.
        HomeFragment.book_filter = new BookFilterModel();
        HomeFragment.book_sorting = new BookSortingModel();
    }

    /** MenuActivity on Home, once Home has loaded the sort and filter labels and the first page. */
    private static MenuActivity home() {
        // setup() runs the activity through create, start and resume. The wait then ends only when
        // the sort labels and the Home sub-pane's first page have both arrived, and tests that
        // read either right after home() depend on that.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idleUntil(() -> HomeFragment.book_sorting.get3() != null && grid(menu, R.id.sub_fragment).getAdapter() != null);
        return menu;
    }

    private static Fragment shown(MenuActivity menu, int container) {
        // Fragment commits run later on the main thread. Executing the pending ones first makes
        // findFragmentById return the fragment a click just asked for, not the one it replaced.
        menu.getSupportFragmentManager().executePendingTransactions();
        return menu.getSupportFragmentManager().findFragmentById(container);
    }

    /** Taps a drawer row and returns the grid of the screen it opens, once its first page is in. */
    private static GridView open(MenuActivity menu, int position) {
        ListView drawer = (ListView) menu.findViewById(R.id.drawerList);
        // The view passed is null, so the drawer's listener gets only the position. Row numbers
        // differ between signed-in and guest drawers, as the drawer test below shows.
        drawer.performItemClick(null, position, position);
        // The chosen screen replaces main_fragment, so its grid is looked up there, and the wait
        // covers its first page.
        GridView grid = grid(menu, R.id.main_fragment);
        idleUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    private static GridView grid(MenuActivity menu, int container) {
        View view = shown(menu, container).getView();
        // Each of the four grid screens has its own id. The first id found in the fragment's view
        // wins, and a view with none of them fails the test.
        for (int id : new int[] {R.id.pull_refresh_gridtopdownload, R.id.pull_refresh_gridnewbook,
                R.id.pull_refresh_gridallbook, R.id.pull_refresh_gridfreebook}) {
            View found = view.findViewById(id);
            // The id belongs to the PullToRefreshGridView wrapper. getRefreshableView returns the
            // inner GridView, which is where the screens set their adapters.
            if (found != null) return ((PullToRefreshGridView) found).getRefreshableView();
        }
        throw new AssertionError("no grid");
    }

    /** Runs the action and waits for the reply it leads to: a new grid adapter or a toast. */
    private static void reply(GridView grid, Runnable action) {
        // Completion is detected by change. A book reply sets a fresh adapter, while a status
        // reply such as "0" or an error shows a toast instead. The old adapter and the toast count
        // are therefore recorded before the action. If neither changes within idleUntil's 15 s
        // limit, the test fails.
        ListAdapter old = grid.getAdapter();
        int toasts = ShadowToast.shownToastCount();
        action.run();
        idleUntil(() -> grid.getAdapter() != old || ShadowToast.shownToastCount() > toasts);
    }

    /** Pulls the grid as a finger would at its top (down) or bottom (up), through its listener. */
    @SuppressWarnings("unchecked")
    private static void pull(GridView grid, boolean up) {
        reply(grid, () -> {
            try {
                // The GridView sits two levels below its PullToRefreshGridView.
                PullToRefreshGridView view = (PullToRefreshGridView) grid.getParent().getParent();
                // The listener the fragment registered is held in a private field of
                // PullToRefreshBase. Reading it and calling it runs the fragment's refresh code
                // without simulating a drag. In the tests below, "up" brings the next page and
                // "down" starts over from the first page.
                Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
                field.setAccessible(true);
                PullToRefreshBase.OnRefreshListener2<GridView> listener = (PullToRefreshBase.OnRefreshListener2<GridView>) field.get(view);
                if (up) listener.onPullUpToRefresh(view);
                else listener.onPullDownToRefresh(view);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static List<BookItemModel> books(GridView grid) {
        List<BookItemModel> list = new ArrayList<>();
        // Items are read through the adapter currently set, so the list reflects the latest reply
        // even after the adapter has been replaced.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) list.add((BookItemModel) grid.getAdapter().getItem(i));
        return list;
    }

    private static List<Integer> ids(GridView grid) {
        List<Integer> ids = new ArrayList<>();
        for (BookItemModel b : books(grid)) ids.add(b.getID());
        return ids;
    }

    private static void assertOrdered(GridView grid, ToIntFunction<BookItemModel> key) {
        List<BookItemModel> list = books(grid);
        List<BookItemModel> sorted = new ArrayList<>(list);
        // List.sort is stable, so books with equal keys keep their order, and the assertion fails
        // only if some pair is out of order. Descending orders pass negated keys: downloads 40,
        // 25, 25 become keys -40, -25, -25, which are already ascending.
        sorted.sort(Comparator.comparingInt(key));
        assertEquals(sorted, list);
    }

    /** Taps the grid cell and checks the hand-over to BookDetailActivity. */
    private static void assertTapOpensBook(Activity activity, GridView grid, int position) {
        BookItemModel book = books(grid).get(position);
        // A null view again, so only the position reaches the grid's listener.
        grid.performItemClick(null, position, position);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tap hands the book over through the preferences, not through the intent. The 0
        // fallback makes the check fail if the key was never written.
        assertEquals((int) book.getID(), prefs().getInt(app().getString(R.string.currentBookId), 0));
        assertEquals((int) book.getWriterID(), prefs().getInt(app().getString(R.string.currentWriterId), 0));
    }

    /** Waits until the first cell shows its cover, fetched by ImageLoader, under its title. */
    private static void assertFirstCellDrawn(GridView grid) {
        // Covers load in the background, so this polls until the first cell's ImageView holds a
        // BitmapDrawable. The title check then confirms that the cell shows the first book.
        idleUntil(() -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.item_image)).getDrawable() instanceof BitmapDrawable);
        assertEquals(books(grid).get(0).getTitle(), ((TextView) grid.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }

    private static String string(int id) {
        return app().getString(id);
    }

    @Test
    public void homeListsMostDownloadedWithCoversPagesByPullAndOpensABook() {
        MenuActivity menu = home();
        // The labels HomeFragment keeps must be the ones Backend sent: filter key "2" and sort key
        // "3".
        assertEquals(Backend.state.filterLabels.optString("2"), HomeFragment.book_filter.get2());
        assertEquals(Backend.state.sortLabels.optString("3"), HomeFragment.book_sorting.get3());
        assertTrue(shown(menu, R.id.sub_fragment) instanceof MostDOwnloadedbookFragment);
        GridView grid = grid(menu, R.id.sub_fragment);
        // A phone-sized page holds six books; the xlarge test below expects twelve.
        assertEquals(6, books(grid).size());
        assertFirstCellDrawn(grid);

        // The first pull adds the next six books (12 in all), and the second adds the last one
        // (13). Counting distinct ids then proves that no page arrived twice.
        pull(grid, true);
        pull(grid, true);
        assertEquals(13, books(grid).size());
        assertEquals(13, ids(grid).stream().distinct().count());
        // The download order must hold across page boundaries, not only within one page.
        assertOrdered(grid, b -> -b.getDownloadNumber());
        // Pulling down replaces the list with the first page of six; it does not add to it.
        pull(grid, false);
        assertEquals(6, books(grid).size());

        assertTapOpensBook(menu, grid, 1);
    }

    @Test
    public void newBooksPaneListsNewestFirstAndPages() {
        MenuActivity menu = home();
        // The Home pane's button swaps sub_fragment, and the new pane must start with a fade-in
        // animation.
        shown(menu, R.id.main_fragment).getView().findViewById(R.id.bt_NewBook).performClick();
        assertTrue(shown(menu, R.id.sub_fragment) instanceof NewbookFragment);
        assertTrue(shown(menu, R.id.sub_fragment).getView().getAnimation() instanceof AlphaAnimation);
        GridView grid = grid(menu, R.id.sub_fragment);
        // The grid exists at once, but its first page arrives later.
        idleUntil(() -> grid.getAdapter() != null);
        // Newest first, in Backend's order. The next page continues that order: 8, 5, 2, 10, 7, 4.
        assertEquals(Arrays.asList(13, 12, 9, 6, 3, 11), ids(grid));
        pull(grid, true);
        assertEquals(Arrays.asList(13, 12, 9, 6, 3, 11, 8, 5, 2, 10, 7, 4), ids(grid));
        pull(grid, false);
        assertEquals(Arrays.asList(13, 12, 9, 6, 3, 11), ids(grid));
        assertTapOpensBook(menu, grid, 0);

        // The top-downloaded button swaps the pane back.
        shown(menu, R.id.main_fragment).getView().findViewById(R.id.bt_TopDownloaded).performClick();
        assertTrue(shown(menu, R.id.sub_fragment) instanceof MostDOwnloadedbookFragment);

        // the menu's screens fade in too
        ((ListView) menu.findViewById(R.id.drawerList)).performItemClick(null, 1, 1);
        assertTrue(shown(menu, R.id.main_fragment).getView().getAnimation() instanceof AlphaAnimation);
    }

    @Test
    public void allBooksListsACategoryPickedOnTheStrip() {
        MenuActivity menu = home();
        GridView grid = open(menu, 1);
        assertTrue(shown(menu, R.id.main_fragment) instanceof AllbookFragment);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids(grid));
        HorizontalListView strip = (HorizontalListView) menu.findViewById(R.id.hlvSimpleList);
        // The strip has one entry per category in Backend.
        assertEquals(Backend.state.categories.size(), strip.getAdapter().getCount());

        // The strip click passes the real child view. The third category holds only 7, 8 and 9, so
        // its page is shorter than six.
        reply(grid, () -> strip.performItemClick(strip.getChildAt(2), 2, 2));
        assertEquals(Arrays.asList(7, 8, 9), ids(grid));
        assertFirstCellDrawn(grid);
        // Taps the second cell, so a wrong position-to-book mapping cannot pass by always using
        // the first.
        assertTapOpensBook(menu, grid, 1);
    }

    @Test
    public void allBooksSortsByEachChoiceAndCancels() {
        MenuActivity menu = home();
        GridView grid = open(menu, 1);
        AllbookFragment all = (AllbookFragment) shown(menu, R.id.main_fragment);
        // Each row holds three things: the popup row to tap, a key the grid must be ascending in
        // (negated for descending orders), and the label the button must show afterwards. The
        // labels come from the sort model that home() waited for.
        Object[][] choices = {
                {R.id.txt_Numlike, (ToIntFunction<BookItemModel>) b -> -b.getLikeNumber(), HomeFragment.book_sorting.get0()},
                {R.id.txt_NumDown, (ToIntFunction<BookItemModel>) b -> -b.getDownloadNumber(), HomeFragment.book_sorting.get1()},
                {R.id.txt_TopPrice, (ToIntFunction<BookItemModel>) b -> -b.getCurrentPrice(), HomeFragment.book_sorting.get2()},
                {R.id.txt_LowPrice, (ToIntFunction<BookItemModel>) BookItemModel::getCurrentPrice, HomeFragment.book_sorting.get3()}};
        for (Object[] choice : choices) {
            // The tap shows the popup. Its rows are then looked up through the fragment's popup
            // field.
            all.bt_BookOrder.performClick();
            reply(grid, () -> all.popup.getContentView().findViewById((Integer) choice[0]).performClick());
            assertEquals(choice[2], all.bt_BookOrder.getText().toString());
            assertEquals(6, books(grid).size());
            @SuppressWarnings("unchecked")
            ToIntFunction<BookItemModel> key = (ToIntFunction<BookItemModel>) choice[1];
            assertOrdered(grid, key);
        }
        // After the last choice, lowest price, the first page opens with the free books 1, 4, 7,
        // 10 and 12, then book 5.
        assertEquals(Arrays.asList(1, 4, 7, 10, 12, 5), ids(grid));

        all.bt_BookOrder.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.txt_cancel).performClick());
        // Cancel restores the plain button text, a tab followed by bt_sort, and the unsorted first
        // page.
        assertEquals("\t" + string(R.string.bt_sort), all.bt_BookOrder.getText().toString());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids(grid));
    }

    @Test
    public void allBooksFiltersByPriceBandAndCancels() {
        MenuActivity menu = home();
        GridView grid = open(menu, 1);
        AllbookFragment all = (AllbookFragment) shown(menu, R.id.main_fragment);
        // Each row holds the popup row, every book of that price band (each band fits in one
        // page), and the button label. Priced bands add a tab and a fixed suffix to the label.
        Object[][] choices = {
                {R.id.txt_Free, Arrays.asList(1, 4, 7, 10, 12), HomeFragment.book_filter.get0()},
                {R.id.txt_FiveEGP, Arrays.asList(2, 5, 9, 11), HomeFragment.book_filter.get1() + "\tجنيه"},
                {R.id.text_TenEGP, Arrays.asList(3, 6, 8, 13), HomeFragment.book_filter.get2() + "\tجنيه"}};
        for (Object[] choice : choices) {
            all.bt_BookPrice.performClick();
            reply(grid, () -> all.popup.getContentView().findViewById((Integer) choice[0]).performClick());
            assertEquals(choice[2], all.bt_BookPrice.getText().toString());
            assertEquals(choice[1], ids(grid));
        }
        all.bt_BookPrice.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.text_canlefilter).performClick());
        // Cancel restores a tab followed by bt_price, and the unfiltered first page.
        assertEquals("\t" + string(R.string.bt_price), all.bt_BookPrice.getText().toString());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids(grid));
    }

    @Test
    public void freeBooksListACategoryPickedOnTheStrip() {
        MenuActivity menu = home();
        GridView grid = open(menu, 2);
        assertTrue(shown(menu, R.id.main_fragment) instanceof FreebookFragment);
        // The free books are 1, 4, 7, 10 and 12, all on the first page.
        assertEquals(Arrays.asList(1, 4, 7, 10, 12), ids(grid));
        HorizontalListView strip = (HorizontalListView) menu.findViewById(R.id.Categorylist);
        assertEquals(4, strip.getAdapter().getCount());
        // Strip position 3 narrows the list to 10 and 12.
        reply(grid, () -> strip.performItemClick(strip.getChildAt(3), 3, 3));
        assertEquals(Arrays.asList(10, 12), ids(grid));
        assertTapOpensBook(menu, grid, 1);
    }

    @Test
    public void freeBooksSortByLikesOrDownloadsWithinTheCategoryAndCancel() {
        MenuActivity menu = home();
        GridView grid = open(menu, 2);
        FreebookFragment free = (FreebookFragment) shown(menu, R.id.main_fragment);
        HorizontalListView strip = (HorizontalListView) menu.findViewById(R.id.Categorylist);
        reply(grid, () -> strip.performItemClick(strip.getChildAt(3), 3, 3));
        for (int choice : new int[] {R.id.txt_Numlike, R.id.txt_NumDown}) {
            free.bt_BookOrderFree.performClick();
            // The free screen's popup hides the price row, so only likes and downloads can be
            // chosen.
            assertEquals(View.GONE, free.popup.getContentView().findViewById(R.id.layout_topprice).getVisibility());
            reply(grid, () -> free.popup.getContentView().findViewById(choice).performClick());
            // Sorting stays within the chosen category, so the grid still shows only 10 and 12.
            assertEquals(Arrays.asList(10, 12), ids(grid));
            assertOrdered(grid, choice == R.id.txt_Numlike ? b -> -b.getLikeNumber() : b -> -b.getDownloadNumber());
        }
        // Unlike the All books sort button, this button's label starts with a tab.
        assertEquals("\t" + HomeFragment.book_sorting.get1(), free.bt_BookOrderFree.getText().toString());
        // Both books of the category are already shown, so the next page is empty. Backend answers
        // "0", and the fragment shows Toast_nodata and keeps its list.
        pull(grid, true);
        assertEquals(string(R.string.Toast_nodata), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(10, 12), ids(grid));
        // freebookobject holds the request sent for that pull. Type 5 means sorted free books, and
        // CategoryID 4 came from strip position 3. StartIndex 7 and EndIndex 12 ask for the second
        // page of six. SortingType 1 matches the downloads choice, whose label is get1.
        assertEquals("{\"UserID\":0,\"Type\":5,\"CategoryID\":4,\"StartIndex\":7,\"EndIndex\":12,\"IsSorting\":true,"
                + "\"SortingType\":1}", free.freebookobject.toString());

        free.bt_BookOrderFree.performClick();
        reply(grid, () -> free.popup.getContentView().findViewById(R.id.txt_cancel).performClick());
        assertEquals("\t" + string(R.string.bt_sort), free.bt_BookOrderFree.getText().toString());
        // Cancel also drops the category, which brings back every free book.
        assertEquals(Arrays.asList(1, 4, 7, 10, 12), ids(grid));
    }

    @Test
    public void tabletPagesHoldTwelveBooks() {
        // The xlarge qualifier selects the large-screen resources, where a page holds twelve
        // books. One pull then brings the thirteenth, on Home and on All books alike.
        RuntimeEnvironment.setQualifiers("xlarge");
        MenuActivity menu = home();
        GridView grid = grid(menu, R.id.sub_fragment);
        assertEquals(12, books(grid).size());
        pull(grid, true);
        assertEquals(13, books(grid).size());

        grid = open(menu, 1);
        assertEquals(12, books(grid).size());
        pull(grid, true);
        assertEquals(13, books(grid).size());
    }

    @Test
    public void sortFilterAndCategoryCarryFromThePreferencesIntoLaterRequests() {
        MenuActivity menu = home();
        GridView grid = open(menu, 1);
        AllbookFragment all = (AllbookFragment) shown(menu, R.id.main_fragment);
        HorizontalListView strip = (HorizontalListView) menu.findViewById(R.id.hlvSimpleList);
        all.bt_BookOrder.performClick();
        // Sorting by lowest price and then pulling gives two pages in ascending price order,
        // continued across the page boundary.
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.txt_LowPrice).performClick());
        pull(grid, true);
        assertEquals(Arrays.asList(1, 4, 7, 10, 12, 5, 11, 2, 9, 6, 13, 3), ids(grid));
        all.bt_BookPrice.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.text_TenEGP).performClick());
        // The ten band keeps the ascending-price sort, so it lists 6, 13, 3, 8.
        assertEquals(Arrays.asList(6, 13, 3, 8), ids(grid));

        // The first strip entry.
        reply(grid, () -> strip.performItemClick(strip.getChildAt(0), 0, 0));
        assertEquals(Arrays.asList(1, 2, 3, 13), ids(grid));
        all.bt_BookOrder.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.txt_TopPrice).performClick());
        assertEquals(Arrays.asList(3, 13, 2, 1), ids(grid));
        all.bt_BookPrice.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.txt_FiveEGP).performClick());
        // Only book 2 of this category falls in the five band.
        assertEquals(Arrays.asList(2), ids(grid));
        pull(grid, true);
        assertEquals(string(R.string.Toast_nodata), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2), ids(grid));
        // The last request carries every choice. Type 4 sets both IsFiltering and IsSorting, and
        // CategoryID 1 comes from the first strip entry. FilteringType 1 is the five band (label
        // get1), SortingType 2 is the top-price choice (label get2), and indexes 7 to 12 ask for
        // the second page.
        assertEquals("{\"UserID\":0,\"Type\":4,\"CategoryID\":1,\"StartIndex\":7,\"EndIndex\":12,\"IsFiltering\":true,"
                + "\"IsSorting\":true,\"FilteringType\":1,\"SortingType\":2}", all.allbookobject.toString());
    }

    @Test
    public void statusRepliesShowTheirToastAndKeepTheList() {
        MenuActivity menu = home();
        MostDOwnloadedbookFragment most = (MostDOwnloadedbookFragment) shown(menu, R.id.sub_fragment);
        GridView grid = grid(menu, R.id.sub_fragment);
        // Each pair holds a status string a reply may carry and the toast it must bring.
        String[][] replies = {{"0", string(R.string.Toast_nodata)}, {"-5", string(R.string.Toast_ServerError)},
                {"-6", string(R.string.Toast_failinrequest)}};
        for (String[] r : replies) {
            // Feeds the status straight to the fragment's reply handler without any request. After
            // each status the grid keeps its six books.
            most.postData(1, true, r[0]);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
            assertEquals(6, books(grid).size());
            // MenuActivity's handler answers the same statuses, except that "0" brings the
            // server-error toast there.
            menu.getData(1, true, r[0]);
            assertEquals(r[0].equals("0") ? string(R.string.Toast_ServerError) : r[1], ShadowToast.getTextOfLatestToast());
        }
        // The string "null", passed with false, brings a dialog with a try-again button instead of
        // a toast.
        most.postData(1, false, "null");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_tryagain).isShown());

        GridView allGrid = open(menu, 1);
        AllbookFragment all = (AllbookFragment) shown(menu, R.id.main_fragment);
        all.postData(2, true, "-6");
        assertEquals(string(R.string.Toast_failinrequest), ShadowToast.getTextOfLatestToast());
        assertEquals(6, books(allGrid).size());
        // Unlike the most-downloaded pane, All books empties its grid on "0" in this call.
        all.postData(2, true, "0");
        assertEquals(string(R.string.Toast_nodata), ShadowToast.getTextOfLatestToast());
        assertEquals(0, books(allGrid).size());
    }

    /** Book types in a list as the server marks them for the one asking: 1 owned, 2 neither. */
    private static void assertAskedAs(boolean signed, List<BookItemModel> list, Set<Integer> owned) {
        boolean seen = false;
        for (BookItemModel b : list) {
            boolean mine = signed && owned.contains(b.getID());
            // seen proves that at least one owned book is in the list, so the check is never met
            // vacuously. For a guest, owned books must still be marked 2.
            seen |= owned.contains(b.getID());
            // The title serves as the failure message, naming the book that broke the rule.
            assertEquals(b.getTitle(), mine ? 1 : 2, (int) b.getUserBookType());
        }
        assertTrue(seen);
    }

    @Test
    public void signedInRequestsCarryTheUserAndGuestOnesDoNot() {
        Set<Integer> owned = new LinkedHashSet<>(Arrays.asList(1, 7, 13));
        // Backend's request threads read the same state, so the write holds its lock.
        synchronized (Backend.state) {
            Backend.state.owned.put(USER, owned);
        }
        // The guest round runs first, since signedIn writes preferences that would carry into a
        // later guest round.
        for (boolean signed : new boolean[] {false, true}) {
            if (signed) TestSupport.signedIn(USER, "browse@example.com", false);
            MenuActivity menu = home();
            assertAskedAs(signed, books(grid(menu, R.id.sub_fragment)), owned);
            shown(menu, R.id.main_fragment).getView().findViewById(R.id.bt_NewBook).performClick();
            GridView fresh = grid(menu, R.id.sub_fragment);
            idleUntil(() -> fresh.getAdapter() != null);
            assertAskedAs(signed, books(fresh), owned);
            // The signed-in drawer has the notifications row at 0. All and Free books therefore
            // sit one row lower than for guests: 2 and 3 instead of 1 and 2.
            assertAskedAs(signed, books(open(menu, signed ? 2 : 1)), owned);
            assertAskedAs(signed, books(open(menu, signed ? 3 : 2)), owned);
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            GridView found = (GridView) search.findViewById(R.id.gridview_search);
            // The word must match at least one owned book, or assertAskedAs fails on seen.
            reply(found, () -> search(search, "ظلال"));
            assertAskedAs(signed, books(found), owned);
        }
    }

    private static void search(SearchActivity search, String word) {
        EditText box = (EditText) search.findViewById(R.id.searchbox);
        box.setText(word);
        box.requestFocus();
        // Focus is also set on the activity's shadow, so getCurrentFocus returns the box.
        // onEditorAction then calls the box's action listener the way the keyboard's search key
        // would.
        shadowOf(search).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchListsMatchesOpensABookClearsOnEmptyWordAndToastsNoMatch() {
        MenuActivity menu = home();
        menu.findViewById(R.id.bt_Searchicon).performClick();
        // The search icon starts SearchActivity. The captured intent builds it, so it gets
        // whatever MenuActivity put in it.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        GridView grid = (GridView) search.findViewById(R.id.gridview_search);
        reply(grid, () -> search(search, "حكايات"));
        // This word matches book 7 only.
        assertEquals(Arrays.asList(7), ids(grid));
        assertFirstCellDrawn(grid);
        assertTapOpensBook(search, grid, 0);

        // A blank word answers on the spot without a request, so the static bookitemlist is empty
        // right after, with no wait.
        search(search, " ");
        assertTrue(SearchActivity.bookitemlist.isEmpty());
        // A word with no match gets "0": the toast, and an empty grid.
        reply(grid, () -> search(search, "zzz"));
        assertEquals(string(R.string.Toast_nodata), ShadowToast.getTextOfLatestToast());
        assertEquals(0, books(grid).size());
    }

    /** Lets half a second of frames pass, drawing the view each frame as the screen would. */
    private static void frames(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, which is drawn on it each frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty steps of 17 ms advance the clock by about 510 ms. Drawing each frame lets the
        // drawer's slide move forward the way it does on screen.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            view.draw(canvas);
        }
    }

    @Test
    public void menuButtonTogglesTheDrawerWithCountsAndRowsOpenTheirScreens() {
        synchronized (Backend.state) {
            // USER + 1 owns two books and has one in the wishlist. Drawer rows 4 and 5 must show
            // these counts.
            Backend.state.owned.put(USER + 1, new LinkedHashSet<>(Arrays.asList(2, 3)));
            Backend.state.wishlist.put(USER + 1, new LinkedHashSet<>(Arrays.asList(5)));
        }
        TestSupport.signedIn(USER + 1, "drawer@example.com", false);
        MenuActivity menu = home();
        DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawerLayout);
        ListView list = (ListView) menu.findViewById(R.id.drawerList);
        menu.findViewById(R.id.title_bar_right_menu).performClick();
        // The counts arrive from Backend after the drawer opens, so the test waits for row 5's
        // count suffix before checking row 4.
        idleUntil(() -> ((MenuItemModel) list.getAdapter().getItem(5)).getTitle().endsWith("(1 كتاب)"));
        assertEquals(string(R.string.my_book) + "\t(2 كتاب)", ((MenuItemModel) list.getAdapter().getItem(4)).getTitle());
        frames(menu);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        menu.findViewById(R.id.title_bar_right_menu).performClick();
        // After closing, the drawer must not be visible at all, which is stricter than merely not
        // being open.
        frames(menu);
        assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));

        Class<?>[] screens = {HomeFragment.class, AllbookFragment.class, FreebookFragment.class, MyLibraryFragment.class,
                InWishlistFragment.class, SettingsFragment.class, HelpFragment.class, AboutFragment.class};
        // For a signed-in user, rows 1 to 8 open these screens in order.
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i + 1, i + 1);
            assertEquals(screens[i], shown(menu, R.id.main_fragment).getClass());
        }
        // Row 0 starts NotificationActivity, and row 9 shows the dimmed background.
        list.performItemClick(null, 0, 0);
        assertEquals(NotificationActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 9, 9);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dimmedPopupBKGmain).getVisibility());

        // With userLogged cleared, the next MenuActivity builds the guest drawer.
        prefs().edit().putBoolean(string(R.string.userLogged), false).commit();
        MenuActivity guest = home();
        ListView guestList = (ListView) guest.findViewById(R.id.drawerList);
        Class<?>[] guestScreens = {HomeFragment.class, AllbookFragment.class, FreebookFragment.class, HelpFragment.class, AboutFragment.class};
        // Home is already shown after home(). Going backwards from About makes each click change
        // the shown screen, so the class check cannot pass on a leftover fragment.
        for (int i = guestScreens.length - 1; i >= 0; i--) {
            guestList.performItemClick(null, i, i);
            assertEquals(guestScreens[i], shown(guest, R.id.main_fragment).getClass());
        }
        // Guest row 5 starts IntroScreen and finishes the menu.
        guestList.performItemClick(null, 5, 5);
        assertEquals(IntroScreen.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());
    }

    @Test
    public void offlineDialogOffersTheLibraryToSignedInUsersOnly() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screens show the offline dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SearchActivity guestSearch = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(guestSearch, "حكايات");
        // For a guest, the dialog hides the offline button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.bt_offlinemode).getVisibility());

        TestSupport.signedIn(USER, "browse@example.com", false);
        // A signed-in MenuActivity shows the dialog during setup, and its button opens the
        // library.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_offlinemode).performClick();
        assertTrue(shown(menu, R.id.main_fragment) instanceof MyLibraryFragment);

        menu.onBackPressed();
        assertTrue(shown(menu, R.id.main_fragment) instanceof HomeFragment);
        // Pauses and stops the menu, as if another activity covered it.
        controller.pause().stop();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(search, "حكايات");
        // From search, the offline button finishes the search screen. The restarted menu then
        // shows the library, and Offlinemode must be stored as false: the default of true makes a
        // missing key fail the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_offlinemode).performClick();
        assertTrue(search.isFinishing());
        controller.restart().start().resume();
        assertTrue(shown(menu, R.id.main_fragment) instanceof MyLibraryFragment);
        assertFalse(prefs().getBoolean(string(R.string.Offlinemode), true));
    }

    /** A priced cell reused for a free book drops its price; an empty word empties the grid it shows. */
    @Test
    public void searchCellsShowOnlyTheirOwnPriceAndAnEmptyWordEmptiesTheGrid() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView grid = (GridView) search.findViewById(R.id.gridview_search);
        // This word must return both priced and free books. The two loops find the first of each
        // and assume both are present.
        reply(grid, () -> search(search, "ال"));
        List<BookItemModel> found = books(grid);
        int priced = 0, free = 0;
        while (found.get(priced).getCurrentPrice() == 0) priced++;
        while (found.get(free).getCurrentPrice() != 0) free++;
        // A null convertView builds a new cell. The next call passes that cell back, as the grid
        // does when it recycles one.
        View cell = grid.getAdapter().getView(priced, null, grid);
        assertEquals(String.valueOf(found.get(priced).getCurrentPrice()),
                ((TextView) cell.findViewById(R.id.text_price)).getText().toString());
        cell = grid.getAdapter().getView(free, cell, grid);
        assertEquals("", ((TextView) cell.findViewById(R.id.text_price)).getText().toString());

        // A blank word empties the grid itself, not only the static list.
        search(search, " ");
        assertEquals(0, grid.getCount());
    }

    // Home (HomeFragment).

    @Test
    public void homeTellsOfAFilterOrSortingReplyItCannotRead() {
        MenuActivity menu = home();
        HomeFragment homeFragment = (HomeFragment) shown(menu, R.id.main_fragment);
        // Per the test name, codes 1 and 2 are the filter and sorting replies. A JSON holding only
        // key "0" lacks the labels HomeFragment reads, and each call must show exactly one
        // server-error toast.
        for (int code : new int[] {1, 2}) {
            int toasts = ShadowToast.shownToastCount();
            homeFragment.getData(code, true, "{\"0\":\"مجاني\"}");
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(string(R.string.Toast_ServerError), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the action while the store has no published book, so every book list answers "0". */
    private static void emptyStore(Runnable action) {
        // Old statuses are kept per Book object, so each book gets its own back.
        java.util.Map<Backend.Book, Integer> status = new java.util.HashMap<>();
        synchronized (Backend.state) {
            for (Backend.Book b : Backend.state.books.values()) {
                status.put(b, b.status);
                // Status 0 takes the book out of every list, so each book list answers "0".
                b.status = 0;
            }
        }
        // The finally block restores the statuses even when the action's assertions fail, because
        // Backend.state outlives the test.
        try {
            action.run();
        } finally {
            synchronized (Backend.state) {
                status.forEach((b, s) -> b.status = s);
            }
        }
    }

    /** Runs the action and waits until it has shown the given number of toasts. */
    private static void toasts(int count, Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        // The wait ends at "at least" count new toasts, so extra toasts do not stall it.
        idleUntil(() -> ShadowToast.shownToastCount() >= before + count);
    }

    /** Waits until no background work is left and its results have landed. */
    private static void settle() {
        // The same drain as TestSupport.backend(), used in the middle of a test.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a pull as pull() does, without waiting for what it leads to. */
    @SuppressWarnings("unchecked")
    private static void startPull(GridView grid, boolean up) throws ReflectiveOperationException {
        // Unlike pull(), this does not wait, so a test can inspect the grid before the reply lands
        // or leave the screen while it is pending.
        PullToRefreshGridView view = (PullToRefreshGridView) grid.getParent().getParent();
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<GridView> listener = (PullToRefreshBase.OnRefreshListener2<GridView>) field.get(view);
        if (up) listener.onPullUpToRefresh(view);
        else listener.onPullDownToRefresh(view);
    }

    @Test
    public void newBooksPullBeforeAnyPageArrivedAndEmptyTheGridOnPullDown() throws Exception {
        MenuActivity menu = home();
        View pane = shown(menu, R.id.main_fragment).getView();
        // New books opens while the store is empty. Its one toast is the "0" reply, so the grid
        // has no page yet.
        emptyStore(() -> toasts(1, () -> pane.findViewById(R.id.bt_NewBook).performClick()));
        GridView grid = grid(menu, R.id.sub_fragment);
        // With no page in yet, a pull up asks for the first page, not the second.
        pull(grid, true);
        List<Integer> first = Arrays.asList(13, 12, 9, 6, 3, 11);
        assertEquals(first, ids(grid));

        ListAdapter old = grid.getAdapter();
        // A pull down empties the grid before its reply arrives, as the count checked before any
        // idling shows. The reply then refills it with the first page.
        startPull(grid, false);
        assertEquals(0, grid.getCount());
        idleUntil(() -> grid.getAdapter() != old);
        assertEquals(first, ids(grid));

        pane.findViewById(R.id.bt_TopDownloaded).performClick();
        GridView top = grid(menu, R.id.sub_fragment);
        idleUntil(() -> top.getAdapter() != null);
        // Leaving the pane and opening it again on an empty store gives another pane with no page,
        // and its pull down must also bring the first page.
        emptyStore(() -> toasts(1, () -> pane.findViewById(R.id.bt_NewBook).performClick()));
        GridView again = grid(menu, R.id.sub_fragment);
        pull(again, false);
        assertEquals(first, ids(again));
    }

    @Test
    public void screensLeftDuringThePullWaitLetItPass() throws Exception {
        MenuActivity menu = home();
        View pane = shown(menu, R.id.main_fragment).getView();
        // Each pull starts, and its screen is left before any reply arrives. After settle() lets
        // all the replies land, the last screen opened must still be the one shown.
        startPull(grid(menu, R.id.sub_fragment), true);
        pane.findViewById(R.id.bt_NewBook).performClick();
        startPull(grid(menu, R.id.sub_fragment), true);
        pane.findViewById(R.id.bt_TopDownloaded).performClick();
        startPull(open(menu, 2), true);
        open(menu, 1);
        settle();
        assertTrue(shown(menu, R.id.main_fragment) instanceof AllbookFragment);
    }

    @Test
    public void mostDownloadedAsksAgainForAFailedPageAndStartsOverOnANewView() {
        TestSupport.signedIn(USER + 3, "pages@example.com", false);
        MenuActivity menu = home();
        MostDOwnloadedbookFragment most = (MostDOwnloadedbookFragment) shown(menu, R.id.sub_fragment);
        GridView grid = grid(menu, R.id.sub_fragment);
        List<Integer> first = ids(grid);
        // Drains earlier requests first, so only the pull below meets the failing entry.
        settle();
        synchronized (Backend.state) {
            Backend.state.owned.put(USER + 3, null); // the server fails on this user's lists
        }
        // The finally block removes the entry even if the pull's wait fails.
        try {
            pull(grid, true);
        } finally {
            synchronized (Backend.state) {
                Backend.state.owned.remove(USER + 3);
            }
        }
        assertEquals(string(R.string.Toast_ServerError), ShadowToast.getTextOfLatestToast());
        // The next pull asks again for the page that failed. Twelve distinct ids mean pages one
        // and two, with no gap and no repeat, still in download order.
        pull(grid, true);
        assertEquals(12, ids(grid).stream().distinct().count());
        assertOrdered(grid, b -> -b.getDownloadNumber());

        android.support.v4.app.FragmentManager manager = menu.getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragment's view, and the new view starts over from
        // the first page.
        manager.beginTransaction().detach(most).commit();
        manager.executePendingTransactions();
        manager.beginTransaction().attach(most).commit();
        GridView fresh = grid(menu, R.id.sub_fragment);
        idleUntil(() -> fresh.getAdapter() != null);
        assertEquals(first, ids(fresh));
    }

    @Test
    public void allBooksPullBeforeAnyPageArrivedAndRefreshKeepsCategoryAndSort() {
        MenuActivity menu = home();
        ListView drawer = (ListView) menu.findViewById(R.id.drawerList);
        // Opening All books on an empty store gives one toast and no page. The pull up below then
        // brings the first page.
        emptyStore(() -> toasts(1, () -> drawer.performItemClick(null, 1, 1)));
        GridView grid = grid(menu, R.id.main_fragment);
        pull(grid, true);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids(grid));

        AllbookFragment all = (AllbookFragment) shown(menu, R.id.main_fragment);
        HorizontalListView strip = (HorizontalListView) menu.findViewById(R.id.hlvSimpleList);
        reply(grid, () -> strip.performItemClick(strip.getChildAt(0), 0, 0));
        all.bt_BookOrder.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.txt_TopPrice).performClick());
        assertEquals(Arrays.asList(3, 13, 2, 1), ids(grid));
        // A pull down refreshes the list and keeps both the category and the sort.
        pull(grid, false);
        assertEquals(Arrays.asList(3, 13, 2, 1), ids(grid));

        all.bt_BookOrder.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.txt_cancel).performClick());
        // Cancelling the sort keeps the category: its four books, in plain order.
        assertEquals(Arrays.asList(1, 2, 3, 13), ids(grid));
        all.bt_BookPrice.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.txt_Free).performClick());
        all.bt_BookPrice.performClick();
        reply(grid, () -> all.popup.getContentView().findViewById(R.id.text_canlefilter).performClick());
        // Once the filter is cancelled, the next page goes out as Type 2 with CategoryID 0. Two
        // pages of the whole store, twelve books, are then shown.
        pull(grid, true);
        assertTrue(all.allbookobject.toString(), all.allbookobject.toString().contains("\"Type\":2,\"CategoryID\":0,"));
        assertEquals(12, ids(grid).size());
    }

    @Test
    public void freeBooksPullBeforeAnyPageArrivedRefreshKeepsCategoryAndSortAndCancelResetsTheType() {
        MenuActivity menu = home();
        ListView drawer = (ListView) menu.findViewById(R.id.drawerList);
        // Opening Free books on an empty store shows two toasts. Waiting for both keeps either
        // from landing later in the test.
        emptyStore(() -> toasts(2, () -> drawer.performItemClick(null, 2, 2)));
        GridView empty = grid(menu, R.id.main_fragment);
        pull(empty, true);
        assertEquals(Arrays.asList(1, 4, 7, 10, 12), ids(empty));

        // Opening the row again gives a fresh Free books screen with its first page.
        GridView grid = open(menu, 2);
        FreebookFragment free = (FreebookFragment) shown(menu, R.id.main_fragment);
        HorizontalListView strip = (HorizontalListView) menu.findViewById(R.id.Categorylist);
        reply(grid, () -> strip.performItemClick(strip.getChildAt(3), 3, 3));
        free.bt_BookOrderFree.performClick();
        reply(grid, () -> free.popup.getContentView().findViewById(R.id.txt_Numlike).performClick());
        // A pull down keeps the category and the likes sort.
        pull(grid, false);
        assertEquals(Arrays.asList(10, 12), ids(grid));

        free.bt_BookOrderFree.performClick();
        reply(grid, () -> free.popup.getContentView().findViewById(R.id.txt_cancel).performClick());
        // Cancelling the sort resets the category too, which brings back every free book.
        assertEquals(Arrays.asList(1, 4, 7, 10, 12), ids(grid));
        pull(grid, true);
        // The request's Type goes back to 3, meaning plain free books, with CategoryID 0.
        assertTrue(free.freebookobject.toString(), free.freebookobject.toString().contains("\"Type\":3,\"CategoryID\":0,"));
    }
}
