/*
 * Subscribes to the single message id 65536. When that message's payload is a Map, it turns the
 * map into a string with b.assembleWithFullFields and passes any non-empty result to b_2.a().a
 * with the tag "3".
 */
package com.ut.mini.plugin.a;

import com.ut.mini.core.b_2;
import com.ut.mini.core.d.b;
import com.ut.mini.plugin.UTMCPlugin;

import java.util.Map;

public class a extends UTMCPlugin {

    @Override
    public int[] returnRequiredMsgIds() {
        int msgs[] = {
                65536
        };
        return msgs;
    }

    @Override
    public void onPluginMsgArrivedFromSDK(
            int aInPluginMsgId,
            Object aMsgObject) {
        switch(aInPluginMsgId) {
            case 65536:
                if(aMsgObject instanceof Map) {
                    try {
                        Map aMapObj = (Map) aMsgObject;
                        final String assembledInfo = b.assembleWithFullFields(aMapObj);
                        if(assembledInfo != null && assembledInfo.length() > 0) {
                            b_2.a().a(assembledInfo,"3");
                        }
                    }catch (Exception aEx) {
                        aEx.printStackTrace();
                    }
                }
                break;
        }
    }
}
