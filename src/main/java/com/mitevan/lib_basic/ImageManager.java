package com.mitevan.lib_basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.d.d.e.b_2;
import com.b.a.h.a.c_2;
import com.b.a.h.b.j;
import com.b.a.l;

import java.io.File;

/**
 * intro: 图片加载工具
 */
public class ImageManager {

    /**
     * Callback for listener-based loads; onLoadingComplete gets back the uri that was requested.
     */
    public interface LoadingListener {

        void onLoadingStarted();
        void onLoadingFailed();
        void onLoadingComplete(String url, Bitmap bitmap);
    }

    /**
     * 获取缓存大小，单位B
     *
     * @param context context
     * @return 缓存大小
     */
    public static long getCacheSize(Context context) {
        // Size in bytes, summed recursively over the cache folder by FileManager.
        return FileManager.getAutoFileOrFilesSize(l.a(context).getPath());
    }

    /**
     * 清除缓存
     */
    public static void clear(final Context context) {
        // Runs on a new thread so the caller returns at once; nothing reports when clearing
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                l.b(context).l();
                l.b(context).k();
            }
        }).start();
    }

    /**
     * 显示图片
     *
     * @param context context
     * @param url      图片的链接
     * @param imageView 显示该图片的ImageView
     */
    public static void displayImage(Context context, String url, ImageView imageView) {
        // A finishing Activity gets no load; any other Context always proceeds.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        l.c(context).a(url).a(imageView);
    }

    /**
     * 显示本地图片
     *
     * @param context context
     * @param path 本地图片路径
     * @param imageView 显示该图片的ImageView
     */
    public static void displayImageFromPath(Context context, String path, ImageView imageView) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        String uri = "file://"+path;
        l.c(context).a(uri).a(imageView);
    }

    /**
     * 显示本地图片
     *
     * @param context context
     * @param imageFile imageFile
     * @param imageView 显示该图片的ImageView
     */
    public static void displayImageFromFile(Context context, File imageFile, ImageView imageView) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        l.c(context).a(imageFile).a(imageView);
    }

    /**
     * 从resource id获取图片
     *
     * @param context context
     * @param id resource id
     * @param imageView 显示该图片的ImageView
     */
    public static void displayImageFromResourceId(Context context, int id, ImageView imageView) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // Boxed explicitly so the Integer overload is chosen rather than one taking another type.
        l.c(context).a(Integer.valueOf(id)).a(imageView);
    }

    /**
     * 显示Gif
     *
     * @param context context
     * @param url 图片的链接
     * @param defaultResId  默认图
     * @param imageView 显示该图片的ImageView
     */
    public static void displayGif(Context context, String url, int defaultResId, ImageView imageView) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        l.c(context).a(url).p().j(defaultResId).a(imageView);
    }

    /**
     * 异步加载图片：模拟UIL，但其实加载的是glide的图片
     *
     * @param context context
     * @param uri 需要加载的图片的链接
     * @param loadingListener 成功/失败/开始加载的回调
     */
    public static void displayImage(final Context context, final String uri, final LoadingListener loadingListener) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // loadingListener must be non-null; start, failure and success are all forwarded to it.
        l.c(context).a(uri).j().b(new j<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                loadingListener.onLoadingComplete(uri, resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                loadingListener.onLoadingStarted();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                loadingListener.onLoadingFailed();
            }
        });
    }

    /**
     * 异步加载gif图片，当然也可以为一般图片
     *
     * @param context context
     * @param uri 需要加载的图片的链接
     * @param loadingListener 成功/失败/开始加载的回调
     */
    public static void displayGif(final Context context, final String uri, final LoadingListener loadingListener) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        l.c(context).a(uri).p().b(new j<b_2>() {
            @Override
            public void onResourceReady(b_2 resource, c_2<? super b_2> glideAnimation) {
                // The loaded resource is flattened into one Bitmap before reaching the listener.
                Bitmap bitmap = drawableToBitmap(resource);
                loadingListener.onLoadingComplete(uri, bitmap);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                loadingListener.onLoadingStarted();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                loadingListener.onLoadingFailed();
            }
        });
    }

    /**
     * Draws the drawable at its intrinsic size. Non-opaque uses ARGB_8888, opaque RGB_565 at half
     * the bytes: 100x100 is 40000 versus 20000 bytes. createBitmap throws when a side is not
     * positive.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
