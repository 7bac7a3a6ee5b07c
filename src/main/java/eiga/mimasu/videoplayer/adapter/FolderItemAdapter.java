/*
 * Binds a list of AlbumFile videos to rows showing title, size, duration and resolution. Each
 * row's thumbnail is fetched on a background thread from a bitmap cache, or else by a
 * ThumbnailCreateor task started on the UI thread. Tapping a row opens the video in VideoActivity.
 * The more button opens a dialog that can share, delete, rename or describe the file, and shows an
 * ad unless the removeAds preference is true. Delete removes the entry from the list and rename
 * edits it in place, so every row and dialog reads from that one list.
 */
package eiga.mimasu.videoplayer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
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

public class FolderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Rows read entries by position. Delete removes entries from this list, and rename changes an
     * entry's path and title in place.
     */
    ArrayList<AlbumFile> list;
    Context context;
    /**
     * Bitmap handed to each AsyncDrawable, which is shown on the row's image view while its
     * thumbnail task runs.
     */
    Bitmap bmp;
    /**
     * Labels of the info dialog, looked up again each time that dialog opens, so they always point
     * at the newest info dialog.
     */
    private TextView lblSize,lblResolution,lblFile,lblLocation,lblLength,lblDate;

    /**
     * Shared by all rows: each tap on a more button replaces this dialog, and the delete and share
     * handlers dismiss whichever one is stored here.
     */
    private Dialog moreDialog;
    /**
     * Buttons of the more dialog. btnBack is later reassigned to the info dialog's back button
     * when that dialog opens.
     */
    private ImageView btnBack,btnShare,btnDelete,btnRename,btnInfo;
    private Dialog infoDialog,renameDialog;

    public static final int TYPE_ITEM_ONE = 1;
    public static final int TYPE_ITEM_TWO = 2;
    /**
     * Refreshed from the shared preferences each time a more dialog opens; it decides whether the
     * ad container is shown.
     */
    private  boolean isSubscribe=false;

    public FolderItemAdapter(Context context, ArrayList<AlbumFile> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item, parent, false);

        return new RecordingHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecordingHolder recordingHolder = (RecordingHolder) holder;
        final AlbumFile fileModel = list.get(position);
        recordingHolder.lblTitle.setText(fileModel.getTitle());
        // Converters.BytesToMb takes the byte count as a string, so the long size is converted
        // first.
        recordingHolder.lblSize.setText(Converters.BytesToMb(String.valueOf(fileModel.getSize())));
        // Formats the duration with time() below, e.g. 125000 ms shows as "02:05".
        recordingHolder.lblDuration.setText(time(fileModel.getDuration()));
        recordingHolder.lblResolution.setText(fileModel.getWidth()+"x"+fileModel.getHeight());

            // The video id is passed both to the check for work already pending on the view and to
            // the new thumbnail task.
            final long videoId = fileModel.getId();
            // What the lookup posts is shown only while the row is still bound to this video.
            recordingHolder.imgVideoImage.setTag(fileModel.getPath());
            // The cache lookup runs on this background thread. Every view change is posted back
            // with runOnUiThread, which needs the context to be an Activity because of the cast.
            Thread thumb = new Thread() {
                @Override
                public void run() {

                    // The cache is keyed by file path, so a renamed file is looked up under its
                    // new path.
                    final Bitmap cached = BitmapCache.GetInstance().GetBitmapFromMemoryCache(fileModel.getPath());
                    if (cached != null) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fileModel.getPath().equals(recordingHolder.imgVideoImage.getTag())) {
                                    recordingHolder.imgVideoImage.setImageBitmap(cached);
                                }

                            }
                        });

                    } else {

                        // The view is changed and the task started on the main thread, too.
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The task starts only if the row still shows this path and
                                // cancelPotentialWork, given the id and the view, returns true.
                                // Otherwise nothing changes on the view.
                                if (fileModel.getPath().equals(recordingHolder.imgVideoImage.getTag()) && ThumbnailCreateor.cancelPotentialWork(videoId, recordingHolder.imgVideoImage)) {

                                    final ThumbnailCreateor.BitmapWorkerTask task = new ThumbnailCreateor.BitmapWorkerTask(recordingHolder.imgVideoImage,
                                            context.getContentResolver(), fileModel.getPath());
                                    // The drawable holds bmp and a reference to the task. It is
                                    // set on the view before execute so the view already carries
                                    // the task when work begins.
                                    ThumbnailCreateor.AsyncDrawable downloadedDrawable = new ThumbnailCreateor.AsyncDrawable(context.getResources(), bmp, task);
                                    recordingHolder.imgVideoImage.setImageDrawable(downloadedDrawable);
                                    // The task receives the id as a string, followed by the path.
                                    task.execute(String.valueOf(videoId),fileModel.getPath());

                                }
                            }
                        });
                    }
                }
            };
            // Start thread
            thumb.start();

        recordingHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tapped video's path at error level under the tag "Test".
                Log.e("Test","Video "+fileModel.getPath());
                    Intent intent=new Intent(context,VideoActivity.class);
                    // VideoActivity receives the file path and title as extras under the Model
                    // keys.
                    intent.putExtra(Model.Path,fileModel.getPath());
                    intent.putExtra(Model.Title,fileModel.getTitle());
                    context.startActivity(intent);

            }
        });

        recordingHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap. Since it is not cancelable, back or an
                // outside touch will not close it; only its buttons can.
                moreDialog=new Dialog(context);
                moreDialog.setContentView(R.layout.dialog_more);
                moreDialog.setCancelable(false);
                moreDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                moreDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                moreDialog.getWindow().setGravity(Gravity.CENTER);

                // MainActivity.sharedpreferences is read statically, and a missing key counts as
                // false, so the ad is shown unless the flag was stored as true.
                isSubscribe = MainActivity.sharedpreferences.getBoolean(MainActivity.removeAds, false);
                if (isSubscribe) {
                    moreDialog.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                } else {
                    moreDialog.findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
                    // Loads a square native ad into the dialog's container, using the given layout
                    // for the ad view.
                    FacebookAdsManage.getInstance().loadFacebookSquareAd(context, (NativeAdLayout) moreDialog.findViewById(R.id.native_ad_container), R.layout.native_facebook_square_more_dialog);
                }

                btnBack=(ImageView)moreDialog.findViewById(R.id.btnBack);
                btnShare=(ImageView)moreDialog.findViewById(R.id.btnShare);
                btnDelete=(ImageView)moreDialog.findViewById(R.id.btnDelete);
                btnRename=(ImageView)moreDialog.findViewById(R.id.btnRename);
                btnInfo=(ImageView)moreDialog.findViewById(R.id.btnInfo);

                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreDialog.dismiss();
                    }
                });
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is scanned first, and the share intent is built only in the
                        // completion callback, which supplies the content Uri put in EXTRA_STREAM.
                        MediaScannerConnection.scanFile(context, new String[]{fileModel.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String s, Uri uri) {
                                Intent sharingIntent = new Intent(
                                        Intent.ACTION_SEND);

                                sharingIntent.setType("video/*");
                                // The store link for this app's package goes along as the shared text.
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                context.startActivity(Intent.createChooser(sharingIntent,
                                        context.getString(R.string.share_text)));
                            }
                        });
                        // The more dialog closes straight away, so the share chooser appears
                        // later, once the scan callback runs.
                        moreDialog.dismiss();
                    }
                });

                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the file cannot be deleted, nothing else happens and the more dialog
                        // stays open.
                        if(new File(fileModel.getPath()).delete())
                        {
                            // From KitKat on, only the deleted path is rescanned. Earlier versions
                            // broadcast MEDIA_MOUNTED for the whole external storage directory.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                MediaScannerConnection.scanFile(context, new String[]{fileModel.getPath()}, null, null);
                            } else {
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }
                            // The bound position goes stale once earlier items are removed
                            int currentPosition = recordingHolder.getAdapterPosition();
                            // NO_POSITION means the holder is no longer bound to a row. The list
                            // is then left as it is, though the file is already gone.
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                list.remove(currentPosition);
                                // Only the removed row is announced, so RecyclerView shifts the
                                // rows below it without rebinding the rest.
                                notifyItemRemoved(currentPosition);
                            }

                            moreDialog.dismiss();
                        }

                    }
                });
                btnRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The more dialog closes before the rename dialog is built, so only one
                        // dialog is on screen.
                        moreDialog.dismiss();
                        renameDialog=new Dialog(context);
                        renameDialog.setContentView(R.layout.dialog_rename_video);
                        renameDialog.setCancelable(false);
                        renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        renameDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        renameDialog.getWindow().setGravity(Gravity.CENTER);

                        final EditText editText = (EditText)renameDialog.findViewById(R.id.txtRename);
                        TextView cancelButton = (TextView)renameDialog.findViewById(R.id.btnCancel);
                        TextView okButton = (TextView)renameDialog.findViewById(R.id.btnOk);

                        // file and dot are fixed when the dialog opens and used again when OK is
                        // pressed, so both refer to the name before renaming.
                        final File file = new File(fileModel.getPath());
                        String fileName = file.getName();
                        final int dot = fileName.lastIndexOf(".");
                        // Only the last extension is cut from the prefilled name, e.g.
                        // "clip.final.mp4" shows as "clip.final"; a name without a dot shows whole.
                        editText.setText(dot < 0 ? fileName : fileName.substring(0,dot));
                        // Asks for the soft keyboard to be shown whenever the rename dialog's
                        // window has focus.
                        renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                renameDialog.dismiss();
                            }
                        });

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File parentFolder = file.getParentFile();
                                String filePath = file.getAbsolutePath();
                                // The extension comes from the last dot in the file's name and is
                                // added back, so the user edits only the base name. Example:
                                // "/sdcard/Movies/a.mp4" renamed to "b" becomes
                                // "/sdcard/Movies/b.mp4"; a name without a dot has none.
                                String fileExtension = dot < 0 ? "" : file.getName().substring(dot);
                                // The typed text is used as it is between "/" and the extension,
                                // so empty input gives a name made only of the extension, e.g.
                                // "/sdcard/Movies/.mp4".
                                String newpath = parentFolder.getAbsolutePath()+"/"+editText.getText().toString()+fileExtension;
                                File to = new File(newpath);
                                // A name that another file holds is refused, so that file is not
                                // overwritten; the file's own name, in any case, is no other file.
                                if((!to.exists() || newpath.equalsIgnoreCase(filePath)) && file.renameTo(to))
                                {
                                    // The MediaStore row whose DATA column matches the old path is
                                    // deleted, and the broadcast below asks the scanner to add the
                                    // new file.
                                    context.getApplicationContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                                            MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});

                                    Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    i.setData(Uri.fromFile(to));
                                    context.getApplicationContext().sendBroadcast(i);
                                    // The model is changed in place, so the row, later taps and
                                    // the info dialog use the new path. The title becomes the full
                                    // file name including its extension.
                                    fileModel.setPath(newpath);
                                    fileModel.setTitle(to.getName());

                                    Toast.makeText(context, "SuccessFull!", Toast.LENGTH_SHORT).show();}
                                else{
                                    Toast.makeText(context, "Oops! rename failed", Toast.LENGTH_SHORT).show();}

                                // Runs after both success and failure, so every visible row is
                                // rebound either way.
                                notifyDataSetChanged();

                                renameDialog.dismiss();
                            }
                        });

                        renameDialog.show();
                    }
                });

                btnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The more dialog closes before the info dialog opens, so only one dialog
                        // is on screen.
                        moreDialog.dismiss();
                        infoDialog=new Dialog(context);
                        infoDialog.setContentView(R.layout.dialog_info);
                        infoDialog.setCancelable(false);
                        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        infoDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        infoDialog.getWindow().setGravity(Gravity.CENTER);

                        // Reuses the shared btnBack field for the info dialog's back button,
                        // replacing the more dialog's reference.
                        btnBack=(ImageView)infoDialog.findViewById(R.id.btnBack);
                        btnBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                infoDialog.dismiss();
                            }
                        });

                        lblFile=(TextView)infoDialog.findViewById(R.id.lblFile);
                        lblFile.setText(fileModel.getTitle());

                        lblLocation=(TextView)infoDialog.findViewById(R.id.lblLocation);
                        lblLocation.setText(fileModel.getPath());

                        lblSize=(TextView)infoDialog.findViewById(R.id.lblSize);
                        lblSize.setText(Converters.BytesToMb(String.valueOf(fileModel.getSize())));

                        lblDate=(TextView)infoDialog.findViewById(R.id.lblDate);

                        // The date comes from the file's last-modified time on disk, not from the
                        // model, and is formatted in the default locale.
                        File videoFile = new File(fileModel.getPath());
                        // h is the 1–12 hour, so 12:30 in the afternoon shows as "12:30 PM".
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd h:mm a");
                        lblDate.setText(sdf.format(videoFile.lastModified()));

                        lblResolution=(TextView)infoDialog.findViewById(R.id.lblResolution);
                        // Width and height from the model joined by "x", e.g. 1920 and 1080 show
                        // as "1920x1080".
                        lblResolution.setText(fileModel.getWidth()+"x"+fileModel.getHeight());
                        lblLength=(TextView)infoDialog.findViewById(R.id.lblLength);
                        lblLength.setText(time(fileModel.getDuration()));

                        infoDialog.show();
                    }
                });

                moreDialog.show();
            }
        });

    }
    /**
     * Splits milliseconds into hours, minutes and seconds, each zero-padded to two digits. The
     * hour part is left out when it is zero. For example, 3725000 ms is 3725 s, which gives 5 s,
     * 62 % 60 = 2 min and 1 h, so "01:02:05". 125000 ms gives 5 s, 2 min and 0 h, so "02:05".
     */
    public String time(long millis){
        final long totalSecond = millis / 1000;
        final long seconds = totalSecond % 60;
        final long minutes = totalSecond / 60 % 60;
        final long hour = totalSecond / 3600 % 24;

        if (hour > 0){
            return String.format("%02d:%02d:%02d", hour,minutes,seconds);
        }else{
            return String.format("%02d:%02d", minutes,seconds);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every bind.
     */
    class RecordingHolder extends RecyclerView.ViewHolder {

        public CustomImageView imgVideoImage;
        public TextView lblTitle,lblSize,lblDuration,lblResolution;
        public ImageView btnMore;



        RecordingHolder(View itemView) {
            super(itemView);

            // The image view's tag holds the path the row is bound to, and the thumbnail code
            // checks it before drawing.
            imgVideoImage = (CustomImageView) itemView.findViewById(R.id.imgVideoImage);
            lblTitle  = (TextView)itemView.findViewById(R.id.lblTitle);
            lblDuration=(TextView)itemView.findViewById(R.id.lblDuration);
            lblSize=(TextView)itemView.findViewById(R.id.lblSize);
            lblResolution=(TextView)itemView.findViewById(R.id.lblResolution);
            btnMore=(ImageView)itemView.findViewById(R.id.btnMore);


        }
    }
}
