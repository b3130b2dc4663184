package com.velbevik.view.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Creates, sets up and releases the app's in-page WebViews, and turns stored HTML fragments into a
 * page or into plain text.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static WebView create(Context context) {
        WebView webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /** Detaches the WebView from its parent and frees it. */
    public static void destroy(WebView webView) {
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * A whole page around an HTML fragment, with the given extra CSS and the text direction of the
     * activity's language (rtl).
     */
    public static String buildHtml(Context context, String body, String css, Activity activity, boolean rtl) {
        return "<html dir=\"" + (rtl ? "rtl" : "ltr") + "\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:sans-serif;}" + (css != null ? css : "") + "</style></head><body>"
                + (body != null ? body : "") + "</body></html>";
    }

    /** Plain stored text (no tags) keeps its line breaks as &lt;br&gt;. */
    public static String prepareHtml(String text) {
        if (text == null) {
            return "";
        }
        return text.matches("(?s).*<[a-zA-Z/][^>]*>.*") ? text : text.replace("\n", "<br>");
    }

    public static String htmlToText(String html) {
        return Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
