package com.velbevik.view.travel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.BackendRule;
import com.velbevik.TripTestData;
import com.velbevik.tools.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The travel screens' way in, as a user goes (with BackendRule): log in with the seed user, the
 * voyage list, a tapped voyage opening the voyage home.
 */
public final class TravelTestData {

    private TravelTestData() {
    }

    public static void logIn() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        BackendRule.loginClaire();
    }

    /** The voyage list once the server's voyages and the + button are in. */
    public static GuideLoadVoyageActivity voyageList() {
        GuideLoadVoyageActivity activity = Robolectric.buildActivity(GuideLoadVoyageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewList);
        TripTestData.await(() -> list.getAdapter().getItemCount() == 2
                && activity.findViewById(R.id.fabParentID).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Logs in, taps the voyage in the list and starts the voyage home it opens. */
    public static GuideVoyageActivity openVoyage(String name) {
        logIn();
        GuideLoadVoyageActivity list = voyageList();
        click(list, name);
        TripTestData.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent home = shadowOf(list).getNextStartedActivity();
        GuideVoyageActivity activity = Robolectric.buildActivity(GuideVoyageActivity.class, home).setup().get();
        RecyclerView cards = activity.findViewById(R.id.recyclerViewList);
        TripTestData.await(() -> cards.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** Lays the screen out and clicks the view showing text (or the row holding it). */
    public static void click(FragmentActivity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TripTestData.await(() -> true);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The fragment of that class shown by the activity, once its background work is done. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        TripTestData.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }
}
