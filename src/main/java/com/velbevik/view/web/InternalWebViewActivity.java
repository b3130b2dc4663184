package com.velbevik.view.web;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.view.BaseMtripActivity;

import java.util.Map;

/**
 * In-app web page: the HTML text of data_web_view_key over url_web_view_key, or that URL alone
 * (with the WEB_VIEW_EXTRA_HEADER request headers when given), titled title_key.
 */
public class InternalWebViewActivity extends BaseMtripActivity {

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title_key");
        if (title != null) setTitle(title);
        String url = intent.getStringExtra("url_web_view_key");
        String data = intent.getStringExtra("data_web_view_key");
        Map<String, String> headers = (Map<String, String>) intent.getSerializableExtra("WEB_VIEW_EXTRA_HEADER");
        if (data != null && !data.isEmpty()) webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
        else if (url != null && headers != null) webView.loadUrl(url, headers);
        else if (url != null) webView.loadUrl(url);
    }
}
