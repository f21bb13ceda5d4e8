/*
 * Screen for one file message passed in the intent: it shows an open or download button and the
 * download percentage. onCreate reads the message, binds the views, then registers status and
 * progress observers and picks the label from whether the attachment's local path exists;
 * onDestroy removes the observers. The button label doubles as state: onClick downloads when it
 * reads "下载文件" and opens the file when it reads "打开文件". messageStatusObserver switches the label
 * once the attachment is transferred, and progressObserver throttles percentage updates through
 * lastProgress.
 */
package com.zalnolix.im.file.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.file.utils.FileUtils;
import com.zalnolix.im.util.ToolUtils;

import java.io.File;

public class FileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key shared by start and readIntentMessage; the message travels as a Serializable
     * extra.
     */
    private static String messageKey = "msg";
    private IMMessage message;
    private Button openButton;
    private TextView progressText;
    private File file;
    /**
     * Last fraction shown, from 0 to 1; progressObserver redraws only on a rise of 0.1 or more, on
     * the first event, or on reaching 1.
     */
    private float lastProgress;

    /**
     * The message must carry a FileAttachment, because later casts to FileAttachment throw
     * ClassCastException otherwise.
     */
    public static void start(Context context, IMMessage message) {

        Intent intent = new Intent(context, FileActivity.class);
        intent.putExtra(messageKey, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_file_layout_activity);
        // Order matters: the message and the button must exist before checkDestroyed reads the
        // path and sets the label.
        readIntentMessage();
        markFragmentStateUnsaved();
        checkDestroyed();
    }

    /**
     * 注册监听，并根据本地文件是否存在设置按钮文字
     */
    private void checkDestroyed() {
        // Registered here and removed in onDestroy, so the two calls stay paired.
        observeTransfer(true);
        if (message != null) {
            FileAttachment attachment = (FileAttachment)message.getAttachment();
            if(attachment != null){
                String path = attachment.getPath();
                // A null message, attachment or empty path leaves the label as the layout set it.
                if(!TextUtils.isEmpty(path)){
                    File file = new File(path);
                    if(file.exists()){
                        openButton.setText("打开文件");
                    }else{
                        openButton.setText("下载文件");
                    }
                }
            }

        }
    }

    /**
     * 初始化控件
     */
    private void markFragmentStateUnsaved() {
        openButton = (Button) findId(R.id.bt_open_file);
        openButton.setOnClickListener(this);
        progressText = (TextView) findId(R.id.tv_progress);

    }

    private void readIntentMessage() {
        if (getIntent() != null) {
            this.message = (IMMessage) getIntent().getSerializableExtra(messageKey);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_open_file: {
                // The label text is the only state checked, so these strings must match the ones
                // set in checkDestroyed and messageStatusObserver.
                if(openButton.getText().equals("下载文件")){
                    downloadFile();
                }else if(openButton.getText().equals("打开文件")){
                    // Re-reads the path instead of using the file field; if the file is gone the
                    // click does nothing.
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    String path = attachment.getPath();
                    if(!TextUtils.isEmpty(path)){
                        File file = new File(path);
                        if(file.exists()){
                            FileUtils.openFile(FileActivity.this, file);
                        }
                    }

                }
                break;
            }
        }
    }

    private void downloadFile(){
        // The false argument asks the SDK for the attachment itself rather than its thumbnail.
        NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                // Code 200 reports completion; other codes and exceptions report a failure. The
                // label change comes from messageStatusObserver, not from here.
                if (code == 200) {
                    ToolUtils.toast("下载完成");
                } else {
                    ToolUtils.toast("下载失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops SDK callbacks from reaching this activity after it is
        // destroyed.
        observeTransfer(false);
        super.onDestroy();
    }

    private void observeTransfer(boolean observe) {
        // true registers both observers and false removes them.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, observe);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, observe);
    }

    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // On a transferred status it reads this screen's own message, not the event's, and
            // posts the label change through the handler.
            if (message.getAttachStatus() == AttachStatusEnum.transferred) {

                FileAttachment attachment = (FileAttachment) FileActivity.this.message.getAttachment();
                if (!TextUtils.isEmpty(attachment.getPath())) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            openButton.setText("打开文件");
                        }
                    });
                }
            }
        }
    };

    /**
     * 进度条
     */
    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Ignores progress events for other messages by comparing uuids.
            if (message == null || !TextUtils.equals(progress.getUuid(), message.getUuid())) {
                return;
            }
            long total = progress.getTotal();
            long transferred = progress.getTransferred();
            // Fraction received, e.g. 300 of 1000 bytes gives 0.3; if total is 0 with bytes
            // received, the result is infinity and the clamp below turns it into 1.
            float progressV = (float) transferred / total;
            if (progressV > 1) {
                progressV = 1.0f;
                transferred = total;
            }

            // Throttle trace: with lastProgress at 0.3, a fraction of 0.35 is skipped, while 0.41
            // is shown and becomes the new mark.
            if (progressV - lastProgress >= 0.1) {
                lastProgress = progressV;
                showProgress(getString(R.string.download_video), transferred, total);
            } else {
                // Because lastProgress starts at 0, the first event is shown even when it is below
                // 0.1.
                if (lastProgress == 0) {
                    lastProgress = progressV;
                    showProgress(getString(R.string.download_video), transferred, total);
                }

                // Makes sure 100% is shown even when the last step is under 0.1, e.g. going from
                // 0.95 to 1.
                if (progressV == 1.0f && lastProgress != 1.0f) {
                    lastProgress = progressV;
                    showProgress(getString(R.string.download_video), transferred, total);
                }
            }
        }
    };

    private void showProgress(final String text, final long downloadSize, final long total) {
        // Shows a percentage: 512 of 1024 bytes shows "50%". The text argument is not displayed.
        final float progressV = (float) ((double) downloadSize / total);
        // The text is set on the UI thread, and the int cast truncates, so 0.999 shows "99%".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText((int) (progressV * 100) + "%");
            }
        });
    }


}
