/*
 * Returns the no_animation animator id for both directions, whatever the fragments.
 */
package com.alrazo.android.app.viewtransaction.animations;

import com.alrazo.android.app.R;
import com.alrazo.android.app.interfaces.TransactionalFragment;

/**
 * Gives every view the plain animator, which leaves it as it is.
 */
public class PlainAnimationFactory extends AnimationFactoryBase {
    /**
     * Stateless, so the transaction strategies share this one instance instead of building new
     * ones.
     */
    public static final PlainAnimationFactory INSTANCE = new PlainAnimationFactory();

    @Override
    public int getAnimationIdForEntering(TransactionalFragment entering, TransactionalFragment exiting) {
        return R.animator.no_animation;
    }

    @Override
    public int getAnimationIdForExiting(TransactionalFragment exiting, TransactionalFragment entering) {
        return R.animator.no_animation;
    }
}
