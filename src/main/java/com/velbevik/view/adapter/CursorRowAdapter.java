package com.velbevik.view.adapter;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter with one page per cursor row: the subclass makes the page in newView and fills
 * it in bindView, both with the cursor moved to the page's row.
 */
public abstract class CursorRowAdapter extends PagerAdapter {

    private final Cursor cursor;

    public CursorRowAdapter(Cursor c) {
        cursor = c;
    }

    public final Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    public abstract View newView(Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Cursor cursor);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        cursor.moveToPosition(position);
        View view = newView(cursor, container);
        // newView and bindView may move the cursor to read neighbour rows
        cursor.moveToPosition(position);
        bindView(view, cursor);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
