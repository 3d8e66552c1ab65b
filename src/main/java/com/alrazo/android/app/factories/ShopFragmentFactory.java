package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.ShopPageUrlRecognizer;

/**
 * Builds the shop gate's single fragment in container index 2; its recognizer claims "/m/shop"
 * paths except those containing "/popup" or "/detail".
 */
public class ShopFragmentFactory extends GateFragmentFactory {
    public ShopFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager, 2);
    }

    @Override
    protected UrlRecognizer createUrlRecognizer() {
        return new ShopPageUrlRecognizer(this);
    }
}
