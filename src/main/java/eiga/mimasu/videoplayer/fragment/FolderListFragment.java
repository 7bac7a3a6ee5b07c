/*
 * Loads every video from the device's external media store on a background task, groups the rows
 * into folders keyed by bucket display name, and shows the folders in a three-column grid.
 * onCreateView makes a fresh albumFolders list, looks up the views in setUpScreen, then starts
 * getData. getData captures that list and fills it off the main thread. onPostExecute then runs on
 * the main thread, installs a new FolderAdapter over the result and shows the empty-state layout
 * only when no folder was found.
 */
package eiga.mimasu.videoplayer.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.adapter.FolderAdapter;
import eiga.mimasu.videoplayer.model.AlbumFile;
import eiga.mimasu.videoplayer.model.AlbumFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FolderListFragment extends Fragment {

    private RecyclerView lstFolderList;
    private FolderAdapter mFolderListAdapter;
    private Context mcontext;
    private ArrayList<AlbumFolder> albumFolders = new ArrayList<>();

    /**
     * Read by position in doInBackground, from index 0 (_ID) to index 8 (DATE_ADDED), so
     * reordering or inserting a column here shifts every cursor.getX(n) call there.
     */
    private static final String[] VIDEOS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_ADDED
    };
    private TextView lblNoItem, lblNosubItem;
    private LinearLayout llNoItem;

    /**
     * Must run before getData, because onPostExecute uses lstFolderList and llNoItem, which are
     * looked up here.
     */
    private void setUpScreen(View rootView) {

        //No Item Data
        llNoItem = rootView.findViewById(R.id.llNoItem);
        lblNoItem = rootView.findViewById(R.id.lblNoItem);
        gradientTextView(lblNoItem);

        lblNosubItem = rootView.findViewById(R.id.lblNosubItem);
        gradientTextView(lblNosubItem);

        lstFolderList = rootView.findViewById(R.id.lstFolderList);
        lstFolderList.setLayoutManager(new GridLayoutManager(mcontext, 3));
        lstFolderList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Paints the text with a diagonal gradient from (0,0) to (text width, text size). The width
     * comes from the text present now, so text set later keeps the old span, which REPEAT tiles
     * beyond. Null positions spread the two colours evenly.
     */
    private void gradientTextView(TextView textView){
        float width = textView.getPaint().measureText(textView.getText().toString());
        Shader textShader = new LinearGradient(0, 0, width, textView.getTextSize(),
                new int[]{
                        Color.parseColor("#85E9FC"),
                        Color.parseColor("#73ABFA"),
                }, null, Shader.TileMode.REPEAT);
        textView.getPaint().setShader(textShader);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_folder_list, container, false);
        mcontext = getContext();
        albumFolders = new ArrayList<>();
        setUpScreen(rootView);
        getData();
        return rootView;
    }

    private void getData() {
        // Each load fills the list of the view that started it, even after a newer view replaced
        // the field's list.
        final ArrayList<AlbumFolder> albumFolders = this.albumFolders;
        new AsyncTask<Void, Void, ArrayList<AlbumFolder>>() {
            @Override
            protected ArrayList<AlbumFolder> doInBackground(Void... voids) {
                // HashMap accepts a null key, so videos with no bucket name all land in one folder
                // whose title is null.
                Map<String, AlbumFolder> mapFolders = new HashMap<>();
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = mcontext.getContentResolver();
                // Rows arrive newest first by DATE_ADDED; a null cursor skips the loop and yields
                // no folders.
                Cursor cursor = contentResolver.query(videoUri, VIDEOS, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AlbumFile albumFile = new AlbumFile();
                        albumFile.setId(cursor.getInt(0));
                        albumFile.setPath(cursor.getString(1));
                        albumFile.setTitle(cursor.getString(2));
                        albumFile.setBucketName(cursor.getString(3));
                        albumFile.setSize(cursor.getLong(4));
                        albumFile.setDuration(cursor.getInt(5));
                        albumFile.setWidth(cursor.getInt(6));
                        albumFile.setHeight(cursor.getInt(7));
                        albumFile.setAddDate(cursor.getLong(8));
                        // Column 3, the bucket display name, is the key, so buckets with the same
                        // display name merge into one folder even if they sit in different places.
                        AlbumFolder folder = mapFolders.get(cursor.getString(3));
                        if (folder != null) {
                            folder.addFolderFile(albumFile);// add the video to its existing folder
                        } else {
                            AlbumFolder newFolder = new AlbumFolder();
                            newFolder.setFolderTitle(cursor.getString(3));
                            newFolder.addFolderFile(albumFile);
                            mapFolders.put(cursor.getString(3), newFolder);// new folder
                        }
                    }
                    cursor.close();
                }
                // HashMap defines no iteration order, so folders are appended in an arbitrary
                // order.
                for (Map.Entry<String, AlbumFolder> entry : mapFolders.entrySet()) {
                    AlbumFolder folder = entry.getValue();
                    // Reorders each folder's files by AlbumFile's natural ordering, replacing the
                    // newest-first order from the query.
                    Collections.sort(folder.getFolderFiles());
                    albumFolders.add(folder);// collect folders as the list's data source
                }
                return albumFolders;
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumFolder> list) {
                super.onPostExecute(list);
                // Reverses the returned list in place.
                Collections.reverse(list);
                // Each load installs a new adapter, replacing any earlier one.
                mFolderListAdapter = new FolderAdapter(mcontext, list);
                lstFolderList.setAdapter(mFolderListAdapter);
                mFolderListAdapter.notifyDataSetChanged();
                // With zero folders, for example no videos or a null cursor, the empty-state
                // layout stays visible.
                if (list.size() > 0) llNoItem.setVisibility(View.GONE);
                else llNoItem.setVisibility(View.VISIBLE);
            }
        }.execute();
    }
}
