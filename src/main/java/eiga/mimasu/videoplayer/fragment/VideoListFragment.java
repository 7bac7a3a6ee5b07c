/*
 * Loads every video from the device's external media store on a background task, newest first, and
 * shows them as a flat vertical list. onCreateView creates a fresh list, looks up the views in
 * setUpScreen and starts getData, which captures that list and fills it off the main thread.
 * onPostExecute runs on the main thread, installs the layout manager, animator and a new
 * VideoAdapter, and shows the empty-state layout only when nothing was loaded.
 */
package eiga.mimasu.videoplayer.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.adapter.VideoAdapter;
import eiga.mimasu.videoplayer.model.AlbumFile;

import java.util.ArrayList;

public class VideoListFragment extends Fragment {

    private RecyclerView lstVideoList;
    private Context mcontext;
    private VideoAdapter videoAdapter;
    private ArrayList<AlbumFile> list;

    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so their order here does not
     * matter.
     */
    private static final String[] COLUMNS_OF_INTEREST = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_ADDED};
    private TextView lblNoItem, lblNosubItem;
    private LinearLayout llNoItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_video_list, container, false);
        mcontext = getContext();
        list = new ArrayList<>();

        setUpScreen(rootView);
        getData();
        return rootView;
    }

    private void setUpScreen(View rootView) {
        //No Item Data
        llNoItem = rootView.findViewById(R.id.llNoItem);
        lblNoItem = rootView.findViewById(R.id.lblNoItem);
        gradientTextView(lblNoItem);

        lblNosubItem = rootView.findViewById(R.id.lblNosubItem);
        gradientTextView(lblNosubItem);

        // No layout manager is set here; onPostExecute adds one when a load finishes.
        lstVideoList = rootView.findViewById(R.id.lstVideoList);
    }

    /**
     * Paints the text with a diagonal gradient sized from the text present now; text set later
     * keeps the old width.
     */
    private void gradientTextView(TextView textView) {
        float width = textView.getPaint().measureText(textView.getText().toString());
        Shader textShader = new LinearGradient(0, 0, width, textView.getTextSize(),
                new int[]{
                        Color.parseColor("#85E9FC"),
                        Color.parseColor("#73ABFA"),
                }, null, Shader.TileMode.REPEAT);
        textView.getPaint().setShader(textShader);
    }

    private void getData() {
        // Each load fills the list of the view that started it, even after a newer view replaced
        // the field's list.
        final ArrayList<AlbumFile> list = this.list;
        new AsyncTask<Void, Void, ArrayList<AlbumFile>>() {
            @Override
            protected ArrayList<AlbumFile> doInBackground(Void... voids) {
                // Sorted newest first by DATE_ADDED. A null cursor makes moveToFirst throw
                // NullPointerException, which the catch below absorbs, leaving the list empty.
                Cursor cursor = getContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS_OF_INTEREST, null, null,
                        MediaStore.Video.Media.DATE_ADDED + " DESC");
                try {
                    cursor.moveToFirst();
                    // The do-while reads a row before testing moveToNext, so it relies on
                    // moveToFirst having landed on a row; otherwise getInt throws and the catch
                    // handles it.
                    do {
                        AlbumFile item = new AlbumFile();
                        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                        item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                        item.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));
                        item.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
                        item.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                        item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                        // Items added before an exception stay in the list, so a failure partway
                        // through returns a partial list.
                        list.add(item);
                    } while (cursor.moveToNext());
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An empty cursor throws before the close above.
                    if (cursor != null) cursor.close();
                }
                // Returns the list of this load, which onPostExecute receives as its parameter.
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumFile> list) {
                super.onPostExecute(list);

                // Each load installs a new adapter, replacing any earlier one.
                videoAdapter = new VideoAdapter(mcontext, list);
                // The layout manager and animator are set on every load, each time with new
                // instances.
                lstVideoList.setLayoutManager(new LinearLayoutManager(mcontext, RecyclerView.VERTICAL, false));
                lstVideoList.setItemAnimator(new DefaultItemAnimator());
                lstVideoList.setAdapter(videoAdapter);
                videoAdapter.notifyDataSetChanged();
                // An empty list, from no videos, a null cursor or an exception on the first row,
                // leaves the empty-state layout visible.
                if (list.size() > 0) llNoItem.setVisibility(View.GONE);
                else llNoItem.setVisibility(View.VISIBLE);
            }
        }.execute();
    }


}
