package com.alrazo.android.app.factories;

import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.AccountPageUrlRecognizer;

/**
 * Builds the account gate's single web fragment in container index 3, with a recognizer that sends
 * any path containing "/account" back to this same factory.
 */
public class AccountFragmentFactory extends GateFragmentFactory {
    public AccountFragmentFactory(NavigationManager navigationManager) {
        super(navigationManager, 3);
    }

    @Override
    protected UrlRecognizer createUrlRecognizer() {
        return new AccountPageUrlRecognizer(this);
    }
}
