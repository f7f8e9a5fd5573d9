/*
 * Handles page loading for two web views that take turns. Each progress change is copied to the
 * activity's progress bar, and a page whose title becomes "ready" counts as loaded. At that point
 * the bar is hidden, the web view that reported is shown and its URL becomes currentUrl, and the
 * other web view is hidden and emptied.
 */
package com.garnolix.networkanalyzer;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {
    final OpenUrlActivity activity;

    ProgressWebChromeClient(OpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Each update is posted with a 100 ms delay on the main looper, so the bar shows the value
        // 100 ms after the callback.
        new Handler(activity.getMainLooper()).postDelayed(new ProgressUpdateRunnable(this, newProgress), 100L);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (title == null) {
            return;
        }

        if (!"ready".equals(title)) {
            return;
        }

        // The swap below hides the bar, so a second "ready" title for the same load is ignored.
        if (activity.progressBar.getVisibility() != View.VISIBLE) {
            return;
        }

        activity.progressBar.setProgress(100);
        activity.progressBar.setVisibility(View.GONE);

        WebView from, to;

        if (webView == activity.primaryWebView) {
            to = activity.primaryWebView;
            to.setVisibility(View.VISIBLE);
            // update the url for tracking screens
            activity.currentUrl = activity.primaryWebView.getUrl();

            from = activity.secondaryWebView;
            from.setVisibility(View.GONE);
            clearWebView(from);
        } else {
            from = activity.primaryWebView;
            from.setVisibility(View.GONE);

            to = activity.secondaryWebView;
            to.setVisibility(View.VISIBLE);
            // update the url for tracking screens
            activity.currentUrl = activity.secondaryWebView.getUrl();

            clearWebView(from);
        }
    }

    private void clearWebView(WebView webView) {
        // clearView is used before API 18 (JELLY_BEAN_MR2); from then on, loading about:blank
        // empties the view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            webView.clearView();
        else
            webView.loadUrl("about:blank");
    }
}
