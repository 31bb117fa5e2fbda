/*
 * TextView that lays its text out sideways. Measuring runs with the width and height specs swapped
 * and the results swapped back, and drawing rotates the canvas to match. The direction from
 * rotateText is read on the next draw.
 */
package com.quaritra.compliance.androidv17.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {

    public static final int NO_ROTATION = 0;
    public static final int ROTATION_LEFT = 1;
    public static final int ROTATION_RIGHT = 2;

    private int rotate = NO_ROTATION;

    public VerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void rotateText(final int direction) {
        rotate = direction;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The text is measured as if the view were turned, then the measured width and height are
        // exchanged.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final TextPaint mTextPaint = getPaint();
        mTextPaint.setColor(getCurrentTextColor());
        mTextPaint.drawableState = getDrawableState();
        canvas.save();
        // Right moves the origin to the top-right and turns 90 degrees clockwise, so text reads
        // top to bottom. Left starts at the bottom-left and reads bottom to top.
        if (rotate == ROTATION_RIGHT) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        }
        if (rotate == ROTATION_LEFT) {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        // Padding is applied in the rotated frame, just before the text layout draws.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
