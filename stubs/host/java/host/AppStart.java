/*
 * The host's start of the app, under Robolectric as a phone would run it: scans the video files
 * of the folder in -Dvideos into the media-store stand-in, starts the manifest's launcher, lets
 * the splash's 3 s pass, grants the storage prompt, follows ExitActivity into MainActivity, prints
 * what the main screen shows and saves it as target/main-screen.png. README: "Start".
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(app);
        PlayStoreBillingService.install(app);
        String folder = System.getProperty("videos", "");
        if (!folder.isEmpty()) {
            File[] files = new File(folder).listFiles();
            Arrays.sort(files);
            for (File file : files) {
                MediaStoreProvider.scan(app, file.getAbsolutePath());
            }
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Activity exit = start(shadowOf(splash).getNextStartedActivity());
        Activity main = start(shadowOf(exit).getNextStartedActivityForResult().intent);
        RecyclerView folders = main.findViewById(R.id.lstFolderList);
        RecyclerView videos = main.findViewById(R.id.lstVideoList);
        for (int i = 0; i < 200 && (folders.getAdapter() == null || videos.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup tabs = main.findViewById(R.id.tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("Tab: " + text(tabs.getChildAt(i)) + (tabs.getChildAt(i).isSelected() ? " (current)" : ""));
        }
        print("Folder", folders, R.id.lblFolderName, R.id.lblItemCount);
        print("Video", videos, R.id.lblTitle, R.id.lblSize, R.id.lblDuration, R.id.lblResolution);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static void print(String page, RecyclerView list, int... ids) {
        View noItem = ((View) list.getParent()).findViewById(R.id.llNoItem);
        if (noItem.getVisibility() == View.VISIBLE) {
            System.out.println(page + ": " + text(noItem.findViewById(R.id.lblNoItem)));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder(page + ":");
            for (int id : ids) {
                row.append(' ').append(text(list.getChildAt(i).findViewById(id)));
            }
            System.out.println(row);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
