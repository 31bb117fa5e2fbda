/*
 * Stores, loads and deletes signature images for audit answers as PNG files in the signatures
 * directory, each named after its answer id. save returns the path at once and writes the scaled
 * bitmap later on the background executor. A caller must therefore not expect the file to exist
 * right after save returns. load and delete both work from the answer's localPath.
 */
package com.quaritra.compliance.androidv17.database.providers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.utils.Bitmaps;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class SignatureProvider {

    private static final int BITMAP_QUALITY = 100;
    private static final int SIGNATURE_WIDTH = 600;
    private static final int SIGNATURE_HEIGHT = 300;
    private static final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

    /**
     * Returns an empty string when the signatures directory is unavailable. Otherwise it returns
     * the path before the write has run. A FileNotFoundException inside the task is only logged,
     * leaving no file.
     */
    public static String save(final AuditAnswerWrapper answer, final Bitmap bitmap) {
        final String path = SignatureProvider.prepareFilePath(answer);
        if (path == null) {
            Timber.w(CmoApplication.TAG, "unable to save signatures file");
            return "";
        }

        // the bitmap is scaled and written on a background thread
        CmoApplication.getInstance().getBackgroundExecutor().submit(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(new File(path));

                    // The bitmap is first scaled to fit within 600 by 300, then compressed into
                    // the open stream.
                    prepareBitmapForSave(bitmap).compress(format, BITMAP_QUALITY, out);
                } catch (FileNotFoundException e) {
                    Timber.w(CmoApplication.TAG, "unable to save signature for %s", answer.answerId);
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the stream even when compression throws.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return path;
    }

    /**
     * Returns false when no local path is set or the file could not be deleted.
     */
    public static boolean delete(AuditAnswer answer) {
        String localPath = answer.localPath;
        if (localPath == null) {
            return false;
        }
        File file = new File(localPath);
        return file.delete();
    }

    public static Bitmap load(AuditAnswerWrapper answer) {
        // A null or empty path yields null without touching the file system.
        if (Strings.isNullOrEmpty(answer.localPath)) {
            return null;
        }
        return BitmapFactory.decodeFile(answer.localPath);
    }

    private static String prepareFilePath(AuditAnswerWrapper answer) {
        File dir = StorageService.getInstance().getSignaturesDir();
        if (dir == null) {
            return null;
        }
        // The enum name serves as the extension, so answer id 42 gives dir/42.PNG.
        return dir.getPath() + "/" + answer.answerId + "." + format.toString();
    }

    private static Bitmap prepareBitmapForSave(Bitmap bitmap) {
        return Bitmaps.scaleToFit(bitmap, SIGNATURE_WIDTH, SIGNATURE_HEIGHT);
    }

}
