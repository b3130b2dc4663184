package com.velbevik.view.component.waiting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download indicator: an empty ring when reset, a turning arc while a download runs.
 */
public class CircularDownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean inProgress;
    private float startAngle;

    public CircularDownloadProgressView(Context context) {
        super(context);
        init();
    }

    public CircularDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Shows the running download. */
    public void showProgress() {
        inProgress = true;
        invalidate();
    }

    /** Back to the idle ring. */
    public void reset() {
        inProgress = false;
        startAngle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float half = paint.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        if (inProgress) {
            canvas.drawArc(bounds, startAngle, 90, false, paint);
            startAngle = (startAngle + 10) % 360;
            postInvalidateOnAnimation();
        } else {
            canvas.drawOval(bounds, paint);
        }
    }
}
