// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageErrorListener of android-pdf-viewer,
// which no registry here serves.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
