package com.alrazo.android.app.interfaces;

/**
 * Routes URLs to screens: finds a fragment factory for a URL, hands a URL to a factory or a
 * fragment, opens popups or external apps, and handles back navigation and fragment resets.
 */
public interface NavigationManager {
    void handleBackKey();

    void popBackStack();

    void findTakerFor(String url);

    boolean callExternalApp(String externalUrl);

    TransactionalFragmentFactory getFragmentFactoryFor(String url);

    void handle(String url, TransactionalFragmentFactory factory);

    void handle(String url, TransactionalFragment fragment);

    void showSettings();

    void openPopupWindow(String title, String url, String returnUrl);

    void checkForPendingFragment();

    void tryToOpen(String url);

    void onCloseApp();

    void onSaveAppUsageAgreement();

    void resetFragments();
}
