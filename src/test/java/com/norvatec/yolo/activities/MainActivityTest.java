/*
 * Robolectric tests that start MainActivity through the package's launch intent and check the
 * first-run tutorial. On a first launch the tutorial fragment shows three pages with an indicator,
 * while the ad and the action bar stay hidden. Dragging the pager moves the pages' step titles.
 * Each toggle of the check box on the last page is written to shared preferences, and tapping the
 * got-it text swaps in MainFragment once its animation has run. The private helpers find the ad as
 * the last child of the main layout, the fragment in the container, and a page's view through the
 * pager's adapter.
 */
package com.norvatec.yolo.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.norvatec.yolo.R;
import com.norvatec.yolo.adapters.TutorialPagerAdapter;
import com.norvatec.yolo.fragments.MainFragment;
import com.norvatec.yolo.fragments.TutorialFragment;
import com.norvatec.yolo.fragments.TutorialPageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The launch, the tutorial's paging, its check box and its finish. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** nineoldandroids keeps running animations in static lists that outlive the test's looper. */
    @After
    public void endAnimations() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Starts the app as the launcher does, through the manifest's launch intent. */
    public static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives the manifest's launcher entry, so the assertion below
        // fails if the launcher points at any other activity.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and making it visible, so
        // views and fragments exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    private static View ad(MainActivity activity) {
        LinearLayout main = (LinearLayout) activity.findViewById(R.id.lnl_main);
        // The banner must stay the layout's last child for this lookup to find it.
        return main.getChildAt(main.getChildCount() - 1);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View page(MainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_tutorial);
        // Tests first move the pager next to the page they read so that the page's fragment has a
        // view; without one getView gives null and the lookups after it throw.
        return ((TutorialPagerAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    private static MainActivity launchOnLastPage() {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.vpg_tutorial)).setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstLaunchShowsTheTutorialWithTheAdHidden() {
        MainActivity activity = launch();

        assertTrue(shown(activity) instanceof TutorialFragment);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_tutorial);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.ind_tutorial).isShown());
        assertTrue(ad(activity) instanceof AdView);
        assertEquals(View.GONE, ad(activity).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        // Crashlytics.start logs under this tag, so a non-empty log shows that crash reporting was
        // started during launch.
        assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    @Test
    public void scrollingMovesTheStepTitlesOfPagesOneAndTwo() {
        MainActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_tutorial);
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        View step1 = page(activity, 1).findViewById(R.id.txt_tut_step);
        View step2 = page(activity, 2).findViewById(R.id.txt_tut_step);
        float top = step2.getTop();
        // With a top of zero both expected values below would be zero, and the test would pass
        // without any movement.
        assertTrue(top > 0);

        // fakeDragBy needs a drag begun first; a negative x moves the content left, towards page
        // 2.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 4f);

        // A quarter-page drag puts page 1's title at three quarters and page 2's at a quarter of
        // page 2's layout top: with a top of 200 px they sit at 150 and 50, within one pixel.
        assertEquals(0.75f * top, step1.getY(), 1);
        assertEquals(0.25f * top, step2.getY(), 1);
    }

    @Test
    public void dontShowAgainIsStoredAtEachToggleAndSkipsTheTutorial() {
        MainActivity activity = launchOnLastPage();
        View showAgain = page(activity, 2).findViewById(R.id.cbx_show_again);
        SharedPreferences preferences = activity.getSharedPreferences(TutorialPageFragment.TUTORIAL_PREF, Context.MODE_PRIVATE);

        // Each click is written at once; the defaults passed to getBoolean are the opposite of the
        // expected values, so a missing key fails too.
        showAgain.performClick();
        assertTrue(preferences.getBoolean(TutorialPageFragment.SHOW_AGAIN, false));
        showAgain.performClick();
        assertFalse(preferences.getBoolean(TutorialPageFragment.SHOW_AGAIN, true));
        // A third click leaves SHOW_AGAIN true, and the next launch reads that stored value.
        showAgain.performClick();

        MainActivity next = launch();
        assertTrue(shown(next) instanceof MainFragment);
        assertEquals(View.VISIBLE, ad(next).getVisibility());
    }

    @Test
    public void gotItShowsTheMainScreenAndTheAdWhenTheSlideOutEnds() {
        MainActivity activity = launchOnLastPage();

        page(activity, 2).findViewById(R.id.txt_got_it).performClick();
        // Right after the click the tutorial is still in the container; the swap waits for the
        // slide-out animation.
        assertTrue(shown(activity) instanceof TutorialFragment);
        // Advancing the clock 1.1 s lets the animation end, after which MainFragment is in the
        // container and the banner is visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals(View.VISIBLE, ad(activity).getVisibility());
    }
}
