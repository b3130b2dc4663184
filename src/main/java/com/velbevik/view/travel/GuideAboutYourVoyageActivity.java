/*
 * Shows a static screen whose single text view displays the string passed in the launching intent
 * under the key "KY_TEXT"; exit() simply closes the activity.
 */
package com.velbevik.view.travel;

import android.os.Bundle;
import android.widget.TextView;

import com.globaltravel.app.R;
import com.velbevik.tools.AppLog;
import com.velbevik.view.BaseMtripActivity;

public class GuideAboutYourVoyageActivity extends BaseMtripActivity {

    @Override
    public final void exit() {
        finish();
    }

    @Override
    public final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        setContentView(R.layout.guide_about_your_voyage);
        getApplicationContext();
        // If the intent carries no "KY_TEXT" extra, getStringExtra returns null and the text view
        // is left empty.
        AppLog.d("About travel");
        ((TextView)findViewById(R.id.descriptionTV)).setText(getIntent().getStringExtra("KY_TEXT"));    }
}
