package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.OfficePageUrlRecognizer;

/**
 * Builds the office gate's single fragment in container index 1; its recognizer claims paths
 * containing "/m/office" unless they are popup or detail pages.
 */
public class OfficeFragmentFactory extends GateFragmentFactory {
    public OfficeFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager, 1);
    }

    @Override
    protected UrlRecognizer createUrlRecognizer() {
        return new OfficePageUrlRecognizer(this);
    }
}
