/*
 * Builds a single SettingFragment on the first create call and hands back that same instance on
 * every later call, passing it the navigation manager held weakly since construction.
 */
package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.views.fragments.setting.SettingFragment;

import java.lang.ref.WeakReference;

public class SettingsFragmentFactory implements TransactionalFragmentFactory {
    private TransactionalFragment _fragment;
    protected final WeakReference<NavigationManager> navigationManagerRef;

    public SettingsFragmentFactory(NavigationManager navigationManager) {
        navigationManagerRef = new WeakReference<>(navigationManager);
    }

    @Deprecated
    @Override
    public TransactionalFragment create() {
        // Only the first call reads the weak reference; if it was already cleared by then, the
        // cached fragment keeps a null manager.
        if(this._fragment == null){
            this._fragment = new SettingFragment(navigationManagerRef.get());
        }
        return _fragment;
    }
}
