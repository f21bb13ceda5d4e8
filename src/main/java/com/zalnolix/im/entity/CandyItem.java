/*
 * Four public string fields; even count and time are held as text.
 */
package com.zalnolix.im.entity;

public class CandyItem {
    public String imgUrl;
    public String count;
    public String name;
    public String time;
}
