package com.velbevik.view.fragment.trip.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.dao.SqlDatabase;

/**
 * Adapter of the trip list over one cursor, one row per cursor row. Code that walks the cursor
 * wraps the walk in beginRead / endRead, which put the cursor back where it was. Period headers
 * (separator rows) are built here.
 */
public abstract class BaseTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Cursor cursor;
    private int savedPosition = -1;

    protected BaseTripAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /** The cursor moved to position, or null when there is no such row. */
    public Object getItem(int position) {
        return cursor != null && !cursor.isClosed() && cursor.moveToPosition(position) ? cursor : null;
    }

    public final void beginRead() {
        savedPosition = cursor.getPosition();
    }

    public final void endRead() {
        cursor.moveToPosition(savedPosition);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) != null) onBindViewHolder(holder, cursor, position);
    }

    /** Binds the row with the cursor on its row. */
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position);

    /** The header row of a period of the day. */
    protected final RecyclerView.ViewHolder createSeparatorHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_fragment_period_row, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** Shows the period name of the header row at position. */
    protected final void bindSeparatorRow(RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) == null) return;
        ((TextView) holder.itemView.findViewById(R.id.periodTV)).setText(SqlDatabase.getString(cursor, "ZA_ZNAME"));
    }
}
