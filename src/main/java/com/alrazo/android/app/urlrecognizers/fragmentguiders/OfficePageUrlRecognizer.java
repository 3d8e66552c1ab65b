/*
 * Sends office paths to the office gate unless the page is a stacked one.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

/**
 * The office gate's pages.
 */
public class OfficePageUrlRecognizer extends FragmentGuider {
    public OfficePageUrlRecognizer(TransactionalFragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    protected boolean canHandlePath(String path) {
        // Example: "/en/m/office/list" matches, but "/en/m/office/detail/7" does not, because
        // isStackedPage finds "/detail".
        return path.contains("/m/office") && !isStackedPage(path);
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return true;
    }
}
