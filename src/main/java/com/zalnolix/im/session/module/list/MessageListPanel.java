/*
 * Drives the message list of a chat screen. It pages a session's local history backwards through
 * the message service, 20 at a time, putting each page in front of a list shared with MsgAdapter.
 * Outside record-only mode it observes send status and attachment progress, and the host passes in
 * received and sent messages. A generation counter drops pages requested before reload, and
 * locateMsg keeps loading older pages until a message appears. A scan tracks the newest message
 * that mentions the user, to drive a banner. Long press offers copy, forward and delete.
 */
package com.zalnolix.im.session.module.list;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.zalnolix.im.R;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.session.activity.MsgTransmitActivity;
import com.zalnolix.im.session.module.Container;
import com.zalnolix.im.session.util.MsgUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 消息列表面板: 显示会话的本地历史消息，接收新消息，跟踪发送和附件状态，长按菜单(复制、转发、删除)
 */
public class MessageListPanel implements MsgAdapter.ViewHolderEventListener {

    /**
     * Set by the host to show or hide the mention banner; it is called only when the banner's
     * state flips.
     */
    public interface IShowCallMemberView {
        void showCallMemberView(boolean isShow);
    }

    /**
     * Page size; a shorter page ends paging.
     */
    private static final int LOAD_MESSAGE_COUNT = 20;

    /**
     * Not final because reload can switch the panel to another session's container.
     */
    private Container container;
    private final View rootView;
    // 只看记录(聊天记录界面)，不接收新消息也不能长按
    private final boolean recordOnly;

    private ListView messageListView;
    /**
     * Ordered oldest first: index 0 is the earliest loaded message and serves as the anchor for
     * the next older page. The adapter reads this same list, so every change is followed by
     * notifyDataSetChanged.
     */
    private final List<IMMessage> items = new ArrayList<>();
    private MsgAdapter adapter;

    /**
     * True while a page query is pending; the scroll listener and locateMsg check it so that only
     * one query runs at a time.
     */
    private boolean loading;
    // 待定位的消息(搜索结果跳转)，加载到它为止
    private String locateUuid;
    /**
     * Starts true so the first scroll to the top can page; a short page or clearMessageList sets
     * it false.
     */
    private boolean hasMore = true;
    /**
     * Incremented by reload. Each query captures the value and drops its result if it no longer
     * matches, so a page from the previous session never lands in the new list.
     */
    private int loadGeneration;

    private IShowCallMemberView showCallMemberView;
    /**
     * The newest mention found by getCallMePosition, or null; whether it is null matches what the
     * banner was last told.
     */
    private IMMessage callMeMessage;

    /**
     * init runs at once, so rootView must already contain messageListView and the container must
     * be fully set.
     */
    public MessageListPanel(Container container, View rootView, boolean recordOnly, boolean remote) {
        this.container = container;
        this.rootView = rootView;
        this.recordOnly = recordOnly;
        init();
    }

