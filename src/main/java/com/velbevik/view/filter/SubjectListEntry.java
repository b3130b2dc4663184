package com.velbevik.view.filter;

import com.velbevik.database.SubjectItem;

/** A row of the map filter list: a subject, or a fixed filter (on my way, favourites). */
public class SubjectListEntry {
    public final int id;
    public final String symbol;
    public final String title;
    public final SubjectItem item;
    public boolean checked;
    public final boolean enabled;

    public SubjectListEntry(SubjectItem item, boolean enabled) {
        this(enabled, item, enabled);
    }

    public SubjectListEntry(boolean checked, SubjectItem item, boolean enabled) {
        this.id = item.subjectId;
        this.symbol = item.symbol;
        this.title = item.title;
        this.item = item;
        this.checked = checked;
        this.enabled = enabled;
    }

    public SubjectListEntry(int id, String symbol, String title, boolean enabled) {
        this.id = id;
        this.symbol = symbol;
        this.title = title;
        this.item = null;
        this.enabled = enabled;
    }
}
