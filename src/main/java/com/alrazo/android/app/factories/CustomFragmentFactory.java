/*
 * Supplies fragments to the fragment manager: a SettingFragment class name gets a new
 * SettingFragment wired to the navigation manager given at construction, and any other name goes
 * to the default FragmentFactory lookup.
 */
package com.alrazo.android.app.factories;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.views.fragments.setting.SettingFragment;

import java.lang.ref.WeakReference;

public class CustomFragmentFactory extends FragmentFactory {
    /**
     * Held weakly, so once the navigation manager is collected get() yields null and
     * SettingFragment is built with null.
     */
    private final WeakReference<NavigationManager> navigationManagerRef;

    public CustomFragmentFactory(final NavigationManager navigationManager) {
        super();

        this.navigationManagerRef = new WeakReference<>(navigationManager);
    }

    @Override
    public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
        if (className.equals(SettingFragment.class.getName())) {
            return new SettingFragment(navigationManagerRef.get());
        }

        return super.instantiate(classLoader, className);
    }
}
