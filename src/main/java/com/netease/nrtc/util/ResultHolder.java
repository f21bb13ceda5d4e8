/*
 * Mutable one-value box; CallableTask writes its callable's result here.
 */
package com.netease.nrtc.util;

public final class ResultHolder
{

    public Object value;
}
