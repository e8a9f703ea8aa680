package com.mitevan.dailylearn.util;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtils {

    /** Unpacks the archive at zipPath into dirPath; a broken archive is only logged. */
    public static void unzip(String dirPath, String zipPath) {
        try {
            new ZipFile(zipPath).extractAll(dirPath);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }
}
