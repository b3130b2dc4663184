package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Horizontal gallery of cards, one page per item, swiped like a banner.
 */
public class BannerGallery extends ViewPager {

    public BannerGallery(Context context) {
        super(context);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the item at position without animation. */
    public void setSelection(int position) {
        setCurrentItem(position, false);
    }

    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }
}
