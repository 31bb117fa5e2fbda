package com.quaritra.compliance.androidv17.gui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.events.AudioCapturedEvent;
import com.quaritra.compliance.androidv17.events.GalleryItemPickedEvent;
import com.quaritra.compliance.androidv17.events.ImageCapturedEvent;
import com.quaritra.compliance.androidv17.events.VideoCapturedEvent;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Turns the results of the capture and pick requests (101 to 104) into events on the application
 * event bus. Cancelled or failed requests and other request codes post nothing.
 */
public class MediaHandler {

    private final Activity activity;

    public MediaHandler(Activity activity) {
        this.activity = activity;
    }

    public void consumeResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Object event = null;
        switch (requestCode) {
            case RequestCodes.IMAGE_CAPTURE:
                event = new ImageCapturedEvent();
                break;
            case RequestCodes.VIDEO_CAPTURE:
                event = new VideoCapturedEvent();
                break;
            case RequestCodes.AUDIO_CAPTURE:
                event = new AudioCapturedEvent();
                break;
            case RequestCodes.PICK_FROM_GALLERY:
                File file = data == null || data.getData() == null ? null : copyToTemporaryFile(data.getData());
                if (file != null) {
                    event = new GalleryItemPickedEvent(file.getPath());
                }
                break;
        }
        if (event != null) {
            CmoApplication.getInstance().getEventBus().post(event);
        }
    }

    /**
     * Copies the picked content into the cache directory under its display name (or a name with the
     * extension of its type), so the receiver can read it as a file and tell its type. Null when
     * the content cannot be read.
     */
    private File copyToTemporaryFile(Uri uri) {
        String name = null;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            name = "picked" + (extension == null ? "" : "." + extension);
        }
        File file = new File(activity.getCacheDir(), new File(name).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            ByteStreams.copy(in, out);
            return file;
        } catch (IOException e) {
            Timber.e(e, "cannot copy the picked content %s", uri);
            return null;
        }
    }
}
