package com.velbevik.view.fragment.list;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * The guide's item list screen (a subject's list, a POI picker for a trip visit, a map list),
 * shown full screen with the list id and parameters it was opened with.
 */
public class ListFragmentLauncher extends BaseDialogFragment {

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
}
