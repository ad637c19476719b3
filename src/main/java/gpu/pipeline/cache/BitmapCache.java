/*
 * Keeps decoded bitmaps in an LruCache keyed by path and evicts the least recently used entries
 * once their total byte count exceeds the limit. getDefault lazily creates the one shared
 * instance. get and put ignore null keys and values.
 */
package gpu.pipeline.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by path, bounded by their byte size. One shared instance is every filter's
 * default.
 */
public class BitmapCache {
    private static BitmapCache shared;

    public final LruCache<String, Bitmap> cache;

    public BitmapCache(int maxBytes) {
        // sizeOf counts bytes, so maxBytes is a byte budget rather than an entry count.
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * synchronized, so two threads can never create two shared instances.
     */
    public static synchronized BitmapCache getDefault() {
        if (shared == null) {
            // An eighth of the heap limit, capped at 32 MiB. A 128 MiB heap gives 16 MiB, and a
            // 512 MiB heap still gets 32 MiB, which also keeps the int cast in range.
            shared = new BitmapCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 << 20));
        }
        return shared;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
