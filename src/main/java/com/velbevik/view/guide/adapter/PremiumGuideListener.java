package com.velbevik.view.guide.adapter;

/** Click on the Premium Guide row. */
public interface PremiumGuideListener {
    void onPremiumGuideClick();
}
