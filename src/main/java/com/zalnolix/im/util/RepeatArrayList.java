/*
 * A list of Long values that skips duplicates on add(Long) and prints itself as comma-separated
 * numbers.
 */
package com.zalnolix.im.util;

import java.util.ArrayList;
import java.util.Iterator;

public class RepeatArrayList extends ArrayList<Long> {
    private static final long serialVersionUID = -2059391548445874626L;

    // 去除重复值
    @Override
    public boolean add(Long object) {
        // A duplicate still reports true, so callers see no difference. contains compares with
        // equals, so equal Long values match.
        if (this.contains(object)) {
            return true;
        }
        return super.add(object);
    }

    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "";
        }
        Iterator<Long> i = this.iterator();
        StringBuffer sb = new StringBuffer();
        // Joins values as 1,2,3 with no spaces; an empty list returns early as "".
        while (true) {
            sb.append(i.next());
            if (!i.hasNext()) {
                break;
            }
            sb.append(",");
        }
        return sb.toString();
    }

}
