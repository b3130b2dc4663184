package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of a place's rating in the trip map rows.
 */
public class RatingTextView extends TextView {

    public RatingTextView(Context context) {
        super(context);
    }

    public RatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
