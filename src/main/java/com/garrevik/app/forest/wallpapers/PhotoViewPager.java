/*
 * A ViewPager subclass that adds one field to the standard pager.
 */
package com.garrevik.app.forest.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * Cleared by the photo screen whenever a page is selected.
     */
    Object d;

    /**
     * This two-argument constructor is the one layout inflation calls.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
