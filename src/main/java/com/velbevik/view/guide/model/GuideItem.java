package com.velbevik.view.guide.model;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One entry of a guide list: a row of the guide home screen (built by SubjectItem, bound by
 * GuideAdapter) or a guide of the store catalogue (built by GuideCatalog).
 */
public class GuideItem {

    // Guide home-screen row
    public String title;
    public String symbol;
    public int color;
    public int accentColor;
    public int viewType;
    public String type;
    public String name;
    public String info;
    public int id;
    public int targetId;
    public int ancillaryId;
    public int extraCode;
    /** Section of the screen list; rows added with a section are drawn as one card per section. */
    public int section = -1;
    /** 0 single card, 1 first row of a card, 3 middle row, 2 last row. */
    public int sectionType;

    // Store catalogue guide
    public String key;
    public boolean isYourGuides;
    public boolean isAvailableHeader;
    public boolean visible;
    public boolean owned;
    public int sortKey;

    public GuideItem() {
    }

    public GuideItem(String key, JSONObject guide) {
        this.key = key;
        this.title = guide.optString("title", key);
        // Free guides are owned; paid ones are owned only through the store.
        this.owned = guide.optBoolean("free", false);
    }

    public GuideItem(String key, JSONObject guide, Context context) {
        this(key, guide);
    }

    /** Adds a row that stands alone as its own card. */
    public GuideItem addItem(ArrayList<GuideItem> result, GuideItem prev) {
        close(prev);
        sectionType = 0;
        result.add(this);
        return this;
    }

    /** Adds a row that joins the card of the previous row when both are in the same section. */
    public GuideItem addItem(ArrayList<GuideItem> result, GuideItem prev, int section) {
        this.section = section;
        if (prev != null && prev.section >= 0 && prev.section == section) {
            sectionType = 3;
        } else {
            close(prev);
            sectionType = 1;
        }
        result.add(this);
        return this;
    }

    /** Closes the card of the last row added. */
    public static void finishList(GuideItem prev, ArrayList<GuideItem> result) {
        close(prev);
    }

    private static void close(GuideItem last) {
        if (last == null) {
            return;
        }
        if (last.sectionType == 3) {
            last.sectionType = 2;
        } else if (last.sectionType == 1) {
            last.sectionType = 0;
        }
    }
}
