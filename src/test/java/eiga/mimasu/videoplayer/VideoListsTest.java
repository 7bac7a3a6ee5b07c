/*
 * Fills the media store through insertVideo, starts the real screens and reads back what their
 * RecyclerViews show as text. MainActivity has a folder grid and a video list, each with its own
 * no-item panel. Tapping a folder opens FolderItemActivity with that bucket's videos, and
 * SearchActivity filters both lists by a query. Rows are compared as strings, so the formats are
 * checked exactly: sizes in MB with two decimals, durations as mm:ss or hh:mm:ss, and frame sizes
 * as widthxheight.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.activity.FolderItemActivity;
import eiga.mimasu.videoplayer.activity.MainActivity;
import eiga.mimasu.videoplayer.activity.SearchActivity;
import eiga.mimasu.videoplayer.fragment.FolderListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoListsTest extends AppTestCase {

    /**
     * Builds one string per child view of the list from the texts of textIds; only children laid
     * out on screen count, not the adapter's whole data.
     */
    private static List<String> rows(View root, int listId, int... textIds) {
        RecyclerView list = root.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                // No space goes before the first field, so lblTitle and lblSize give "b.mp4 1.00
                // MB".
                row.append(row.length() == 0 ? "" : " ").append(text(list.getChildAt(i), id));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Returns the visibility of the llNoItem panel beside the given list. The lookup starts at the
     * list's parent because both pages of MainActivity hold a panel with that id, and a search
     * from root would find only the first.
     */
    private static int noItemPanel(View root, int listId) {
        return ((View) root.findViewById(listId).getParent()).findViewById(R.id.llNoItem).getVisibility();
    }

    @Test
    public void folderGridGroupsTheStoreByBucket() {
        insertVideo("Camera", "a.mp4", 1000, 1000, 640, 480, 100);
        insertVideo("Movies", "c.mp4", 1000, 1000, 640, 480, 150);
        insertVideo("Camera", "b.mp4", 1000, 1000, 640, 480, 200);
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();

        RecyclerView grid = activity.findViewById(R.id.lstFolderList);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Three rows go into two buckets; containsAll leaves the grid's order open, while the
        // counts must read 2 for Camera and 1 for Movies.
        List<String> folders = rows(root, R.id.lstFolderList, R.id.lblFolderName, R.id.lblItemCount);
        assertEquals(2, folders.size());
        assertTrue(folders.containsAll(Arrays.asList("Camera 2 item", "Movies 1 item")));
        assertEquals(View.GONE, noItemPanel(root, R.id.lstFolderList));

        // Detaching and reattaching the FolderListFragment rebuilds its view; after idle() the
        // grid must list exactly the same rows again.
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof FolderListFragment) {
                fragments.beginTransaction().detach(fragment).commitNow();
                fragments.beginTransaction().attach(fragment).commitNow();
            }
        }
        idle();
        assertEquals(folders, rows(root, R.id.lstFolderList, R.id.lblFolderName, R.id.lblItemCount));
    }

    @Test
    public void emptyStoreShowsTheNoItemPanels() {
        View root = startMain().getWindow().getDecorView();
        assertEquals(View.VISIBLE, noItemPanel(root, R.id.lstFolderList));
        assertEquals(View.VISIBLE, noItemPanel(root, R.id.lstVideoList));
        assertEquals("No video found", text(root, R.id.lblNoItem));
    }

    @Test
    public void videoListShowsEveryVideoNewestFirst() {
        insertVideo("Camera", "old.mp4", 1048576, 65000, 640, 480, 100);
        insertVideo("Movies", "new.mp4", 3145728, 3725000, 1920, 1080, 200);
        insertVideo("Movies", "big.mp4", 3221225472L, 1000, 640, 480, 50);
        View root = startMain().getWindow().getDecorView();

        // The last insertVideo argument orders the list: with 200, 100 and 50 the rows read new,
        // old, big. Sizes are bytes over 1048576, so 3145728 gives 3.00 MB and 3221225472 gives
        // 3072.00 MB with no larger unit. Durations are in ms: 3725000 is 1 h 2 min 5 s, shown as
        // 01:02:05, while 65000 drops the hour as 01:05.
        assertEquals(Arrays.asList("new.mp4 3.00 MB 01:02:05 1920x1080", "old.mp4 1.00 MB 01:05 640x480",
                "big.mp4 3072.00 MB 00:01 640x480"),
                rows(root, R.id.lstVideoList, R.id.lblTitle, R.id.lblSize, R.id.lblDuration, R.id.lblResolution));
        assertEquals(View.GONE, noItemPanel(root, R.id.lstVideoList));
    }

    @Test
    public void folderTapOpensTheFolderScreen() {
        insertVideo("Camera", "a.mp4", 3221225472L, 1000, 640, 480, 100);
        insertVideo("Camera", "b.mp4", 1048576, 1000, 640, 480, 200);
        MainActivity activity = startMain();
        // Both rows share one bucket, so the grid's only row, row 0, is Camera.
        row(activity, R.id.lstFolderList, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderItemActivity.class.getName(), intent.getComponent().getClassName());

        FolderItemActivity folder = Robolectric.buildActivity(FolderItemActivity.class, intent).setup().get();
        View root = folder.getWindow().getDecorView();
        assertEquals("Camera", text(root, R.id.lblTitle));
        assertEquals("Item 2", text(root, R.id.lblItem));
        // The folder screen shows the bucket name, the count as "Item 2", and its videos newest
        // first: b.mp4 (200) before a.mp4 (100).
        assertEquals(Arrays.asList("b.mp4 1.00 MB", "a.mp4 3072.00 MB"), rows(root, R.id.lstVideoList, R.id.lblTitle, R.id.lblSize));

        folder.findViewById(R.id.btnBack).performClick();
        assertTrue(folder.isFinishing());
        // A fresh activity is built from the same intent because the first is already finishing;
        // it checks that the system back also closes the screen.
        folder = Robolectric.buildActivity(FolderItemActivity.class, intent).setup().get();
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void searchFindsFoldersAndVideosByNameInAnyCase() {
        insertVideo("Camera", "Cam_001.mp4", 1000, 1000, 640, 480, 100);
        insertVideo("Camera", "holiday.mp4", 1000, 1000, 640, 480, 200);
        insertVideo("Movies", "webcam.mp4", 3221225472L, 1000, 640, 480, 300);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        View root = search.getWindow().getDecorView();
        EditText query = search.findViewById(R.id.txtSearch);
        // An empty query shows the no-item panel before any typing.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llNoItem).getVisibility());

        query.setText("cam");
        idle();
        assertEquals(View.GONE, search.findViewById(R.id.llNoItem).getVisibility());
        // Matching is by substring in any case: cam finds the Camera folder, Cam_001.mp4 and
        // webcam.mp4, but not holiday.mp4, although it lies in Camera. A size of 1000 bytes shows
        // as 0.00 MB.
        assertEquals(Arrays.asList("Camera"), rows(root, R.id.lstFolderList, R.id.lblFolderName));
        List<String> videos = rows(root, R.id.lstVideoList, R.id.lblTitle, R.id.lblSize);
        assertEquals(2, videos.size());
        assertTrue(videos.containsAll(Arrays.asList("Cam_001.mp4 0.00 MB", "webcam.mp4 3072.00 MB")));

        query.setText("");
        idle();
        // Clearing the query empties both adapters rather than listing every video.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llNoItem).getVisibility());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.lstFolderList)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.lstVideoList)).getAdapter().getItemCount());

        query.setText("holiday");
        search.findViewById(R.id.imgClear).performClick();
        assertEquals(0, query.length());

        query.setText("cam");
        // Back with text in the query only clears it and keeps the screen; the imgBack button then
        // finishes it.
        search.onBackPressed();
        assertEquals(0, query.length());
        assertFalse(search.isFinishing());
        search.findViewById(R.id.imgBack).performClick();
        assertTrue(search.isFinishing());
    }
}
