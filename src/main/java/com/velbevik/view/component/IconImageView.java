package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velbevik.tools.FontHelper;

/**
 * ImageView that reports to an ImageCallback whether an image was set, and draws an icon glyph
 * in place of a missing image.
 */
public class IconImageView extends ImageView {

    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String noImageIcon;
    private ImageCallback callback;
    private boolean drawIcon;

    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoImageIcon(String icon) {
        noImageIcon = icon;
        iconPaint.setTypeface(FontHelper.getIconTypeface(getContext()));
        iconPaint.setColor(Color.GRAY);
        iconPaint.setTextAlign(Paint.Align.CENTER);
        invalidate();
    }

    public void setImageCallBack(ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The constructor sets a drawable before the callback exists.
        if (callback == null) {
            drawIcon = drawable == null;
            return;
        }
        if (drawable != null) {
            drawIcon = false;
            callback.onSuccess();
        } else {
            drawIcon = !callback.onError() && getDrawable() == null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawIcon && noImageIcon != null) {
            iconPaint.setTextSize(Math.min(getWidth(), getHeight()) / 2f);
            canvas.drawText(noImageIcon, getWidth() / 2f, (getHeight() - iconPaint.ascent() - iconPaint.descent()) / 2f, iconPaint);
        }
    }
}
