/*
 * Builds a fresh DETAIL web fragment on each create, with a stacked-page transaction strategy and
 * a recognizer for "/detail" paths that points back to this factory. Nothing is cached, so two
 * detail URLs get two fragments. The manager is held weakly and may reach the fragment as null.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.SubPageUrlRecognizer;
import com.alrazo.android.app.viewtransaction.strategies.StackedPageTransactionStrategy;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;

import java.lang.ref.WeakReference;

/**
 * Hands out a new fragment on every call, stacked over the current gate.
 */
public class SubPageFragmentFactory implements TransactionalFragmentFactory {
    protected final WeakReference<NavigationManager> navigationManagerRef;

    public SubPageFragmentFactory(NavigationManager navigationManager) {
        navigationManagerRef = new WeakReference<>(navigationManager);
    }

    @Override
    public TransactionalFragment create() {
        // Index -1 lies outside the range 0 to 3 that the gate factories use.
        return new WebViewFragment(ViewTypes.DETAIL, -1, new SubPageUrlRecognizer(this),
                new StackedPageTransactionStrategy(), navigationManagerRef.get());
    }
}
