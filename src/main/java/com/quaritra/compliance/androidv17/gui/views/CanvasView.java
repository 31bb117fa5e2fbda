/*
 * Lets the user draw freehand strokes over an image while keeping an edited copy of the image at
 * its loaded resolution. canvasBitmap is screen-sized and is what onDraw shows. drawOnBitmap is
 * loaded during the first measure from the file given to setBitmapFile, and it receives the same
 * strokes at coordinates scaled by multiplier. Bitmaps passed to drawBitmap wait in pendingBitmaps
 * until onSizeChanged creates canvasBitmap, and saveBitmap writes drawOnBitmap to a stream.
 */
package com.quaritra.compliance.androidv17.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.utils.Bitmaps;
import com.quaritra.compliance.androidv17.utils.CapturePhotoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class CanvasView extends View {

    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat(
            "yyyyMMddkkmmssSSS", Locale.US);

    /**
     * Ordinary entries are removed once drawn, but the current drawOnBitmap stays queued, so every
     * rebuilt canvas starts from the edited image.
     */
    private final List<Bitmap> pendingBitmaps = new ArrayList<Bitmap>();

    Context context;

    private Paint paint;
    private Paint drawOnPaint;

    private Bitmap canvasBitmap;
    /**
     * Mutable image that mirrors the strokes at its own resolution. When it is null, strokes reach
     * only canvasBitmap.
     */
    private Bitmap drawOnBitmap;

    private Path path;
    private Path drawOnPath;

    private File file;

    private int width;
    private int height;

    /**
     * drawOnBitmap width divided by the width it is shown at; it maps touch coordinates and stroke
     * width onto the full image.
     */
    private float multiplier;

    public CanvasView(final Context context) {
        super(context);
        this.context = context;
    }

    public CanvasView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CanvasView(final Context context, final AttributeSet attrs,
                      final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Down, move and up are consumed as a stroke. Other actions get default handling, and a
     * disabled view consumes nothing.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(x, y);
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Keeps a scrolling parent from taking over the gesture mid-stroke.
        requestDisallowInterceptTouchEvent();
        invalidate();
        return true;
    }

    /**
     * Reloads the unmarked image from the file and builds a fresh blank canvasBitmap from it, so
     * the view and the edited copy both lose their strokes.
     */
    public void clear() {
        drawOnBitmap(drawOnBitmap = loadBitmapFromFile(file, width, height));
        createCanvas();
        invalidate();
    }

    /**
     * Null is ignored. Until canvasBitmap exists, the bitmap only waits in the queue for
     * createCanvas.
     */
    public void drawBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        pendingBitmaps.add(bitmap);
        if (canvasBitmap != null) {
            drawPendingBitmaps();
        }
    }

    /**
     * The previous editable image leaves the queue so it is not redrawn. The new one is queued and
     * then kept there by drawPendingBitmaps.
     */
    public void drawOnBitmap(final Bitmap drawOnBitmap) {
        pendingBitmaps.remove(this.drawOnBitmap);
        this.drawOnBitmap = drawOnBitmap;
        drawBitmap(drawOnBitmap);
    }

    public void setPaint(final Paint paint) {
        this.paint = paint;
        updateDrawOnPaint();
    }

    /**
     * Keeps lines equally thick on the full image, e.g. stroke width 5 becomes 10 when multiplier
     * is 2.
     */
    private void updateDrawOnPaint() {
        if (paint != null) {
            drawOnPaint = new Paint(paint);
            drawOnPaint
                    .setStrokeWidth(paint.getStrokeWidth() * multiplier);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawBitmap(canvasBitmap, 0, 0, null);
    }

    /**
     * With a default of 0, only an EXACTLY spec gives a non-zero size. That size is also the
     * decode target for the first load of drawOnBitmap.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        final int width = getMeasured(widthMeasureSpec);
        final int height = getMeasured(heightMeasureSpec);
        if (drawOnBitmap == null) {
            drawOnBitmap(loadBitmapFromFile(file, width, height));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Strokes survive the new canvas because they also live on drawOnBitmap, which is redrawn from
     * the queue.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh) {
        width = w;
        height = h;
        createCanvas();
    }

    /**
     * The drawOnBitmap path starts at the touch point multiplied by multiplier.
     */
    private void onActionDown(final float x, final float y) {
        path = new Path();
        pathMoveTo(canvasBitmap, path, paint, x, y);
        if (drawOnBitmap != null) {
            drawOnPath = new Path();
            pathMoveTo(drawOnBitmap, drawOnPath, drawOnPaint, scaleValue(x),
                    scaleValue(y));
        }
    }

    /**
     * The same Path is reused until the stroke ends, so each move paints the whole stroke so far
     * again.
     */
    private void onActionMove(final float x, final float y) {
        pathLineTo(canvasBitmap, path, paint, x, y);
        if (drawOnBitmap != null) {
            pathLineTo(drawOnBitmap, drawOnPath, drawOnPaint, scaleValue(x),
                    scaleValue(y));
        }
    }

    /**
     * The up point is added as a last segment. Dropping the paths makes the next down start a
     * separate stroke.
     */
    private void onActionUp(final float x, final float y) {
        onActionMove(x, y);
        path = null;
        drawOnPath = null;
    }

    private void pathMoveTo(final Bitmap bitmap, final Path path,
                            final Paint paint, final float x, final float y) {
        path.moveTo(x, y);
        drawPath(bitmap, path, paint);
    }

    private void pathLineTo(final Bitmap bitmap, final Path path,
                            final Paint paint, final float x, final float y) {
        path.lineTo(x, y);
        drawPath(bitmap, path, paint);
    }

    private float scaleValue(final float value) {
        return value * multiplier;
    }

    private void requestDisallowInterceptTouchEvent() {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * A throwaway Canvas needs a mutable bitmap, which is why the editable image is loaded with
     * loadMutable.
     */
    private void drawPath(final Bitmap bitmap, final Path path, final Paint paint) {
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(path, paint);
    }

    private int getMeasured(final int measureSpec) {
        return getMeasured(measureSpec, 0);
    }

    /**
     * EXACTLY gives the spec size, UNSPECIFIED the default and AT_MOST the smaller of the two;
     * e.g. AT_MOST 500 with default 0 gives 0.
     */
    private int getMeasured(final int measureSpec, final int defaultValue) {
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.UNSPECIFIED:
                return defaultValue;
            case MeasureSpec.AT_MOST:
                return defaultValue > size ? size : defaultValue;
            default:
                throw new IllegalArgumentException("unknown measure mode");
        }
    }

    /**
     * Height follows the image's aspect at screen width, while width stays the view width; e.g. a
     * 2160x1440 image on a 1080-pixel display gives ratio 0.5 and height 720.
     */
    private void createCanvas() {
        if (drawOnBitmap != null) {
            final float ratio = context.getResources().getDisplayMetrics().widthPixels
                    / (float)drawOnBitmap.getWidth();
            height = (int)(drawOnBitmap.getHeight() * ratio);
        }
        canvasBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        drawPendingBitmaps();
    }

    /**
     * Each queued bitmap is fitted to width and height and drawn at the top-left. For
     * drawOnBitmap, multiplier becomes its width over the fitted width (2160 over 1080 gives 2),
     * and drawOnPaint is refreshed.
     */
    private void drawPendingBitmaps() {
        if (pendingBitmaps.size() > 0) {
            final Canvas canvas = new Canvas(canvasBitmap);
            final ListIterator<Bitmap> iterator = pendingBitmaps.listIterator();
            while (iterator.hasNext()) {
                final Bitmap bitmap = iterator.next();
                final Bitmap dst;
                if (bitmap == drawOnBitmap) {
                    dst = Bitmaps.scaleToFit(bitmap, width, height);
                    multiplier = drawOnBitmap.getWidth()
                            / (float) dst.getWidth();
                    updateDrawOnPaint();
                } else {
                    dst = Bitmaps.scaleToFit(bitmap, width, height);
                    iterator.remove();
                }
                canvas.drawBitmap(dst, 0, 0, null);
            }
            invalidate();
        }
    }

    public void setBitmapFile(File file) {
        this.file = file;
    }

    /**
     * inSampleSize compares the file's stored size with the requested size. A null file gives
     * null.
     */
    private Bitmap loadBitmapFromFile(final File file, final int reqWidth,
                                      final int reqHeight) {
        if (file == null) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Bitmaps.calculateInSampleSize(
                Bitmaps.evaluateBitmapSize(file.getPath()), reqWidth,
                reqHeight, true);
        return Bitmaps.loadMutable(file.getPath(), options);
    }

    /**
     * Writes drawOnBitmap, strokes included, into fos; the stream is neither flushed nor closed
     * here. An IOException from the optional CapturePhotoUtils copy is only printed, after the
     * stream write has already happened.
     */
    public void saveBitmap(final Bitmap.CompressFormat compressFormat, final int quality,
                           final FileOutputStream fos,  final String id) {
        drawOnBitmap.compress(compressFormat, quality, fos);
        if (ApplicationSettings.getInstance(context).isSavePhoto()) {
            try {
                CapturePhotoUtils.saveBitmap(context, drawOnBitmap, compressFormat, id);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
