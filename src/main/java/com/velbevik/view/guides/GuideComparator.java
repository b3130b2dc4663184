package com.velbevik.view.guides;

import com.velbevik.view.guide.model.GuideItem;

import java.util.Comparator;

/**
 * Orders the store catalogue: the "Your Guides" header, the owned guides, the "Available Guides"
 * header, then the guides not owned; within each part by download status (highest first, so
 * downloaded guides lead), then by title.
 */
public class GuideComparator implements Comparator<GuideItem> {

    @Override
    public int compare(GuideItem a, GuideItem b) {
        if (part(a) != part(b)) {
            return part(a) < part(b) ? -1 : 1;
        }
        if (a.sortKey != b.sortKey) {
            return a.sortKey > b.sortKey ? -1 : 1;
        }
        final String ta = a.title == null ? "" : a.title;
        final String tb = b.title == null ? "" : b.title;
        return ta.compareToIgnoreCase(tb);
    }

    private static int part(GuideItem g) {
        if (g.isYourGuides) return 0;
        if (g.isAvailableHeader) return 2;
        return g.owned ? 1 : 3;
    }
}
