/*
 * Claims any shop-domain path containing "/account" for the account gate, and asks to be checked
 * first.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

/**
 * The account pages, a gate of their own.
 */
public class AccountPageUrlRecognizer extends FragmentGuider {
    public AccountPageUrlRecognizer(TransactionalFragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    protected boolean canHandlePath(String path) {
        // A plain substring test, so "/m/shop/account-help" matches too; unlike office and shop,
        // popup and detail paths are not excluded.
        return path.contains("/account");
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return true;
    }
}
