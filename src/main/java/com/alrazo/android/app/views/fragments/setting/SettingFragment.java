/*
 * Builds the settings screen from stored preferences and saves each change as the user makes it.
 * The switch shows and saves the push agreement, and the radio group checks the child at the
 * stored gate index and saves the index of whichever child is then checked. As a transactional
 * fragment it is a DETAIL view that goes onto the stack, and its animator listener lets the
 * navigation manager run a fragment that was waiting for the animation.
 */
package com.alrazo.android.app.views.fragments.setting;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.R;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.viewtransaction.strategies.StackedPageTransactionStrategy;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

import java.lang.ref.WeakReference;

/**
 * Shows and changes what the app stores for the user: the push agreement and the main gate
 * (0 home, 1 office, 2 shop, in the order of the radio buttons).
 */
public class SettingFragment extends Fragment implements TransactionalFragment {
    /**
     * Held weakly so the fragment does not keep the navigation manager reachable; once it is gone,
     * onAnimationEnd skips the pending check.
     */
    private final WeakReference<NavigationManager> navigationManagerRef;
    /**
     * One strategy per fragment, handed out by getTransactionStrategy.
     */
    private final ViewTransactionStrategy transactionStrategy = new StackedPageTransactionStrategy();

    public SettingFragment(NavigationManager navigationManager) {
        navigationManagerRef = new WeakReference<>(navigationManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        final PreferenceUtil preferences = PreferenceUtil.instance(getContext());

        Switch pushSwitch = view.findViewById(R.id.pushAgreementSwitch);
        // The checked state is set before the listener is attached, so the restored value is not
        // written back.
        pushSwitch.setChecked(preferences.getAgreedForPushRegistration());
        pushSwitch.setOnCheckedChangeListener((button, isChecked) ->
                preferences.putHasAgreedForPushRegistration(isChecked));

        RadioGroup mainGateGroup = view.findViewById(R.id.mainGateGroup);
        // getChildAt returns null for an index outside the children, e.g. 5 with three buttons,
        // and then no button is checked.
        View mainGate = mainGateGroup.getChildAt(preferences.getMainGateIndex());
        if (mainGate != null) {
            mainGateGroup.check(mainGate.getId());
        }
        // Saves the child's position rather than its view id, so the stored value follows button
        // order; attached after check() so the restore is not saved again.
        mainGateGroup.setOnCheckedChangeListener((group, checkedId) ->
                preferences.putMainGateIndex(group.indexOfChild(group.findViewById(checkedId))));
        return view;
    }

    /** Clears ViewTransactionManager.IsAnimating when the transaction's animation ends, as the web fragments do. */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // nextAnim is 0 when the transaction gave no animator, and then no listener is attached
        // here; PlainAnimationFactory's no_animation is a real resource, so plain transactions
        // still reach the listener below.
        if (nextAnim == 0) {
            return null;
        }
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before checkForPendingFragment so a queued fragment can run;
                // Animator.cancel also calls onAnimationEnd, so a cancelled animation releases it
                // too.
                ViewTransactionManager.IsAnimating = false;
                NavigationManager navigationManager = navigationManagerRef.get();
                if (navigationManager != null) {
                    navigationManager.checkForPendingFragment();
                }
            }
        });
        return animator;
    }

    @Override
    public ViewTypes getViewType() {
        return ViewTypes.DETAIL;
    }

    @Override
    public int getContainerIndex() {
        return -1;
    }

    @Override
    public ViewTransactionStrategy getTransactionStrategy() {
        return transactionStrategy;
    }

    @Override
    public Fragment getSelf() {
        return this;
    }

    @Override
    public void Dispose() {
    }
}
