package eiga.mimasu.videoplayer.utils.thumbnailutils;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Makes video thumbnails in the background. A view that waits for one holds an AsyncDrawable,
 * which points at the task making it, so a recycled row can cancel work it no longer needs.
 */
public class ThumbnailCreateor {

    /**
     * Cancels the view's running task when it is for another video. Returns whether a new task is
     * needed: false when the view's task already makes this video's thumbnail.
     */
    public static boolean cancelPotentialWork(long id, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            if (bitmapWorkerTask.id == id) {
                return false;
            }
            bitmapWorkerTask.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Executed with the video's id and path: takes a frame of the video, caches it under the path
     * and shows it, if the view still waits for this task.
     */
    public static class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private long id = -1;

        /**
         * The frame is read from the file at the path given to execute, so neither the resolver
         * nor this path is kept.
         */
        public BitmapWorkerTask(ImageView imageView, ContentResolver contentResolver, String path) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            id = Long.parseLong(params[0]);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(params[1]);
                Bitmap bitmap = retriever.getFrameAtTime(-1);
                if (bitmap != null) {
                    BitmapCache.GetInstance().AddBitmapToMemoryCache(params[1], bitmap);
                }
                return bitmap;
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled() || bitmap == null) {
                return;
            }
            ImageView imageView = imageViewReference.get();
            if (imageView != null && getBitmapWorkerTask(imageView) == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public static class AsyncDrawable extends BitmapDrawable {

        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
