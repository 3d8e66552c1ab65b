package com.alrazo.android.app.viewtransaction.strategies;

import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.viewtransaction.TransactionInfo;
import com.alrazo.android.app.viewtransaction.animations.PlainAnimationFactory;

/**
 * A gate goes into an empty container, takes the place of another gate, and stays put over a
 * stacked page, whose own removal strategy then decides.
 */
public class GateTransactionStrategy implements ViewTransactionStrategy {
    @Override
    public TransactionInfo onAdd(ViewTypes currentViewType) {
        ViewTransactionStrategies strategy;
        // NOT_SET means an empty container.
        if (currentViewType == ViewTypes.NOT_SET) {
            strategy = ViewTransactionStrategies.ADD;
        } else if (currentViewType == ViewTypes.GATE) {
            // One gate replaces another without touching the back stack.
            strategy = ViewTransactionStrategies.SWITCH;
        } else {
            // Any other current type, such as DETAIL or POPUP.
            strategy = ViewTransactionStrategies.STAY;
        }
        return new TransactionInfo(strategy, PlainAnimationFactory.INSTANCE);
    }

    @Override
    public TransactionInfo onRemoval(ViewTypes nextViewType) {
        // Only another gate replaces this gate. Every other incoming view leaves it in place
        // underneath.
        return new TransactionInfo(nextViewType == ViewTypes.GATE ?
                ViewTransactionStrategies.SWITCH : ViewTransactionStrategies.STAY, PlainAnimationFactory.INSTANCE);
    }
}
