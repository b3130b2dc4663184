package com.velbevik.view.guides;

import com.velbevik.view.guide.model.GuideItem;

import java.util.Comparator;

/**
 * Orders the store catalogue: the "Your Guides" header first, then guides by download status
 * (highest first, so downloaded guides lead), then by title.
 */
public class GuideComparator implements Comparator<GuideItem> {

    @Override
    public int compare(GuideItem a, GuideItem b) {
        if (a.isYourGuides != b.isYourGuides) {
            return a.isYourGuides ? -1 : 1;
        }
        if (a.sortKey != b.sortKey) {
            return a.sortKey > b.sortKey ? -1 : 1;
        }
        final String ta = a.title == null ? "" : a.title;
        final String tb = b.title == null ? "" : b.title;
        return ta.compareToIgnoreCase(tb);
    }
}
