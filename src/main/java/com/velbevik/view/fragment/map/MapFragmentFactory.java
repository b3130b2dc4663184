package com.velbevik.view.fragment.map;

import androidx.viewpager.widget.ViewPager;

import com.velbevik.view.component.BannerGallery;

/**
 * Sets up the parts shown over a map.
 */
public final class MapFragmentFactory {

    private MapFragmentFactory() {
    }

    /**
     * The card gallery under the map: a margin between cards and the page listener; with peek
     * the neighbouring cards show at the edges.
     */
    public static BannerGallery setupGallery(BannerGallery gallery, ViewPager.OnPageChangeListener listener, boolean peek) {
        if (gallery == null) return null;
        int margin = (int) (8 * gallery.getResources().getDisplayMetrics().density);
        gallery.setPageMargin(margin);
        if (peek) {
            gallery.setClipToPadding(false);
            gallery.setPadding(margin * 4, 0, margin * 4, 0);
        }
        gallery.addOnPageChangeListener(listener);
        return gallery;
    }
}
