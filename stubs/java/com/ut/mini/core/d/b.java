// Stand-in for the UT analytics SDK (com.ut.mini): joins log fields into one record.
package com.ut.mini.core.d;

import java.util.Map;

public class b {

    public static String assembleWithFullFields(Map fields) {
        StringBuilder sb = new StringBuilder();
        for (Object e : fields.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            if (sb.length() > 0) {
                sb.append("||");
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
