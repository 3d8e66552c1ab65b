/*
 * Drives fragment navigation inside one container: go asks the fragment's transaction strategy,
 * keyed by the current fragment's view type, whether to add to the back stack, replace, add, or
 * stay and pop, then builds and commits one FragmentTransaction. When a step must wait, during an
 * animation or after a pop, the fragment is parked as pending and checkForPendingFragment later
 * replays it through go. The current fragment is read back from the container on each use rather
 * than tracked.
 */
package com.alrazo.android.app.managers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alrazo.android.app.R;
import com.alrazo.android.app.enums.ViewTransactionStrategies;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.FragmentTransactionManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.ViewTransactionImpl;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.viewtransaction.TransactionInfo;
import com.alrazo.android.app.viewtransaction.animations.AnimationFactoryBase;
import com.alrazo.android.app.viewtransaction.strategies.GateTransactionStrategy;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

@SuppressWarnings("CanBeFinal")
public class ViewTransactionManager
        implements FragmentTransactionManager, ViewTransactionImpl {
    /**
     * Static, so shared by every manager; set true by popBackStack and false just before a
     * fragment is added to the back stack.
     */
    public static boolean IsPoppingStack;
    /**
     * Set true by makeTransaction when animations are enabled; while it is true go parks the
     * fragment instead of transacting.
     */
    public static boolean IsAnimating;

    private boolean isAnimationEnabled = true;
    /**
     * Holds at most one deferred fragment and a newer one overwrites it, so go(A) then go(B)
     * during an animation replays only B.
     */
    private TransactionalFragment _pendingFragment;
    private final int containerId;
    private final FragmentManager fragmentManager;
    /**
     * The last gate fragment that go actually showed, used by the STAY branch to avoid parking
     * that same gate again.
     */
    private TransactionalFragment _currentGateFragment;

    public ViewTransactionManager(final FragmentManager fragmentManager, final int containerId) {
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void setAnimationEnabled(boolean enabled) {
        isAnimationEnabled = enabled;
    }

    @Override
    public void go(final TransactionalFragment fragment) {
        if (ViewTransactionManager.IsAnimating) {
            // Transaction in progress, store new fragment for later
            _pendingFragment = fragment;
            return;
        }

        final TransactionalFragment currentFragment = this.getCurrentFragment();
        // Going to the fragment already in the container is a no-op.
        if (fragment.equals(currentFragment)) return;

        final boolean isGateSwitch = fragment.getViewType() == ViewTypes.GATE;
        if (isGateSwitch && fragment.equals(currentFragment)) return;

        // With an empty container the strategy sees NOT_SET as the current view type.
        this.makeTransaction(fragment, currentFragment != null ?
                currentFragment.getViewType() : ViewTypes.NOT_SET);

        // A non-null pending fragment here means makeTransaction popped a view and parked this
        // one, so the gate is recorded only when the replayed go shows it.
        if (isGateSwitch && _pendingFragment == null) {
            _currentGateFragment = fragment;
        }
    }

    @Override
    public void checkForPendingFragment() {
        if (_pendingFragment != null) {
            final TransactionalFragment currentFragment = this.getCurrentFragment();
            // When both fragments are web view containers and the parked URL matches the one
            // already loaded, the current page is reloaded instead of running a transaction.
            if (currentFragment != null && currentFragment instanceof WebviewContainer &&
                    _pendingFragment instanceof WebviewContainer) {
                final String url = ((WebviewContainer) _pendingFragment).getPendingUrl();
                if (url != null && url.equals(((WebviewContainer) currentFragment).getLastLoadedUrl())) {
                    ((WebviewContainer) currentFragment).reload();
                    _pendingFragment = null;
                    return;
                }
            }

            // go may store a new pending fragment, such as the detail after a popup pop, so the
            // pending fragment is cleared before go, never after it.
            final TransactionalFragment pendingFragment = _pendingFragment;
            _pendingFragment = null;
            this.go(pendingFragment);
        }
    }

    private void makeTransaction(final TransactionalFragment fragment, ViewTypes currentViewType) {
        final ViewTransactionStrategy fragmentStrategy = fragment.getTransactionStrategy();
        // Fragments without their own strategy fall back to the gate strategy.
        final ViewTransactionStrategy transactionStrategy = null != fragmentStrategy ?
                fragmentStrategy : new GateTransactionStrategy();

        if (null == currentViewType) {
            currentViewType = ViewTypes.NOT_SET;
        }

        // The strategy picks the transaction kind and animation factory from the view type being
        // covered.
        final TransactionInfo transactionInfo = transactionStrategy.onAdd(currentViewType);
        final FragmentTransaction transaction = this.fragmentManager.beginTransaction();

        final Fragment self = fragment.getSelf();
        final ViewTransactionStrategies strategy = transactionInfo.getStrategy();

        // Custom animations must be set on the transaction before add or replace for them to apply
        // to those operations.
        if (isAnimationEnabled) {
            applyAnimation(fragment, transactionInfo, transaction);
            ViewTransactionManager.IsAnimating = true;
        }

        // Adds on top with a back stack entry, so a later pop restores the fragment underneath.
        if (strategy == ViewTransactionStrategies.ADD_TO_STACK) {
            TransactionalFragment currentFragment = getCurrentFragment();

            // A detail page opened over a popup: pop the popup first and show the detail afterwards
            if (currentFragment != null && currentFragment.getViewType() == ViewTypes.POPUP &&
                    fragment.getViewType() == ViewTypes.DETAIL) {
                // The transaction begun above is left uncommitted; the detail is shown later when
                // checkForPendingFragment replays it after the pop.
                currentFragment.Dispose();

                this.popBackStack();
                _pendingFragment = fragment;
                return;
            }

            ViewTransactionManager.IsPoppingStack = false;
            transaction.add(this.containerId, self);
            transaction.addToBackStack(null);
        } else if (strategy == ViewTransactionStrategies.SWITCH) {
            // Replace removes the current fragment without a back stack entry, so back cannot
            // return to it.
            transaction.replace(this.containerId, self);
        } else if (strategy == ViewTransactionStrategies.STAY) {
            // STAY adds nothing; the current fragment's own strategy decides whether it is popped
            // to reveal the view beneath.
            final TransactionalFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                final ViewTransactionStrategy handleRemoval = currentFragment.getTransactionStrategy();
                final TransactionInfo transitionInfo =
                        handleRemoval.onRemoval(fragment.getViewType());

                final ViewTransactionStrategies removalStrategy =
                        transitionInfo.getStrategy();
                // After the pop the call returns without committing; a gate other than the last
                // shown one is parked so its replay shows it once the pop is done.
                if (removalStrategy == ViewTransactionStrategies.REMOVE_FROM_STACK) {
                    currentFragment.Dispose();

                    this.popBackStack();

                    // Only set pending fragment with gate type
                    if (fragment.getViewType() == ViewTypes.GATE
                            && !fragment.equals(_currentGateFragment)) {
                        _pendingFragment = fragment;
                    }

                    return;
                }
            }
        } else if (strategy == ViewTransactionStrategies.ADD) {
            transaction.add(this.containerId, self);
        }

        // Commits even if the manager's state is already saved, accepting that this change may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void applyAnimation(
            TransactionalFragment fragment,
            TransactionInfo transactionInfo,
            FragmentTransaction transaction
    ) {
        // The new fragment's factory supplies the enter and pop-exit animations; the current
        // fragment's removal strategy supplies the exit animation.
        final AnimationFactoryBase animFactoryNew = transactionInfo.getAnimationFactory();
        TransactionalFragment currentFragment = getCurrentFragment();

        // With an empty container no custom animations are set at all.
        if (currentFragment != null) {
            final ViewTransactionStrategy handleRemoval =
                    currentFragment.getTransactionStrategy();
            final TransactionInfo transitionInfo =
                    handleRemoval.onRemoval(fragment.getViewType());
            final AnimationFactoryBase animFactoryExiting =
                    transitionInfo.getAnimationFactory();

            // Each slot stays no_animation unless a factory overrides it, so with both factories
            // null all four animations are no_animation.
            int enterCurrentViewAnimationId = R.animator.no_animation;
            int exitCurrentViewAnimationId = R.animator.no_animation;
            int exitNextViewAnimationId = R.animator.no_animation;

            if (animFactoryExiting != null) {
                exitCurrentViewAnimationId = animFactoryExiting.getAnimationIdForExiting(
                        currentFragment,
                        fragment
                );
            }

            if (animFactoryNew != null) {
                enterCurrentViewAnimationId = animFactoryNew.getAnimationIdForEntering(
                        fragment,
                        currentFragment
                );
                // Passed as the pop-exit animation, the one the new fragment plays when back later
                // removes it.
                exitNextViewAnimationId = animFactoryNew.getAnimationIdForExiting(
                        currentFragment,
                        fragment
                );
            }

            // The entering animation is reused for the pop-enter animation
            transaction.setCustomAnimations(
                    enterCurrentViewAnimationId,
                    exitCurrentViewAnimationId,
                    enterCurrentViewAnimationId,
                    exitNextViewAnimationId);
        }
    }

    @Override
    public TransactionalFragment getCurrentFragment() {
        // findFragmentById yields null for an empty container; a fragment there that is not a
        // TransactionalFragment makes this cast throw ClassCastException.
        return (TransactionalFragment)
                this.fragmentManager.findFragmentById(this.containerId);
    }

    @Override
    public void popBackStack() {
        ViewTransactionManager.IsPoppingStack = true;
        // popBackStackImmediate throws once state is saved, so in that case the pop is dropped
        // rather than queued, though the flag above is already raised.
        if (!this.fragmentManager.isStateSaved()) {
            this.fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public FragmentManager getFragmentManager() {
        return this.fragmentManager;
    }
}
