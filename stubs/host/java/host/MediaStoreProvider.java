/*
 * Stand-in for Android's media store (authority "media"), which Robolectric does not have: one
 * SQLite table of video rows behind both MediaStore.Video.Media.EXTERNAL_CONTENT_URI and
 * MediaStore.Files.getContentUri("external"), and the device scanner's scan of one file. It is
 * the host's part, used by the tests and by the start (AppStart), not by the app.
 */
package host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import com.drew.imaging.FileType;
import com.drew.imaging.FileTypeDetector;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import org.robolectric.Robolectric;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "video";

    private SQLiteDatabase db;

    /**
     * Puts the store in place for this application: the provider under "media", and a receiver
     * that scans the file of each ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
     */
    public static void install(Context context) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(context, intent.getData().getPath());
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Scans one file as the device's scanner does: a video file that exists gets its row (kept
     * under the same id when it had one), a path that no longer exists loses its row. Returns the
     * row's content Uri, or null when the path has none.
     */
    public static Uri scan(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] selectionArgs = {path};
        File file = new File(path);
        if (!file.isFile()) {
            resolver.delete(videos, MediaStore.MediaColumns.DATA + "=?", selectionArgs);
            return null;
        }
        ContentValues values = readVideo(file);
        if (values == null) {
            return null;
        }
        try (Cursor cursor = resolver.query(videos, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", selectionArgs, null)) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                resolver.update(videos, values, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(id)});
                return ContentUris.withAppendedId(videos, id);
            }
        }
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return resolver.insert(videos, values);
    }

    /**
     * The row of a video file, its duration and frame size read from the file itself; null when
     * the file is no video.
     */
    private static ContentValues readVideo(File file) {
        ContentValues values = new ContentValues();
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            FileType fileType = FileTypeDetector.detectFileType(in);
            if (fileType.getMimeType() == null || !fileType.getMimeType().startsWith("video/")) {
                return null;
            }
            readDurationAndSize(in, values);
        } catch (IOException e) {
            return null;
        }
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    /**
     * An MP4's duration in milliseconds and its frame size.
     */
    private static void readDurationAndSize(InputStream in, ContentValues values) {
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(in);
            Mp4Directory movie = metadata.getFirstDirectoryOfType(Mp4Directory.class);
            if (movie != null && movie.containsTag(Mp4Directory.TAG_DURATION)) {
                values.put(MediaStore.Video.VideoColumns.DURATION,
                        movie.getLong(Mp4Directory.TAG_DURATION) * 1000 / movie.getLong(Mp4Directory.TAG_TIME_SCALE));
            }
            Mp4VideoDirectory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
            if (video != null) {
                values.put(MediaStore.Video.VideoColumns.WIDTH, video.getInt(Mp4VideoDirectory.TAG_WIDTH));
                values.put(MediaStore.Video.VideoColumns.HEIGHT, video.getInt(Mp4VideoDirectory.TAG_HEIGHT));
            }
        } catch (Exception e) {
            // unreadable metadata: the row keeps the zeros of the columns not read
        }
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT UNIQUE, _display_name TEXT, bucket_display_name TEXT,"
                        + " _size INTEGER, duration INTEGER DEFAULT 0, width INTEGER DEFAULT 0,"
                        + " height INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, db.insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }
}
