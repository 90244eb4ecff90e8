/*
 * Robolectric tests of how the app starts: where Splash sends the user for each stored account
 * state, how the intro pager steps and skips, and how MenuActivity starts its first hint. Each
 * test first calls TestSupport.backend(). Activities are built with setup(), and the screen they
 * lead to is read from the intent their shadow recorded.
 */
package com.zaltato.zaltavio.view;

import static com.zaltato.zaltavio.TestSupport.app;
import static com.zaltato.zaltavio.TestSupport.idleUntil;
import static com.zaltato.zaltavio.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zaltato.zaltavio.R;
import com.zaltato.zaltavio.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start from Splash, the intro slides and guest entry, the first-open hint. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** Starts Splash as the launcher does and returns the screen it leads to after its pause. */
    private static Intent splashLeadsTo() {
        // Splash moves on only after a pause, so idleUntil runs the looper until it finishes
        // before the started intent is read.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashRoutesByTheStoredAccount() {
        // With no account stored, Splash leads to the intro slides.
        Intent next = splashLeadsTo();
        System.out.println("Splash -> " + next.getComponent().getShortClassName());
        assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());

        // A signed-in reader goes straight to the menu.
        TestSupport.signedIn(5, "reader@example.com", false);
        assertEquals(MenuActivity.class.getName(), splashLeadsTo().getComponent().getClassName());

        // Setting userActive to false in prefs, with the account still stored, routes Splash to
        // login.
        prefs().edit().putBoolean(app().getString(R.string.userActive), false).commit();
        assertEquals(LoginActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
    }

    @Test
    public void introShowsThreeSlidesAndSkipEntersAsGuest() {
        IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Each click on the indicator moves one slide forward, and the third click wraps from
        // slide 2 back to 0.
        for (int expected : new int[] {1, 2, 0}) {
            intro.findViewById(R.id.circle_indicator).performClick();
            assertEquals(expected, pager.getCurrentItem());
        }
        intro.findViewById(R.id.bt_skip).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuShowsTheFirstHintOnce() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // On its first opening the menu starts HintActivity, passing hint_image 1.
        Intent hint = shadowOf(menu).getNextStartedActivity();
        assertEquals(HintActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals(1, hint.getIntExtra("hint_image", 0));

        HintActivity shown = Robolectric.buildActivity(HintActivity.class, hint).setup().get();
        // Tapping the hint image closes the hint.
        shown.findViewById(R.id.img_main_hint).performClick();
        assertTrue(shown.isFinishing());

        // A second menu built in the same test starts no hint, so the hint shows only on the first
        // opening.
        Activity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
