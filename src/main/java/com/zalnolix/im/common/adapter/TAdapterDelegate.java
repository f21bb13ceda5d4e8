/*
 * Supplies TAdapter with its row-type count, each position's holder class, and whether each row is
 * enabled.
 */
package com.zalnolix.im.common.adapter;

/**
 * TAdapter的行类型与行视图持有者由使用方决定
 */
public interface TAdapterDelegate {

    int getViewTypeCount();

    Class<? extends TViewHolder> viewHolderAtPosition(int position);

    boolean enabled(int position);
}
