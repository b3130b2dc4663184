package com.velbevik.view.color;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.globaltravel.app.R;

/**
 * Colour along the guide header's collapse: progress 0 is the expanded header over its picture,
 * 1 the collapsed bar.
 */
public class ColorEvaluator {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final int collapsedTextColor;
    private final int collapsedBackgroundColor;

    public ColorEvaluator(Context context) {
        collapsedTextColor = ContextCompat.getColor(context, R.color.mainColor);
        collapsedBackgroundColor = Color.WHITE;
    }

    /** Text colours go from white to the main colour, backgrounds from transparent to white. */
    public int evaluate(float progress, boolean text) {
        final float p = Math.max(0f, Math.min(1f, progress));
        if (text) {
            return (Integer) evaluator.evaluate(p, Color.WHITE, collapsedTextColor);
        }
        return (Integer) evaluator.evaluate(p, Color.TRANSPARENT, collapsedBackgroundColor);
    }
}
