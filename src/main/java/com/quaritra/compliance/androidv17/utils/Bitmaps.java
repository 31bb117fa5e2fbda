package com.quaritra.compliance.androidv17.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;

/**
 * Decoding, subsampling and scaling of bitmaps.
 */
public class Bitmaps {

    /**
     * The image's width and height (outWidth, outHeight) without decoding its pixels; -1 when the
     * file is not an image.
     */
    public static BitmapFactory.Options evaluateBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * The largest power-of-two subsampling that keeps both sides at least the requested size,
     * as a crop to that size needs.
     */
    public static int calculateInSampleSize(BitmapFactory.Options size, int reqWidth, int reqHeight) {
        return calculateInSampleSize(size, reqWidth, reqHeight, false);
    }

    /**
     * With fitInside the image is to be scaled to fit inside the requested size, so one side at
     * least that size is enough.
     */
    public static int calculateInSampleSize(BitmapFactory.Options size, int reqWidth, int reqHeight, boolean fitInside) {
        if (reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        int sampleSize = 1;
        while (true) {
            boolean widthKept = size.outWidth / (sampleSize * 2) >= reqWidth;
            boolean heightKept = size.outHeight / (sampleSize * 2) >= reqHeight;
            if (fitInside ? widthKept || heightKept : widthKept && heightKept) {
                sampleSize *= 2;
            } else {
                return sampleSize;
            }
        }
    }

    /**
     * Scaled, keeping its proportions, to the largest size that fits inside width x height.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decoded so that it can be drawn on.
     */
    public static Bitmap loadMutable(String path, BitmapFactory.Options options) {
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decoded, then scaled down, keeping its proportions, to at most maxHeight pixels high.
     */
    public static Bitmap loadNormal(String path, int maxHeight, BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * maxHeight / (float) bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, maxHeight, true);
        }
        return bitmap;
    }

    /**
     * The format to write a file with this extension ("jpg", "PNG", ...), or null when Android
     * cannot write it.
     */
    public static Bitmap.CompressFormat getFormat(String extension) {
        switch (extension.toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
                return Bitmap.CompressFormat.JPEG;
            case "png":
                return Bitmap.CompressFormat.PNG;
            case "webp":
                return Bitmap.CompressFormat.WEBP;
            default:
                return null;
        }
    }
}
