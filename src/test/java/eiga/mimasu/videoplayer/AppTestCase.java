package eiga.mimasu.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.activity.MainActivity;

import com.android.vending.billing.IInAppBillingService;

import host.MediaStoreProvider;
import host.PlayStoreBillingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The host for every test: the media-store and billing-service stand-ins in place, AsyncTasks
 * run on the calling thread, and helpers to put videos in the store and reach the screens' views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(app);
        PlayStoreBillingService.install(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IInAppBillingService.Stub.setOwnedPurchases(Collections.<String>emptyList());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A second of screen frames, drawn as the device would, so that animations such as the
     * drawer's slide run to their end.
     */
    protected static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /**
     * Lets the rows' thumbnail threads finish and the main looper run what they posted.
     */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Waits, up to 5 s, for what the billing library's threads post to the main looper.
     */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * A row in the store for a file that need not exist.
     */
    protected void insertVideo(String bucket, String name, long size, int duration, int width, int height, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/" + bucket + "/" + name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.WIDTH, width);
        values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A real two-second 160x120 MP4 in a folder of that name, scanned into the store.
     */
    protected File scannedVideo(String folder, String name) throws Exception {
        File dir = new File(temp.getRoot(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            Files.copy(in, file.toPath());
        }
        MediaStoreProvider.scan(app, file.getAbsolutePath());
        return file;
    }

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the menu of a video list's first row.
     */
    protected static Dialog openMenu(Activity activity, int listId) {
        row(activity, listId, 0).findViewById(R.id.btnMore).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return list.getChildAt(position);
    }
}
