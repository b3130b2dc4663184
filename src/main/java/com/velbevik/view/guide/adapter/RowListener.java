package com.velbevik.view.guide.adapter;

import androidx.loader.app.LoaderManager;

/**
 * Callbacks of the guide home screen rows, implemented by GuideActivityFragment; GuideAdapter
 * routes each row type's clicks to one of them.
 */
public interface RowListener extends CurrencyHolder.RateSource, PremiumGuideListener {

    LoaderManager getLoaderManager();

    void onDocumentsClick();

    void onAncillaryClick(int resourceId, String parentId, String type);

    void onUpdateClick();

    void onItemClick(int resourceId);

    void onCategoryClick(int resourceId);

    void onActionClick(int valueId);

    void onPdfClick(int pdfId, int size, int offset);

    void onLinkClick(int id, String bubble);

    void onLocationClick();

    void onCurrentGuideClick();
}
