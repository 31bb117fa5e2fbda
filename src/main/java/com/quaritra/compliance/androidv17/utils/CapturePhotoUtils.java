/*
 * Saves a bitmap into the shared image collection through the content resolver. It first inserts a
 * MediaStore row holding the name, a MIME type picked from the compress format and the current
 * time, then streams the compressed bitmap into that row's URI. A failed insert or write surfaces
 * as IOException.
 */
package com.quaritra.compliance.androidv17.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class CapturePhotoUtils {

    /**
     * Adds the bitmap to the device's picture gallery under the given name.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // Any format that is neither PNG nor JPEG falls through to image/webp.
        values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png"
                : format == Bitmap.CompressFormat.JPEG ? "image/jpeg" : "image/webp");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("cannot add " + name + " to the gallery");
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null || !bitmap.compress(format, 100, out)) {
                // The row inserted above is removed when no stream opens or compress reports
                // false, so no empty gallery entry stays behind.
                resolver.delete(uri, null, null);
                throw new IOException("cannot write " + name + " to the gallery");
            }
        }
    }
}
