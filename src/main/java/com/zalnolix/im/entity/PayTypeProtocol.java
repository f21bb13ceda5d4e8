/*
 * One account entry: amount and type as strings, threshold and uncash as floats.
 */
package com.zalnolix.im.entity;

public class PayTypeProtocol {
    public String amount;
    public String type;
    public float threshold;
    public float uncash;
}
