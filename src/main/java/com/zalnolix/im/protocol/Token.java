/*
 * Plain holder whose public fields carry a response's status text, account and token strings, and
 * upgrade details, with no logic.
 */
package com.zalnolix.im.protocol;

public class Token {
    public String msg;
    public boolean realAuth;
    public String success;
    public String version;
    public boolean join_team;
    public String appkey;
    public String token;
    public String accid;
    public String upgrade;
    public String upgrade_content;
    public String upgrade_force;
    public String url;
}
