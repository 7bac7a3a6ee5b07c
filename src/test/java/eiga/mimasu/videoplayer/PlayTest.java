/*
 * Follows a video from a list row to the player and checks how row thumbnails are made and cached.
 * Row taps in MainActivity's list and in RecentAdapter both start VideoActivity, which assertPlays
 * builds from the started intent. The thumbnail tests register a bitmap with
 * ShadowMediaMetadataRetriever for a path, call settle so the worker's result reaches the main
 * looper, and then compare what the row shows with that bitmap and with BitmapCache. The last
 * thumbnail test calls ThumbnailCreateor.cancelPotentialWork directly to show when running work is
 * kept and when it is cancelled.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.PlayerLib.VideoActivity;
import eiga.mimasu.videoplayer.activity.MainActivity;
import eiga.mimasu.videoplayer.adapter.RecentAdapter;
import eiga.mimasu.videoplayer.model.AlbumFile;
import eiga.mimasu.videoplayer.utils.thumbnailutils.BitmapCache;
import eiga.mimasu.videoplayer.utils.thumbnailutils.ThumbnailCreateor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;

public class PlayTest extends AppTestCase {

    /**
     * The player is built from the very intent the tap started, so the check covers the extras as
     * they were sent: the VideoView must hold the path in START state, and the title label must
     * show the name.
     */
    private static void assertPlays(Intent intent, String path, String title) {
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView videoView = player.findViewById(R.id.videoView);
        assertEquals(path, shadowOf(videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(title, text(player.getWindow().getDecorView(), R.id.lblTitle));
    }

    @Test
    public void tapOnAVideoRowPlaysThatFile() {
        // Only a store row is inserted and no file exists at that path, so this checks that the
        // path is passed through, not that the file plays.
        insertVideo("Camera", "clip.mp4", 1000, 2000, 160, 120, 100);
        MainActivity activity = startMain();
        row(activity, R.id.lstVideoList, 0).performClick();
        assertPlays(shadowOf(activity).getNextStartedActivity(), "/sdcard/Camera/clip.mp4", "clip.mp4");
    }

    @Test
    public void rowThumbnailIsAFrameOfItsVideoAndIsCached() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The frame is painted red so that sameAs can tell it from a blank bitmap of the same
        // size.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), -1, frame);

        MainActivity activity = startMain();
        // settle gives the worker thread time to read the frame and the main looper time to run
        // the post that sets the image.
        settle();
        ImageView thumbnail = row(activity, R.id.lstVideoList, 0).findViewById(R.id.imgVideoImage);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(frame));
        // assertSame rather than equality: the cache must hold the very bitmap object the row
        // shows, keyed by the file's absolute path.
        assertSame(shown, BitmapCache.GetInstance().GetBitmapFromMemoryCache(video.getAbsolutePath()));
    }

    /**
     * The adapter tests in this class set nothing but a path on each AlbumFile.
     */
    private static AlbumFile video(String path) {
        AlbumFile file = new AlbumFile();
        file.setPath(path);
        return file;
    }

    /**
     * A row bound again, before its earlier lookup has shown the cached thumbnail of its first
     * video, ends with the frame of its new one.
     */
    @Test
    public void aRowBoundAgainShowsTheThumbnailOfItsNewVideo() throws Exception {
        // A bare Activity serves as the context; the row is created and bound by hand, with no
        // RecyclerView.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap cached = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // The first path has a cached blank bitmap and the second has only a blue retriever frame,
        // so the final image shows which bind's result won.
        BitmapCache.GetInstance().AddBitmapToMemoryCache("/sdcard/Camera/first.mp4", cached);
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame("/sdcard/Camera/second.mp4", -1, frame);
        ArrayList<AlbumFile> files = new ArrayList<>();
        files.add(video("/sdcard/Camera/first.mp4"));
        RecentAdapter adapter = new RecentAdapter(activity, files);
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);

        adapter.bindViewHolder(row, 0);
        // The sleeps let the first bind's lookup get under way before the row is bound again; if
        // its older result landed last, the row would show the blank bitmap and sameAs(frame)
        // would fail.
        Thread.sleep(100);
        files.set(0, video("/sdcard/Camera/second.mp4"));
        adapter.bindViewHolder(row, 0);
        Thread.sleep(100);
        settle();
        ImageView thumbnail = row.itemView.findViewById(R.id.imgVideoImage);
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().sameAs(frame));
    }

    @Test
    public void thumbnailWorkIsKeptForTheSameVideoAndCancelledForAnother() {
        ImageView view = new ImageView(app);
        // No image is set on the view, so there is no task to compare, and true means new work may
        // start.
        assertTrue(ThumbnailCreateor.cancelPotentialWork(5, view));

        ThumbnailCreateor.BitmapWorkerTask task = new ThumbnailCreateor.BitmapWorkerTask(view, app.getContentResolver(), "/sdcard/a.mp4");
        // The AsyncDrawable links the task to the view; cancelPotentialWork finds the running task
        // through this drawable.
        view.setImageDrawable(new ThumbnailCreateor.AsyncDrawable(app.getResources(), null, task));
        task.execute("5", "/sdcard/a.mp4");
        // The id matches the task's first argument, 5, so the work is kept: false is returned and
        // the task is not cancelled.
        assertFalse(ThumbnailCreateor.cancelPotentialWork(5, view));
        assertFalse(task.isCancelled());

        // A different id, 6, cancels the old task and returns true so that new work may start.
        assertTrue(ThumbnailCreateor.cancelPotentialWork(6, view));
        assertTrue(task.isCancelled());
    }

    @Test
    public void recentAdapterShowsDurationsAndPlaysOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        AlbumFile file = new AlbumFile();
        file.setPath("/sdcard/Camera/clip.mp4");
        file.setTitle("clip.mp4");
        // 65000 ms is 65 s, which shows as 01:05 in minutes and seconds.
        file.setDuration(65000);
        ArrayList<AlbumFile> files = new ArrayList<>();
        files.add(file);
        list.setAdapter(new RecentAdapter(activity, files));
        // Idling lets the RecyclerView lay out, so that getChildAt(0) is a bound row.
        idle();

        assertEquals("01:05", text(list.getChildAt(0), R.id.lblVideoDuration));
        list.getChildAt(0).performClick();
        assertPlays(shadowOf(activity).getNextStartedActivity(), "/sdcard/Camera/clip.mp4", "clip.mp4");
    }
}
