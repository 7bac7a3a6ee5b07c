/*
 * Binds a list of AlbumFile videos to rows that show a thumbnail and a duration, and opens
 * VideoActivity with the video's path and title when a row is tapped. Each bind starts a
 * background thread that asks BitmapCache for the thumbnail by path. A hit is set straight on the
 * image; a miss starts a ThumbnailCreateor.BitmapWorkerTask on the main thread. Either answer is
 * dropped if the row has since been rebound to another path, which the image's tag records. The
 * context is cast to Activity for runOnUiThread, so it must be an Activity.
 */
package eiga.mimasu.videoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.Animation.Anim;
import eiga.mimasu.videoplayer.PlayerLib.VideoActivity;
import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.model.AlbumFile;
import eiga.mimasu.videoplayer.utils.Model;
import eiga.mimasu.videoplayer.utils.thumbnailutils.BitmapCache;
import eiga.mimasu.videoplayer.utils.thumbnailutils.CustomImageView;
import eiga.mimasu.videoplayer.utils.thumbnailutils.ThumbnailCreateor;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The caller's list is stored by reference, and positions and the item count are read from it
     * directly, so the caller must notify the adapter after changing it.
     */
    private ArrayList<AlbumFile> list;
    private Context context;
    private Anim anim;
    private Bitmap bmp;


    public RecentAdapter(Context context, ArrayList<AlbumFile> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_item, parent, false);
        return new RecordingHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final RecordingHolder h = (RecordingHolder) holder;
        anim = new Anim();
        // Final so the thread, the posted runnables and the click listener all capture the model
        // bound here, even after the row is reused.
        final AlbumFile model = list.get(position);

        h.lblVideoDuration.setText(time(model.getDuration()));
        final long videoId = model.getId();
        // What the lookup posts is shown only while the row is still bound to this video.
        h.imgVideoImage.setTag(model.getPath());

        // The cache lookup runs on a new thread for every bind. Either answer is posted back with
        // runOnUiThread because views may only be changed on the main thread.
        new Thread(){
            public void run(){
                final Bitmap thumb = BitmapCache.GetInstance().GetBitmapFromMemoryCache(model.getPath());

                if(thumb!=null)
                {

                    Activity activity = (Activity) context;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (model.getPath().equals(h.imgVideoImage.getTag())) {
                                h.imgVideoImage.setImageBitmap(thumb);
                            }
                        }
                    });


                }
                else {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Work starts only if the row still shows this path and
                            // cancelPotentialWork returns true for this video id; otherwise the
                            // view is left as it is.
                            if (model.getPath().equals(h.imgVideoImage.getTag()) && ThumbnailCreateor.cancelPotentialWork(videoId, h.imgVideoImage)) {

                                final ThumbnailCreateor.BitmapWorkerTask task = new ThumbnailCreateor.BitmapWorkerTask(h.imgVideoImage, context.getContentResolver(), model.getPath());
                                // The view is given a drawable built around the task, which ties
                                // that task to this view.
                                final ThumbnailCreateor.AsyncDrawable asyncDrawable = new ThumbnailCreateor.AsyncDrawable(context.getResources(), bmp, task);
                                h.imgVideoImage.setImageDrawable(asyncDrawable);
                                // The task receives the id as a string first and the path second.
                                task.execute(String.valueOf(videoId), model.getPath());

                            }
                        }
                    });
                }

            }
        }.start();

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(context, VideoActivity.class);
                intent.putExtra(Model.Path,model.getPath());
                intent.putExtra(Model.Title,model.getTitle());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Splits a millisecond count into hours, minutes and seconds, and shows hours only when they
     * are nonzero. For example, 3,725,000 ms gives 3725 s, so sec 5, min 2, hour 1, printed
     * "01:02:05"; 65,000 ms gives "01:05".
     */
    public String time(long milliseconds) {
        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (1000 * 60)) % 60;
        long hour = (milliseconds / (1000 * 60 * 60)) % 24;

        return hour > 0 ? String.format("%02d:%02d:%02d", hour, min, sec)
                : String.format("%02d:%02d", min, sec);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's image and duration views once, when the row is created, and keeps them
     * for every later bind.
     */
    class RecordingHolder extends RecyclerView.ViewHolder {
        private CustomImageView imgVideoImage;
        public TextView lblVideoDuration;

        RecordingHolder(View itemView) {
            super(itemView);
            lblVideoDuration = itemView.findViewById(R.id.lblVideoDuration);
            imgVideoImage = itemView.findViewById(R.id.imgVideoImage);
        }
    }

}
