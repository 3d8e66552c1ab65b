/*
 * Lazily builds one gate web fragment per factory and returns that same instance on every create
 * call until resetFragment clears it. Subclasses choose the container index and the URL
 * recognizer. Each recognizer is given the factory itself, so any URL it claims resolves to the
 * cached fragment.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.viewtransaction.strategies.GateTransactionStrategy;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;

import java.lang.ref.WeakReference;

/**
 * Hands out the same gate fragment on every call until resetFragment.
 */
public abstract class GateFragmentFactory implements TransactionalFragmentFactory {
    /**
     * The main-container slot this gate occupies; the subclasses use home 0, office 1, shop 2 and
     * account 3.
     */
    private final int containerIndex;
    private TransactionalFragment _fragment;
    /**
     * Held weakly so the factory doesn't keep the manager alive; once the manager is collected,
     * get() yields null and the new fragment receives null.
     */
    protected final WeakReference<NavigationManager> navigationManagerRef;

    protected GateFragmentFactory(NavigationManager navigationManager, int containerIndex) {
        navigationManagerRef = new WeakReference<>(navigationManager);
        this.containerIndex = containerIndex;
    }

    /** The recognizer of the pages that the gate keeps. */
    protected abstract UrlRecognizer createUrlRecognizer();

    @Override
    public TransactionalFragment create() {
        // The recognizer is created only here, once per built fragment.
        if (_fragment == null) {
            _fragment = new WebViewFragment(ViewTypes.GATE, containerIndex, createUrlRecognizer(),
                    new GateTransactionStrategy(), navigationManagerRef.get());
        }
        return _fragment;
    }

    /**
     * The next create builds a fresh fragment and recognizer; the old fragment is dropped from the
     * cache but not disposed here.
     */
    public void resetFragment() {
        _fragment = null;
    }
}
