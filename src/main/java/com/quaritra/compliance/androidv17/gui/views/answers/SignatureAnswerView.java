/*
 * Shows a signature pad beneath the inherited text answer. The user draws on a CanvasView, and
 * each finger lift renders the canvas to a bitmap. SignatureProvider stores that bitmap, its path
 * is recorded on the answer, and the answer value is set to "signature". The pad's pixel size is
 * fixed once in the constructor from the screen metrics, and a stored signature is scaled to that
 * size when the view is built. The Clear button and resetValue wipe the canvas, the stored value
 * and the saved file together.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.providers.SignatureProvider;
import com.quaritra.compliance.androidv17.gui.views.CanvasView;
import com.quaritra.compliance.androidv17.utils.Bitmaps;

public class SignatureAnswerView extends TextAnswerView {

    private final CanvasView canvasView;
    private final Button clearButton;
    /**
     * Pad width in pixels. The height is always half of it, rounded, on both the tablet and the
     * phone layout.
     */
    private final int signatureActualWidth;
    private final int signatureActualHeight;
    /**
     * Kept for resource lookups in createView and getPaint. It must be an Activity, because the
     * display helpers below cast it.
     */
    private Context context;

    public SignatureAnswerView(@NonNull final Context context, @NonNull final AuditAnswerWrapper answer, @NonNull final AuditQuestion question, @NonNull final AuditBundle bundle) {
        super(context, answer, question, bundle);
        this.context = context;
        canvasView = new CanvasView(context);
        clearButton = new Button(context);

        int displayWidthPixels = getDisplayWidthInPixels(context);

        // Example: a tablet screen 1600 px wide gives a 960 x 480 pad. A phone 1080 px wide at 480
        // dpi loses round(480 * 0.2) = 96 px, so its pad is 984 x 492.
        if (isTablet(context)) {
            signatureActualWidth = (int)Math.round(displayWidthPixels * 0.6);
            signatureActualHeight = (int)Math.round(signatureActualWidth * 0.5);
        }
        else {
            int offset = (int)Math.round(getDisplayDensityDPI(context) * 0.2);
            signatureActualWidth = displayWidthPixels - offset;
            signatureActualHeight = (int)Math.round(signatureActualWidth * 0.5);
        }
    }

    @Override
    public void resetValue() {
        canvasView.clear();
        answer.localPath = null;
        saveValue(null);
        SignatureProvider.delete(answer);
    }

    @Override
    public void applyReadOnly() {
        canvasView.setEnabled(false);
        clearButton.setVisibility(View.GONE);
    }

    @Override
    protected View createView() {
        final int margin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        // The inherited answer view is wrapped in a LinearLayout so the pad and the Clear button
        // can be added after it.
        final LinearLayout layout = getLinearLayout(super.createView());

        canvasView.setBackgroundResource(R.color.signature_background);
        canvasView.setPaint(getPaint());
        canvasView.setOnTouchListener(save);
        // Loads any saved signature for this answer and scales it to the pad size before drawing
        // it. With nothing stored, null is passed on unscaled.
        canvasView.drawBitmap(scale(SignatureProvider.load(answer)));

        // The pad gets exactly the pixel size computed in the constructor instead of wrap or match
        // sizing.
        LinearLayout.LayoutParams canvasParams = new LinearLayout.LayoutParams(signatureActualWidth, signatureActualHeight);
        canvasParams.bottomMargin = margin;
        layout.addView(canvasView, canvasParams);

        clearButton.setText(R.string.commonClear);
        clearButton.setOnClickListener(clear);

        LinearLayout.LayoutParams clearButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(clearButton, clearButtonParams);

        return layout;
    }

    private Paint getPaint() {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDimension(R.dimen.signature_pen_width));
        return paint;
    }

    /**
     * Returning false leaves the touch unconsumed, so the canvas still receives every event for
     * drawing. Only ACTION_UP, the end of a stroke, triggers a save.
     */
    private final View.OnTouchListener save = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                save();
            }
            return false;
        }
    };

    private void save() {
        // Renders the canvas view, background included, into a new ARGB_8888 bitmap of the view's
        // current on-screen size.
        final Bitmap bitmap = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvasView.draw(canvas);

        // The path returned by SignatureProvider is kept on the answer, and "signature" is stored
        // as the answer's value.
        answer.localPath = SignatureProvider.save(answer, bitmap);
        saveValue("signature");
    }

    private Bitmap scale(final Bitmap bitmap) {
        return bitmap == null ? null : Bitmaps.scaleToFit(bitmap, signatureActualWidth, signatureActualHeight);
    }

    private final View.OnClickListener clear = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            resetValue();
        }
    };

    /**
     * Pixel width and height divided by densityDpi give inches, and the diagonal decides the
     * layout. Example: 1080 x 1920 at 480 dpi is 2.25 by 4 inches, about 4.6 inches diagonal,
     * which is below 6.5, so the screen counts as a phone.
     */
    private boolean isTablet(Context context) {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Compute screen diagonal in inches
        double screenDiagonal = Math.sqrt(Math.pow((width / (double)metrics.densityDpi), 2) + Math.pow((height / (double)metrics.densityDpi), 2));

        return screenDiagonal >= 6.5;
    }

    /**
     * Like isTablet, each display helper casts the context to Activity and reads the default
     * display's metrics afresh on every call.
     */
    private int getDisplayWidthInPixels(Context context) {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    private int getDisplayDensityDPI(Context context) {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.densityDpi;
    }

}
