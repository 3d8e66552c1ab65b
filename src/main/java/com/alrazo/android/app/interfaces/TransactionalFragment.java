package com.alrazo.android.app.interfaces;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

/**
 * A screen that ViewTransactionManager puts into the main container.
 */
public interface TransactionalFragment {
    ViewTypes getViewType();

    /**
     * Gate fragments get 0 to 3 and detail pages -1, as set by their factories.
     */
    int getContainerIndex();

    ViewTransactionStrategy getTransactionStrategy();

    Fragment getSelf();

    void Dispose();
}
