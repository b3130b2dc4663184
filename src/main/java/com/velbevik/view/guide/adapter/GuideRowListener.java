package com.velbevik.view.guide.adapter;

/** Click on a generic card row; receives the id the row was bound with. */
public interface GuideRowListener {
    void onRowClick(int position);
}
