package com.velbevik.view.fragment.detail.price;

import com.velbevik.database.Currency2;

import java.text.NumberFormat;

/** A price's currency, the user's currency and the format of converted amounts. */
public final class PriceConversion {
    public Currency2 currency;
    public Currency2 userCurrency;
    public NumberFormat userFormat;
}
