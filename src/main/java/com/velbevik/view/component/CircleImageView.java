package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView drawn inside a circle, for avatars. */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();
    private float inset;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shrinks the circle by this many dp, so its edge is not cut by the view bounds. */
    public void setPaddingHack(float dp) {
        inset = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - inset), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
