package com.mitevan.dailylearn.model.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.mitevan.lib_basic.volley.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The image loader of the legacy API: Volley's ImageLoader over the memory cache
 * (BitmapLruImageCache) and, for CacheType.DISK, a folder of compressed files behind it.
 */
public class ImageCacheManager {

    public enum CacheType {
        DISK, MEMORY
    }

    private static ImageCacheManager instance;
    private static RequestQueue queue;

    /** Applied to the memory cache at init: narrower bitmaps are scaled up to it. */
    public int minWidth;
    public BitmapLruImageCache mBitmapCache;
    public DiskImageCache mDistCache;
    private ImageLoader mImageLoader;

    public static ImageCacheManager getInstance() {
        if (instance == null) instance = new ImageCacheManager();
        return instance;
    }

    /**
     * @param cacheBytes memory cache size; cacheDir holds the disk cache (the app's cache directory
     *                   when null); quality is the JPEG quality of the disk copies.
     */
    public void init(Context context, String uniqueName, int cacheBytes, String cacheDir, int quality, CacheType type) {
        mBitmapCache = new BitmapLruImageCache(cacheBytes);
        mBitmapCache.setMinWidth(minWidth);
        mDistCache = type == CacheType.DISK
                ? new DiskImageCache(new File(cacheDir != null ? cacheDir : context.getCacheDir().getPath(), "images"), quality)
                : null;
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext(), ServerSetting.stack());
        mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                Bitmap bitmap = mBitmapCache.getBitmap(url);
                if (bitmap == null && mDistCache != null) {
                    bitmap = mDistCache.getBitmap(url);
                    if (bitmap != null) mBitmapCache.putBitmap(url, bitmap);
                }
                return bitmap;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mBitmapCache.putBitmap(url, bitmap);
                if (mDistCache != null) mDistCache.putBitmap(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /** Bitmaps kept as JPEG files named after the key's hash; success turns false on a miss. */
    public static class DiskImageCache implements ImageLoader.ImageCache {

        public boolean success = true;
        private File dir;
        private int quality;

        DiskImageCache(File dir, int quality) {
            this.dir = dir;
            this.quality = quality;
            dir.mkdirs();
        }

        @Override
        public Bitmap getBitmap(String url) {
            File file = new File(dir, Integer.toHexString(url.hashCode()));
            Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (bitmap == null) success = false;
            return bitmap;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            try {
                FileOutputStream out = new FileOutputStream(new File(dir, Integer.toHexString(url.hashCode())));
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
