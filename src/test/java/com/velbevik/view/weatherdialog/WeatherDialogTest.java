package com.velbevik.view.weatherdialog;

import static com.velbevik.view.guide.GuideTestData.settle;
import static com.velbevik.view.guide.GuideTestData.texts;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.velbevik.BackendRule;
import com.velbevik.net.HttpClientHolder;
import com.velbevik.view.GuideIAMtripActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J42: the weather dialog of a guide at a place. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDialogTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private String shown(FragmentActivity activity) throws InterruptedException {
        WeatherDialog.show(activity.getSupportFragmentManager(), 41.1579, -8.6291, "com.globaltravel.porto");
        settle();
        WeatherDialog dialog = (WeatherDialog) activity.getSupportFragmentManager().findFragmentByTag(WeatherDialog.class.toString());
        // the forecast comes from the network the first time
        for (int i = 0; i < 40 && texts(dialog.requireView()).isEmpty(); i++) {
            settle();
        }
        return texts(dialog.requireView());
    }

    @Test
    public void forecastIsFetchedOnceThenReadFromStorage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(GuideIAMtripActivity.class).setup().get();
        String forecast = "Mon  14° / 21°  Cloudy|Tue  13° / 19°  Showers|";
        assertEquals(forecast, shown(activity));

        // offline: the stored forecast
        System.setProperty("backend.url", "http://127.0.0.1:1");
        HttpClientHolder.reset();
        assertEquals(forecast, shown(activity));
    }
}
