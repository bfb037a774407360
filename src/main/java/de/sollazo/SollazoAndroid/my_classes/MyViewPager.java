/*
 * ViewPager whose swiping can be switched off at run time. Both touch hooks hand events to the
 * pager only while paging is enabled and exactly one pointer is down, so a second finger stops
 * paging.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        try {
            // Short-circuiting means super is never reached for multi-pointer events or while
            // disabled. An IllegalArgumentException from the pager is swallowed and treated as not
            // handled.
            return event.getPointerCount() == 1 && this.isPagingEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            return event.getPointerCount() == 1 && this.isPagingEnabled && super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

    public boolean getPagingEnable() {
        return this.isPagingEnabled;
    }
}
