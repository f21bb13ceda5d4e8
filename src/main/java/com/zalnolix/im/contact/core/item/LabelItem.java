/*
 * A header row that holds only its title text.
 */
package com.zalnolix.im.contact.core.item;

/**
 * 分组标题（字母）
 */
public class LabelItem extends AbsContactItem {

    private final String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getItemType() {
        // ContactDataAdapter draws a label only if a holder is registered under type -1.
        return -1;
    }

    @Override
    public String belongsGroup() {
        // A null group places a label that goes through add into the "?" bucket.
        return null;
    }
}
