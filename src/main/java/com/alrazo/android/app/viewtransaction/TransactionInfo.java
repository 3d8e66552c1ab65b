package com.alrazo.android.app.viewtransaction;

import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.viewtransaction.animations.AnimationFactoryBase;

/**
 * How a fragment enters or leaves the container, and the animations that go with it.
 */
public class TransactionInfo {
    /**
     * Both fields are final, so the instance is immutable. The constructor stores whatever it is
     * given, null included.
     */
    private final ViewTransactionStrategies strategy;
    private final AnimationFactoryBase animationFactory;

    public TransactionInfo(ViewTransactionStrategies strategy, AnimationFactoryBase animationFactory) {
        this.strategy = strategy;
        this.animationFactory = animationFactory;
    }

    public ViewTransactionStrategies getStrategy() {
        return strategy;
    }

    public AnimationFactoryBase getAnimationFactory() {
        return animationFactory;
    }
}
