package com.lorlenix.sdk.utils;

import android.os.Environment;

import com.lorlenix.sdk.base.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Path is fixed when the class loads, from the external storage root.
     */
    public static final String SD_DATA_DIR = Environment.getExternalStorageDirectory() + "/wysdkdata";

    /**
     * 将string类型数据写入文件
     *
     * @param fileName String 名称
     * @param content  String 内容
     */
    public static void writeFile(String fileName, String content) {
        try {
            // The directory is created even when storage is disabled; only the file access itself
            // checks SdkConfig.hasStoragePermission.
            if (ensureDirectory(SD_DATA_DIR)) {
                File file = new File(SD_DATA_DIR, fileName);
                if (SdkConfig.hasStoragePermission) {
                    // Overwrites any existing file. All errors are silently ignored; the stream
                    // is closed even if write throws.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(content.getBytes());
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 读文件
     *
     * @param fileName 文件名
     * @return String
     */
    public static String readFile(String fileName) {
        String bytes = "";
        try {
            if (ensureDirectory(SD_DATA_DIR)) {
                File file = new File(SD_DATA_DIR, fileName);
                if (SdkConfig.hasStoragePermission) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // available() is used as the file size, and a single read is assumed to fill
                    // the buffer. Bytes decode with the platform default charset.
                    try {
                        int length = fileInputStream.available();
                        byte[] bytes2 = new byte[length];
                        fileInputStream.read(bytes2);
                        bytes = new String(bytes2);
                    } finally {
                        fileInputStream.close();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Empty string when storage is disabled, the file is missing, or reading fails.
        return bytes;
    }

    /**
     * 判断SD卡是否可用
     *
     * @return boolean
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @param path 创建文件路径
     * @return Boolean
     */
    private static boolean ensureDirectory(String path) {
        File dir = new File(path);
        boolean ok = true;
        if (!dir.exists()) {
            // mkdir creates only the last path element, so this fails if the parent does not
            // exist.
            ok = dir.mkdir();
        }
        return ok;
    }
}
