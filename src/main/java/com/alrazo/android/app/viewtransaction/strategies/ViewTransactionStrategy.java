package com.alrazo.android.app.viewtransaction.strategies;

import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.TransactionInfo;

/**
 * Both methods get the type of the other view, not this fragment's own.
 */
public interface ViewTransactionStrategy {
    /** How the fragment enters over a current view of the given type. */
    TransactionInfo onAdd(ViewTypes currentViewType);

    /** How the fragment leaves when a view of the given type comes. */
    TransactionInfo onRemoval(ViewTypes nextViewType);
}
