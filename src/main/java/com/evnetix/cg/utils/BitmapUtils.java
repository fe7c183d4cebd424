/*
 * Reads an image file into downscaled JPEG bytes using two decoder passes.
 */
package com.evnetix.cg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static final int MAX_SIDE = 1280;

    /** The image at path, scaled down to at most 1280px on its longer side, as JPEG bytes. */
    public static byte[] qualityBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Doubles the sample until the longer side fits: for 5000px it goes 2, then 4, since
        // 5000/4 = 1250.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // An unreadable file decodes to null here and yields an empty array.
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
