/*
 * Binds AlbumFile videos to rows showing title, size, duration, resolution and a thumbnail, and
 * gives each row a menu dialog to share, delete, rename or show details. Thumbnails load the same
 * way as in RecentAdapter: a background thread checks BitmapCache by path, then posts either the
 * cached bitmap or a new BitmapWorkerTask to the main thread. Either step is guarded by the path
 * in the image's tag. A row tap opens VideoActivity. The menu button builds a fresh dialog each
 * time, and its actions change the file on disk, tell the media store, then edit the shared list
 * and notify the adapter. Dialogs and their views live in adapter fields that every row's menu
 * overwrites.
 */
package eiga.mimasu.videoplayer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdLayout;

import eiga.mimasu.videoplayer.Ads.FacebookAdsManage;
import eiga.mimasu.videoplayer.PlayerLib.VideoActivity;
import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.activity.MainActivity;
import eiga.mimasu.videoplayer.model.AlbumFile;
import eiga.mimasu.videoplayer.utils.Converters;
import eiga.mimasu.videoplayer.utils.Model;
import eiga.mimasu.videoplayer.utils.thumbnailutils.BitmapCache;
import eiga.mimasu.videoplayer.utils.thumbnailutils.CustomImageView;
import eiga.mimasu.videoplayer.utils.thumbnailutils.ThumbnailCreateor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, kept by reference: delete removes entries from it and rename edits its
     * entries in place.
     */
    ArrayList<AlbumFile> list;
    /**
     * Cast to Activity for runOnUiThread, so it must be an Activity; it also starts activities and
     * owns the dialogs and toasts.
     */
    Context context;
    Bitmap bmp;
    /**
     * Only the latest menu, info or rename dialog is held; opening one from any row replaces the
     * field, and each handler dismisses whatever the field holds when it runs.
     */
    private Dialog moreDialog, infoDialog;
    private Dialog renameDialog;
    /**
     * btnBack is shared: the menu sets it to its own back button, and the info dialog later points
     * it at the info back button.
     */
    private ImageView btnBack, btnDelete, btnShare, btnInfo, btnRename;
    private TextView lblFile, lblDate, lblResolution, lblLength, lblLocation, lblSize;
    /**
     * Reread from shared preferences each time the menu opens, so a changed setting takes effect
     * on the next open.
     */
    private boolean isSubscribe = false;

    public VideoAdapter(Context context, ArrayList<AlbumFile> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new RecordingHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final RecordingHolder h = (RecordingHolder) holder;
        // Final so the thread, the posted runnables and every listener below act on the model
        // bound here, even after the row is reused.
        final AlbumFile model = list.get(position);

        h.lblTitle.setText(model.getTitle());
        h.lblSize.setText(Converters.BytesToMb(String.valueOf(model.getSize())));
        h.lblDuration.setText(time(model.getDuration()));
        // Width first, then height; for example, 1920 and 1080 show as "1920x1080".
        h.lblResolution.setText(model.getWidth() + "x" + model.getHeight());

        final long videoId = model.getId();
        // What the lookup posts is shown only while the row is still bound to this video.
        h.imgVideoImage.setTag(model.getPath());

        new Thread(){
            public void run(){
                // Returns the cached bitmap for this path, or null on a miss, which leads to the
                // task branch below.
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

                    // The view is changed and the task started on the main thread, too.
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The task is created only if the row still shows this path and
                            // cancelPotentialWork returns true for this id.
                            if (model.getPath().equals(h.imgVideoImage.getTag()) && ThumbnailCreateor.cancelPotentialWork(videoId, h.imgVideoImage)) {

                                final ThumbnailCreateor.BitmapWorkerTask task = new ThumbnailCreateor.BitmapWorkerTask(h.imgVideoImage, context.getContentResolver(), model.getPath());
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
                // The player receives the path and title under the Model keys, read from the model
                // captured at this bind.
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra(Model.Path, model.getPath());
                intent.putExtra(Model.Title, model.getTitle());
                context.startActivity(intent);
            }
        });
        h.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt on every tap and cannot be cancelled, so it closes only
                // through the dismiss calls in its buttons' handlers.
                moreDialog = new Dialog(context);
                moreDialog.setContentView(R.layout.dialog_more);
                moreDialog.setCancelable(false);
                moreDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                moreDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                moreDialog.getWindow().setGravity(Gravity.CENTER);

                // When removeAds is true the ad container is hidden; otherwise it is shown and a
                // square native ad is loaded into it with the menu's ad layout.
                isSubscribe = MainActivity.sharedpreferences.getBoolean(MainActivity.removeAds, false);
                if (isSubscribe){
                    moreDialog.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                }else {
                    moreDialog.findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
                    FacebookAdsManage.getInstance().loadFacebookSquareAd(context, (NativeAdLayout) moreDialog.findViewById(R.id.native_ad_container), R.layout.native_facebook_square_more_dialog);
                }

                btnBack = moreDialog.findViewById(R.id.btnBack);
                btnShare = moreDialog.findViewById(R.id.btnShare);
                btnDelete = moreDialog.findViewById(R.id.btnDelete);
                btnRename = moreDialog.findViewById(R.id.btnRename);
                btnInfo = moreDialog.findViewById(R.id.btnInfo);

                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moreDialog.dismiss();
                    }
                });

                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is scanned first so the callback receives a content Uri for it;
                        // the share intent is built in that callback, with the Uri as its stream.
                        MediaScannerConnection.scanFile(context, new String[]{model.getPath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_text)));

                            }
                        });
                        // The menu closes at once and does not wait for the scan to finish.
                        moreDialog.dismiss();
                    }
                });

                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(model.getPath());
                        // If delete returns false nothing else happens and the menu stays open.
                        boolean deleted = file.delete();
                        if (deleted){

                            // From KitKat on, the removed path is rescanned so the media store
                            // drops it; older levels get a media-mounted broadcast for the whole
                            // external storage root.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                MediaScannerConnection.scanFile(context, new String[]{model.getPath()}, null, null);
                            } else {
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }

                            // the bound position goes stale after earlier removals
                            int currentPosition = h.getAdapterPosition();
                            // If the row is no longer in the adapter, the list is left unchanged.
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                list.remove(currentPosition);
                                notifyItemRemoved(currentPosition);
                            }
                            moreDialog.dismiss();
                        }

                    }
                });

                btnRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The menu is closed before the rename dialog is built, so only one dialog
                        // is showing.
                        moreDialog.dismiss();

                        renameDialog = new Dialog(context);
                        renameDialog.setContentView(R.layout.dialog_rename_video);
                        renameDialog.setCancelable(false);
                        renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        renameDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                        renameDialog.getWindow().setGravity(Gravity.CENTER);

                        final EditText editText = renameDialog.findViewById(R.id.txtRename);
                        TextView cancelButton = renameDialog.findViewById(R.id.btnCancel);
                        // The gradient is sized from the text the layout already holds, so it must
                        // run after findViewById and before any text change.
                        gradientTextView(cancelButton);
                        TextView okButton = renameDialog.findViewById(R.id.btnOk);
                        gradientTextView(okButton);

                        final File file = new File(model.getPath());
                        String fileName = file.getName();
                        final int dot = fileName.lastIndexOf(".");
                        // The edit box holds only the base name. For example, "clip.mp4" shows
                        // "clip", and the extension is added back on OK; a name without a dot
                        // shows whole and has no extension.
                        editText.setText(dot < 0 ? fileName : fileName.substring(0, dot));

                        // Asks for the keyboard to show whenever the dialog's window has focus.
                        renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                renameDialog.dismiss();
                            }
                        });

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String parentPath = file.getParentFile().getAbsolutePath();
                                String filePath = file.getAbsolutePath();
                                // The extension, taken from the file's name, keeps its dot. For
                                // example, "/sdcard/Movies/clip.mp4" gives ".mp4", and typing
                                // "trip" gives "/sdcard/Movies/trip.mp4" in the same folder.
                                String fileExtension = dot < 0 ? "" : fileName.substring(dot);
                                // The typed text is used as it is; for example, an empty entry
                                // gives a name made only of the extension.
                                String newFilePath = parentPath + "/" + editText.getText().toString() + fileExtension;
                                File newFile = new File(newFilePath);
                                // A name that another file holds is refused, so that file is not
                                // overwritten; the file's own name, in any case, is no other file.
                                if ((!newFile.exists() || newFilePath.equalsIgnoreCase(filePath)) && file.renameTo(newFile)) {

                                    // After a successful rename the old path's row is deleted from
                                    // the external files table by its DATA column, and a scan
                                    // broadcast asks the media store to index the new file.
                                    context.getApplicationContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri contentUri = Uri.fromFile(newFile);
                                    mediaScanIntent.setData(contentUri);
                                    context.getApplicationContext().sendBroadcast(mediaScanIntent);
                                    // The model takes the new path and, as its title, the full new
                                    // file name including the extension, so later taps and menu
                                    // actions use the renamed file.
                                    model.setPath(newFilePath);
                                    model.setTitle(newFile.getName());
                                    Toast.makeText(context, "SuccessFull!", Toast.LENGTH_SHORT).show();
                                    } else {
                                    // Reached when the name is taken or renameTo returns false;
                                    // the file and model keep their old values.
                                    Toast.makeText(context, "Oops! rename failed", Toast.LENGTH_SHORT).show();
                                }

                                // Runs on success and on failure alike, redrawing every row.
                                notifyDataSetChanged();
                                renameDialog.dismiss();
                            }
                        });

                        renameDialog.show();


                    }
                });

                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu is closed before the info dialog is built.
                        moreDialog.dismiss();

                        infoDialog = new Dialog(context);
                        infoDialog.setContentView(R.layout.dialog_info);
                        infoDialog.setCancelable(false);
                        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        infoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                        infoDialog.getWindow().setGravity(Gravity.CENTER);

                        btnBack = infoDialog.findViewById(R.id.btnBack);
                        btnBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                infoDialog.dismiss();
                            }
                        });

                        lblFile = infoDialog.findViewById(R.id.lblFile);
                        lblFile.setText(model.getTitle());

                        lblLocation = infoDialog.findViewById(R.id.lblLocation);
                        lblLocation.setText(model.getPath());

                        lblSize = infoDialog.findViewById(R.id.lblSize);
                        lblSize.setText(Converters.BytesToMb(String.valueOf(model.getSize())));

                        lblDate = infoDialog.findViewById(R.id.lblDate);
                        // The date comes from the file's modification time on disk, not from the
                        // model.
                        File file = new File(model.getPath());
                        // h counts hours 1 to 12, so 12:15 in the afternoon prints as "12:15 PM".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd h:mm a");
                        lblDate.setText(dateFormat.format(file.lastModified()));

                        lblResolution = infoDialog.findViewById(R.id.lblResolution);
                        lblResolution.setText(model.getWidth() + "x" + model.getHeight());

                        lblLength = infoDialog.findViewById(R.id.lblLength);
                        // Uses the same formatting as the row's duration label.
                        lblLength.setText(time(model.getDuration()));

                        infoDialog.show();
                    }
                });

                moreDialog.show();

            }
        });
    }

    /**
     * Same split as the row label. For example, 7,384,000 ms gives 7384 s, so sec 4, min 3, hour
     * 2, printed "02:03:04"; 59,999 ms gives 59 s, printed "00:59".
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
     * Looks up the row's views once, when the row is created; every later bind reuses them.
     */
    class RecordingHolder extends RecyclerView.ViewHolder {

        public CustomImageView imgVideoImage;
        public TextView lblTitle, lblDuration, lblSize, lblResolution;
        private ImageView btnMore;

        RecordingHolder(View itemView) {
            super(itemView);
            imgVideoImage = itemView.findViewById(R.id.imgVideoImage);
            lblTitle = itemView.findViewById(R.id.lblTitle);
            lblDuration = itemView.findViewById(R.id.lblDuration);
            lblSize = itemView.findViewById(R.id.lblSize);
            lblResolution = itemView.findViewById(R.id.lblResolution);
            btnMore = itemView.findViewById(R.id.btnMore);
        }
    }

    /**
     * Shades the text with a two-color gradient that runs from the origin to (text width, text
     * size), so it also slants downward. CLAMP repeats the end colors past either end. The width
     * is measured from the text at call time, so a later text change keeps the old span.
     */
    private void gradientTextView(TextView textView) {
        TextPaint paint = textView.getPaint();
        float width = paint.measureText(textView.getText().toString());

        Shader textShader = new LinearGradient(0, 0, width, textView.getTextSize(),
                new int[]{
                        Color.parseColor("#85E9FC"),
                        Color.parseColor("#73ABFA"),
                }, null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);
    }


}
