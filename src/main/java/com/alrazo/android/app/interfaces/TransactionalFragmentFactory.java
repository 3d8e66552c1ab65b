package com.alrazo.android.app.interfaces;

/**
 * Source of fragments; gate factories return one cached instance, the other factories a new one.
 */
public interface TransactionalFragmentFactory {
    TransactionalFragment create();
}
