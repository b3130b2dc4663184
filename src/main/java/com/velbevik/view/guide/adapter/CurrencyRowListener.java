package com.velbevik.view.guide.adapter;

/** Click on a subject text row; receives the row's id and category. */
public interface CurrencyRowListener {
    void onTextRowClick(int position, String category);
}
