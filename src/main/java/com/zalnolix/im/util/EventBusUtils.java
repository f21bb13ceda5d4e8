/*
 * Posts a message uuid on the default EventBus under a fixed tag, 500 ms after the call, on the
 * handler's thread.
 */
package com.zalnolix.im.util;

import android.os.Handler;

import org.simple.eventbus.EventBus;

public class EventBusUtils {

    /**
     * 聊天界面打开后再通知其定位到 uuid 对应的消息
     */
    public static void sendEventBusTag(Handler handler, final String uuid) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(uuid, "com.zalnolix.msg.uuid");
            }
        }, 500);
    }
}
