package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;

/**
 * Hands out the popup window, so that a popup page that comes while one shows loads into it.
 */
public class PopupPageFragmentFactory extends GenerousWebFragmentFactory {
    public PopupPageFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager);
    }
}
