/*
 * Handles push-service callbacks for a notification arriving, a pass-through message, a
 * notification being opened and one being removed. Each override logs the received fields under
 * one tag and echoes them to the user in a toast. No state is kept between calls, so the overrides
 * are independent of each other and of call order.
 */
package com.zalnolix.im.receiver;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.zalnolix.common.utils.ToastUtils;

import java.util.Map;

public class AliPushReceiver extends MessageReceiver {


    /**
     * 推送回执通知，提供通知的标题、内容，以及额外参数
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Runs the base implementation first, then adds logging and a toast on top of it.
        super.onNotification(context, title, summary, extraMap);

        // Extras can be null here, so the loop runs only when a map is present and the else branch
        // logs instead of dereferencing it.
        if(extraMap != null){
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.i("alder===", "key:" + entry.getKey()
                        + ", "
                        + " Value=" + entry.getValue());
            }
        }else{
          Log.i("alder===","@收到通知 && 自定义消息为空");
        }
        // Shown for every notification, with or without extras; a null title or summary appears as
        // the text "null" through string concatenation.
        ToastUtils.showShortToast(context,"收到一条推送的通知:" + "  标题：" +title + "  内容：" +summary);
        Log.i("alder===","收到一条推送的通知标题：" +title);
        Log.i("alder===","收到一条推送的通知内容："  + summary);
    }

    /**
     * 收到推送消息，以提示形式展示
     */
    @Override
    protected void onMessage(Context context, CPushMessage pushmessage) {
        super.onMessage(context, pushmessage);
        // The message object is dereferenced without a check, so this relies on the caller never
        // passing null.
        ToastUtils.showLongToast(context,"普通消息：" + " title:" + pushmessage.getTitle() + "  content:" + pushmessage.getContent());
        Log.i("alder===","onMessage收到一条推送消息：" + pushmessage.getTitle());
        Log.i("alder===","onMessage收到一条推送消息：" + pushmessage.getContent());
    }

    /**
     * 通知的打开事件监听
     *
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {

        PushServiceFactory.getCloudPushService();
        Log.i("alder===:", "title:" + title);
        Log.i("alder===:", "summary:" + summary);
        // Here the extras arrive as one string rather than a map, so they are logged and shown
        // as-is.
        Log.i("alder===:", "extraMap:" + extraMap);
        ToastUtils.showLongToast(context,"打开显示：title:" + title + "  summary:"+ summary + "  extraMap:"+extraMap);
    }

    /**
     * 通知删除事件监听
     *
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        // Only the message id is available for a removal, so it is the sole value logged and
        // shown.
        Log.i("alder===","onNotificationRemoved:" + messageId);
        ToastUtils.showShortToast(context,"删除信息的onNotificationRemoved:"+ messageId);
    }

}
