package com.alrazo.android.app.viewtransaction.strategies;

import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.TransactionInfo;
import com.alrazo.android.app.viewtransaction.animations.PlainAnimationFactory;

/**
 * A page stacked over a gate: it goes onto the back stack, and leaves it when a gate comes.
 */
public class StackedPageTransactionStrategy implements ViewTransactionStrategy {
    @Override
    public TransactionInfo onAdd(ViewTypes currentViewType) {
        // ADD_TO_STACK whatever the current view is, so stacked pages pile up over one another.
        return new TransactionInfo(ViewTransactionStrategies.ADD_TO_STACK, PlainAnimationFactory.INSTANCE);
    }

    @Override
    public TransactionInfo onRemoval(ViewTypes nextViewType) {
        // Any type but GATE leaves this page on the stack.
        return new TransactionInfo(nextViewType == ViewTypes.GATE ?
                ViewTransactionStrategies.REMOVE_FROM_STACK : ViewTransactionStrategies.STAY, PlainAnimationFactory.INSTANCE);
    }
}
