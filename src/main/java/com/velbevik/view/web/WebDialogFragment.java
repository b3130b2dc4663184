package com.velbevik.view.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.velbevik.NavigationHelper;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

import java.util.HashMap;

/**
 * Full-screen web page dialog: a URL (with optional extra request headers) or an HTML text with
 * its base URL, an optional title, and optional back and open-in-browser buttons.
 */
public class WebDialogFragment extends BaseDialogFragment {

    /** Shows the URL (the dialog is always full screen). */
    public static void show(int idDialog, String url, boolean fullScreen, boolean addBack, boolean addOpenBrowser, FragmentManager fm) {
        show(idDialog, url, null, null, null, addBack, addOpenBrowser, fm);
    }

    /** Shows the HTML data over its base URL, or the URL alone when there is no data. */
    public static void show(int idDialog, String data, String title, boolean loaded, String url, boolean addOpenBrowser, int viewBackground, boolean fullScreen, boolean addBack, boolean share, FragmentManager fm) {
        show(idDialog, url, data, title, null, addBack, addOpenBrowser, fm);
    }

    /**
     * Shows url (isUrl) or the page given as url's text, titled title, loaded with the extra
     * request headers; a page HTML given as html is shown instead, titled with url's text.
     */
    public static void show(int idDialog, String url, boolean isUrl, String title, String data, int viewBackground, boolean fullScreen, int zoom, boolean addBack, boolean share, boolean addOpenBrowser, String html, HashMap<String, String> headers, boolean javascript, boolean cache, boolean closeOnExternal, FragmentManager fm) {
        if (html != null && !html.isEmpty()) {
            show(idDialog, null, html, url, headers, addBack, addOpenBrowser, fm);
        } else {
            show(idDialog, isUrl ? url : null, isUrl ? data : url, title, headers, addBack, addOpenBrowser, fm);
        }
    }

    private static void show(int idDialog, String url, String data, String title, HashMap<String, String> headers, boolean addBack, boolean addOpenBrowser, FragmentManager fm) {
        if (fm == null) return;
        WebDialogFragment f = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", idDialog);
        args.putString("url", url);
        args.putString("data", data);
        args.putString("title", title);
        args.putSerializable("headers", headers);
        args.putBoolean("back", addBack);
        args.putBoolean("browser", addOpenBrowser);
        f.setArguments(args);
        f.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        fm.beginTransaction().add(f, WebDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle a = requireArguments();
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (a.getString("title") != null && !a.getString("title").isEmpty()) {
            TextView title = new TextView(inflater.getContext());
            title.setText(a.getString("title"));
            root.addView(title);
        }
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        final String url = a.getString("url");
        String data = a.getString("data");
        if (data != null && !data.isEmpty()) {
            webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
        } else if (url != null) {
            HashMap<String, String> headers = (HashMap<String, String>) a.getSerializable("headers");
            if (headers != null) webView.loadUrl(url, headers);
            else webView.loadUrl(url);
        }
        if (a.getBoolean("back")) {
            Button back = new Button(inflater.getContext());
            back.setText("<");
            back.setOnClickListener(v -> dismissAllowingStateLoss());
            root.addView(back);
        }
        // a web page only: a local base URL is no page for the browser
        if (a.getBoolean("browser") && url != null && url.startsWith("http")) {
            Button browser = new Button(inflater.getContext());
            browser.setText(url);
            browser.setOnClickListener(v -> NavigationHelper.openUrlInBrowser(url, requireActivity()));
            root.addView(browser);
        }
        return root;
    }
}
