/*
 * Matches the root and one-segment paths for the home gate, and asks to be checked first.
 */
package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;

/**
 * The home gate: the domain's root and each region's root.
 */
public class HomePageUrlRecognizer extends FragmentGuider {
    public HomePageUrlRecognizer(TransactionalFragmentFactory fragmentFactory) {
        super(fragmentFactory);
    }

    @Override
    protected boolean canHandlePath(String path) {
        // Leading and trailing slashes are stripped, then the segments are counted: "", "/" and
        // "/en/" each give one element and match, while "/en/m" gives two and doesn't.
        return path.replaceAll("^/+|/+$", "").split("/").length <= 1;
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return true;
    }
}
