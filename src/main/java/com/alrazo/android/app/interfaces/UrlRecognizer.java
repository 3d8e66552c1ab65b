package com.alrazo.android.app.interfaces;

public interface UrlRecognizer {
    /**
     * For every FragmentGuider, a null URL or one off the shop's domain gives false.
     */
    boolean canHandle(String url);

    /** Whether a gate asks this recognizer before the registered ones. */
    boolean shouldCheckMyselfFirst();
}
