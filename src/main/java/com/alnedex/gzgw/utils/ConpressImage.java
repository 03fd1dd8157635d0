package com.alnedex.gzgw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picked picture down for the avatar upload: the longer side becomes at most MAX_SIDE
 * pixels and the result is written as a JPEG into a new temporary file (the app's cache directory
 * on a device). Returns null when the picture can't be read or written.
 */
public class ConpressImage {

    private static final int MAX_SIDE = 480;

    public static File scal(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and loads no pixels. A zero or negative size means
        // the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample halves while the halved side still reaches MAX_SIDE. For 4000 px it stops at
        // 8 (4000/16 = 250 < 480), so the image decodes at 500 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    bitmap.getWidth() * MAX_SIDE / longer, bitmap.getHeight() * MAX_SIDE / longer, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        try {
            File file = File.createTempFile("avatar", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled after the JPEG is written, on success and failure alike.
            bitmap.recycle();
        }
    }
}
