/*
 * Serializable settings for opening the member or contact picker: user, team, result code,
 * callback flag, an extra string map and a hint.
 */
package com.zalnolix.im.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 类描述：选择群成员/通讯录跳转页协议类
 */
public class IntentProtocol implements Serializable{

    public String account; //当前用户
    public String teamId;   //所属群组
    public int resultCode; //返回码
    public boolean isForResult; //是否需要回调
    public HashMap<String,String> map;
    public String hintText;
}
