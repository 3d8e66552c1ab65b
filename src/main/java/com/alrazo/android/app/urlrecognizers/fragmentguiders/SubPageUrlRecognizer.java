/*
 * Claims detail pages without asking to be checked before the registered recognizers.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

/**
 * Detail pages, stacked over the page that opens them.
 */
public class SubPageUrlRecognizer extends FragmentGuider {
    public SubPageUrlRecognizer(TransactionalFragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    protected boolean canHandlePath(String path) {
        // Any path with "/detail" matches, e.g. "/en/m/office/detail/7", a path the office and
        // shop recognizers reject.
        return path.contains("/detail");
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return false;
    }
}
