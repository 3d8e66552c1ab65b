package com.alrazo.android.app.enums;

/**
 * Kinds of screen; gate factories build GATE fragments, and the sub-page factory builds DETAIL
 * fragments.
 */
public enum ViewTypes {
    GATE,
    DETAIL,
    POPUP,
    NOT_SET
}
