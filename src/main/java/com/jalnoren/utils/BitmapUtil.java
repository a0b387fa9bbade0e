/*
 * Decodes an image file, resizes it by a factor or to an exact size, and writes the result as PNG
 * to another path. Both resize methods share the decode step, which throws IOException on
 * unreadable images, and the save step, which overwrites the output file.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩放，输出 PNG
 */
public class BitmapUtil {

    public static void scaleImage(Context context, String in, String out, float scale) throws IOException {
        Bitmap src = decode(in);
        // Each side is rounded and kept at least 1. For example, 101 x 50 at 0.5 becomes 51 x 25,
        // and a factor of 0.001 on a 100 px side gives 1 rather than 0.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        save(Bitmap.createScaledBitmap(src, w, h, true), out);
    }

    public static void scaleImage(Context context, String in, String out, int w, int h) throws IOException {
        save(Bitmap.createScaledBitmap(decode(in), w, h, true), out);
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap;
        try (InputStream is = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(is);
        }
        if (bitmap == null) {
            throw new IOException("can not decode " + path);
        }
        return bitmap;
    }

    private static void save(Bitmap bitmap, String out) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("can not write " + out);
            }
        }
    }
}
