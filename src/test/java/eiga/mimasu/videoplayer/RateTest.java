/*
 * Checks when the rate dialog appears over repeated launches and what its Later, Rate and Cancel
 * buttons do. Each launch builds a new MainActivity in the same app. launch looks only at dialogs
 * shown since that start and spots the rate dialog by its btnRateUs view. twoDaysPassSinceLater
 * moves the stored remind time into the past, so the interval after Later can pass without
 * waiting.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import eiga.mimasu.videoplayer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class RateTest extends AppTestCase {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=eiga.mimasu.videoplayer";

    /**
     * Holds the activity from the latest launch; the tests read started intents from it.
     */
    private MainActivity activity;

    /**
     * Starts the app once more; gives the rate dialog if that start showed it.
     */
    private Dialog launch() {
        // The count is taken before starting, so only dialogs shown by this launch are searched.
        int shown = ShadowDialog.getShownDialogs().size();
        activity = startMain();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
            // The rate dialog is recognised by holding a btnRateUs view, and it must still be
            // showing.
            if (dialog.isShowing() && dialog.findViewById(R.id.btnRateUs) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The first three launches must show no rate dialog; the fourth launch's result is returned.
     */
    private Dialog fourthLaunch() {
        for (int i = 0; i < 3; i++) {
            assertNull(launch());
        }
        return launch();
    }

    private void twoDaysPassSinceLater() {
        app.getSharedPreferences("rate_us", Context.MODE_PRIVATE).edit()
                .putLong("remind_interval", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L - 60000).commit();
    }

    @Test
    public void askedOnTheFourthLaunchAndAfterLaterOnlyTwoDaysOn() {
        Dialog dialog = fourthLaunch();
        assertNotNull(dialog);
        // Later closes the dialog; the next launch stays quiet until the stored time is moved
        // back.
        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(dialog.isShowing());

        assertNull(launch());
        twoDaysPassSinceLater();
        assertNotNull(launch());
    }

    @Test
    public void rateOpensTheStorePageAndIsNeverAskedAgain() {
        fourthLaunch().findViewById(R.id.btnRateUs).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        // The store intent is a VIEW of the app's page, aimed at the store app's package.
        assertEquals("com.android.vending", store.getPackage());

        // Even after the interval has passed, an app that was rated is not asked again.
        twoDaysPassSinceLater();
        assertNull(launch());
    }

    @Test
    public void cancelIsNeverAskedAgain() {
        fourthLaunch().findViewById(R.id.btnCancel).performClick();
        twoDaysPassSinceLater();
        assertNull(launch());
        // Two launches: neither the first nor a later one asks.
        assertNull(launch());
    }

    @Test
    public void drawersRateAsksAtOnceAndOpensTheStoreAppWhenInstalled() {
        // Installing a package with the store's name lets an intent aimed at it resolve.
        PackageInfo storeApp = new PackageInfo();
        storeApp.packageName = "com.android.vending";
        storeApp.applicationInfo = new ApplicationInfo();
        storeApp.applicationInfo.packageName = storeApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(storeApp);

        // The first launch shows nothing, yet the drawer's Rate entry opens the dialog at once.
        assertNull(launch());
        activity.findViewById(R.id.llRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.btnRateUs));
        dialog.findViewById(R.id.btnRateUs).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(STORE_PAGE, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }
}
