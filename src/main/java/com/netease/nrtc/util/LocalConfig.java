/*
 * Loads selected settings from a local Java properties file into a public map. The constructor
 * copies ten fixed keys with the prefixes net., voe. and vie.; toString renders the map as one
 * line of text.
 */
package com.netease.nrtc.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class LocalConfig {

    public Map config;

    /**
     * @param cfgPath 本地配置文件路径
     */
    public LocalConfig(String cfgPath) {
        config = new HashMap();
        // A null or empty path leaves the map empty, with no file access.
        if (!TextUtils.isEmpty(cfgPath)) {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(cfgPath));
                // If opening or parsing fails, the exception is ignored and the map stays empty,
                // since no key is put before load completes.
                Properties props = new Properties();
                props.load(is);
                // Keys absent from the file are still put, with null values, so the map holds all
                // ten keys once loading succeeds.
                config.put("net.proxy", props.getProperty("net.proxy"));
                config.put("net.turn1", props.getProperty("net.turn1"));
                config.put("net.turn2", props.getProperty("net.turn2"));
                config.put("net.stun1", props.getProperty("net.stun1"));
                config.put("net.stun2", props.getProperty("net.stun2"));
                config.put("net.p2p", props.getProperty("net.p2p"));
                config.put("voe.jitter", props.getProperty("voe.jitter"));
                config.put("voe.codec", props.getProperty("voe.codec"));
                config.put("voe.packet_size", props.getProperty("voe.packet_size"));
                config.put("vie.resolution", props.getProperty("vie.resolution"));
            } catch (Exception e) {

            } finally {
                // The stream is closed whether or not loading failed, and a close error is
                // ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("local config { ");
        // HashMap iteration order is unspecified, so pairs may appear in any order; a key absent
        // from the file prints as null.
        Iterator it = config.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(" ");
        }
        sb.append("}");
        return sb.toString();
    }
}
