package com.zalnolix.android.commons.utils.mutable;

/**
 * Mutable
 * Holder object that contains a mutable variable.
 *
 * @param <T> the type of the parameter
 */
public interface Mutable<T> {
    /**
     * Replaces the held value; no return, so callers cannot see the old one.
     */
    void setValue(T t);

    T getValue();
}
