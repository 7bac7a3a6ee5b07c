/*
 * Exercises the menu on each video row: share, delete, rename and info. Most tests copy a real MP4
 * into a temporary folder, scan it into the store with scannedVideo, open the first row's menu and
 * then check the file on disk, its store entry through storeHolds, the list row and any intent
 * started. The rename helpers run both in MainActivity's video list and in FolderItemActivity,
 * reached by tapping the first folder row, so the same rules are checked on both screens.
 */
package eiga.mimasu.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.activity.FolderItemActivity;
import eiga.mimasu.videoplayer.activity.MainActivity;
import eiga.mimasu.videoplayer.utils.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;

public class RowMenuTest extends AppTestCase {

    /**
     * True only when exactly one store row has this DATA path; no row, or a duplicate, gives
     * false.
     */
    private boolean storeHolds(String path) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return cursor.getCount() == 1;
        }
    }

    @Test
    public void shareOffersTheFilesContentUriOnceScanned() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        MainActivity activity = startMain();
        Dialog menu = openMenu(activity, R.id.lstVideoList);
        menu.findViewById(R.id.btnShare).performClick();
        assertFalse(menu.isShowing());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_text), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must lead back to the scanned file: its last path segment is the row's
        // _ID, and that row's DATA must be the file's path.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns._ID + "=?", new String[]{uri.getLastPathSegment()}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(video.getAbsolutePath(), cursor.getString(0));
        }
    }

    @Test
    public void deleteRemovesTheFileItsRowAndItsStoreEntry() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        MainActivity activity = startMain();
        Dialog menu = openMenu(activity, R.id.lstVideoList);
        menu.findViewById(R.id.btnDelete).performClick();
        idle();

        assertFalse(video.exists());
        assertFalse(menu.isShowing());
        // The adapter must drop the row as well as the file.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.lstVideoList)).getAdapter().getItemCount());
        assertFalse(storeHolds(video.getAbsolutePath()));
    }

    /**
     * Renames the first row's file, clip with any extension, to trip through its menu, and checks
     * the file, the store, the row and its tap.
     */
    private void renameKeepsTheExtensionAndTheRowFollows(Activity activity, int listId, File video) {
        // Whatever follows "clip" is taken as the extension: ".mp4" for clip.mp4, and "" for a
        // file named clip.
        String extension = video.getName().substring("clip".length());
        openMenu(activity, listId).findViewById(R.id.btnRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.txtRename);
        // The edit box offers the name without its extension, which is "clip" in both cases.
        assertEquals("clip", name.getText().toString());
        name.setText("trip");
        rename.findViewById(R.id.btnOk).performClick();
        idle();

        // The new name keeps the old extension: trip.mp4, or plain trip when the file had none.
        File renamed = new File(video.getParentFile(), "trip" + extension);
        assertEquals("SuccessFull!", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isShowing());
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        assertTrue(storeHolds(renamed.getAbsolutePath()));
        assertFalse(storeHolds(video.getAbsolutePath()));
        assertEquals("trip" + extension, text(row(activity, listId, 0), R.id.lblTitle));
        row(activity, listId, 0).performClick();
        // The tap must pass the new path, so the row's item was updated and not only its label.
        assertEquals(renamed.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra(Model.Path));
    }

    /**
     * The first folder row's tap starts FolderItemActivity, and the started intent is built into a
     * running activity.
     */
    private static FolderItemActivity folderScreen(MainActivity main) {
        row(main, R.id.lstFolderList, 0).performClick();
        return Robolectric.buildActivity(FolderItemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void renameInTheVideoList() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        renameKeepsTheExtensionAndTheRowFollows(startMain(), R.id.lstVideoList, video);
    }

    @Test
    public void renameInTheFolderScreen() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        renameKeepsTheExtensionAndTheRowFollows(folderScreen(startMain()), R.id.lstVideoList, video);
    }

    @Test
    public void renameWithoutAnExtensionInAFolderWithADotInTheVideoList() throws Exception {
        // The folder name has a dot but the file name has none, so the renamed file must be plain
        // trip.
        File video = scannedVideo("My.Videos", "clip");
        renameKeepsTheExtensionAndTheRowFollows(startMain(), R.id.lstVideoList, video);
    }

    @Test
    public void renameWithoutAnExtensionInAFolderWithADotInTheFolderScreen() throws Exception {
        File video = scannedVideo("My.Videos", "clip");
        renameKeepsTheExtensionAndTheRowFollows(folderScreen(startMain()), R.id.lstVideoList, video);
    }

    @Test
    public void renameOfAFileThatIsGoneFails() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        MainActivity activity = startMain();
        // The file is removed after the list has loaded, so the row still shows it when the rename
        // is tried.
        video.delete();
        openMenu(activity, R.id.lstVideoList).findViewById(R.id.btnRename).performClick();
        // OK is pressed with the offered name unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle();

        assertEquals("Oops! rename failed", ShadowToast.getTextOfLatestToast());
        assertEquals("clip.mp4", text(row(activity, R.id.lstVideoList, 0), R.id.lblTitle));
    }

    /**
     * Renames the first row's file to the base name of the second row's, which must fail and
     * leave both files.
     */
    private static void renameToTheOtherRowsNameFails(Activity activity, File folder) {
        String first = text(row(activity, R.id.lstVideoList, 0), R.id.lblTitle);
        String other = text(row(activity, R.id.lstVideoList, 1), R.id.lblTitle);
        openMenu(activity, R.id.lstVideoList).findViewById(R.id.btnRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.txtRename)).setText(other.replace(".mp4", ""));
        rename.findViewById(R.id.btnOk).performClick();
        idle();

        assertEquals("Oops! rename failed", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, first).exists());
        assertTrue(new File(folder, other).exists());
    }

    @Test
    public void renameToANameThatIsTakenFailsInBothLists() throws Exception {
        File folder = scannedVideo("Camera", "clip.mp4").getParentFile();
        scannedVideo("Camera", "trip.mp4");
        MainActivity main = startMain();
        renameToTheOtherRowsNameFails(main, folder);
        // The first call leaves both files in place, so the folder screen meets the same clash.
        renameToTheOtherRowsNameFails(folderScreen(main), folder);
    }

    @Test
    public void infoShowsTheFilesDetailsAndBackClosesIt() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        MainActivity activity = startMain();
        openMenu(activity, R.id.lstVideoList).findViewById(R.id.btnInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        android.view.View root = info.getWindow().getDecorView();

        assertEquals("clip.mp4", text(root, R.id.lblFile));
        assertEquals(video.getAbsolutePath(), text(root, R.id.lblLocation));
        // The size is given in megabytes to two decimal places.
        assertEquals("0.02 MB", text(root, R.id.lblSize));
        // The date comes from the file's last-modified time, in the same pattern and default
        // locale.
        assertEquals(new SimpleDateFormat("MMM dd h:mm a").format(video.lastModified()), text(root, R.id.lblDate));
        // 160x120 and 00:02 match the clip's frame size and two-second length.
        assertEquals("160x120", text(root, R.id.lblResolution));
        assertEquals("00:02", text(root, R.id.lblLength));

        info.findViewById(R.id.btnBack).performClick();
        assertFalse(info.isShowing());
    }
}
