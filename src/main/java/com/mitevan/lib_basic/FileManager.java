/*
 * Static file helpers built on java.io and zip4j: create folders, copy, zip and unzip, delete
 * trees, read and write text, measure sizes, rename, and read a media file's length. The methods
 * share no state except the buffer size. Many catch their own exceptions, print them, and report
 * failure through a false, null, empty or zero result, or not at all; unzip(File, File) instead
 * throws IOException. getAutoFileOrFilesSize relies on getDirSize and getFileSize, and
 * saveFilesZip builds the path list that ZipFiles adds.
 */
package com.mitevan.lib_basic;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 提供一些针对文件操作的类。
 */
public class FileManager {

    /**
     * Chunk size in bytes for the copy loops in copyFile and the stream unzip; for example, a
     * 3000-byte file moves in reads of 1024, 1024 and 952 bytes.
     */
    private final static int BUF_SIZE = 1024;

    /**
     * 判断该路径的文件夹是否存在，不存在创建
     *
     * @param dir 传入路径
     */
    public static void mkDir(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            // mkdirs also creates missing parent folders; its boolean result is ignored, so the
            // method reports nothing either way.
            dirFile.mkdirs();
        }
    }

    /**
     * 将原文件是复制为一份新文件
     *
     * @param oldPath 原文件路径
     * @param newPath 新文件路径
     * @return 操作结果是否成功
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Stays false unless the copy loop and the close calls all finish; any IOException,
        // including a missing source, leaves it false, and the target may then hold a partial
        // copy.
        boolean isSuccess = false;
        try (InputStream inStream = new FileInputStream(oldPath);
             FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[BUF_SIZE];
            int length;
            // read returns -1 at end of stream, which ends the loop; the FileOutputStream
            // constructor has already created or truncated the target.
            while ((length = inStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
            fileOutputStream.flush();
            inStream.close();
            //若不关闭内存会泄露
            fileOutputStream.close();
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 压缩文件或文件夹
     *
     * @param srcFilePath 要压缩的文件或文件夹路径。
     * @param zipFilePath 压缩包文件路径。
     * @return 返回压缩包文件路径。出现错误时返回null。
     */
    public static String saveFilesZip(String srcFilePath, String zipFilePath) {
        File srcFile = new File(srcFilePath);
        ArrayList<String> srcFilesPath = new ArrayList<>();
        // A directory contributes the absolute paths of its direct children, not the directory
        // itself; a path that is neither a folder nor an existing file falls through to null.
        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                srcFilesPath.add(files[i].getAbsolutePath());
            }
            return ZipFiles(zipFilePath, srcFilesPath);
        } else if (srcFile.exists() && srcFile.isFile()) {
            srcFilesPath.add(srcFilePath);
            return ZipFiles(zipFilePath, srcFilesPath);
        }
        return null;
    }

    /**
     * 添加若干个文件进压缩包
     *
     * @param zipFilePath 压缩包路径
     * @param srcFilesPath 源文件路径
     * @return 返回压缩包文件路径。出现错误时返回null。
     */
    public static String ZipFiles(String zipFilePath, ArrayList<String> srcFilesPath) {

        try {
            // Only ZipException is caught, and it yields null; on success the given zip path is returned
            // unchanged.
            ZipFile zipFile = new ZipFile(zipFilePath);
            ArrayList<File> filesToAdd = new ArrayList<>();
            for (int i = 0; i < srcFilesPath.size(); i++) {
                filesToAdd.add(new File(srcFilesPath.get(i)));
            }
            ZipParameters zipParameters = new ZipParameters();
            zipParameters.setCompressionMethod(8); // set compression method to deflate compression

            //设置压缩级别
            zipParameters.setCompressionLevel(5);

            zipFile.addFiles(filesToAdd, zipParameters);
            return zipFilePath;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解压缩到指定目录
     *
     * @param unzipFilePath 源压缩包路径
     * @param dest          解压缩指定路径
     */
    public static void unzipFiles(String unzipFilePath, String dest) {
        try {
            // A thrown ZipException is printed and swallowed, so the caller gets no failure signal.
            ZipFile zipFile = new ZipFile(dest);
            zipFile.extractAll(unzipFilePath);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压文件（慎用）
     *
     * @param zipFile zip文件
     * @param descDir 目标地址
     * @throws IOException IO操作异常
     */
    public static void unzip(File zipFile, File descDir) throws IOException {
        // Delegates to the stream version; the stream is closed here once extraction ends.
        InputStream is = new FileInputStream(zipFile);
        try {
            unzip(is, descDir);
        } finally {
            is.close();
        }
    }

    /**
     * 解压文件（慎用）
     *
     * @param is      输入流
     * @param descDir 目标地址
     * @throws IOException IO操作异常
     */
    private static void unzip(InputStream is, File descDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(is);
        byte[] buffer = new byte[BUF_SIZE];
        // The canonical form resolves ".." segments and symbolic links, so the containment check
        // below compares real locations.
        String basePath = descDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/outer from passing as inside
        // /data/out.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipEntry zipEntry;
        while ((zipEntry = zis.getNextEntry()) != null) {
            String name = zipEntry.getName();
            // Backslashes are removed rather than turned into separators, so an entry named a\b is
            // written as ab.
            name = name.replace("\\", "");
            File file = new File(descDir, name);
            String filePath = file.getCanonicalPath();
            // Example: with base /data/out, an entry ../x resolves to /data/x and matches neither
            // test, so extraction stops with an IOException; entries written before it remain on
            // disk.
            if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
                throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
            }
            if (!zipEntry.isDirectory()) {
                File parent = file.getParentFile();
                // Parent folders are created here because a file entry can arrive without a
                // preceding directory entry.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(file);
                try {
                    int len;
                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // archive, so each file receives only its own bytes.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            } else {
                file.mkdirs();
            }
            zis.closeEntry();
        }
    }

    /**
     * 删除文件及文件夹
     *
     * @param path 文件或文件夹路径
     */
    public static void deleteFiles(String path) {
        // Null or empty input does nothing.
        if (path == null || path.length() == 0)
            return;
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                } else {
                    for (File f : files) {
                        deleteFiles(f.getCanonicalPath());
                    }
                    file.delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 得到应用根目录
     *
     * @param context context
     * @return 应用根目录
     */
    public static String getRootFilePath(Context context) {
        // Goes through the application context's internal files directory, so any context of the
        // app gives the same path.
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 得到安卓的根目录
     *
     * @return 绝对根目录
     */
    public static String getAndroidRootFilePath() {
        return Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath();
    }

    /**
     * 判断文件是否存在，且大小不为0
     *
     * @param path 文件路径
     * @return 存在或者不存在
     */
    public static boolean isFile(String path) {
        File file = new File(path);
        // A missing file and an empty file both give false.
        return file.exists() && file.length() != 0;
    }

    /**
     * 获取视频时长
     *
     * @param filePath 文件路径
     * @return 播放时长，秒。
     */
    public static String getVideoDuration(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        String duration = "";
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            try {
                mediaPlayer.setDataSource(fis.getFD());
                mediaPlayer.prepare();
                // getDuration reports milliseconds and integer division truncates, so 90500 ms
                // becomes "90"; on any failure the result stays empty.
                duration = String.valueOf(mediaPlayer.getDuration() / 1000);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in every case so the player's native resources are freed even when prepare
            // fails.
            mediaPlayer.release();
        }
        return duration;
    }

    /**
     * 读文件内容
     *
     * @param file 文件
     * @return 文件内容
     */
    public static String readFile(File file) {
        String res = "";
        try (FileInputStream fin = new FileInputStream(file)) {
            // available() is used as the buffer length and one read call fills it; the bytes are
            // then decoded as UTF-8, and on failure the empty string is returned.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 写入文件
     *
     * @param path    路径
     * @param content 内容
     */
    public static void writeFile(String path, String content) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // getBytes uses the platform default charset, and the stream truncates any
                // existing content instead of appending.
                fos.write(content.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据路径自动判断是文件还是文件夹并获取文件/文件夹大小
     *
     * @param path 文件路径
     * @return 返回文件/文件夹长度
     */
    public static long getAutoFileOrFilesSize(String path) {
        long size = 0;
        File file = new File(path);
        // Any exception is printed and 0 is returned, because size is assigned only after the
        // helper completes.
        try {
            if (file.isDirectory()) {
                size = getDirSize(file);
            } else {
                size = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取文件夹大小
     *
     * @param dir 文件
     * @return 文件夹大小
     */
    private static long getDirSize(File dir) throws Exception {
        long size = 0;
        File[] files = dir.listFiles();
        // Recurses into subfolders and sums plain file lengths; a folder with a 10-byte file and a
        // subfolder holding a 5-byte file gives 15.
        for (File file : files) {
            if (file.isDirectory()) {
                size += getDirSize(file);
            } else {
                size += getFileSize(file);
            }
        }
        return size;
    }

    /**
     * 获取文件大小
     *
     * @param file 文件
     * @return 文件大小
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        // A file that does not exist counts as 0 bytes.
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 重命名文件
     *
     * @param oldPath 老文件路径
     * @param newPath 新文件路径
     * @return 是否重命名成功
     */
    public static boolean renameFile(String oldPath, String newPath) {
        boolean result = false;
        // Gives false without touching the disk when either path is null or both are equal; it is
        // also false when the source is missing, and otherwise it is renameTo's own success flag.
        if (oldPath != null && newPath != null && !oldPath.equals(newPath)) {
            File old = new File(oldPath);
            if (old.exists()) {
                File newFile = new File(newPath);
                result = old.renameTo(newFile);
            }
        }
        return result;
    }
}
