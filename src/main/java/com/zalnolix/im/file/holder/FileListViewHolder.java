/*
 * Binds one downloadable file row, a FileProtocol, and drives its attachment download through the
 * NIM MsgService. refresh registers the status and progress observers and fills the texts from the
 * protocol. It then settles protocol.status, either from the attached IMMessage's attach status
 * or, when only a msgId is known, from an asynchronous lookup by uuid. The action button's current
 * label decides what a tap does. Each transition writes status, btText and progress back into the
 * protocol and the download table through DbFileDownloadHelper. updateStatusView turns the numeric
 * status into which views are shown, and reclaim unregisters the observers.
 */
package com.zalnolix.im.file.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.adapter.TViewHolder;
import com.zalnolix.im.common.util.file.AttachmentStore;
import com.zalnolix.im.common.util.file.FileUtil;
import com.zalnolix.im.common.util.sys.TimeUtil;
import com.zalnolix.im.db.DbFileDownloadHelper;
import com.zalnolix.im.entity.FileProtocol;
import com.zalnolix.im.file.FileIcons;
import com.zalnolix.im.file.adapter.TeamFileListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileListViewHolder extends TViewHolder {
    /**
     * These codes are stored in protocol.status and switched on by updateStatusView; a status of 0
     * is shown the same as statusExpired.
     */
    private final int statusView = 1;              //查看状态
    private final int statusDownloading = 2;     //下载中
    private final int statusPaused = 3;            //暂停
    private final int statusExpired = 4;             //失效
    private final int statusDownload = 5;   //下载 状态

    private ImageView iconView;
    private TextView nameText;
    private TextView sizeText;   //大小文本
    private TextView validText;  //有效期
    private TextView timeText;
    private TextView sourceText;  //来源文本
    private ProgressBar progressBar;
    private Button actionButton;
    private FileProtocol protocol;  //文件协议类

    /**
     * Last fraction handed to dispatchProgress, used to throttle redraws to steps of at least 0.1.
     * It is checked before the event's uuid, so events for any message move it, and refresh never
     * resets it.
     */
    private float progressFraction;

    @Override
    protected int getResId() {
        return R.layout.search_file_item_layout;
    }

    @Override
    protected void inflate() {
        iconView = (ImageView) findId(R.id.iv_file_form_name);
        nameText = (TextView) findId(R.id.tv_file_form_name);
        sizeText = (TextView) findId(R.id.tv_file_ram_name);
        validText = (TextView) findId(R.id.tv_file_valid);
        timeText = (TextView) findId(R.id.tv_file_time_name);
        sourceText = (TextView) findId(R.id.tv_file_source_name);
        progressBar = (ProgressBar) findId(R.id.pb_file_download);
        actionButton = (Button) findId(R.id.btn_file);
    }

    @Override
    protected void refresh(Object item) {
        // Registration runs on every bind, and reclaim is the only place that unregisters.
        observeMessages(true);
        protocol = (FileProtocol) item;
        LogUtils.d("数据源s----" + protocol.toString());
        bindFileInfo();
        final IMMessage message = protocol.mIMMessage;
        // With a message, updateAttachStatus may override the status restored in the protocol
        // before updateStatusView runs at the end.
        if (message != null) {
            updateAttachStatus(message);
            // If this message is the one named in NimUIKit.downloadMsgId and its download is running
            // (downloadStatus 1), it starts during bind, with the same steps as pressing "下载".
            if (NimUIKit.downloadMsgId != null && NimUIKit.downloadMsgId.equals(message.getUuid()) && NimUIKit.downloadStatus == 1
                    && protocol.status != statusDownloading) {
                protocol.mAbortableFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                protocol.status = statusDownloading;
                protocol.btText = "暂停";
                // The bar was just set from protocol.progress by bindFileInfo, so reading it back
                // keeps the earlier fraction; a bar at 37 stores 0.37.
                protocol.progress = progressBar.getProgress() / 100f;
                DbFileDownloadHelper.saveDbFileDownload(protocol, progressBar.getProgress(), statusDownloading);
                bindFileInfo();
                updateStatusView(protocol.status);
            }
        } else {
            // The status is settled later in queryMessage's callback; until then the
            // updateStatusView call below shows whatever status the protocol already held.
            if (!TextUtils.isEmpty(protocol.msgId)) {
                queryMessage(protocol.msgId);
            } else {
                // With neither a message nor a msgId the row is marked expired, so
                // updateStatusView hides the button and shows the expiry text.
                protocol.status = statusExpired;
                protocol.btText = "失效";
                protocol.progress = 0f;
                LogUtils.d("immessage消息null:::" + protocol.id + "-----" + protocol.msgId);
            }
        }
        // The listeners read the field protocol when tapped, not a captured value, so after a
        // rebind they act on the newly bound item.
        bindListeners();
        updateStatusView(protocol.status);

    }

    /**
     * def and fail leave the protocol untouched. transferring pushes the stored fraction into the
     * bar. transferred switches to 查看 only when AttachmentStore finds the local file; otherwise
     * the earlier status stays.
     */
    private void updateAttachStatus(IMMessage message) {
        AttachStatusEnum attachStatusEnum = message.getAttachStatus();
        switch (attachStatusEnum) {
            case def:
                LogUtils.d("默认状态---" + protocol.fileName);
                break;
            case transferring:
                LogUtils.d("传输中..." + protocol.fileName);
                protocol.status = statusDownloading;
                updateStatusView(statusDownloading);
                progressBar.setProgress((int) (protocol.progress * 100));
                break;
            case transferred:
                LogUtils.d("传输完成----" + protocol.fileName);
                if (AttachmentStore.isFileExist(message)) {
                    protocol.progress = 0;
                    protocol.btText = "查看";
                    protocol.status = statusView;
                    updateStatusView(protocol.status);
                }
                break;
            case fail:
                LogUtils.d("传输失败，下载失败----" + protocol.fileName);
                break;
        }
    }

    private void bindListeners() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击内容区域
                getAdapter().getEventListener().onItemClick(protocol.mIMMessage, protocol);
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击按钮区域
                String buttonTxt = actionButton.getText().toString();
                // The visible label, not protocol.status, picks the action, so these literals must
                // match the btText values written elsewhere.
                if (buttonTxt.equals("下载") || buttonTxt.equals("继续")) {
                    if (protocol.mIMMessage != null) {
                        // The returned future is kept on the protocol so a later 暂停 tap can abort
                        // it.
                        protocol.mAbortableFuture = NIMClient.getService(MsgService.class).downloadAttachment(protocol.mIMMessage, false);
                        protocol.status = statusDownloading;
                        protocol.btText = "暂停";
                        protocol.progress = progressBar.getProgress() / 100f;
                        DbFileDownloadHelper.saveDbFileDownload(protocol, progressBar.getProgress(), statusDownloading);
                        bindFileInfo();
                        updateStatusView(protocol.status);
                    }
                } else if (buttonTxt.equals("暂停")) {
                    LogUtils.d("点击下载暂停" + protocol.fileName);
                    LogUtils.d("文件中断下载操作-----" + protocol.mAbortableFuture + protocol.fileName + "进度；；；" + progressBar.getProgress());
                    // With no stored future the tap changes nothing.
                    if (protocol.mAbortableFuture != null) {
                        boolean flag = protocol.mAbortableFuture.abort();
                        // When abort returns false, the row moves to 查看 and its download record is
                        // deleted instead of pausing at 继续.
                        if (flag) {
                            protocol.progress = progressBar.getProgress() / 100f;
                            protocol.btText = "继续";
                            protocol.status = statusPaused;
                            DbFileDownloadHelper.saveDbFileDownload(protocol, progressBar.getProgress(), statusPaused);
                            updateStatusView(statusPaused);
                        } else {
                            protocol.progress = 0;
                            protocol.btText = "查看";
                            protocol.status = statusView;
                            updateStatusView(protocol.status);
                            DbFileDownloadHelper.delete(protocol.id);
                        }
                    }
                } else if (buttonTxt.equals("查看")) {
                    // 查看 is only forwarded to the adapter's listener, together with the current
                    // label.
                    getAdapter().getEventListener().btFileClick(protocol, protocol.mIMMessage, protocol.btText);

                }
            }
        });

        sourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击来源区域
                if (protocol.mIMMessage != null) {
                    // Source taps are ignored until a message has been resolved for the row.
                    getAdapter().getEventListener().btNameClick(protocol, protocol.mIMMessage);
                }
            }
        });
    }

    private void queryMessage(String msgId) {
        ArrayList<String> msgIdList = new ArrayList<String>();
        msgIdList.add(msgId);
        // The protocol is captured at call time so the callback can drop a result that arrives
        // after the holder has been rebound to another item.
        final FileProtocol target = protocol;
        NIMClient.getService(MsgService.class).queryMessageListByUuid(msgIdList).setCallback(
                new RequestCallbackWrapper() {
                    @Override
                    public void onResult(int code, Object result, Throwable exception) {
                        handleResult(code, (List<IMMessage>) result, exception);
                    }

                    public void handleResult(int code, List<IMMessage> result, Throwable exception) {
                        // Only code 200 with a non-empty list is used, and only its first message.
                        // Any failure leaves the row in its current state.
                        if (target == protocol && code == 200 && result != null && result.size() != 0) {
                            LogUtils.d("获取到msg======" + protocol);
                            IMMessage message = result.get(0);
                            protocol.mIMMessage = message;
                            // 更新 protocol状态
                            if (AttachmentStore.isFileExist(message)) {
                                protocol.status = statusView;
                                protocol.progress = 0;
                                protocol.btText = "查看";
                                updateStatusView(protocol.status);
                            } else {
                                if (protocol.progress > 0) {
                                    protocol.status = statusPaused;
                                    protocol.btText = "继续";
                                    updateStatusView(protocol.status);
                                } else {
                                    protocol.status = statusDownload;
                                    protocol.btText = "下载";
                                    updateStatusView(protocol.status);
                                }
                            }

                        }
                    }
                });
    }

    private void bindFileInfo() {
        // All text and the bar value are rebuilt from protocol.
        int res = FileIcons.smallIcon(protocol.fileName);
        iconView.setImageResource(res);
        nameText.setText(protocol.fileName);
        long fileSizeK = protocol.size;
        sizeText.setText(FileUtil.formatFileSize(fileSizeK));
        timeText.setText(TimeUtil.getTimeShowString(protocol.createDate, false) + "  来自");
        sourceText.setText(protocol.nickName);
        // The label set here is what the button's click handler later reads back to choose its
        // action.
        actionButton.setText(protocol.btText);
        progressBar.setProgress((int) (protocol.progress * 100));
    }


    @Override
    protected TeamFileListAdapter getAdapter() {
        // The adapter must be a TeamFileListAdapter, since every click path calls its event
        // listener.
        return (TeamFileListAdapter) adapter;
    }


    @Override
    public void reclaim() {
        super.reclaim();
        // Unregisters the same observer instances refresh registered, so this holder stops
        // receiving status and progress events.
        observeMessages(false);
    }

    private void observeMessages(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, register);
    }

    /**
     * 消息状态变化
     */
    private Observer<IMMessage> messageObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            // 按照uuid唯一标识符，更新msg attach状态
            if (msg != null && msg.getMsgType() == MsgTypeEnum.file) {
                // Events for other messages are dropped; the bound message is updated in place
                // with the incoming attach and send status.
                IMMessage message = protocol.mIMMessage;
                if (message != null && message.getUuid().equals(msg.getUuid())) {
                    message.setAttachStatus(msg.getAttachStatus());
                    message.setStatus(msg.getStatus());
                    //更新UI显示
                    if (AttachmentStore.isFileExist(msg)) {
                        protocol.status = statusView;
                        protocol.progress = 0;
                        protocol.btText = "查看";
                        updateStatusView(protocol.status);
                        //下载已完成,处理后置数据库
                        DbFileDownloadHelper.delete(protocol.id);
                    }
                    LogUtils.d(protocol.fileName + "----下载完成---" + msg.getAttachStatus());
                }
            }
        }
    };

    /**
     * 附件 progress
     */
    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // 刷新进度
            long total = progress.getTotal();
            long transferred = progress.getTransferred();

            float currentProgress = (float) transferred / (float) total;

            // Clamped so a count above total still reads as full; 1100 of 1000 bytes gives 1.1,
            // stored as 1 with transferred set to 1000.
            if (currentProgress > 1) {
                currentProgress = 1;
                transferred = total;
            }

            // 进度增长达到10%时刷新
            if (currentProgress - progressFraction >= 0.1d) {
                progressFraction = currentProgress;
                dispatchProgress(progress.getUuid(), transferred, total);
            } else {
                // 第一次刷新
                if (progressFraction == 0) {
                    progressFraction = currentProgress;
                    dispatchProgress(progress.getUuid(), transferred, total);
                }

                // 最后一次刷新
                if (currentProgress == 1 && currentProgress != progressFraction) {
                    progressFraction = currentProgress;
                    dispatchProgress(progress.getUuid(), transferred, total);
                }
            }

            // 更新 protocol 进度
            if (protocol.mIMMessage != null && protocol.mIMMessage.getUuid().equals(progress.getUuid())) {
                progressBar.setProgress((int) (currentProgress * 100));
                protocol.progress = currentProgress;
            }
        }
    };

    private void dispatchProgress(final String uuid, final long transferred, long total) {
        // Computed in double, then narrowed; 512 of 2048 bytes gives 0.25, so the bar is set to
        // 25.
        final float progress = (float) ((double) transferred / total);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (protocol.msgId != null && protocol.msgId.equals(uuid)) {
                    progressBar.setProgress((int) (progress * 100));
                }
            }
        });
    }

    private void updateStatusView(int status) {
        // Without a message the size stays 0, so the size text shows a formatted zero in the
        // states that write it.
        long size = 0;
        IMMessage message = protocol.mIMMessage;
        if (message != null) {
            // The message's attachment must be a FileAttachment; the size shown comes from it, not
            // from protocol.size.
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            size = attachment.getSize();
        }

        switch (status) {
            case 0:
                // Status 0 is redrawn as expired by calling back in with statusExpired; values
                // matching no case change no view.
                updateStatusView(statusExpired);
                break;
            case statusView:
                // 查看状态
                actionButton.setText(protocol.btText);
                actionButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);    //进度
                timeText.setVisibility(View.VISIBLE);
                sourceText.setVisibility(View.VISIBLE);
                validText.setVisibility(View.GONE);
                sizeText.setText(FileUtil.formatFileSize(size));
                //下载已完成,处理后置数据库
                DbFileDownloadHelper.delete(protocol.id);
                break;
            case statusDownloading:
                //下载中
                actionButton.setText(protocol.btText);
                actionButton.setVisibility(View.VISIBLE);
                sourceText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                validText.setVisibility(View.GONE);
                progressBar.setProgress((int) (protocol.progress * 100));

                break;
            case statusPaused:   //暂停
                // Each display of the paused state rewrites the download record with the bar's
                // current value. The expiry shown is one month after the moment of display and is
                // not stored.
                DbFileDownloadHelper.saveDbFileDownload(protocol, progressBar.getProgress(), statusPaused);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, 1);
                sizeText.setText(FileUtil.formatFileSize(size) + "  有效期至：" + TimeUtil.getFavoriteCollectTime(calendar.getTimeInMillis()));
                sourceText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) (protocol.progress * 100));
                validText.setVisibility(View.GONE);
                actionButton.setText(protocol.btText);
                actionButton.setVisibility(View.VISIBLE);
                break;
            case statusExpired://文件失效
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                validText.setVisibility(View.VISIBLE);
                validText.setText("文件已过期");
                timeText.setVisibility(View.VISIBLE);
                sourceText.setVisibility(View.VISIBLE);
                sizeText.setText(FileUtil.formatFileSize(size));
                break;
            case statusDownload:
                // 下载状态
                actionButton.setText(protocol.btText);
                actionButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                sourceText.setVisibility(View.VISIBLE);
                validText.setVisibility(View.GONE);
                sizeText.setText(FileUtil.formatFileSize(size));
        }
    }
}
