/*
 * Loads images through Glide into an ImageView or a LoadingListener, from URLs passed through
 * ServerSetting.apply, from file paths, File objects or resource ids. Every display method first
 * returns without loading when the context is an Activity that is finishing. The listener variants
 * turn Glide target callbacks into start, fail and complete events, reducing a GIF to one Bitmap
 * with drawableToBitmap. Cache size and clearing go to FileManager and Glide.
 */
package com.mitevan.lib_basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.mitevan.lib_basic.volley.ServerSetting;

import java.io.File;

/**
 * intro: 图片加载工具
 */
public class ImageManager {

    /**
     * Callbacks for the listener-based loaders; onLoadingComplete receives the uri as passed in,
     * not the result of ServerSetting.apply.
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
        // Sums the Glide photo cache folder recursively, in bytes; FileManager turns any error
        // into 0.
        return FileManager.getAutoFileOrFilesSize(Glide.getPhotoCacheDir(context).getPath());
    }

    /**
     * 清除缓存
     */
    public static void clear(final Context context) {
        // The work runs on a new thread, so the method returns before the caches are emptied and
        // callers get no completion signal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
                Glide.get(context).clearMemory();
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
        // A finishing Activity is skipped so no load starts for a screen that is closing; other
        // contexts always load.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        Glide.with(context).load(ServerSetting.apply(url)).into(imageView);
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
        Glide.with(context).load(uri).into(imageView);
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
        Glide.with(context).load(imageFile).into(imageView);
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
        // Boxing to Integer selects Glide's resource-id load overload.
        Glide.with(context).load(Integer.valueOf(id)).into(imageView);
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
        // defaultResId is shown in the view while the GIF loads.
        Glide.with(context).load(ServerSetting.apply(url)).asGif().placeholder(defaultResId).into(imageView);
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
        // asBitmap hands a decoded Bitmap to a SimpleTarget that has no view, so the listener
        // decides what to show.
        Glide.with(context).load(ServerSetting.apply(uri)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                loadingListener.onLoadingComplete(uri, resource);
            }

            // Only calls the parent; clearing is not reported to the listener.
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
        Glide.with(context).load(ServerSetting.apply(uri)).asGif().into(new SimpleTarget<GifDrawable>() {
            @Override
            public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                // Only the frame the GifDrawable draws at this moment is captured, so the listener
                // receives a still image.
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
     * Renders at intrinsic size; a 100 by 50 opaque drawable gives an RGB_565 bitmap of 10000
     * bytes, while any translucency selects ARGB_8888 at 20000 bytes.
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
        // setBounds is needed because draw paints only inside the drawable's current bounds, which
        // can differ from its intrinsic size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
