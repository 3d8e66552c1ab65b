/*
 * Unlike the gate factories, caches nothing: each create builds a new GenerousWebViewFragment. The
 * fragment is bound to the navigation manager, or to null once that manager has been
 * garbage-collected, since only a weak reference is kept.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.views.fragments.webview.GenerousWebViewFragment;

import java.lang.ref.WeakReference;

/**
 * Hands out a new popup window on every call.
 */
public class GenerousWebFragmentFactory implements TransactionalFragmentFactory {
    /**
     * Protected so subclasses such as PopupPageFragmentFactory share it.
     */
    protected final WeakReference<NavigationManager> navigationManagerRef;

    public GenerousWebFragmentFactory(NavigationManager navigationManager) {
        navigationManagerRef = new WeakReference<>(navigationManager);
    }

    @Override
    public TransactionalFragment create() {
        return new GenerousWebViewFragment(navigationManagerRef.get());
    }
}
