package com.velbevik.view.fragment.trip.adapter.holder;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.globaltravel.app.R;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.offline.FileStorage;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.trip.TripItemListener;

/**
 * Activity row with the place's picture (from the downloaded guide files) above it.
 */
public class ActivityLargePicViewHolder extends ActivityViewHolder {

    private final ImageView pictureView;

    public ActivityLargePicViewHolder(View itemView, int viewType, TripItemListener listener) {
        super(itemView, viewType, listener);
        pictureView = itemView.findViewById(R.id.pictureIV);
    }

    @Override
    public void bind(Cursor cursor, TripItemListener listener) {
        super.bind(cursor, listener);
        String picture = SqlDatabase.getString(cursor, "ZA_ZPICTURE");
        pictureView.setImageDrawable(null);
        pictureView.setVisibility(picture == null || picture.isEmpty() ? View.GONE : View.VISIBLE);
        ImageLoader.load(picture, null, pictureView, FileStorage.getInstance(itemView.getContext()).rootPath);
    }
}
