/*
 * Wraps an IContact with a view type chosen by the caller. It derives the letter group from the
 * first character of the display name. ContactDataList.build sets the divider flag after it sorts
 * the items.
 */
package com.zalnolix.im.contact.core.item;

import com.zalnolix.im.contact.core.model.IContact;
import com.zalnolix.im.contact.core.query.PinYin;

/**
 * 好友或群的列表项，按显示名首字母分组
 */
public class ContactItem extends AbsContactItem {

    private final IContact contact;
    private final int dataItemType;
    private boolean visibleLine = true;

    public ContactItem(IContact contact, int dataItemType) {
        this.contact = contact;
        this.dataItemType = dataItemType;
    }

    public IContact getContact() {
        return contact;
    }

    @Override
    public int getItemType() {
        return dataItemType;
    }

    @Override
    public String belongsGroup() {
        String name = contact.getDisplayName();
        // A null or empty display name goes into the "#" group.
        if (name == null || name.length() == 0) {
            return "#";
        }
        // Uses the first letter of PinYin's spelling when one exists, otherwise the character
        // itself. The result is then uppercased. For example, "bob" gives "B" when no spelling is
        // returned, and a first character that ends outside A–Z gives "#".
        char ch = name.charAt(0);
        String pinyin = PinYin.getPinYin(ch);
        if (pinyin != null) {
            ch = pinyin.charAt(0);
        }
        ch = Character.toUpperCase(ch);
        return ch >= 'A' && ch <= 'Z' ? String.valueOf(ch) : "#";
    }

    /**
     * 组内最后一项不显示底部分割线
     */
    public boolean isVisibleLine() {
        return visibleLine;
    }

    /**
     * ContactDataList.build sets this to true for every contact in a group except the last.
     */
    public void setVisibleLine(boolean visibleLine) {
        this.visibleLine = visibleLine;
    }
}
