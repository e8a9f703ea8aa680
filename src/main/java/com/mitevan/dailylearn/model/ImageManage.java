package com.mitevan.dailylearn.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The essay answer sheets: numbered JPEGs (1.jpg, 2.jpg, ...) in one folder, zipped for upload.
 */
public class ImageManage {

    /** Longest side of a stored answer sheet, in pixels. */
    private static final int MAX_SIDE = 1600;

    /**
     * Stores the picture from the gallery uri (or, when uri is null, the camera file srcPath) at
     * destPath as a JPEG no larger than MAX_SIDE.
     */
    public static void saveShenlunImage(Context context, Uri uri, String srcPath, String destPath) {
        try {
            // a gallery picture is read once, then measured and decoded from memory
            byte[] data = null;
            if (uri != null) {
                InputStream in = context.getContentResolver().openInputStream(uri);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    for (int len; (len = in.read(buffer)) > 0; ) bytes.write(buffer, 0, len);
                } finally {
                    in.close();
                }
                data = bytes.toByteArray();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(data, srcPath, options);
            int source = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (source / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(data, srcPath, options);
            if (bitmap == null) return;
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longest > MAX_SIDE) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * MAX_SIDE / longest),
                        Math.max(1, bitmap.getHeight() * MAX_SIDE / longest), true);
            }
            FileOutputStream out = new FileOutputStream(destPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Bitmap decode(byte[] data, String path, BitmapFactory.Options options) {
        return data == null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int size = 1;
        while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
            size *= 2;
        }
        return size;
    }

    /** A reduced copy of the image at path, at least width x height where the image allows. */
    public static Bitmap getThumb(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Zips the files of dir (not the zip itself) into zipPath; returns zipPath, null on failure. */
    public static String saveImagesZip(String dir, String zipPath) {
        try {
            new File(zipPath).delete();
            ArrayList<File> files = new ArrayList<File>();
            for (File file : new File(dir).listFiles()) {
                if (file.isFile() && !file.getAbsolutePath().equals(new File(zipPath).getAbsolutePath())) files.add(file);
            }
            new ZipFile(zipPath).addFiles(files, new ZipParameters());
            return zipPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes the sheet N.jpg at path and renames the later sheets down by one. */
    public static void delAndRenameImages(String path) {
        File file = new File(path);
        String dir = file.getParent();
        int index = Integer.parseInt(file.getName().replace(".jpg", ""));
        file.delete();
        for (File next = new File(dir, (index + 1) + ".jpg"); next.exists(); next = new File(dir, (++index + 1) + ".jpg")) {
            next.renameTo(new File(dir, index + ".jpg"));
        }
    }
}
