/*
 * Robolectric tests of the wishlist page inside MenuActivity and of NotificationActivity, run
 * against the in-process Backend. setUp adds user 180 with wishlist books 2 and 3 in that order,
 * signs them in as a reader, sets the first-open flags false and builds the menu that each test
 * uses. Swipes and taps are MotionEvents converted into the list's coordinates and dispatched to
 * it, so the list's own gesture handling runs, and idleFor gives animations time to settle.
 * Notification tests compare notices in Backend.state with the count kept in prefs and with rows
 * in the local DataBaseController store.
 */
package com.zaltato.zaltavio.view;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.idleFor;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static com.zaltato.zaltavio.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;
import com.zaltato.zaltavio.database.DataBaseController;
import com.zaltato.zaltavio.models.NotificationModel;
import com.zaltato.zaltavio.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import backend.Backend;
import zaltavio.zaltato.com.swipelistview.SwipeListView;

/**
 * The wishlist list, remove by swipe, like from the wishlist row, notifications fetched,
 * counted, listed and deleted; swipes are real touch events sent to the SwipeListView.
 */
@RunWith(RobolectricTestRunner.class)
public class WishlistAndNotificationsTest {

    /**
     * The test user's id, which is also the key into the backend's wishlist and likes maps.
     */
    private static final int USER = 180;

    /**
     * Built anew in setUp for every test, after the user is signed in.
     */
    private MenuActivity menu;

