package com.alnedex.gzgw.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that ViewPager is given through reflection so that each page change takes mDuration ms,
 * whatever duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 1000;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored. Call setmDuration before the pager scrolls for it to
        // apply.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
