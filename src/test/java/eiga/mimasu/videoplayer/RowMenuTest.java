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
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.lstVideoList)).getAdapter().getItemCount());
        assertFalse(storeHolds(video.getAbsolutePath()));
    }

    /**
     * Renames the first row's clip.mp4 to trip.mp4 through its menu, and checks the file, the
     * store, the row and its tap.
     */
    private void renameKeepsTheExtensionAndTheRowFollows(Activity activity, int listId, File video) {
        openMenu(activity, listId).findViewById(R.id.btnRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.txtRename);
        assertEquals("clip", name.getText().toString());
        name.setText("trip");
        rename.findViewById(R.id.btnOk).performClick();
        idle();

        File renamed = new File(video.getParentFile(), "trip.mp4");
        assertEquals("SuccessFull!", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isShowing());
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        assertTrue(storeHolds(renamed.getAbsolutePath()));
        assertFalse(storeHolds(video.getAbsolutePath()));
        assertEquals("trip.mp4", text(row(activity, listId, 0), R.id.lblTitle));
        row(activity, listId, 0).performClick();
        assertEquals(renamed.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra(Model.Path));
    }

    @Test
    public void renameInTheVideoList() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        renameKeepsTheExtensionAndTheRowFollows(startMain(), R.id.lstVideoList, video);
    }

    @Test
    public void renameInTheFolderScreen() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        MainActivity main = startMain();
        row(main, R.id.lstFolderList, 0).performClick();
        FolderItemActivity folder = Robolectric.buildActivity(FolderItemActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        renameKeepsTheExtensionAndTheRowFollows(folder, R.id.lstVideoList, video);
    }

    @Test
    public void renameOfAFileThatIsGoneFails() throws Exception {
        File video = scannedVideo("Camera", "clip.mp4");
        MainActivity activity = startMain();
        video.delete();
        openMenu(activity, R.id.lstVideoList).findViewById(R.id.btnRename).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle();

        assertEquals("Oops! rename failed", ShadowToast.getTextOfLatestToast());
        assertEquals("clip.mp4", text(row(activity, R.id.lstVideoList, 0), R.id.lblTitle));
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
        assertEquals("0.02 MB", text(root, R.id.lblSize));
        assertEquals(new SimpleDateFormat("MMM dd K:mm a").format(video.lastModified()), text(root, R.id.lblDate));
        assertEquals("160x120", text(root, R.id.lblResolution));
        assertEquals("00:02", text(root, R.id.lblLength));

        info.findViewById(R.id.btnBack).performClick();
        assertFalse(info.isShowing());
    }
}
