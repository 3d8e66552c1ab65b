/*
 * Builds a popup web fragment whose recognizer accepts every URL, so any link followed inside it
 * stays in this fragment, which is stacked with container index -1.
 */
package com.alrazo.android.app.views.fragments.webview;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.viewtransaction.strategies.StackedPageTransactionStrategy;

/**
 * A popup window over the page that keeps every page it is led to.
 */
public class GenerousWebViewFragment extends WebViewFragment {
    /**
     * Answers true to both questions for any string and holds no state, so one static instance
     * serves every popup.
     */
    private static final UrlRecognizer EVERY_PAGE = new UrlRecognizer() {
        @Override
        public boolean canHandle(String url) {
            return true;
        }

        @Override
        public boolean shouldCheckMyselfFirst() {
            return true;
        }
    };

    public GenerousWebViewFragment(NavigationManager navigationManager) {
        super(ViewTypes.POPUP, -1, EVERY_PAGE, new StackedPageTransactionStrategy(), navigationManager);
    }
}
