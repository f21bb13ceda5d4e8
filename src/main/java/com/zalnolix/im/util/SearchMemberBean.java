/*
 * Holds a searched name and its sort letters for a sorted list, with plain getters and setters and
 * no other behavior.
 */
package com.zalnolix.im.util;

/**
 * 排序
 */
public class SearchMemberBean {
    //显示的搜索到的名字
    private String name;
    //显示拼音的首字母
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
