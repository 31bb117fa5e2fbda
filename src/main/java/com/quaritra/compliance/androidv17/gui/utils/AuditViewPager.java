/*
 * A ViewPager that ignores user touches, so pages change only through setCurrentItem calls made in
 * code. Neither touch hook consumes or intercepts an event.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.quaritra.compliance.androidv17.gui.adapters.AuditQSectionsPagerAdapter;

public class AuditViewPager extends ViewPager{

    public AuditViewPager(Context context) {
        super(context);
    }

    public AuditViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * If the adapter is an AuditQSectionsPagerAdapter, it is notified of a data change before
     * every move, so the pager re-reads its pages first. With other adapters the page changes
     * without that call.
     */
    @Override
    public void setCurrentItem(int item) {
        if (this.getAdapter() instanceof AuditQSectionsPagerAdapter)
            ((AuditQSectionsPagerAdapter) this.getAdapter()).notifyDataSetChanged();
        super.setCurrentItem(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
