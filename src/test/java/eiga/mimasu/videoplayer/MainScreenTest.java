/*
 * Drives the main screen's tab strip, pager, side drawer and back button, and checks that each
 * control keeps the others in step. Each test starts a fresh MainActivity with startMain. Every
 * drawer open or close is followed by frames, so the slide has ended before isDrawerOpen is read.
 * The back test moves the main looper's clock with idleFor to step past the short window in which
 * a second back press would count.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import eiga.mimasu.videoplayer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainScreenTest extends AppTestCase {

    /**
     * A tab counts as marked when its child at that position in the tab strip reports isSelected;
     * position 0 is the Folder tab and 1 is the Video tab.
     */
    private static boolean isTabMarked(MainActivity activity, int position) {
        return ((ViewGroup) activity.findViewById(R.id.tab)).getChildAt(position).isSelected();
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        MainActivity activity = startMain();
        ViewGroup tab = activity.findViewById(R.id.tab);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Folder", text(tab, 0));
        assertEquals("Video", text(tab, 1));
        assertTrue(isTabMarked(activity, 0));

        // A click on the second tab must move the pager to page 1, and the mark must move with it.
        tab.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(isTabMarked(activity, 1));

        // Moving the pager directly checks the other direction: the tab strip must follow the
        // pager and clear the old mark.
        pager.setCurrentItem(0);
        assertTrue(isTabMarked(activity, 0));
        assertFalse(isTabMarked(activity, 1));
    }

    /**
     * Each child of the tab strip is cast to TextView, so a tab made of any other view type throws
     * ClassCastException here.
     */
    private static String text(ViewGroup tab, int position) {
        return ((android.widget.TextView) tab.getChildAt(position)).getText().toString();
    }

    /**
     * Without frames the slide animation would still be running and isDrawerOpen would report
     * false.
     */
    private static void openDrawer(MainActivity activity) {
        activity.findViewById(R.id.imgMenu).performClick();
        frames(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerSwitchesPagesAndSharesTheApp() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        openDrawer(activity);
        // The All Video entry must both switch to page 1 and close the drawer; frames lets the
        // closing slide finish before the check.
        activity.findViewById(R.id.llAllVideo).performClick();
        frames(activity);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(isTabMarked(activity, 1));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        openDrawer(activity);
        activity.findViewById(R.id.llFolderList).performClick();
        frames(activity);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(isTabMarked(activity, 0));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Sharing the app starts a chooser that wraps an ACTION_SEND intent whose text holds the
        // app's store page address.
        activity.findViewById(R.id.llShareApp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=eiga.mimasu.videoplayer"));
    }

    @Test
    public void backClosesDrawerThenAsksAgainThenLeavesAfterTheAd() {
        MainActivity activity = startMain();
        openDrawer(activity);
        // With the drawer open, the first back only closes it and the activity keeps running.
        activity.onBackPressed();
        frames(activity);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer shut, a back press shows the exit prompt toast instead of finishing.
        activity.onBackPressed();
        assertEquals("Please click back again to exit.", ShadowToast.getTextOfLatestToast());
        // Advancing the looper by 2100 ms lets the prompt's window lapse, so the next press counts
        // as a fresh first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        idle();
        assertFalse("a second back after 2 s only asks again", activity.isFinishing());

        // This press comes straight after the last one, inside the window, so a dialog shows;
        // idling lets it dismiss, and then the activity finishes with RESULT_OK.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
