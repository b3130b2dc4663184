package com.velbevik.offline;

import java.util.Comparator;

/** Order of the file-name lists searched with binarySearch (their natural sort order). */
public enum FileNameOrder implements Comparator<String> {
    INSTANCE;

    @Override
    public int compare(String a, String b) {
        return a.compareTo(b);
    }
}
