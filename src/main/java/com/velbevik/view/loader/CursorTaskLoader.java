package com.velbevik.view.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader of a cursor built by the subclass's loadInBackground. It keeps the last cursor, hands it
 * again on restart, and closes cursors that are replaced or no longer needed.
 */
public abstract class CursorTaskLoader extends AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    public CursorTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) data.close();
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) super.deliverResult(data);
        if (old != null && old != data && !old.isClosed()) old.close();
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) deliverResult(cursor);
        if (takeContentChanged() || cursor == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) data.close();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        cursor = null;
    }
}
