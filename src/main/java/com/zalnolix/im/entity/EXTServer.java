/*
 * Server entry with an icon, a sys flag and an official-server flag.
 */
package com.zalnolix.im.entity;

public class EXTServer {

    public String icon;
    public boolean sys;
    public boolean official;    //true：官方服

}
