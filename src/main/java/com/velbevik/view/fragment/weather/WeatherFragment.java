package com.velbevik.view.fragment.weather;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.fragment.BaseFragment;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Shows the weather forecast in a WeatherView; loadWeather decides where it comes from.
 */
public class WeatherFragment extends BaseFragment {

    WeatherView weatherView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        weatherView = new WeatherView(inflater.getContext());
        return weatherView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadWeather();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        weatherView = null;
    }

    /** By default the stored weather of the current guide, fetched when none is stored. */
    public void loadWeather() {
        new WeatherTask(this, null).execute();
    }

    /**
     * Gives the stored weather of the guide key (null: current guide), else fetches it (for the
     * first location given, if any), then
     * shows it in the fragment if its view still exists.
     */
    public static class WeatherTask extends AsyncTask<Location, Void, JSONObject> {

        private final WeakReference<WeatherFragment> fragment;
        private final Context context;
        private final String key;

        public WeatherTask(WeatherFragment fragment, String key) {
            this.fragment = new WeakReference<>(fragment);
            this.context = fragment.requireContext().getApplicationContext();
            this.key = key;
        }

        @Override
        protected JSONObject doInBackground(Location... locations) {
            final JSONObject stored = WeatherLoader.read(key, context);
            if (stored != null) {
                return stored;
            }
            final Location location = locations != null && locations.length > 0 ? locations[0] : null;
            return WeatherLoader.download(location, key, context);
        }

        @Override
        protected void onPostExecute(JSONObject forecast) {
            final WeatherFragment f = fragment.get();
            if (f != null && f.weatherView != null) {
                f.weatherView.setForecast(forecast);
            }
        }
    }
}
