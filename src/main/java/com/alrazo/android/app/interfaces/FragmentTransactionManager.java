package com.alrazo.android.app.interfaces;

/**
 * Contract for showing TransactionalFragments, reading the current one and popping back.
 */
public interface FragmentTransactionManager {
    void setAnimationEnabled(boolean enabled);

    void go(TransactionalFragment fragment);

    void checkForPendingFragment();

    TransactionalFragment getCurrentFragment();

    void popBackStack();
}
