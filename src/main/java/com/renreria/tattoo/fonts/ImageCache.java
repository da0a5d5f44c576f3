/*
 * Process-wide cache of decoded asset bitmaps, made lazily by getInstance under a lock. A hit is
 * returned at once. A miss returns null and is decoded on one background thread, then stored in
 * the cache. The result is then posted to the main thread and set on the request's ImageView, but
 * only if the view's tag still names that path. The cache is bounded by bitmap bytes rather than
 * by entry count.
 */
package com.renreria.tattoo.fonts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one cache of decoded asset images, least recently used dropped first. A miss is
 * decoded off the main thread and handed to the request's view if the view still waits for it.
 */
public class ImageCache {

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static ImageCache instance;

    private final Resources resources;
    /**
     * A single thread decodes the misses one after another. A path requested again before its
     * first decode is cached is decoded again.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * Results come back through this handler because an ImageView may only be changed on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is an eighth of the heap limit, in bytes; a 256 MB heap limit, for example, allows
     * 32 MB of bitmaps. sizeOf weighs each entry by its bitmap's byte count.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageCache(Context context) {
        // The application context's resources are kept, so the singleton holds no reference to an
        // activity.
        resources = context.getApplicationContext().getResources();
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset at path. Otherwise returns null and decodes it in
     * the background; the request's view then gets it only while its tag still equals path, and
     * its tag is cleared.
     */
    public BitmapDrawable getDrawable(final String path, final ImageRequest request) {
        BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(path);
                if (drawable == null) {
                    return;
                }
                cache.put(path, drawable);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops the result if the view has since been given another
                        // tag. Clearing the tag marks the request as served.
                        if (path.equals(request.view.getTag())) {
                            request.view.setImageDrawable(drawable);
                            request.view.setTag(null);
                        }
                    }
                });
            }
        });
        return null;
    }

    /** Decodes the asset, halved as often as needed to fit within TextureLimits; null if unreadable. */
    private BitmapDrawable decode(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions into options; no pixels are decoded.
            options.inJustDecodeBounds = true;
            InputStream in = resources.getAssets().open(path);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // inSampleSize doubles until both sides fit the limits. For example, a 5000×3000 image
            // with 2048 limits goes from 1 to 2 (2500 is still too wide) to 4, which decodes at
            // 1250×750.
            while (options.outWidth / options.inSampleSize > TextureLimits.maxWidth
                    || options.outHeight / options.inSampleSize > TextureLimits.maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = resources.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // decodeStream returns null for data it cannot decode, and null is then returned in
            // place of a drawable.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
