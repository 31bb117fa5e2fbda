/*
 * WebView with JavaScript enabled that can switch to full-screen content such as HTML5 video. On
 * creation it inflates a layout with two containers and adds itself to the first, so callers
 * attach getRoot rather than this view. When the page asks for a custom view, the chrome client
 * hides the web view's container and shows that view in the second one. It reverses this when the
 * view is hidden.
 */
package com.quaritra.compliance.androidv17.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quaritra.compliance.androidv17.R;

public class Html5WebView extends WebView {

    private View root;
    private View progress;

    private FrameLayout viewContainer;
    private FrameLayout customViewContainer;

    public Html5WebView(final Context context) {
        super(context);
        initialize(context);
    }

    public Html5WebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public Html5WebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * The layout that holds this view, and the one that belongs in the view hierarchy.
     */
    public View getRoot() {
        return root;
    }

    private void initialize(final Context context){
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new Html5WebChromeClient());
        final LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(R.layout.view_html5, null);
        progress = inflater.inflate(R.layout.view_video_loading, null);
        viewContainer = root.findViewById(R.id.view);
        customViewContainer = root.findViewById(R.id.customView);
        viewContainer.addView(Html5WebView.this);
    }

    private class Html5WebChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;
        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            if (customView != null) {
                onHideCustomView();
            }
            viewContainer.setVisibility(View.GONE);
            customView = view;
            customViewCallback = callback;
            customViewContainer.addView(customView);
            customViewContainer.setVisibility(View.VISIBLE);
        }
        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            customViewContainer.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            customView = null;
            viewContainer.setVisibility(View.VISIBLE);
        }
        @Override
        public View getVideoLoadingProgressView() {
            return progress;
        }
    }

}
