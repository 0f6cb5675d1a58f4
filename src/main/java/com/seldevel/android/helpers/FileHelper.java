package com.seldevel.android.helpers;

import android.graphics.Bitmap;
import android.util.Log;

import com.seldevel.android.windelbar.App_Seldevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File utilities for uploads.
 */
public class FileHelper {

    private static final int JPEG_QUALITY = 90;

    /**
     * Writes the bitmap as a JPEG named fileName into the app's cache directory, replacing an
     * older file of that name, and returns the file's absolute path. A failed write is logged
     * and the path is still returned.
     */
    public static String bitmapGetPath(Bitmap bitmap, String fileName) {
        File file = new File(App_Seldevel.Instance.getCacheDir(), fileName);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } catch (Exception e) {
            Log.e("FileHelper", "bitmap not written: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getAbsolutePath();
    }
}
