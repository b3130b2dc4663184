package com.velbevik.view.fragment.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a forecast as one line per day: date, lowest and highest temperature, summary.
 */
public class WeatherView extends LinearLayout {

    public WeatherView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** A null forecast clears the view. */
    public void setForecast(JSONObject forecast) {
        removeAllViews();
        final JSONArray days = forecast != null ? forecast.optJSONArray("days") : null;
        for (int i = 0; days != null && i < days.length(); i++) {
            final JSONObject day = days.optJSONObject(i);
            if (day == null) {
                continue;
            }
            final TextView line = new TextView(getContext());
            line.setText(String.format("%s  %s° / %s°  %s", day.optString("date"),
                    day.optString("min"), day.optString("max"), day.optString("summary")));
            addView(line);
        }
    }
}
