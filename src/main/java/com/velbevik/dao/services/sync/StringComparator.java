/*
 * Orders strings by String.compareTo, the same natural order Collections.sort uses, so
 * JournalSync's binarySearch matches its sorted list.
 */
package com.velbevik.dao.services.sync;

import java.util.Comparator;

final class StringComparator implements Comparator {
    public static final StringComparator INSTANCE = new StringComparator();

    public StringComparator() {
    }
    
    @Override
    public final int compare(Object first, Object second) {
        return ((String) first).compareTo((String) second);
    }
}
