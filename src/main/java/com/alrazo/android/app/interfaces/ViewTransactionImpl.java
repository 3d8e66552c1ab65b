/*
 * Exposes the FragmentManager that an implementer runs its fragment transactions on.
 */
package com.alrazo.android.app.interfaces;

import androidx.fragment.app.FragmentManager;

public interface ViewTransactionImpl {
    FragmentManager getFragmentManager();
}
