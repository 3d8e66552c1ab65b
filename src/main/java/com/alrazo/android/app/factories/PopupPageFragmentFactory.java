package com.alrazo.android.app.factories;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.PopupPageUrlRecognizer;

public class PopupPageFragmentFactory extends StackedPageFragmentFactory {
    public PopupPageFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager, ViewTypes.POPUP);
    }

    @Override
    protected UrlRecognizer createUrlRecognizer() {
        return new PopupPageUrlRecognizer(this);
    }
}
