package com.velbevik.tools;

/** Fallback texts of guide items. */
public final class DefaultStrings {

    /** Icon-font glyph shown for a subject without its own symbol. */
    public static final String defaultSymbol = "{";

    private DefaultStrings() {
    }
}
