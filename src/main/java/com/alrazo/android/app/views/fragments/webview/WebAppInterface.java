/*
 * Exposes to the page's JavaScript a set of app actions; all but openQrCamera forward to the
 * navigation manager read from a weak reference at call time, and openQrCamera goes to the static
 * MainActivity instance.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.webkit.JavascriptInterface;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.views.activities.main.MainActivity;

import java.lang.ref.WeakReference;

/**
 * What the page calls in the app, registered under WebViewFragmentBase.JAVASCRIPT_INTERFACE_NAME.
 */
public class WebAppInterface {
    /**
     * Read afresh on each call; the interface keeps no other state.
     */
    private final WeakReference<NavigationManager> navigationManagerRef;

    public WebAppInterface(NavigationManager navigationManager) {
        navigationManagerRef = new WeakReference<>(navigationManager);
    }

    /** The page's answer to window.shouldHandleBackKey(): when it does not handle Back, the app does. */
    @JavascriptInterface
    public void onShouldHandleBackKeyResponse(boolean shouldHandle) {
        // The page reaches this through the javascript: URL loaded on Back, as
        // MainActivityTest.backKey shows; an answer of true means the page dealt with Back and
        // nothing happens here.
        if (!shouldHandle) {
            navigationManagerRef.get().handleBackKey();
        }
    }

    @JavascriptInterface
    public void showSettings() {
        navigationManagerRef.get().showSettings();
    }

    @JavascriptInterface
    public void closeApp() {
        navigationManagerRef.get().onCloseApp();
    }

    @JavascriptInterface
    public void saveAppUsageAgreement() {
        navigationManagerRef.get().onSaveAppUsageAgreement();
    }

    @JavascriptInterface
    public void resetFragments() {
        navigationManagerRef.get().resetFragments();
    }

    @JavascriptInterface
    public void openQrCamera() {
        // Bypasses the navigation manager and goes through MainActivity's static instance.
        MainActivity.getInstance().callOpenQrCamera();
    }
}
