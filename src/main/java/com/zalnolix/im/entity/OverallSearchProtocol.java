/*
 * Groups search items under a group name.
 */
package com.zalnolix.im.entity;

import java.util.ArrayList;
import java.util.List;

public class OverallSearchProtocol {
    public String groupName;
    /**
     * Starts as an empty list, but the two-argument constructor replaces it with the caller's
     * list, which may be null.
     */
    public List<OverallSearchItem> searchList = new ArrayList<>();

    public OverallSearchProtocol() {
    }

    public OverallSearchProtocol(String groupName, List<OverallSearchItem> searchList) {
        this.groupName = groupName;
        this.searchList = searchList;
    }
}
