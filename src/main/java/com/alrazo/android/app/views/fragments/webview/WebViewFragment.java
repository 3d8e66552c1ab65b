/*
 * Sets up the web view built by WebViewFragmentBase: it turns JavaScript on, registers a
 * WebAppInterface under the base's interface name, and installs a CustomWebviewClient. View type,
 * container index, recognizer and strategy pass to the base unchanged.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.webkit.CookieSyncManager;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

/**
 * Shows the shop's pages of one kind, as the factories build it.
 */
public class WebViewFragment extends WebViewFragmentBase {
    public WebViewFragment(ViewTypes viewType, int containerIndex, UrlRecognizer recognizer,
                           ViewTransactionStrategy strategy, NavigationManager navigationManager) {
        super(viewType, containerIndex, recognizer, strategy, navigationManager);
    }

    @Override
    protected void initializeWebView() {
        // Creates the process-wide CookieSyncManager from the activity context.
        CookieSyncManager.createInstance(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // The manager is read from the weak reference now; if it has already been collected, the
        // interface and the client receive null.
        webView.addJavascriptInterface(new WebAppInterface(navigationManagerRef.get()), JAVASCRIPT_INTERFACE_NAME);
    }

    @Override
    protected void setWebViewClient() {
        webView.setWebViewClient(new CustomWebviewClient(this, navigationManagerRef.get()));
    }

    @Override
    protected void initializeViewComponents() {
    }

    @Override
    public void clearHistory() {
        // Null-checked because clearHistory can be called when no web view exists.
        if (webView != null) {
            webView.clearHistory();
        }
    }
}
