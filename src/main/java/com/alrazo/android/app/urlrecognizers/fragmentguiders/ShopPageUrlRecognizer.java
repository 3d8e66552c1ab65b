/*
 * Sends shop paths to the shop gate unless the page is a stacked one.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

/**
 * The shop gate's pages.
 */
public class ShopPageUrlRecognizer extends FragmentGuider {
    public ShopPageUrlRecognizer(TransactionalFragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    protected boolean canHandlePath(String path) {
        // Example: "/en/m/shop/list" matches, but "/en/m/shop/popup/cart" does not, because
        // isStackedPage finds "/popup".
        return path.contains("/m/shop") && !isStackedPage(path);
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return true;
    }
}
