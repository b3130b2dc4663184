package com.velbevik.view.web;

/**
 * Information page in a web view, opened by NavigationHelper.openInfoWebView.
 */
public class InfoTabWebViewActivity extends InternalWebViewActivity {
}
