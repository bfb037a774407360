/*
 * Both startScroll overloads pass on to Scroller's five-argument startScroll with the stored
 * duration, so a caller asking for the default or a short time still gets the fixed one.
 */
package de.sollazo.SollazoAndroid.my_classes;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always take the given duration, whatever duration is asked for.
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * In milliseconds, as Scroller takes it; set once in the constructor.
     */
    private int duration;

    public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration parameter shadows the field, so this.duration is needed to pass the fixed
        // value instead of the requested one.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
