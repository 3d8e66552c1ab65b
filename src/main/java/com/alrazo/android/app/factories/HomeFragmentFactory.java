package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.HomePageUrlRecognizer;

/**
 * Builds the home gate's single fragment in container index 0, claiming the domain's root and
 * one-segment paths such as "/en" for itself.
 */
public class HomeFragmentFactory extends GateFragmentFactory {
    public HomeFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager, 0);
    }

    @Override
    protected UrlRecognizer createUrlRecognizer() {
        return new HomePageUrlRecognizer(this);
    }
}
