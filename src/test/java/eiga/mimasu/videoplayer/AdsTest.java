/*
 * Robolectric tests of when screens ask for ads, using AppTestCase helpers to seed videos and
 * start screens. Requests are counted from FacebookAdsManage's failure logs, which adsAsked turns
 * back into ad kinds. The visibility of the ad containers shows whether the remove-ads purchase
 * hides them, and the gift tests check the progress dialog around an ad load.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;

import eiga.mimasu.videoplayer.ProgressBar.DialogProgressBar;
import eiga.mimasu.videoplayer.activity.FolderItemActivity;
import eiga.mimasu.videoplayer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdsTest extends AppTestCase {

    private static FolderItemActivity openFolder(MainActivity main, String name) {
        RecyclerView grid = main.findViewById(R.id.lstFolderList);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only rows currently bound as grid children are searched, so the name must be among
            // them; the click is what records the started intent.
            if (text(grid.getChildAt(i), R.id.lblFolderName).equals(name)) {
                grid.getChildAt(i).performClick();
            }
        }
        // Builds the folder screen from the intent the click recorded and takes it through setup
        // before idling.
        FolderItemActivity folder = Robolectric.buildActivity(FolderItemActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return folder;
    }

    /**
     * The ads asked for since the last call, by the kind that failed to load.
     */
    private static List<String> adsAsked() {
        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookAdsManage")) {
            // "Native ad failed to load: ..." yields "Native ad"; a message without " failed"
            // would make substring throw.
            asked.add(item.msg.substring(0, item.msg.indexOf(" failed")));
        }
        // Clearing makes the next call report only requests made after this one.
        ShadowLog.clear();
        return asked;
    }

    private static int adContainer(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void threeAndFourVideoFolders() {
        for (int i = 0; i < 3; i++) {
            // Three Camera videos and four Movies videos; the first test expects the smaller
            // folder to ask for a square native ad and the larger one for a banner.
            insertVideo("Camera", "cam" + i + ".mp4", 1000, 1000, 640, 480, 100 + i);
        }
        for (int i = 0; i < 4; i++) {
            insertVideo("Movies", "movie" + i + ".mp4", 1000, 1000, 640, 480, 200 + i);
        }
    }

    @Test
    public void withoutRemoveAdsTheScreensAskForNativeAds() {
        threeAndFourVideoFolders();
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, adContainer(main, R.id.native_banner_ad_container));
        // Uses contains rather than an exact list, since the main screen's log may hold more than
        // the banner request.
        assertTrue(adsAsked().contains("Native banner ad"));

        FolderItemActivity small = openFolder(main, "Camera");
        assertEquals(View.VISIBLE, adContainer(small, R.id.native_ad_container));
        // Each exact singleton list means the step asked for one ad only, since adsAsked cleared
        // the log before it.
        assertEquals(Collections.singletonList("Native ad"), adsAsked());
        FolderItemActivity large = openFolder(main, "Movies");
        assertEquals(Collections.singletonList("Native banner ad"), adsAsked());

        Dialog menu = openMenu(large, R.id.lstVideoList);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(Collections.singletonList("Native ad"), adsAsked());
    }

    @Test
    public void withRemoveAdsNoAdContainerShows() {
        threeAndFourVideoFolders();
        // commit writes synchronously, so the flag is stored before the main screen starts.
        app.getSharedPreferences(MainActivity.MyPrefsSubscription, Context.MODE_PRIVATE).edit()
                .putBoolean(MainActivity.removeAds, true).commit();
        // The billing stub reports the one-year plan as owned.
        IInAppBillingService.Stub.setOwnedPurchases(Collections.singletonList("{\"productId\":\"" + MainActivity.PLAN_1_YEAR + "\"}"));
        MainActivity main = startMain();
        assertEquals(View.GONE, adContainer(main, R.id.native_banner_ad_container));

        FolderItemActivity folder = openFolder(main, "Camera");
        assertEquals(View.GONE, adContainer(folder, R.id.native_ad_container));
        assertEquals(View.GONE, openMenu(folder, R.id.lstVideoList).findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.GONE, openMenu(main, R.id.lstVideoList).findViewById(R.id.native_ad_container).getVisibility());
        // One check covers every screen above, since nothing cleared the log during this test.
        assertTrue(adsAsked().isEmpty());
    }

    private static void giftShowsProgressUntilTheAdFails(Activity activity, int giftId) {
        activity.findViewById(giftId).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DialogProgressBar);
        assertTrue(progress.isShowing());
        // Running queued work lets the ad load fail, after which the spinner must be gone.
        idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void giftIconsShowProgressUntilTheInterstitialFails() {
        insertVideo("Camera", "cam.mp4", 1000, 1000, 640, 480, 100);
        MainActivity main = startMain();
        giftShowsProgressUntilTheAdFails(main, R.id.imgGift);
        giftShowsProgressUntilTheAdFails(main, R.id.llGift);
        giftShowsProgressUntilTheAdFails(openFolder(main, "Camera"), R.id.imgGift);
    }
}
