/*
 * Loads network images into ImageViews and saves bitmaps to the system gallery. Each load starts a
 * new thread that downloads and decodes the image, then posts the result to the main thread, where
 * it becomes either the image or the background. A failed download is logged and leaves the view
 * unchanged.
 */
package com.lorlenix.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lorlenix.sdk.ui.dialog.MainThreadHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载（工作线程下载，主线程设置）与截图保存到相册
 */
public class BitmapUtils {

    public static void loadImage(String url, final ImageView imageView) {
        load(url, imageView, false);
    }

    public static void loadBackground(String url, final ImageView imageView) {
        load(url, imageView, true);
    }

    private static void load(final String url, final ImageView imageView, final boolean background) {
        // A new thread per call, since network access cannot run on the main thread; views may
        // only be touched on the main thread, hence the post below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // download returns null on any error or undecodable data, so the view keeps its
                // current content.
                if (bitmap == null) {
                    return;
                }
                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (background) {
                            imageView.setBackground(new BitmapDrawable(imageView.getResources(), bitmap));
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read are each limited to 8000 ms, so a stalled server ends in the catch
            // instead of hanging the thread.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            LogUtil.logError("load image error: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    //保存到系统相册，成功返回 true
    public static boolean saveBitmap(Bitmap bitmap) {
        String title = ScreenUtil.getAppName() + "_" + System.currentTimeMillis();
        // insertImage returns the new item's URI, or null when the insert fails, which becomes the
        // boolean result.
        String uri = MediaStore.Images.Media.insertImage(SdkUtils.getAppContext().getContentResolver(), bitmap, title, title);
        return uri != null;
    }
}
