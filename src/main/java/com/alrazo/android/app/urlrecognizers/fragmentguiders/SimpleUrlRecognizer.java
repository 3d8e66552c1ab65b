/*
 * Catch-all: any http or https URL whose host contains the domain origin matches, whatever its
 * path, while other hosts and schemes are still rejected by FragmentGuider.canHandle.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

/**
 * Any other page of the shop's domain.
 */
public class SimpleUrlRecognizer extends FragmentGuider {
    public SimpleUrlRecognizer(TransactionalFragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    protected boolean canHandlePath(String path) {
        return true;
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return false;
    }
}
