/*
 * Declares the two lookups of a transaction, each given both fragments so the choice can depend on
 * what enters and what leaves; both return animator resource ids.
 */
package com.alrazo.android.app.viewtransaction.animations;

import com.alrazo.android.app.interfaces.TransactionalFragment;

/**
 * Picks the animator resources of a view transaction.
 */
public abstract class AnimationFactoryBase {
    public abstract int getAnimationIdForEntering(TransactionalFragment entering, TransactionalFragment exiting);

    public abstract int getAnimationIdForExiting(TransactionalFragment exiting, TransactionalFragment entering);
}
