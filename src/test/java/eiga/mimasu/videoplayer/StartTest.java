/*
 * Walks the app's start from the manifest's launcher intent under Robolectric, advancing the main
 * looper by hand so each delay is checked to the millisecond. SplashScreenActivity asks for read
 * and write external storage once about three seconds have passed. Granting both starts
 * ExitActivity and finishes the splash, and ExitActivity starts MainActivity for a result and
 * finishes one second after an OK result. A denial shows a toast and starts nothing past the
 * permission prompt.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import eiga.mimasu.videoplayer.activity.ExitActivity;
import eiga.mimasu.videoplayer.activity.MainActivity;
import eiga.mimasu.videoplayer.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppTestCase {

    /**
     * Shared start of both tests: builds the splash from the launcher intent and idles 2950 ms,
     * where no permission may have been asked yet, then 50 ms more, so the request must fall
     * between 2950 and 3000 ms after setup.
     */
    private SplashScreenActivity splashAfterThreeSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2950));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return splash;
    }

    @Test
    public void grantedStorageOpensExitActivityWhichOpensMainForResult() {
        SplashScreenActivity splash = splashAfterThreeSeconds();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);

        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent exitIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        ShadowActivity.IntentForResult main = shadowOf(exit).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());

        // A canceled result must not close ExitActivity, even after 5 s of idling; only the OK
        // result below starts its exit.
        shadowOf(exit).receiveResult(main.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(exit.isFinishing());

        shadowOf(exit).receiveResult(main.intent, Activity.RESULT_OK, null);
        // Idling 999 ms and then 1 ms pins the delay after RESULT_OK to exactly one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(exit.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(exit.isFinishing());
    }

    @Test
    public void deniedStorageToastsAndStays() {
        SplashScreenActivity splash = splashAfterThreeSeconds();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // One denied entry is enough for the denial path, even though the second permission is
        // granted.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        // The first started intent is the permission prompt from the earlier request; the next one
        // is null, so the denial opens no further screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
