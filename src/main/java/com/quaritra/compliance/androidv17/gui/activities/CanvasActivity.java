/*
 * Only the Uri's path is used to find the image, and a missing extra or file ends the screen at
 * once with a toast. The changed flag ties the parts together. A touch on the canvas sets it,
 * Clear resets it, and save writes only while it is set. Saving chooses the image format from the
 * file's extension and overwrites the original file, then finishes either way.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.views.CanvasView;
import com.quaritra.compliance.androidv17.utils.Bitmaps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

/**
 * Draws red strokes over the image file named by the Uri extra and writes the result back over
 * the file. RESULT_OK when saved after drawing; Save without strokes, or Back, gives RESULT_CANCELED.
 */
public class CanvasActivity extends Activity {

    public static final String EXTRA_DRAWABLE_URI = "com.quaritra.compliance.androidv17.intent.extra.DRAWABLE_URI";

    private CanvasView canvasView;
    private File file;
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(EXTRA_DRAWABLE_URI);
        // The path must name a file on disk. A content Uri's path normally does not, so it fails
        // the exists check below.
        file = uri == null ? null : new File(uri.getPath());
        if (file == null || !file.exists()) {
            Toast.makeText(this, R.string.mediaImageAnnotateFileNotFound, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The 4 dp stroke width is converted to pixels, e.g. 12 px at a display density of 3.0.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        canvasView = new CanvasView(this);
        canvasView.setBitmapFile(file);
        canvasView.setPaint(paint);
        // Returning false leaves the touch unconsumed, so the CanvasView still handles it and
        // draws. The listener only records that drawing happened.
        canvasView.setOnTouchListener((v, event) -> {
            changed = true;
            return false;
        });

        Button clear = new Button(this);
        clear.setText(R.string.commonClear);
        clear.setOnClickListener(v -> {
            // After Clear, Save reports a cancel and leaves the file untouched.
            canvasView.clear();
            changed = false;
        });
        Button save = new Button(this);
        save.setText(R.string.commonSave);
        save.setOnClickListener(v -> save());
        LinearLayout buttons = new LinearLayout(this);
        // Zero width with weight 1 gives each button half the row.
        buttons.addView(clear, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the canvas take all the height left above the button row.
        root.addView(canvasView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private void save() {
        if (changed) {
            // Lower-cased so "Photo.JPG" yields "jpg". A name without a dot gives lastIndexOf -1,
            // so the substring is the whole name.
            String name = file.getName().toLowerCase(Locale.US);
            // Opening the stream empties the original file, which is then rewritten from the
            // view's bitmap at quality 90.
            try (FileOutputStream out = new FileOutputStream(file)) {
                canvasView.saveBitmap(Bitmaps.getFormat(name.substring(name.lastIndexOf('.') + 1)), 90, out, name);
                setResult(RESULT_OK);
            } catch (IOException e) {
                Timber.e(e, "cannot save the annotated image %s", file);
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