    @Before
    public void setUp() {
        TestSupport.backend();
        synchronized (Backend.state) {
            Backend.User u = new Backend.User();
            u.id = USER;
            u.name = "Wish";
            u.email = "wish180@example.com";
            u.password = "Wish12345";
            u.active = true;
            Backend.state.users.put(USER, u);
            // A LinkedHashSet keeps the order 2 then 3, which the tests expect the rows to follow.
            Backend.state.wishlist.put(USER, new LinkedHashSet<>(Arrays.asList(2, 3)));
        }
        TestSupport.signedIn(USER, "wish180@example.com", false);
        prefs().edit().putBoolean(app().getString(R.string.FirstOpenFlag), false)
                .putBoolean(app().getString(R.string.FirstOpenmenu), false).commit();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Opens the drawer with the menu button and picks the wishlist row. */
    private SwipeListView openWishlist(int rows) {
        // The menu button opens the drawer, and drawer row 5 is the wishlist. For rows == 0 no
        // list is awaited, and the caller checks the empty state instead.
        menu.findViewById(R.id.title_bar_right_menu).performClick();
        ListView drawer = (ListView) menu.findViewById(R.id.drawerList);
        drawer.performItemClick(null, 5, 5);
        return rows == 0 ? null : shownList(rows);
    }

    private SwipeListView shownList(int rows) {
        SwipeListView[] list = new SwipeListView[1];
        // The one-element array lets the lambda store the view it finds. The wait ends only when
        // the list exists, has an adapter and has laid out exactly rows children.
        idleUntil(() -> (list[0] = (SwipeListView) menu.findViewById(R.id.listViewManageList)) != null
                && list[0].getAdapter() != null && list[0].getChildCount() == rows);
        return list[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sends one event at screen point (x, y) to the list, in the list's own coordinates. */
    private static void touch(ListView list, int action, long down, float x, float y) {
        // MotionEvent coordinates passed to dispatchTouchEvent are relative to the view, so the
        // screen point is shifted by the list's own screen position.
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // Every event of one gesture shares the same down time. Each event's time is the current
        // uptime, and the meta state is 0.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        ev.offsetLocation(-at[0], -at[1]);
        list.dispatchTouchEvent(ev);
        // recycle returns the event to MotionEvent's pool once the list has handled it.
        ev.recycle();
    }

    /** Drags across the row at the given position by dx, in steps, then lifts the finger. */
    private static void swipe(ListView list, int position, float dx) {
        int[] at = new int[2];
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.getLocationOnScreen(at);
        // The drag starts on the side opposite its direction and at mid-height, so it stays inside
        // the row. For a row 400 wide and dx -240, it starts at 360 and ends at 120.
        float x = at[0] + row.getWidth() * (dx < 0 ? 0.9f : 0.1f), y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, x, y);
        // Eight equal moves feed the list a gradual drag instead of one jump, ending at x + dx.
        for (int i = 1; i <= 8; i++)
            touch(list, MotionEvent.ACTION_MOVE, down, x + dx * i / 8, y);
        touch(list, MotionEvent.ACTION_UP, down, x + dx, y);
        // 300 ms lets the open or close animation that follows the lift finish before anything is
        // checked.
        idleFor(300);
    }

    /** Taps the middle of a view inside the list. */
    private static void tap(ListView list, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, x, y);
        touch(list, MotionEvent.ACTION_UP, down, x, y);
        // A down and an up at the same point, with 100 ms idled afterwards for the click the list
        // sends.
        idleFor(100);
    }

    @Test
    public void wishlistListsTheUsersBooksAndACoverTapOpensTheBook() {
        SwipeListView list = openWishlist(2);
        // Rows follow the wishlist order, book 2 first, and book 3's price is shown as 10.
        assertEquals("رسائل البحر", text(list.getChildAt(0), R.id.item_namewish));
        assertEquals("بيت على التل", text(list.getChildAt(1), R.id.item_namewish));
        assertEquals("10", text(list.getChildAt(1), R.id.text_pricewish));

        // Tapping the cover of book 3 opens the book page and stores 3 as currentBookId.
        tap(list, list.getChildAt(1).findViewById(R.id.img_bookcoverwish));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, prefs().getInt(app().getString(R.string.currentBookId), 0));

        // After the backend's wishlist is emptied, reopening the page shows txt_nonet in place of
        // the list.
        synchronized (Backend.state) {
            Backend.state.wishlist.get(USER).clear();
        }
        openWishlist(0);
        idleUntil(() -> menu.findViewById(R.id.txt_nonet).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leftSwipeRevealsTheRowsDeleteWhichRemovesThatBook() {
        SwipeListView list = openWishlist(2);
        View row = list.getChildAt(1);
        View front = row.findViewById(R.id.swipelist_frontview);
        // A right swipe on row 0 must leave its front view where it was.
        swipe(list, 0, front.getWidth() * 0.6f);
        assertEquals(0f, list.getChildAt(0).findViewById(R.id.swipelist_frontview).getTranslationX(), 0);

        // A left swipe of 60% of the width opens the row fully, translating the front view by the
        // full width. swipe_button2 then closes it again.
        swipe(list, 1, -front.getWidth() * 0.6f);
        assertEquals(-front.getWidth(), front.getTranslationX(), 0);
        tap(list, row.findViewById(R.id.swipe_button2));
        idleFor(300);
        assertEquals(0f, front.getTranslationX(), 0);

        // Opening the row again and tapping swipe_button1 removes book 3 on the server, and the
        // list reloads with book 2 alone.
        swipe(list, 1, -front.getWidth() * 0.6f);
        tap(list, row.findViewById(R.id.swipe_button1));
        list = shownList(1);
        assertEquals("رسائل البحر", text(list.getChildAt(0), R.id.item_namewish));
        synchronized (Backend.state) {
            assertEquals(new LinkedHashSet<>(Arrays.asList(2)), Backend.state.wishlist.get(USER));
        }
    }

    /**
     * Reads the drawable resource the row's like button background was created from, which tells
     * liked from unliked.
     */
    private static int icon(View row) {
        return shadowOf(row.findViewById(R.id.bt_likewish).getBackground()).getCreatedFromResId();
    }

    /** Row 1 (bound last) is liked, row 0 is not: the tap on row 0 must like book 2, then unlike it. */
    @Test
    public void likeOnARowFollowsTheServerForThatRowsBook() {
        // User 180 is made to like book 3 and not book 2, and each book's like counter is adjusted
        // to match. Book 2's count is kept as the baseline.
        int likes;
        synchronized (Backend.state) {
            Set<Integer> mine = Backend.state.likes.computeIfAbsent(USER, k -> new LinkedHashSet<>());
            if (mine.add(3))
                Backend.state.books.get(3).likes++;
            if (mine.remove(2))
                Backend.state.books.get(2).likes--;
            likes = Backend.state.books.get(2).likes;
        }
        SwipeListView list = openWishlist(2);
        View row = list.getChildAt(0);
        // bt_like marks an unliked row (book 2) and bt_like2 a liked one (book 3).
        assertEquals(R.drawable.bt_like, icon(row));
        assertEquals(R.drawable.bt_like2, icon(list.getChildAt(1)));

        tap(list, row.findViewById(R.id.bt_likewish));
        // The wait ends when the count text reads baseline + 1, once the server's reply is bound.
        idleUntil(() -> text(row, R.id.text_likewish).equals(String.valueOf(likes + 1)));
        assertEquals(R.drawable.bt_like2, icon(row));
        synchronized (Backend.state) {
            assertTrue(Backend.state.likes.get(USER).contains(2));
        }

        tap(list, row.findViewById(R.id.bt_likewish));
        idleUntil(() -> text(row, R.id.text_likewish).equals(String.valueOf(likes)));
        assertEquals(R.drawable.bt_like, icon(row));
        // After the second tap row 0 is back to its baseline, and row 1 still shows liked, so a
        // tap changes only its own row.
        assertEquals(R.drawable.bt_like2, icon(list.getChildAt(1)));
        synchronized (Backend.state) {
            assertFalse(Backend.state.likes.get(USER).contains(2));
        }
    }

    private static int pushCount() {
        // Returns -1 when the count was never stored, so an absent count cannot pass as 0.
        return prefs().getInt(app().getString(R.string.NewNotificationCount), -1);
    }

    private static String drawerCount(ListView drawer) {
        return text(drawer.getAdapter().getView(0, null, drawer), R.id.notifNumber);
    }

    /** Two menu taps: the second asks only for what came after the first, and the count adds up. */
    @Test
    public void menuTapsCountNewNotificationsAndRowZeroListsThem() {
        // seen counts notices sent to everyone (userId 0) or to this user, and last is the highest
        // notice id of all.
        int seen = 0, last = 0;
        synchronized (Backend.state) {
            for (Backend.Notice n : Backend.state.notifications) {
                if (n.userId == 0 || n.userId == USER)
                    seen++;
                last = Math.max(last, n.id);
            }
        }
        ListView drawer = (ListView) menu.findViewById(R.id.drawerList);
        View button = menu.findViewById(R.id.title_bar_right_menu);
        button.performClick();
        int first = last;
        // The stored last push id reaching the highest notice id shows the fetch was handled.
        idleUntil(() -> Utils.getLastPushID(menu) == first);
        assertEquals(seen, pushCount());
        assertEquals(String.valueOf(seen), drawerCount(drawer));

        // Two notices with ids last + 1 and last + 2 are added for this user. If seen is 5, the
        // second tap must bring the count to 7.
        synchronized (Backend.state) {
            for (int i = 1; i <= 2; i++) {
                Backend.Notice n = new Backend.Notice();
                n.id = last + i;
                n.userId = USER;
                n.message = "إشعار جديد " + i;
                n.link = "";
                n.date = "2015-05-0" + i + "T10:00:00";
                Backend.state.notifications.add(n);
            }
        }
        button.performClick();
        idleUntil(() -> Utils.getLastPushID(menu) == first + 2);
        assertEquals(seen + 2, pushCount());
        assertEquals(String.valueOf(seen + 2), drawerCount(drawer));

        // Tapping drawer row 0 resets the new-notification count to 0 and opens the notification
        // list.
        drawer.performItemClick(null, 0, 0);
        assertEquals(0, pushCount());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listViewNotification);
        // The list holds every counted notice. The second added notice is last, at position seen +
        // 1.
        assertEquals(seen + 2, rows.getCount());
        assertEquals("إشعار جديد 2", ((NotificationModel) rows.getItemAtPosition(seen + 1)).getMessage());
    }

    @Test
    public void swipeDeleteRemovesThatNotificationOnly() {
        // Three notifications with ids 1 to 3 for this user go straight into the local store, with
        // dates already in the form the list shows.
        ArrayList<NotificationModel> stored = new ArrayList<NotificationModel>();
        for (int id = 1; id <= 3; id++) {
            NotificationModel n = new NotificationModel();
            n.setPushNotificationID(id);
            n.setUserID(USER);
            n.setMessage("رسالة " + id);
            n.setLink("");
            n.setPushDate("2015,May 0" + id + ", Fri ");
            stored.add(n);
        }
        DataBaseController db = new DataBaseController(app());
        db.insertNotificationList(stored);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewNotification);
        idleUntil(() -> list.getChildCount() == 3);

        // Deleting the middle row must leave notifications 1 and 3, in order. The row reused for 3
        // must show its front view closed.
        swipe(list, 1, -list.getWidth() * 0.6f);
        tap(list, list.getChildAt(1).findViewById(R.id.swipe_delet));
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("رسالة 1", text(list.getChildAt(0), R.id.item_message));
        assertEquals("رسالة 3", text(list.getChildAt(1), R.id.item_message));
        assertEquals(0f, list.getChildAt(1).findViewById(R.id.swipelist_frontview).getTranslationX(), 0);
        List<Integer> left = new ArrayList<Integer>();
        for (NotificationModel n : db.getAllNotification(USER))
            left.add(n.getPushNotificationID());
        assertEquals(Arrays.asList(1, 3), left);
        assertEquals(View.GONE, activity.findViewById(R.id.txt_nonotification).getVisibility());
    }

