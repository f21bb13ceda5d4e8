/*
 * Contract for a source that turns a TextQuery into contact list items to be merged into the list.
 */
package com.zalnolix.im.contact.core.query;

import com.zalnolix.im.contact.core.item.AbsContactItem;

import java.util.List;

/**
 * 数据提供者接口，当需要添加其它数据源到联系人列表中时，实现此接口即可
 */

public interface IContactDataProvider {
    List<AbsContactItem> provide(TextQuery query);
}
