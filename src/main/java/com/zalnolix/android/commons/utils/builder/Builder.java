package com.zalnolix.android.commons.utils.builder;

/**
 * Builder unity
 *
 * @param <T> Type you want to build
 */
public interface Builder<T> {
    /**
     * Returns a T assembled from the state the builder holds.
     */
    T build();
}
