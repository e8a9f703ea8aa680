package com.mitevan.dailylearn.model.images;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

@SuppressLint("NewApi")
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements
		ImageLoader.ImageCache {

	// Minimum width set for bitmap store in the cache.
	// zero value means no width will be forced. The caller will be responsible
	// for resizing the image in this case.
	public int minWidth;
		
	public boolean success = true;
	
	/**
	 * The maxSize uses the same unit as sizeOf, which is bytes.
	 */
	public BitmapLruImageCache(int maxSize) {
		super(maxSize);
		// no minimum width by default
		minWidth = 0;
	}

	@Override
	public Bitmap getBitmap(String url) {

		if (get(url) == null) { 
			// Records that a lookup missed; nothing in this class sets it back to true.
			success = false;
		}
		return get(url);
	}

	@SuppressLint("NewApi")
	@Override
	protected int sizeOf(String key, Bitmap value) {
		// For example, a 100x50 ARGB_8888 bitmap has 400 bytes per row, giving 20000 bytes.
		return value.getRowBytes() * value.getHeight();
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (minWidth > 0 && null != bitmap) {
			// scale up bitmaps narrower than the minimum width.
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (width < minWidth) {
				// For example, minWidth 200 and width 100 give scale 2.0, so height doubles too
				// and the aspect ratio holds.
				float scale = (float) minWidth / width;
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
		}
		// The scaled bitmap is the one cached, so scaling up uses more of maxSize.
		put(url, bitmap);
	}
}
