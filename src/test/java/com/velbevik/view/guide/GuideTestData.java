package com.velbevik.view.guide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GuideQueries;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.fragment.weather.WeatherLoader;

import org.robolectric.Robolectric;

/** The Lisbon guide of the backend stand-in, downloaded and opened as the guide screens use it (backend: BackendRule). */
public final class GuideTestData {

    public static final String LISBON = "com.globaltravel.lisbon";

    private GuideTestData() {
    }

    /**
     * Downloads the app and Lisbon packages and Lisbon's weather as the guide download does, and
     * selects Lisbon as opening its destination does; the home currency is the dollar.
     */
    public static void downloadLisbon(Context context) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        for (String sku : new String[]{"global_travel_app", LISBON}) {
            assertTrue(sku, DaoManager.from(context).downloadPackage(new String[]{"en"}, sku, "global_travel_app".equals(sku),
                    null, false, false, false, false, null, null, new double[]{0, 1}));
        }
        WeatherLoader.fetch(null, db, LISBON, context);
        AppSettings.getInstance(context).putString("currencyKey", "USD");
        GuideQueries.applySelectedTrip(LISBON, -1, -1, -1, false, -1, null, db);
        AppConfig.setVoyageKey(LISBON, context);
        DebugLog.getInstance(context).refresh(context);
    }

    /** Runs the main looper until background tasks have posted back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    /** The guide screen with its rows laid out. */
    public static GuideActivity openGuide() throws InterruptedException {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        settle();
        // once bound, the rows load what they show (the weather)
        list(activity);
        settle();
        return activity;
    }

    /** The guide screen's list, laid out tall enough to hold every row. */
    public static RecyclerView list(GuideActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The row of the guide screen showing the text. */
    public static View row(GuideActivity activity, String text) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The visible texts under the view, in order, separated by '|'. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The places the list shows, each followed by '|'. */
    public static String places(ListFragmentLauncher list) {
        ListAdapter adapter = ((ListView) list.requireView()).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            b.append(adapter.getItem(i)).append('|');
        }
        return b.toString();
    }

    /** The list of the screen, opened and loaded. */
    public static ListFragmentLauncher list(Class<? extends FragmentActivity> screen) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return find(ListFragmentLauncher.class, activity.getSupportFragmentManager());
    }

    /** The first fragment of the type in the manager or its children. */
    public static <T extends Fragment> T find(Class<T> type, FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(type, f.getChildFragmentManager()) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
