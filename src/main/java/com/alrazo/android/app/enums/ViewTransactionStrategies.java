package com.alrazo.android.app.enums;

/**
 * Five named kinds of view transaction, from ADD to REMOVE_FROM_STACK.
 */
public enum ViewTransactionStrategies {
    ADD,
    ADD_TO_STACK,
    SWITCH,
    STAY,
    REMOVE_FROM_STACK
}
