package com.velbevik.view.fragment.list;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.PoiItem;
import com.velbevik.database.PoiFinder;
import com.velbevik.database.TripSession;
import com.velbevik.database.TripVisitUpdater;
import com.velbevik.offline.PdfOpener;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

import java.util.ArrayList;

/**
 * The guide's item list screen (a subject's list, a POI picker for a trip visit, a map list),
 * shown full screen with the list id and parameters it was opened with: list 1520040 the places
 * of the subject in echo (its one offer), 21000 those of the subject in type, 61000 the place a
 * link names (query); a tag's places; the subject's offers in the categories of filter; the
 * favourites' id the favourites, another id its subject's places; else the places whose names
 * hold the query (all of them in a picker). A tap shows the place's details; in a picker the
 * place becomes a visit of the trip's day and the caller reloads its list.
 */
public class ListFragmentLauncher extends BaseDialogFragment {

    private final ArrayList<Object[]> places = new ArrayList<>();
    private ListView listView;

    public static void show(int listId, int param, int echo, int position, String query, String title, String filter, FragmentManager fm) {
        Bundle args = new Bundle();
        args.putInt("list", listId);
        args.putInt("param", param);
        args.putInt("echo", echo);
        args.putInt("position", position);
        args.putString("query", query);
        args.putString("title", title);
        args.putString("filter", filter);
        show(args, fm);
    }

    public static void show(int listId, int param, int echo, FragmentManager fm) {
        show(listId, param, echo, 0, null, null, null, fm);
    }

    public static void showPicker(int direction, int position, int poiId, int visitId, FragmentManager fm) {
        Bundle args = new Bundle();
        args.putInt("direction", direction);
        args.putInt("position", position);
        args.putInt("poi", poiId);
        args.putInt("visit", visitId);
        show(args, fm);
    }

    public static void showPickerWithHidden(int direction, int poiId, int visitId, boolean showHidden, FragmentManager fm) {
        Bundle args = new Bundle();
        args.putInt("direction", direction);
        args.putInt("poi", poiId);
        args.putInt("visit", visitId);
        args.putBoolean("hidden", showHidden);
        show(args, fm);
    }

    public static void showListFragment(int listId, int typeOfList, int poiId, boolean fromMap, int query, FragmentManager fm) {
        Bundle args = new Bundle();
        args.putInt("list", listId);
        args.putInt("type", typeOfList);
        args.putInt("poi", poiId);
        args.putInt("queryId", query);
        show(args, fm);
    }

    /** Opens the list an mtrip:// link names (e.g. a scanned code). */
    public static void open(String uri, int listId, BaseMtripActivity activity) {
        Bundle args = new Bundle();
        args.putInt("list", listId);
        args.putString("query", Uri.parse(uri).getLastPathSegment());
        show(args, activity.getSupportFragmentManager());
    }

    private static void show(Bundle args, FragmentManager fm) {
        if (fm == null) return;
        ListFragmentLauncher f = new ListFragmentLauncher();
        f.setArguments(args);
        f.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        fm.beginTransaction().add(f, ListFragmentLauncher.class.getName()).commitAllowingStateLoss();
    }

    /** Shows the list inside the activity's view (the guide's browser, coupon and search screens). */
    public static ListFragmentLauncher showIn(int containerId, Bundle args, FragmentActivity activity) {
        ListFragmentLauncher f = new ListFragmentLauncher();
        f.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, f).commitNow();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setOnItemClickListener((parent, view, position, id) -> onPlaceSelected(places.get(position)));
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    /** Lists the places the arguments name (again once the search text changed). */
    public void load() {
        final Bundle args = new Bundle(requireArguments());
        final DatabaseHelper db = DatabaseHelper.getInstance(requireContext().getApplicationContext());
        TaskRunner.execute(new BackgroundTask<ArrayList<Object[]>>() {
            @Override
            public ArrayList<Object[]> doInBackground() {
                return findPlaces(args, db);
            }

            @Override
            public void onPostExecute(ArrayList<Object[]> result) {
                super.onPostExecute(result);
                if (listView == null || result == null) return;
                places.clear();
                places.addAll(result);
                ArrayList<String> names = new ArrayList<>();
                for (Object[] place : result) names.add((String) place[1]);
                listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
            }
        });
    }

    private static ArrayList<Object[]> findPlaces(Bundle a, SqlDatabase db) {
        int list = a.getInt("list");
        if (list == 1520040) list = a.getInt("echo");
        if (list == 21000) list = a.getInt("type");
        if (list == 61000) return PoiFinder.findPlaces(db, "ZPOI.ZIDMTRIP=?", false, String.valueOf(a.getString("query")));
        if (a.getInt("tag") > 0) {
            return PoiFinder.findPlaces(db, "ZPOI.ZIDMTRIP IN (SELECT ZMODELID FROM ZMODELTRAVELTAG WHERE ZMODELTYPE='poi' AND ZTAG=?)",
                    false, String.valueOf(a.getInt("tag")));
        }
        if (a.getString("filter") != null) {
            return PoiFinder.findPlaces(db, "ZPOI.ZSUBJECT=? AND instr(',' || ? || ',', ',' || ZPOI.ZCATEGORY || ',')>0", false,
                    String.valueOf(list), a.getString("filter"));
        }
        if (list == PdfOpener.FAVORITES) return PoiFinder.findPlaces(db, "ZPOI.ZFAVORITE=1", false);
        if (list > 0) return PoiFinder.findPlaces(db, "ZPOI.ZSUBJECT=?", false, String.valueOf(list));
        String query = a.getString("query");
        return PoiFinder.findPlaces(db, "ZPOI.ZNAME LIKE '%' || ? || '%'", a.getBoolean("hidden"), query == null ? "" : query);
    }

    private void onPlaceSelected(Object[] place) {
        final int poiId = (Integer) place[0];
        if (requireArguments().containsKey("direction")) {
            final Context context = requireContext().getApplicationContext();
            changeThenReload(() -> {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                TripSession session = TripSession.getInstance(db);
                return TripVisitUpdater.addPlace(poiId, session.day, session.tripId, db);
            });
            dismissAllowingStateLoss();
            return;
        }
        PoiItem item = new PoiItem();
        item.id = poiId;
        item.description = (String) place[2];
        NavigationHelper.showItemDetailDialog((String) place[1], item.description, item, getChildFragmentManager());
    }
}
