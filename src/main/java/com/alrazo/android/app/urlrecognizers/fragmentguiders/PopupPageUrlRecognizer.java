/*
 * Claims popup pages without asking to be checked before the registered recognizers.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

/**
 * Popup pages, stacked over the page that opens them.
 */
public class PopupPageUrlRecognizer extends FragmentGuider {
    public PopupPageUrlRecognizer(TransactionalFragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    protected boolean canHandlePath(String path) {
        // Any path with "/popup" matches whatever gate it sits under, e.g.
        // "/en/m/shop/popup/login", a path ShopPageUrlRecognizer rejects.
        return path.contains("/popup");
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return false;
    }
}
