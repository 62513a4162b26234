/*
 * Stand-in for MultiChannelPackageTool's MCPTool (relocated under com.lorlenix), which no
 * registry serves. Only the member the SDK calls: getChannelInfo reads the channel string that
 * the packaging step writes into the APK's ZIP comment.
 */
package com.lorlenix.multiChannelPackageTool;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class MCPTool {

    /** End of central directory record: signature, 22 bytes without the comment. */
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final int MAX_COMMENT = 0xffff;

    /**
     * The channel string of the installed APK, or defValue when it has no ZIP comment or cannot be
     * read. The password is for an encrypted comment; the SDK passes null (plain text).
     */
    public static String getChannelInfo(Context context, String password, String defValue) {
        try {
            String comment = readZipComment(new File(context.getPackageCodePath()));
            return comment == null || comment.length() == 0 ? defValue : comment;
        } catch (Exception e) {
            return defValue;
        }
    }

    private static String readZipComment(File apk) throws Exception {
        if (!apk.isFile()) {
            return null;
        }
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long length = raf.length();
            if (length < EOCD_SIZE) {
                return null;
            }
            // Scan backwards for the EOCD record whose comment length reaches the end of the file.
            long minPos = Math.max(0, length - EOCD_SIZE - MAX_COMMENT);
            for (long pos = length - EOCD_SIZE; pos >= minPos; pos--) {
                raf.seek(pos);
                if (Integer.reverseBytes(raf.readInt()) != EOCD_SIGNATURE) {
                    continue;
                }
                raf.seek(pos + 20);
                int commentLength = Short.reverseBytes(raf.readShort()) & 0xffff;
                if (pos + EOCD_SIZE + commentLength != length) {
                    continue;
                }
                byte[] bytes = new byte[commentLength];
                raf.readFully(bytes);
                return new String(bytes, Charset.forName("UTF-8")).trim();
            }
            return null;
        } finally {
            raf.close();
        }
    }
}
