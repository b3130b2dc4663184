/*
 * A two-way currency converter row: typing an amount into either edit field writes the converted
 * amount into the other field, using the two rates supplied by a RateSource. Each watcher detaches
 * the opposite field's watcher before setting that field's text and reattaches it afterwards, so
 * the programmatic update does not fire back and loop. The last typed amount is stored in
 * AppSettings under one key while the other key is removed, and bindRates restores it. Until both
 * rates are set, the watchers do nothing.
 */
package com.velbevik.view.guide.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.database.Currency2;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FormatUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.SymbolUtils;
import com.velbevik.view.fragment.setting.SettingFormatter;
import com.velbevik.view.guide.adapter.RowListener;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

public final class CurrencyHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final TextView iconView;

    public final EditText localeCurrencyEdit;
    public final EditText guideCurrencyEdit;

    /**
     * Created with the default locale at construction, so parsing follows the locale active when
     * the holder was built.
     */
    private final NumberFormat numberFormat = NumberFormat.getInstance();

    private final int maxLength = Integer.MAX_VALUE - 1;

    // -234 marks a rate that is not set
    double localRate = -234;
    double guideRate = -234;

    final TextWatcher guideWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Returning before any listener is removed leaves the other field's watcher attached
            // when the rates are missing.
            if (!isRateSet()) {
                return;
            }

            localeCurrencyEdit.removeTextChangedListener(localWatcher);
            // A lone dot becomes "0.", which is also the value stored in settings.
            String string = ".".equalsIgnoreCase(s.toString()) ? "0." : s.toString();

            if (string.length() < maxLength) {
                // Empty input, such as after deleting all the text, leaves the other field and the
                // stored settings untouched.
                if (!StringUtils2.isEmpty(string)) {
                    final AppSettings settings = AppSettings.getInstance(itemView.getContext());
                    settings.putString(true ? "KEY_GUIDE_RATE" : "KEY_LOCALE_RATE", string);
                    settings.removeKeys(true ? "KEY_LOCALE_RATE" : "KEY_GUIDE_RATE");
                    // Local amount = typed guide amount × guideRate / localRate. With guideRate 2
                    // and localRate 4, typing 10 shows 5.
                    localeCurrencyEdit.setText(SettingFormatter.format(new BigDecimal(convert(string) * guideRate / localRate), localeCurrencyEdit.getContext()));
                }
            }
            // Reached on every path past the rate check, so the local watcher is back in place
            // even when nothing was written.
            localeCurrencyEdit.addTextChangedListener(localWatcher);
        }
    };

    final TextWatcher localWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (!isRateSet()) {
                return;
            }

            guideCurrencyEdit.removeTextChangedListener(guideWatcher);
            String string = ".".equalsIgnoreCase(s.toString()) ? "0." : s.toString();

            if (string.length() < maxLength) {
                if (!StringUtils2.isEmpty(string)) {
                    final AppSettings settings = AppSettings.getInstance(itemView.getContext());
                    settings.putString(false ? "KEY_GUIDE_RATE" : "KEY_LOCALE_RATE", string);
                    settings.removeKeys(false ? "KEY_LOCALE_RATE" : "KEY_GUIDE_RATE");
                    // Guide amount = typed local amount × localRate / guideRate. With localRate 4
                    // and guideRate 2, typing 10 shows 20.
                    guideCurrencyEdit.setText(SettingFormatter.format(Double.valueOf(convert(string) * localRate / guideRate), guideCurrencyEdit.getContext()));
                }
            }
            guideCurrencyEdit.addTextChangedListener(guideWatcher);
        }
    };

    /**
     * Both rates must differ from the not-set marker. bindRates resets both rates to the marker
     * when either currency is missing.
     */
    public final boolean isRateSet() {
        return localRate != -234 && guideRate != -234;
    }


    public CurrencyHolder(final View itemView, RowListener rowListener) {
        super(itemView);

        this.titleView = itemView.findViewById(R.id.titleNameTV);
        this.iconView = itemView.findViewById(R.id.iconTV);

        this.localeCurrencyEdit = itemView.findViewById(R.id.localeCurrencyEditText);
        this.guideCurrencyEdit = itemView.findViewById(R.id.guideCurrencyEditText);

        // The watchers are attached before bindRates, and bindRates sets the rates before
        // restoring text, so the restored amount is converted into the other field right away.
        this.localeCurrencyEdit.addTextChangedListener(localWatcher);
        this.guideCurrencyEdit.addTextChangedListener(guideWatcher);

        // The row listener serves as the rate source, so both currencies are requested while the
        // holder is being constructed.
        bindRates(itemView, rowListener);
    }

    /**
     * Hides the passed view first and makes the item view visible only after both currencies are
     * found, so a row without currencies stays hidden and inactive. The restored amount comes from
     * the locale key if present, otherwise from the guide key, and otherwise it is 1 in the locale
     * field.
     */
    public final void bindRates(View view, RateSource rateSource) {
        view.setVisibility(View.GONE);

        final Currency2 localCurrency = rateSource.getLocaleCurrency();
        final Currency2 guideCurrency = rateSource.getGuideCurrency();
        if (null == localCurrency || null == guideCurrency) {
            this.localRate = -234;
            this.guideRate = -234;
            return;
        }

        this.localRate = localCurrency.rate;
        this.guideRate = guideCurrency.rate;
        SymbolUtils.setSymbol(localCurrency.name, R.id.symbolResultConvTV, view);
        SymbolUtils.setSymbol(guideCurrency.name, R.id.localSymbolTV, view);
        final Context context = view.getContext();
        final AppSettings appSettings = AppSettings.getInstance(context);

        // Usually only one of the two keys holds a value, because each watcher removes the other
        // key when it stores its own.
        if (!StringUtils2.isEmpty(appSettings.getString("KEY_LOCALE_RATE", ""))) {
            localeCurrencyEdit.setText(appSettings.getString("KEY_LOCALE_RATE", ""));
        } else if (!StringUtils2.isEmpty(appSettings.getString("KEY_GUIDE_RATE", ""))) {
            guideCurrencyEdit.setText(appSettings.getString("KEY_GUIDE_RATE", ""));
        } else {
            localeCurrencyEdit.setText(FormatUtils.formatNumber(1,context));
        }
        itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps both commas and dots to the locale's decimal separator before parsing, so "1,5" and
     * "1.5" both read as 1.5 in any locale. If parsing fails, the error is logged and the text is
     * retried with Double.parseDouble after turning commas into dots. If that also fails, for
     * example with "abc", the result is 0.0.
     */
    public final double convert(String digit) {
        try {
            final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

            String normalizedDigit = digit.replace(",", String.valueOf(decimalSeparator)).replace(".", String.valueOf(decimalSeparator));
            Number number = numberFormat.parse(normalizedDigit);
            if (null != number) {
                return number.doubleValue();
            }
        } catch (ParseException e) {
            ErrorLogger.log(e, false);
        }
        try {
            return Double.parseDouble(digit.replaceAll(",", ".").trim());
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return 0.0;
        }
    }

    /**
     * Supplies the two currencies whose rate fields drive the conversion. If either one is null,
     * bindRates leaves the row hidden and the watchers inactive.
     */
    public interface RateSource {
        Currency2 getLocaleCurrency();

        Currency2 getGuideCurrency();
    }
}
