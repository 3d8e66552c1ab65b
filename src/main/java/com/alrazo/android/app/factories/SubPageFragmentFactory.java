package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.SubPageUrlRecognizer;

public class SubPageFragmentFactory extends StackedPageFragmentFactory {
    public SubPageFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager, ViewTypes.DETAIL);
    }

    @Override
    protected UrlRecognizer createUrlRecognizer() {
        return new SubPageUrlRecognizer(this);
    }
}