    private void init() {
        adapter = new MsgAdapter(container.activity, items, this);
        messageListView = (ListView) rootView.findViewById(R.id.messageListView);
        messageListView.setAdapter(adapter);
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到顶部时加载更早的消息
                if (firstVisibleItem == 0 && totalItemCount > 0 && hasMore && !loading) {
                    // The oldest loaded message is the anchor. onScroll fires many times while the
                    // list sits at the top, and the loading check keeps those calls from starting
                    // a second query.
                    loadMessages(items.get(0));
                }
            }
        });
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the list asks the host to collapse its input panel; returning
                // false still lets the list scroll and handle clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    container.proxy.shouldCollapseInputPanel();
                }
                return false;
            }
        });
        // In record-only mode registerObservers returns at once, so such panels never receive
        // status or progress events.
        registerObservers(true);
        loadMessages(null);
    }

    /**
     * Switches to another container and restarts paging from anchor, or from the newest message
     * when anchor is null. Because of the generation increment, a query still pending from before
     * the switch ignores its result.
     */
    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        loadGeneration++;
        items.clear();
        hasMore = true;
        adapter.notifyDataSetChanged();
        loadMessages(anchor);
    }

    /**
     * 从 anchor 往前查一页消息，anchor 为空时从最新一条开始
     */
    private void loadMessages(IMMessage anchor) {
        loading = true;
        final boolean first = anchor == null;
        // Captured now and compared in the callback; after a reload the old callback returns
        // before touching loading, which is then owned by the newer query.
        final int generation = loadGeneration;
        if (first) {
            anchor = MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0);
        }
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, LOAD_MESSAGE_COUNT, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        // loading is cleared even when result is null, so scrolling to the top
                        // again retries; hasMore stays unchanged in that case.
                        loading = false;
                        if (result == null) {
                            return;
                        }
                        // Decided before filtering, so a full page of 20 keeps paging open even if
                        // the filter removes some of it, while a page of 12 ends it.
                        hasMore = result.size() >= LOAD_MESSAGE_COUNT;
                        // 不显示与我无关的领糖提示
                        for (Iterator<IMMessage> it = result.iterator(); it.hasNext(); ) {
                            if (!ToolUtils.isMyMessage(it.next())) {
                                it.remove();
                            }
                        }
                        // The filtered page goes in front of the already loaded, newer messages.
                        items.addAll(0, result);
                        adapter.notifyDataSetChanged();
                        if (first) {
                            scrollToBottom();
                        } else {
                            // Selecting index result.size() keeps the row that was on top before
                            // the insert in view, e.g. after 15 messages are added it is now row
                            // 15.
                            messageListView.setSelection(result.size());
                        }
                        // A locate request that was waiting for this page is retried. The field is
                        // cleared first so locateMsg can set it again if another page is needed.
                        if (locateUuid != null) {
                            String uuid = locateUuid;
                            locateUuid = null;
                            locateMsg(uuid);
                        }
                    }
                });
    }

    /**
     * The same observer objects must be passed when unregistering, which is why they are fields.
     * In record-only mode nothing is subscribed, so onDestroy does nothing here.
     */
    private void registerObservers(boolean register) {
        if (recordOnly) {
            return;
        }
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);
    }

    // 发送状态和附件状态变化时更新列表中的那条消息
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // The updated message replaces the stored one with the same uuid; messages not in the
            // list are ignored.
            int index = indexOf(message.getUuid());
            if (index >= 0) {
                items.set(index, message);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // A zero total is skipped to avoid dividing by zero. The adapter stores the ratio per
            // uuid, e.g. 512 of 2048 transferred gives 0.25.
            if (progress.getTotal() > 0) {
                adapter.putProgress(progress.getUuid(), (float) progress.getTransferred() / progress.getTotal());
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Scans from the newest end and returns -1 when the uuid is absent.
     */
    private int indexOf(String uuid) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on both session type and session id; container.account must not be null.
     */
    private boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == container.sessionType && container.account.equals(message.getSessionId());
    }

    /**
     * atBottom is measured before adding, so the list follows new messages only if the last one
     * was already visible; e.g. with 30 items, last visible position 29 scrolls, 20 stays put.
     */
    public void onIncomingMessage(List<IMMessage> messages) {
        boolean atBottom = messageListView.getLastVisiblePosition() >= items.size() - 1;
        boolean added = false;
        for (IMMessage message : messages) {
            // Keeps messages of this session that are not yet listed and that pass
            // ToolUtils.isMyMessage, the same filter applied to paged results.
            if (isMyMessage(message) && indexOf(message.getUuid()) < 0 && ToolUtils.isMyMessage(message)) {
                items.add(message);
                added = true;
            }
        }
        if (!added) {
            return;
        }
        // Sorting by time restores order when an incoming message is older than some listed ones.
        // The long difference is reduced to its sign rather than cast to int, which could overflow
        // and flip the order.
        Collections.sort(items, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage o1, IMMessage o2) {
                long diff = o1.getTime() - o2.getTime();
                return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
            }
        });
        adapter.notifyDataSetChanged();
        if (atBottom) {
            scrollToBottom();
        }
        // A new message may mention the user, so the banner state is checked again.
        getCallMePosition();
    }

    /**
     * Adds the sent message only if its uuid is not listed yet, then always refreshes and jumps to
     * the bottom.
     */
    public void onMsgSend(IMMessage message) {
        if (indexOf(message.getUuid()) < 0) {
            items.add(message);
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * With hasMore false, scrolling to the top no longer queries older history after a clear.
     */
    public void clearMessageList() {
        items.clear();
        hasMore = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Posted so the selection runs after the list has taken in the new adapter count.
     */
    public void scrollToBottom() {
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * 定位到搜索到的消息，不在已加载的消息中时继续往前加载
     */
    public void locateMsg(String uuid) {
        // If the uuid is listed it is selected. If not, and older pages remain or one is loading,
        // the uuid is kept and a page is requested when none is pending; the load callback then
        // calls this method again. Once history is exhausted nothing happens.
        int index = indexOf(uuid);
        if (index >= 0) {
            messageListView.setSelection(index);
        } else if (hasMore || loading) {
            locateUuid = uuid;
            if (!loading) {
                loadMessages(items.get(0));
            }
        }
    }

    /**
     * 查找最近一条未读的@我的消息，有则显示"有人@我"
     */
    public void getCallMePosition() {
        // Scans from newest to oldest and stops at the first text message that
        // TeamUtils.checkMessageIsCallMe accepts.
        IMMessage found = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getMsgType() == MsgTypeEnum.text && TeamUtils.checkMessageIsCallMe(items.get(i))) {
                found = items.get(i);
                break;
            }
        }
        // Calls back only when presence changes: none before and one now shows the banner, while
        // one mention replacing another makes no call.
        if (showCallMemberView != null && (found != null) != (callMeMessage != null)) {
            showCallMemberView.showCallMemberView(found != null);
        }
        callMeMessage = found;
    }

    /**
     * 跳到@我的消息，并记为已读
     */
    public void scrollToPosition() {
        if (callMeMessage == null) {
            return;
        }
        int index = indexOf(callMeMessage.getUuid());
        if (index >= 0) {
            messageListView.setSelection(index);
        }
        // The message is marked through DbManagerHelper even when it is no longer listed, and then
        // the scan runs again to update callMeMessage and the banner.
        DbManagerHelper.setCallMeMsgStatus(callMeMessage);
        getCallMePosition();
    }

    public void setIShowCallMemeberView(IShowCallMemberView showCallMemberView) {
        this.showCallMemberView = showCallMemberView;
    }

    /**
     * A background image file takes precedence. If uri is null or cannot be decoded, a non-zero
     * color is used, and 0 leaves the current background.
     */
    public void setChattingBackground(String uri, int color) {
        if (uri != null) {
            Drawable drawable = Drawable.createFromPath(uri);
            if (drawable != null) {
                messageListView.setBackgroundDrawable(drawable);
                return;
            }
        }
        if (color != 0) {
            messageListView.setBackgroundColor(color);
        }
    }

    /**
     * Always lets the host handle back.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The host must call this to unsubscribe the observers registered in init.
     */
    public void onDestroy() {
        registerObservers(false);
    }

    @Override
    public boolean onViewHolderLongClick(View clickView, final IMMessage item) {
        // No menu in record-only mode or when the host disables long clicks; returning false
        // leaves the long click unhandled.
        if (recordOnly || !container.proxy.isLongClickEnabled()) {
            return false;
        }
        // Labels are built per message and looked up by the chosen index, so the handler compares
        // text rather than fixed positions; e.g. a non-text message that cannot be forwarded shows
        // only "删除" at index 0.
        final List<String> labels = new ArrayList<>();
        if (item.getMsgType() == MsgTypeEnum.text) {
            labels.add("复制");
        }
        if (MsgUtils.isMsgCanTransmit(item)) {
            labels.add("转发");
        }
        labels.add("删除");
        new AlertDialog.Builder(container.activity)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String label = labels.get(which);
                        if (label.equals("复制")) {
                            ClipboardManager clipboard = (ClipboardManager) container.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, item.getContent()));
                        } else if (label.equals("转发")) {
                            MsgTransmitActivity.start(container.activity, item);
                        } else {
                            // Deletes the message from local history, then removes it from the
                            // list by uuid.
                            NIMClient.getService(MsgService.class).deleteChattingHistory(item);
                            int index = indexOf(item.getUuid());
                            if (index >= 0) {
                                items.remove(index);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).show();
        return true;
    }

    @Override
    public void onFailedBtnClick(IMMessage message) {
        // 重发失败的消息
        message.setStatus(MsgStatusEnum.sending);
        // Status is set to sending before the resend so the refreshed row shows it in progress;
        // later status changes arrive through messageStatusObserver when it is registered.
        NIMClient.getService(MsgService.class).sendMessage(message, true);
        adapter.notifyDataSetChanged();
    }
}
