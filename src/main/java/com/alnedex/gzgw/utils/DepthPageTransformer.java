package com.alnedex.gzgw.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change effect for the banners: the page leaving to the left slides away as usual, while the
 * page coming from the right stays in place behind it, growing and fading in.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float SMALLEST = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        // position is the offset in page widths: 0 is centred, −1 is one page left and 1 is one
        // page right.
        if (position <= -1 || position >= 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // Undo the pager's own offset so the page stays put while it shows through.
            page.setAlpha(1f - position);
            page.setTranslationX(-position * page.getWidth());
            // At position 0.5 the page has alpha 0.5 and scale 0.8 + 0.2 × 0.5 = 0.9.
            float scale = SMALLEST + (1f - SMALLEST) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
