package com.alnovo.autosales.views;

/**
 * Callback that hands one value, such as the tapped referral, to whoever set it.
 */
public interface ActionX<T> {
    void handle(T value);
}
