package com.alrazo.android.app.managers;

import com.alrazo.android.app.factories.GateFragmentFactory;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.FragmentGuider;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the fragment factory for a URL: that of the first registered recognizer that can handle it.
 */
public class TransactionalFragmentManager {
    /**
     * Lookup follows registration order, and SimpleUrlRecognizer accepts any page of the domain,
     * so guiders registered after it are never reached.
     */
    private final List<FragmentGuider> guiders = new ArrayList<>();

    public void register(FragmentGuider guider) {
        guiders.add(guider);
    }

    /**
     * Null when no guider matches, which includes every null or off-domain URL.
     */
    public TransactionalFragmentFactory getFragmentFactoryFor(String url) {
        for (FragmentGuider guider : guiders) {
            if (guider.canHandle(url)) {
                return guider.getFragmentFactory();
            }
        }
        return null;
    }

    /** The gates' fragments are built anew on their next request. */
    public void resetFragments() {
        for (FragmentGuider guider : guiders) {
            if (guider.getFragmentFactory() instanceof GateFragmentFactory) {
                ((GateFragmentFactory) guider.getFragmentFactory()).resetFragment();
            }
        }
    }
}
