/*
 * Feeds a list of IM messages to a ListView and picks a view holder class for each message from
 * its type and, for custom messages, from its attachment class. holderOf maps a message to a
 * class, and getItemViewType turns that class into its index in a fixed list, so recycled rows
 * only go to holders of the same class. getView creates the holder by reflection on first use, or
 * reuses the one stored in the row tag. The adapter also keeps a progress map keyed by message
 * uuid and passes itself to each holder on refresh, so holders can read progress and reach the
 * event listener.
 */
package com.zalnolix.im.session.module.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.session.extension.BanHintAttachment;
import com.zalnolix.im.session.extension.BanNoHintAttachment;
import com.zalnolix.im.session.extension.GuessAttachment;
import com.zalnolix.im.session.extension.RedPacketAttachment;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;
import com.zalnolix.im.session.extension.StickerAttachment;
import com.zalnolix.im.session.extension.UbeAttachment;
import com.zalnolix.im.session.extension.UrlParseAttachment;
import com.zalnolix.im.session.viewholder.MsgViewHolderAVChat;
import com.zalnolix.im.session.viewholder.MsgViewHolderAudio;
import com.zalnolix.im.session.viewholder.MsgViewHolderBase;
import com.zalnolix.im.session.viewholder.MsgViewHolderFile;
import com.zalnolix.im.session.viewholder.MsgViewHolderGuess;
import com.zalnolix.im.session.viewholder.MsgViewHolderLocation;
import com.zalnolix.im.session.viewholder.MsgViewHolderNotification;
import com.zalnolix.im.session.viewholder.MsgViewHolderPicture;
import com.zalnolix.im.session.viewholder.MsgViewHolderRedPacket;
import com.zalnolix.im.session.viewholder.MsgViewHolderSticker;
import com.zalnolix.im.session.viewholder.MsgViewHolderText;
import com.zalnolix.im.session.viewholder.MsgViewHolderUbe;
import com.zalnolix.im.session.viewholder.MsgViewHolderUnknown;
import com.zalnolix.im.session.viewholder.MsgViewHolderUrlParse;
import com.zalnolix.im.session.viewholder.MsgViewHolderVideo;
import com.zalnolix.im.session.viewholder.MsgViewRedPacketTextHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表适配器: 按消息类型和自定义附件类型选择 ViewHolder
 */
public class MsgAdapter extends BaseAdapter {

    /**
     * Callbacks the holders reach through getEventListener: a long press on a message's content,
     * and a tap on the alert shown for a failed message so the caller can resend it. The result of
     * onViewHolderLongClick is returned from the long-click handler, so true marks the press as
     * consumed.
     */
    public interface ViewHolderEventListener {
        boolean onViewHolderLongClick(View clickView, IMMessage item);

        void onFailedBtnClick(IMMessage resendMessage);
    }

    /**
     * Every class holderOf can return appears here once, so indexOf never yields -1. The position
     * in this list is the view type id, which gives 15 types, and reordering the list changes the
     * ids.
     */
    private static final List<Class<? extends MsgViewHolderBase>> HOLDERS = Arrays.asList(
            MsgViewHolderText.class, MsgViewHolderPicture.class, MsgViewHolderFile.class,
            MsgViewHolderAudio.class, MsgViewHolderVideo.class, MsgViewHolderLocation.class,
            MsgViewHolderAVChat.class, MsgViewHolderNotification.class,
            MsgViewHolderGuess.class, MsgViewHolderRedPacket.class, MsgViewRedPacketTextHolder.class,
            MsgViewHolderUbe.class, MsgViewHolderUrlParse.class, MsgViewHolderSticker.class, MsgViewHolderUnknown.class);

    // 两条消息间隔超过5分钟时显示时间
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    private final Context context;
    private final List<IMMessage> items;
    private final ViewHolderEventListener eventListener;
    /**
     * Transfer progress per message uuid, filled by putProgress and read by holders through
     * getProgress; entries are never removed here.
     */
    private final Map<String, Float> progresses = new HashMap<>();

    public MsgAdapter(Context context, List<IMMessage> items, ViewHolderEventListener eventListener) {
        this.context = context;
        this.items = items;
        this.eventListener = eventListener;
    }

    /**
     * Chooses the holder class by message type. Notification and tip share one holder. Custom
     * messages go by the runtime class of the attachment, and fall back to the unknown holder when
     * no attachment class matches or when the type is not listed.
     */
    public static Class<? extends MsgViewHolderBase> holderOf(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        switch (message.getMsgType()) {
            case text:
                return MsgViewHolderText.class;
            case image:
                return MsgViewHolderPicture.class;
            case file:
                return MsgViewHolderFile.class;
            case audio:
                return MsgViewHolderAudio.class;
            case video:
                return MsgViewHolderVideo.class;
            case location:
                return MsgViewHolderLocation.class;
            case avchat:
                return MsgViewHolderAVChat.class;
            case notification:
            case tip:
                return MsgViewHolderNotification.class;
            case custom:
                if (attachment instanceof GuessAttachment) {
                    return MsgViewHolderGuess.class;
                } else if (attachment instanceof RedPacketAttachment) {
                    return MsgViewHolderRedPacket.class;
                } else if (attachment instanceof RedPacketHintAttachment || attachment instanceof BanHintAttachment
                        || attachment instanceof BanNoHintAttachment) {
                    // Red packet hints and both ban attachment kinds render through the same text
                    // holder.
                    return MsgViewRedPacketTextHolder.class;
                } else if (attachment instanceof UbeAttachment) {
                    return MsgViewHolderUbe.class;
                } else if (attachment instanceof UrlParseAttachment) {
                    return MsgViewHolderUrlParse.class;
                } else if (attachment instanceof StickerAttachment) {
                    return MsgViewHolderSticker.class;
                }
                return MsgViewHolderUnknown.class;
            default:
                return MsgViewHolderUnknown.class;
        }
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public float getProgress(IMMessage message) {
        Float progress = progresses.get(message.getUuid());
        // Returns 0 for a message with no recorded progress.
        return progress == null ? 0 : progress;
    }

    public void putProgress(String uuid, float progress) {
        progresses.put(uuid, progress);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when items are inserted or
        // removed above it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return HOLDERS.size();
    }

    @Override
    public int getItemViewType(int position) {
        return HOLDERS.indexOf(holderOf(items.get(position)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = items.get(position);
        MsgViewHolderBase holder;
        // A new row creates its holder through the no-argument constructor and stores it in the
        // tag. A reused row, which ListView only supplies for the same view type, already carries
        // a holder of the right class.
        if (convertView == null) {
            try {
                holder = holderOf(message).newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            convertView = holder.getView(context, parent);
            convertView.setTag(holder);
        } else {
            holder = (MsgViewHolderBase) convertView.getTag();
        }
        // The time header shows on the first row, or when more than SHOW_TIME_INTERVAL (300000 ms)
        // separates this message from the one above. A gap of exactly 5 minutes shows no time,
        // while a gap of 5 minutes and 1 second does.
        boolean showTime = position == 0 || message.getTime() - items.get(position - 1).getTime() > SHOW_TIME_INTERVAL;
        holder.refresh(this, message, showTime);
        return convertView;
    }
}
