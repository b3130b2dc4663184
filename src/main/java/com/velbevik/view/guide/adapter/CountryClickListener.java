package com.velbevik.view.guide.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

/** Dials the country calling code shown in the emergency card. */
final class CountryClickListener implements View.OnClickListener {
    private final EmergencyHolder holder;

    CountryClickListener(EmergencyHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        dial(holder.countryPhoneView);
    }

    /** Opens the dialer with the number shown in the view; an empty number does nothing. */
    static void dial(TextView phoneView) {
        final String number = phoneView.getText().toString().trim();
        if (StringUtils2.isEmpty(number)) {
            return;
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            phoneView.getContext().startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }
}
