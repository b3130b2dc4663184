package com.velbevik.view.fragment.list;

import android.view.View;
import android.widget.TextView;

import com.velbevik.tools.StringUtils2;

/**
 * Fills the data and tags lines of a row; a line without content, or of a list going away, is
 * hidden. Tags are stored comma-separated and shown as "#tag" words.
 */
public final class TagViewBinder {

    private TagViewBinder() {
    }

    public static void bindData(TextView view, String data, boolean finishing) {
        show(view, finishing ? null : data);
    }

    public static void bindTags(TextView view, String tags, boolean finishing) {
        StringBuilder text = new StringBuilder();
        if (!finishing && tags != null) {
            for (String tag : tags.split(",")) {
                if (!StringUtils2.isBlank(tag)) text.append(text.length() > 0 ? " #" : "#").append(tag.trim());
            }
        }
        show(view, text.toString());
    }

    private static void show(TextView view, String text) {
        if (view == null) return;
        view.setText(text);
        view.setVisibility(StringUtils2.isBlank(text) ? View.GONE : View.VISIBLE);
    }
}
