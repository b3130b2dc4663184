/*
 * Stand-in for the barcode reader sample's BarcodeCaptureActivity (a camera screen that scans one
 * barcode). No camera here: the run gives the scanned text through the system property
 * "barcode.value", and the activity returns it the way the real one does.
 */
package com.google.android.gms.samples.vision.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String value = System.getProperty("barcode.value");
        if (value != null && !value.isEmpty()) {
            final Barcode barcode = new Barcode();
            barcode.format = Barcode.QR_CODE;
            barcode.rawValue = value;
            barcode.displayValue = value;
            final Intent data = new Intent();
            data.putExtra("Barcode", barcode);
            setResult(CommonStatusCodes.SUCCESS, data);
        } else {
            // Nothing scanned: like leaving the camera with back.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
