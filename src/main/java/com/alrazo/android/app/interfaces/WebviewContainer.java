/*
 * Extends a transactional screen with the WebView operations the navigation code drives: loading,
 * reloading and history, plus loading-view feedback and tab bar visibility. It also covers the
 * popup title and closing, and the last-loaded, pending and return URLs it keeps. Its recognizer
 * decides which URLs it claims.
 */
package com.alrazo.android.app.interfaces;

/**
 * A screen that shows a page of the shop in a WebView.
 */
public interface WebviewContainer extends TransactionalFragment {
    UrlRecognizer getUrlRecognizer();

    void loadUrl(String url);

    void reload();

    String getUrl();

    boolean canGoBack();

    void goBack();

    void clearHistory();

    void handleBackKey();

    void onPageLoadFinished();

    void setLoadingVisibility(int visibility);

    void fadeoutTransitionLoadingView();

    void setTapBarVisibility(int visibility);

    void requestToClosePopup();

    void setTitleForPopupWindow(String title);

    void setLastLoadedUrl(String url);

    String getLastLoadedUrl();

    String getPendingUrl();

    void setReturnUrl(String url);

    String getReturnUrl();

    void enableDebuggingMode();
}
