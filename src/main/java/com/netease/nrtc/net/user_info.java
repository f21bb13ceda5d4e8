/*
 * Parses a joining user's protocol version and join type from a comma-separated key=value string,
 * and prints them for logs.
 */
package com.netease.nrtc.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class user_info
{
    public int net_version; // 协议版本
    public int join_type;

    /**
     * Uses the same splitting rules as rtc_parameter.unflatten but requires exactly two distinct
     * keys. "net_version=3,join_type=1" gives net_version 3 and join_type 1, while "net_version=3"
     * alone, or null or empty input, returns null.
     */
    public static user_info unflatten(String str)
    {
        user_info info = null;
        if (!TextUtils.isEmpty(str))
        {
            String[] subs = str.split(",");
            Map<String, String> infos = new HashMap<String, String>();
            for (String s : subs)
            {
                if (!TextUtils.isEmpty(s))
                {
                    String[] kv = s.split("=");
                    if (kv.length == 2)
                    {
                        infos.put(kv[0], kv[1]);
                    }
                    else if (kv.length == 1)
                    {
                        infos.put(kv[0], " ");
                    }
                }
            }

            if (infos.size() == 2)
            {
                info = new user_info();
            }
            else
            {
                return info;
            }

            if (infos.containsKey("net_version"))
            {
                // A missing value (stored as a space) or a non-numeric value makes parseInt throw
                // instead of returning null.
                int cands = Integer.parseInt(infos.get("net_version"));
                info.net_version = cands;
            }
            if (infos.containsKey("join_type"))
            {
                int cands = Integer.parseInt(infos.get("join_type"));
                info.join_type = cands;
            }
        }
        return info;
    }

    public String toString()
    {
        return "user info[net ver:" + net_version + ", joint type:" + join_type + "]";
    }
}
