// Stand-in for com.github.barteksc.pdfviewer.PDFView of android-pdf-viewer, which no registry here
// serves: the same fromFile(...)...load() chain, rendering every page with the platform's
// android.graphics.pdf.PdfRenderer into a vertically scrolling column of page images.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends ScrollView {

    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Only the default page and the page error listener take effect: PdfRenderer opens no
     * encrypted file, and the pages always scroll vertically at the view's width, without zoom.
     */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        /**
         * Renders at the screen's width, then scrolls to the default page. A file that cannot be
         * opened, or a platform whose PdfRenderer cannot run (a JVM host), is reported as an error
         * of page 0.
         */
        public void load() {
            pages.removeAllViews();
            int width = getResources().getDisplayMetrics().widthPixels;
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(descriptor)) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView image = new ImageView(getContext());
                        image.setAdjustViewBounds(true);
                        image.setImageBitmap(bitmap);
                        pages.addView(image);
                    } catch (RuntimeException e) {
                        onPageError(i, e);
                    }
                }
            } catch (IOException | RuntimeException | LinkageError e) {
                onPageError(0, e);
            }
            final int page = defaultPage;
            post(() -> {
                if (page < pages.getChildCount()) {
                    scrollTo(0, pages.getChildAt(page).getTop());
                }
            });
        }

        private void onPageError(int page, Throwable t) {
            if (onPageErrorListener != null) {
                onPageErrorListener.onPageError(page, t);
            }
        }
    }
}