    // ---- a push date that the app's patterns don't read

    /** A push date with a zone suffix is kept as the server sent it; the notification still counts. */
    @Test
    public void aNotificationWithAZonedDateIsStoredAsSent() {
        // The new notice gets an id one past the highest, so the next fetch treats it as new.
        int id = 0;
        synchronized (Backend.state) {
            for (Backend.Notice n : Backend.state.notifications)
                id = Math.max(id, n.id + 1);
            Backend.Notice n = new Backend.Notice();
            n.id = id;
            n.userId = USER;
            n.message = "إشعار بتوقيت";
            n.link = "";
            n.date = "2015-05-03T10:00:00Z";
            Backend.state.notifications.add(n);
        }
        int pushed = id;
        menu.findViewById(R.id.title_bar_right_menu).performClick();
        // Once the fetch is handled, the stored copy is found by id and its date must equal the
        // sent string, zone suffix included.
        idleUntil(() -> Utils.getLastPushID(menu) == pushed);
        String date = null;
        for (NotificationModel n : new DataBaseController(app()).getAllNotification(USER))
            if (n.getPushNotificationID() == pushed)
                date = n.getPushDate();
        assertEquals("2015-05-03T10:00:00Z", date);
    }

    /** A delete tapped offline sends nothing and leaves the row as it was, under the connection dialog. */
    @Test
    public void deleteTappedOfflineLeavesTheRow() {
        SwipeListView list = openWishlist(2);
        View row = list.getChildAt(1);
        View front = row.findViewById(R.id.swipelist_frontview);
        swipe(list, 1, -front.getWidth() * 0.6f);
        // The network is set disconnected only after the swipe has opened the row, so just the
        // delete tap runs offline.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        tap(list, row.findViewById(R.id.swipe_button1));
        // The tap shows a dialog instead of sending. The row stays open and the backend wishlist
        // still holds books 2 and 3.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-front.getWidth(), front.getTranslationX(), 0);
        synchronized (Backend.state) {
            assertEquals(new LinkedHashSet<>(Arrays.asList(2, 3)), Backend.state.wishlist.get(USER));
        }
    }
}
