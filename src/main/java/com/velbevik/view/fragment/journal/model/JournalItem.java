package com.velbevik.view.fragment.journal.model;

import java.util.Objects;

/**
 * One row of the journal list: an entry of the current journal (note, picture or video), or the
 * "add an entry" row. Rows with the same headerTitle share a section header.
 */
public class JournalItem {
    public static final String TYPE_NOTE = "note";
    public static final String TYPE_PICTURE = "picture";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_ADD = "add";

    /** Local entry id, handed to the listener callbacks. */
    public String id;
    /** Server id of the entry. */
    public long idShare;
    public String type;
    public String headerTitle;
    public String placeTitle;
    public String text;
    public String dateText;
    /** Author of the entry. */
    public int accountId;
    public String authorName;
    /** Full picture URL (or local file path) and, for videos, the video URL. */
    public String pictureUrl;
    public String videoUrl;
    /** Name of the picture file in the journal media folder, once downloaded. */
    public String pictureFileName;
    public int width;
    public int height;
    public int seconds;

    public boolean isVideo() {
        return TYPE_VIDEO.equalsIgnoreCase(type);
    }

    public boolean isAddRow() {
        return TYPE_ADD.equalsIgnoreCase(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JournalItem)) return false;
        JournalItem that = (JournalItem) o;
        return idShare == that.idShare && accountId == that.accountId && width == that.width
                && height == that.height && seconds == that.seconds && Objects.equals(id, that.id)
                && Objects.equals(type, that.type) && Objects.equals(headerTitle, that.headerTitle)
                && Objects.equals(placeTitle, that.placeTitle) && Objects.equals(text, that.text)
                && Objects.equals(dateText, that.dateText) && Objects.equals(authorName, that.authorName)
                && Objects.equals(pictureUrl, that.pictureUrl) && Objects.equals(videoUrl, that.videoUrl)
                && Objects.equals(pictureFileName, that.pictureFileName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, idShare);
    }
}
