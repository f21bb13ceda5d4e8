/*
 * ContactGroupStrategy turns belongsGroup into a bucket, and a null result means the "?" bucket.
 */
package com.zalnolix.im.contact.core.item;

/**
 * 联系人列表的一项：类型决定用哪个ViewHolder，分组决定放在哪个字母下
 */
public abstract class AbsContactItem {

    public abstract int getItemType();

    public abstract String belongsGroup();
}
