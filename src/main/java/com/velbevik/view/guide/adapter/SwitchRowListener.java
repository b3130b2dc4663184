package com.velbevik.view.guide.adapter;

/** Click on the location switch row, on the row itself or on its switch. */
public interface SwitchRowListener {
    void onSwitchRowClick();
}
