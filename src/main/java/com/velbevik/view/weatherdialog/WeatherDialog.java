/*
 * Shows the weather for one point in a translucent dialog. show passes the coordinates and a key
 * as arguments under a tag built from the class. onViewCreated sizes the container and adds a
 * WeatherContentFragment that copies the same values. That child's loadWeather starts a
 * WeatherTask only for valid coordinates.
 */
package com.velbevik.view.weatherdialog;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.globaltravel.app.R;
import com.velbevik.dao.services.location.LocationUtils;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.fragment.dialog.ChildFragmentHost;
import com.velbevik.view.fragment.weather.WeatherFragment;

public class WeatherDialog extends ChildFragmentHost {

    public static void show(FragmentManager fragmentManager,
                            double latitude,
                            double longitude,
                            String key) {
        dismissExisting(fragmentManager, WeatherDialog.class.toString());

        WeatherDialog f = new WeatherDialog();

        f.setStyle(0,
                R.style.MtripAlertDialogStyle_translucent);

        Bundle args = new Bundle();
        args.putDouble("center_latitude_key", latitude);
        args.putDouble("center_longitude_key", longitude);
        // The key is stored under the argument name that WeatherContentFragment also uses, and is
        // passed on to its WeatherTask.
        args.putString("KY_C_A", key);
        f.setArguments(args);

        f.show(fragmentManager, WeatherDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View v = view.findViewById(R.id.fragment_container_weather);

        // The container takes five sixths of the stored display width. Example: 1080 px gives 1080
        // - 1080/6 = 1080 - 180 = 900 px.
        int with = AppSettings.getInstance(getContext()).displayWidth;
        v.getLayoutParams().width = with - with / 6;

        final FragmentManager f = getChildFragmentManager();
        final FragmentTransaction transaction = f.beginTransaction();

        // After recreation the child manager already holds the content fragment under its class
        // tag. In that case nothing is added or committed, so the weather is not shown twice.
        Fragment fragment = f.findFragmentByTag(WeatherContentFragment.class.toString());

        final Bundle b = getArguments();
        final double latitude = b.getDouble("center_latitude_key");
        final double longitude = b.getDouble("center_longitude_key");

        if (fragment == null) {
            fragment = WeatherContentFragment.newInstance(
                    latitude,
                    longitude,
                    b.getString("KY_C_A"));

            transaction.add(R.id.fragment_container_weather, fragment, WeatherContentFragment.class.toString());

            transaction.commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.d("Weather view");
    }

    public static class WeatherContentFragment extends
            WeatherFragment {

        public static WeatherContentFragment newInstance(double latitude,
                                                         double longitude,
                                                         String key) {
            final WeatherContentFragment fragment = new WeatherContentFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("WEATHER_SHOW_NOW",
                    false);
            bundle.putDouble("center_latitude_key", latitude);
            bundle.putDouble("center_longitude_key", longitude);
            bundle.putString("KY_C_A", key);
            fragment.setArguments(bundle);
            return fragment;
        }


        //Coordinates from args to get the weather info
        @Override
        public final void loadWeather() {
            final Bundle b = getArguments();
            final double lat = b.getDouble("center_latitude_key");
            final double lon = b.getDouble("center_longitude_key");
            // For invalid coordinates no request is made. Otherwise the task receives the point
            // and the key as a one-element Location array.
            if (LocationUtils.isValid(lat, lon)) {
                new WeatherFragment.WeatherTask(this, b.getString("KY_C_A"))
                        .execute(new Location[]{new org.mapsforge.a.a.a_2(lat, lon).i()});

            }
        }
    }

}
