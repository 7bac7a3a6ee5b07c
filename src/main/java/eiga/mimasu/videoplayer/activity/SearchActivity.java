/*
 * Searches device videos by name. getData runs two background MediaStore queries over external
 * videos: one groups rows into folders by bucket name, and one builds a flat file list. Each task
 * hands its result to a field on the main thread. Every text change filters those fields by
 * case-insensitive substring, folders by title and files by title, and replaces the adapters of a
 * three-column folder grid and a vertical video list. An empty query shows the no-item panel and
 * empties both lists. Back clears a non-empty query first and finishes only when the query is
 * empty.
 */
package eiga.mimasu.videoplayer.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.Animation.Anim;
import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.adapter.FolderAdapter;
import eiga.mimasu.videoplayer.adapter.VideoAdapter;
import eiga.mimasu.videoplayer.model.AlbumFile;
import eiga.mimasu.videoplayer.model.AlbumFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {


    private LinearLayout llNoItem;
    private TextView lblNoItem;
    private TextView lblNosubItem;
    private EditText txtSearch;
    private ImageView imgBack;
    private ImageView imgClear;
    private RecyclerView lstFolderList;
    private RecyclerView lstVideoList;
    private VideoAdapter videoAdapter;
    private FolderAdapter mFolderListAdapter;

    /**
     * Read by position in the folder task, 0 to 8 in this order, so reordering the entries changes
     * which value each setter receives.
     */
    private static final String[] VIDEOS = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_ADDED
    };

    /**
     * Read by column name, so order does not matter. It has no bucket name, and DATE_ADDED is
     * fetched but never copied into the files.
     */
    private static final String[] COLUMNS_OF_INTEREST = {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.WIDTH,
            MediaStore.Video.VideoColumns.HEIGHT,
            MediaStore.Video.VideoColumns.DATE_ADDED};
    /**
     * Filled by the folder task's onPostExecute on the main thread and only read by the text
     * watcher.
     */
    private ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
    private ArrayList<AlbumFile> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must exist before getData, whose task adds to it when it finishes.
        list = new ArrayList<>();
        llNoItem = (LinearLayout) findViewById(R.id.llNoItem);
        lblNoItem = (TextView) findViewById(R.id.lblNoItem);
        gradientTextView(lblNoItem);

        lblNosubItem = (TextView) findViewById(R.id.lblNosubItem);
        gradientTextView(lblNosubItem);

        txtSearch = (EditText) findViewById(R.id.txtSearch);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        imgClear = (ImageView) findViewById(R.id.imgClear);
        imgClear.setOnClickListener(this);

        txtSearch.requestFocus();

        lstFolderList = (RecyclerView) findViewById(R.id.lstFolderList);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        lstFolderList.setLayoutManager(mLayoutManager);
        lstFolderList.setItemAnimator(new DefaultItemAnimator());

        lstVideoList = (RecyclerView) findViewById(R.id.lstVideoList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lstVideoList.setLayoutManager(linearLayoutManager);
        lstVideoList.setItemAnimator(new DefaultItemAnimator());

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the no-item panel; any text hides it.
                if (s.length() != 0) {
                    llNoItem.setVisibility(View.GONE);
                } else {
                    llNoItem.setVisibility(View.VISIBLE);
                }

                ArrayList<AlbumFolder> newAlbumFolder = new ArrayList<>();
                // For a query, folder titles are lowercased and matched as substrings: with
                // folders Camera and Download, "CAM" keeps only Camera. For an empty query nothing
                // is added, so the list stays empty.
                for (AlbumFolder albumFolder : albumFolders) {
                    if (s.length() != 0) {
                        if (albumFolder.getFolderTitle().toLowerCase().contains(s.toString().toLowerCase())) {
                            newAlbumFolder.add(albumFolder);
                        }
                    } else {
                        newAlbumFolder.clear();
                        lstFolderList.removeAllViews();
                    }
                }

                lstFolderList.removeAllViews();
                // A new adapter is built on every text change instead of updating the old one.
                mFolderListAdapter = new FolderAdapter(SearchActivity.this, newAlbumFolder);
                lstFolderList.setAdapter(mFolderListAdapter);
                mFolderListAdapter.notifyDataSetChanged();

                ArrayList<AlbumFile> videoList = new ArrayList<>();
                // The same filter runs over file titles, so "DAY" keeps "Holiday.mp4". An empty
                // query adds nothing, so the video list ends empty.
                for (AlbumFile albumFile : list) {
                    if (s.length() != 0) {
                        if (albumFile.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
                            videoList.add(albumFile);
                        }
                    } else {
                        newAlbumFolder.clear();
                        lstVideoList.removeAllViews();
                    }
                }

                lstVideoList.removeAllViews();
                videoAdapter = new VideoAdapter(SearchActivity.this, videoList);
                lstVideoList.setAdapter(videoAdapter);
                videoAdapter.notifyDataSetChanged();
            }
        });
        // Loading starts after the listener is attached. Text typed before loading finishes
        // filters only what the finished tasks added. Results are not refreshed when loading
        // completes; only the next text change filters again.
        getData();
    }

    private void gradientTextView(TextView textView) {
        String text = textView.getText().toString();
        float width = textView.getPaint().measureText(text);
        textView.getPaint().setShader(new LinearGradient(0, 0, width, textView.getTextSize(), new int[]{
                Color.parseColor("#85E9FC"),
                Color.parseColor("#73ABFA")}, null, Shader.TileMode.REPEAT));
    }

    @Override
    public void onBackPressed() {
        // The query's length decides: only an empty field closes the screen.
        if (txtSearch.length() == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
            finish();
            Anim anim = new Anim();
            anim.setLeftToRight(SearchActivity.this);
        } else {
            // Clearing fires afterTextChanged with empty text, which shows the no-item panel and
            // empties both lists; this press does not finish.
            txtSearch.getText().clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                // Routes through onBackPressed, so the icon clears a query before it closes the
                // screen.
                onBackPressed();
                break;
            case R.id.imgClear:
                txtSearch.getText().clear();
                break;
        }
    }

    private void getData() {
        AsyncTask<Void, Void, ArrayList<AlbumFolder>> albumFolderAsyncTask = new AsyncTask<Void, Void, ArrayList<AlbumFolder>>() {
            @Override
            protected ArrayList<AlbumFolder> doInBackground(Void... voids) {
                Map<String, AlbumFolder> map = new HashMap<>();
                ContentResolver mContentResolver = getContentResolver();
                // Newest first; the row values are read by position, matching VIDEOS.
                Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                // A null cursor leaves the map empty, so an empty folder list is returned.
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
                        // Folders are keyed by bucket display name, so two directories sharing
                        // that name merge into one folder.
                        AlbumFolder albumFolder = map.get(cursor.getString(3));
                        if (albumFolder != null) {
                            albumFolder.addFolderFile(albumFile);
                        } else {
                            AlbumFolder newFolder = new AlbumFolder();
                            newFolder.setFolderTitle(cursor.getString(3));
                            newFolder.addFolderFile(albumFile);
                            map.put(cursor.getString(3), newFolder);
                        }
                    }
                    cursor.close();
                }

                // The tasks fill lists of their own; the search's lists are only changed on the
                // main thread, where the query filters them.
                ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
                // HashMap iteration order is unspecified, so folder order is not by date, and the
                // reverse in onPostExecute does not make it so.
                for (Map.Entry<String, AlbumFolder> entry : map.entrySet()) {
                    AlbumFolder album = entry.getValue();
                    // Sorts each folder's files by AlbumFile's natural ordering, which AlbumFile
                    // must provide as Comparable.
                    Collections.sort(album.getFolderFiles());
                    albumFolders.add(album);

                }
                return albumFolders;
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumFolder> loadedFolders) {
                super.onPostExecute(loadedFolders);
                // The search sees the folders in reversed order.
                Collections.reverse(loadedFolders);
                // Appends on the main thread, the same thread the text watcher filters on.
                albumFolders.addAll(loadedFolders);
            }
        };

        AsyncTask<Void, Void, ArrayList<AlbumFile>> albumFileAsyncTask = new AsyncTask<Void, Void, ArrayList<AlbumFile>>() {
            @Override
            protected ArrayList<AlbumFile> doInBackground(Void... voids) {
                // If the query returns null, moveToFirst throws inside the try and the empty list
                // is returned. An exception mid-loop returns the rows added so far.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS_OF_INTEREST,
                        null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                ArrayList<AlbumFile> list = new ArrayList<>();
                try {
                    // On an empty cursor isAfterLast is already true, so the loop does not run.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        AlbumFile albumFile = new AlbumFile();
                        // Columns are looked up by name on each row; a missing column throws and
                        // ends the loop through the catch.
                        albumFile.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                        albumFile.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                        albumFile.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                        albumFile.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT)));
                        albumFile.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH)));
                        albumFile.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
                        albumFile.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                        // Advancing before the add does no harm, since the object already holds
                        // this row's values.
                        cursor.moveToNext();
                        list.add(albumFile);
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumFile> albumFiles) {
                super.onPostExecute(albumFiles);
                // This list is the activity field; the list in doInBackground is local to that
                // method.
                list.addAll(albumFiles);
            }
        };
        // execute runs AsyncTasks one at a time on a shared background thread, so the folder task
        // finishes before the file task starts.
        albumFolderAsyncTask.execute();
        albumFileAsyncTask.execute();
    }

}
