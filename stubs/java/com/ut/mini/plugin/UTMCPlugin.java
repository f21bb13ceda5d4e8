// Stand-in for the UT analytics SDK (com.ut.mini): plugin base class.
package com.ut.mini.plugin;

public abstract class UTMCPlugin {

    public abstract int[] returnRequiredMsgIds();

    public abstract void onPluginMsgArrivedFromSDK(int msgId, Object msg);
}
