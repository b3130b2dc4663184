package com.velbevik.view.guide.adapter;

/** Click on an action row; receives the row's action code. */
public interface SequencedRowListener {
    void onSequenceClick(int sequence);
}
