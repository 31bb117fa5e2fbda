/*
 * Shows a heat-map image scaled to the measured size and centred, with a pin bitmap drawn over
 * each stored point. Points are fractions of the scaled map's width and height, so they keep their
 * place at any display size. onMeasure computes the scaled bitmap and its offsets, and onDraw and
 * onTouchEvent both rely on them. Nothing is drawn until a map has been set and measured.
 */
package com.quaritra.compliance.androidv17.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaritra.compliance.androidv17.gui.views.answers.HeatMapAnswerView;
import com.quaritra.compliance.androidv17.utils.Bitmaps;

import java.io.File;
import java.util.ArrayList;

public class HeatMapView extends View {
    public final static String TAG = HeatMapView.class.getSimpleName();
    /**
     * Each point holds x and y as fractions between 0 and 1 of the scaled map.
     */
    private ArrayList<PointF> points = new ArrayList<PointF>();
    private HeatMapAnswerView heatMapAnswerView;
    private Bitmap scaledHeatMapBitMap;
    /**
     * Top-left corner of the scaled map inside the view, leaving equal margins on opposite sides.
     */
    private float heatMapOffsetX = 0f;
    private float heatMapOffsetY = 0f;
    /**
     * Half the pin's size, so each pin is centred on its point.
     */
    private float pinOffsetX = 0f;
    private float pinOffsetY = 0f;
    private float xMultiplier = 1f;
    private float yMultiplier = 1f;
    private boolean editable = false;
    private Bitmap heatMapBitMap;
    private Bitmap pinBitMap;


    public HeatMapView(Context context) {
        super(context);
    }

    public HeatMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeatMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (scaledHeatMapBitMap != null) {
            canvas.drawBitmap(scaledHeatMapBitMap, heatMapOffsetX, heatMapOffsetY, null);
            // A point at (0.5, 0.5) on a 1000x500 scaled map with offsets (0, 150) lands at (500,
            // 400), and the pin is drawn half its size up and left of that. pinBitMap is expected
            // to be set once points exist.
            for (final PointF point : points) {
                final int x = Math.round(scaledHeatMapBitMap.getWidth() * point.x);
                final int y = Math.round(scaledHeatMapBitMap.getHeight() * point.y);
                canvas.drawBitmap(pinBitMap, heatMapOffsetX + x - pinOffsetX, heatMapOffsetY + y - pinOffsetY, null);
            }
        }
    }

    /**
     * Without a map, only exact spec sizes count and anything else gives 0. With a map, its own
     * size is the default, so AT_MOST 600 with a 2000-pixel-wide map gives 600. If a 2000x1000 map
     * is fitted to 1000x800 as 1000x500, the offsets come out as (0, 150).
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (heatMapBitMap == null) {
            setMeasuredDimension(getMeasured(widthMeasureSpec), getMeasured(heightMeasureSpec));
        } else {
            final int width = getMeasured(widthMeasureSpec, heatMapBitMap.getWidth());
            final int height = getMeasured(heightMeasureSpec, heatMapBitMap.getHeight());
            scaledHeatMapBitMap = Bitmaps.scaleToFit(heatMapBitMap, width, height);
            heatMapOffsetX = (width - scaledHeatMapBitMap.getWidth()) / 2f;
            heatMapOffsetY = (height - scaledHeatMapBitMap.getHeight()) / 2f;
            xMultiplier = scaledHeatMapBitMap.getWidth() / (float) heatMapBitMap.getWidth();
            yMultiplier = scaledHeatMapBitMap.getHeight() / (float) heatMapBitMap.getHeight();
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only an ACTION_DOWN inside the map while editable adds a point. Everything else, and any
        // touch before the map is set and measured, gets default handling.
        if (scaledHeatMapBitMap == null || event.getX() < heatMapOffsetX || event.getY() < heatMapOffsetY || event.getX() > heatMapOffsetX + scaledHeatMapBitMap.getWidth()
                || event.getY() > heatMapOffsetY + scaledHeatMapBitMap.getHeight()
                || !editable
                || event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        } else {
            // Points are stored relative to the scaled map size
            final float relativeX = (event.getX() - heatMapOffsetX) / scaledHeatMapBitMap.getWidth();
            final float relativeY = (event.getY() - heatMapOffsetY) / scaledHeatMapBitMap.getHeight();
            // e.g. a tap at (250, 275) with offsets (0, 150) on a 1000x500 map stores (0.25,
            // 0.25).
            points.add(new PointF(relativeX, relativeY));
            invalidate();
            return true;
        }
    }

    public void setHeatMapBitMap(Bitmap heatMapBitMap) {
        // Only the first map is kept. Later calls are ignored. A new layout scales it, also when
        // the view has already been laid out.
        if (this.heatMapBitMap == null) {
            this.heatMapBitMap = heatMapBitMap;
            requestLayout();
            invalidate();
        }

    }

    /**
     * The bitmap must not be null, as its size is read straight away to centre pins.
     */
    public void setPinBitMap(Bitmap pinBitMap) {
        this.pinBitMap = pinBitMap;
        pinOffsetX = (float) pinBitMap.getWidth() / 2f;
        pinOffsetY = (float) pinBitMap.getHeight() / 2f;
        invalidate();
    }

    /**
     * Stores the given list itself, so points added by taps also appear in the caller's list. Null
     * keeps the current points.
     */
    public void setPoints(final ArrayList<PointF> points) {
        if (points == null) {
            return;
        }
        this.points = points;
        invalidate();
    }

    /**
     * Only decides whether taps add points; pins are drawn either way.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private int getMeasured(final int measureSpec) {
        return getMeasured(measureSpec, 0);
    }

    /**
     * EXACTLY gives the spec size, UNSPECIFIED the default and AT_MOST the smaller of the two.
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
     * Decodes with an inSampleSize that Bitmaps picks for the requested size. A null file gives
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
        return Bitmaps.loadNormal(file.getPath(), reqHeight, options);
    }

}
