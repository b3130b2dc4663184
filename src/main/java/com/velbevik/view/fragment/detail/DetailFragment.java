package com.velbevik.view.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.velbevik.view.fragment.dialog.BaseDialogFragment;

/**
 * Detail page: the HTML text given, shown full screen.
 */
public class DetailFragment extends BaseDialogFragment {

    public static void show(FragmentManager fm, String html, String itemId, boolean newLayout, int guideId, boolean course) {
        if (fm == null) return;
        DetailFragment f = new DetailFragment();
        Bundle args = new Bundle();
        args.putString("html", html);
        args.putString("id", itemId);
        args.putInt("guide", guideId);
        f.setArguments(args);
        f.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        fm.beginTransaction().add(f, DetailFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        String html = requireArguments().getString("html");
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
        return webView;
    }
}
