/*
 * ContactDataTask drops matching items, and ContactDataAdapter.isEnabled disables matching rows.
 */
package com.zalnolix.im.contact.core.item;

import java.io.Serializable;

/**
 * 列表项过滤：返回true的项被过滤掉（或被置灰，作为禁用过滤器时）
 */
public interface ContactItemFilter extends Serializable {

    boolean filter(AbsContactItem item);
}
