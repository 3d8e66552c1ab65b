package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.viewtransaction.strategies.StackedPageTransactionStrategy;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;

import java.lang.ref.WeakReference;

/**
 * Hands out a new fragment on every call, stacked over the current gate.
 */
public abstract class StackedPageFragmentFactory implements TransactionalFragmentFactory {
    private final ViewTypes viewType;
    protected final WeakReference<NavigationManager> navigationManagerRef;

    protected StackedPageFragmentFactory(NavigationManager navigationManager, ViewTypes viewType) {
        navigationManagerRef = new WeakReference<>(navigationManager);
        this.viewType = viewType;
    }

    /** The recognizer of the pages that the stacked page keeps. */
    protected abstract UrlRecognizer createUrlRecognizer();

    @Override
    public TransactionalFragment create() {
        return new WebViewFragment(viewType, -1, createUrlRecognizer(),
                new StackedPageTransactionStrategy(), navigationManagerRef.get());
    }
}
