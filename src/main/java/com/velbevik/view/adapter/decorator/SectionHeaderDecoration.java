package com.velbevik.view.adapter.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;

/**
 * Draws a section header above each row that starts a section, as told by the SectionCallback.
 * The header text starts marginLeft pixels from the left edge.
 */
public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }

    private final SectionCallback callback;
    private final int marginLeft;
    private final int headerHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    public SectionHeaderDecoration(Context context, int marginLeft, SectionCallback callback) {
        this.callback = callback;
        this.marginLeft = marginLeft;
        float density = context.getResources().getDisplayMetrics().density;
        this.headerHeight = (int) (32 * density);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        textPaint.setColor(ContextCompat.getColor(context, R.color.darkGreyColor));
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.light_light_gray));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (hasHeader(parent.getChildAdapterPosition(view))) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasHeader(position)) continue;
            CharSequence title = callback.getSectionHeader(position);
            int bottom = child.getTop();
            int top = bottom - headerHeight;
            c.drawRect(0, top, parent.getWidth(), bottom, backgroundPaint);
            float baseline = bottom - (headerHeight - textPaint.getTextSize()) / 2f;
            c.drawText(title, 0, title.length(), marginLeft, baseline, textPaint);
        }
    }

    /** A section start with an empty title gets no header. */
    private boolean hasHeader(int position) {
        if (position == RecyclerView.NO_POSITION || !callback.isSection(position)) return false;
        CharSequence title = callback.getSectionHeader(position);
        return title != null && title.length() > 0;
    }
}
