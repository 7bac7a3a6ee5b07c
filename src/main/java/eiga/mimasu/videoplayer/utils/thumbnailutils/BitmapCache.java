/*
 * GetInstance lazily builds one LruCache for the process. sizeOf reports each bitmap in kilobytes,
 * matching the kilobyte limit, so the cache evicts the least recently used thumbnails once their
 * total passes that limit.
 */
package eiga.mimasu.videoplayer.utils.thumbnailutils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Video thumbnails in memory, keyed by the video's path; an eighth of the heap at most.
 */
public class BitmapCache {

    private static BitmapCache instance;
    private final LruCache<String, Bitmap> memoryCache;

    private BitmapCache() {
        // With a 256 MB heap limit: 262144 KB / 8 = 32768 KB.
        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCache GetInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap GetBitmapFromMemoryCache(String path) {
        return memoryCache.get(path);
    }

    public void AddBitmapToMemoryCache(String path, Bitmap bitmap) {
        // An existing entry for the path is kept, not replaced.
        if (GetBitmapFromMemoryCache(path) == null) {
            memoryCache.put(path, bitmap);
        }
    }
}
