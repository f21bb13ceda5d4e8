/*
 * Shows the image attachment of one chat message as an animated GIF in a full-screen view.
 * onCreate reads the message from the launching intent, binds views, registers a status observer
 * and then either shows the file at once or asks the SDK to download it. The observer later routes
 * a transferred or failed status for that same message to the success or failure display. Display
 * falls back from GifDrawable to a still bitmap, then to a failure image, and a long press offers
 * to copy the file into the system image folder and register it with the media store.
 */
package com.zalnolix.im.session.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.dialog.CustomAlertDialog;
import com.zalnolix.im.common.util.file.AttachmentStore;
import com.zalnolix.im.common.util.media.BitmapDecoder;
import com.zalnolix.im.common.util.media.ImageUtil;
import com.zalnolix.im.common.util.storage.StorageUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 查看gif图片消息
 */
public class WatchMessageGifActivity extends BaseActivity {

    // constant
    private static final String intentExtraImageKey = "INTENT_EXTRA_IMAGE";

    // data
    private IMMessage message;

    // view
    private View loadingLayout;
    private GifImageView gifImageView;
    protected CustomAlertDialog alertDialog;

    // handler
    private Handler mainHandler;

    /**
     * The SDK reports status changes for any message, so events for other messages, or events
     * arriving after the activity is destroyed, are ignored.
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            if (msg.isTheSame(message) && !isDestroyedCompatible()) {
                // A transferred status is not enough on its own; isImageReady also requires a
                // non-empty local path. Other statuses are ignored.
                if (msg.getAttachStatus() == AttachStatusEnum.transferred && isImageReady(msg)) {
                    onDownloadSucceeded(msg);
                } else if (msg.getAttachStatus() == AttachStatusEnum.fail) {
                    showDownloadFailed();
                }

            }
        }
    };

    /**
     * The message travels as a Serializable extra under intentExtraImageKey, and checkDestroyed
     * reads it back in onCreate.
     */
    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.putExtra(intentExtraImageKey, message);
        intent.setClass(context, WatchMessageGifActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // message must be set first, because every later step reads this field.
        checkDestroyed();

        setContentView(R.layout.nim_watch_gif_activity);

        // Views must exist before loadGif, which touches loadingLayout and gifImageView.
        markFragmentStateUnsaved();

        mainHandler = new Handler();

        // Registering before loadGif requests the download lets that download's status changes
        // reach the observer.
        observeMessageStatus(true);

        loadGif();
    }

    @Override
    protected void onDestroy() {
        observeMessageStatus(false);

        super.onDestroy();
    }

    private void checkDestroyed() {
        message = (IMMessage) getIntent().getSerializableExtra(intentExtraImageKey);
    }

    private void markFragmentStateUnsaved() {
        alertDialog = new CustomAlertDialog(this);
        loadingLayout = findViewById(R.id.loading_layout);
        gifImageView = (GifImageView) findViewById(R.id.watch_image_view);
        onImageViewFound(gifImageView);
    }

    private void loadGif() {
        // If the file is already local it is shown at once. Otherwise the thumbnail and loading
        // state are shown and a download is requested, and its outcome arrives through
        // messageStatusObserver.
        if (isImageReady(message)) {
            //已经下载好
            LogUtils.d("gif附件下载成功");
            onDownloadSucceeded(message);
        } else {
            showDownloadingState(message);
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        }
    }

    private boolean isImageReady(IMMessage message) {
        // The attachment must be an ImageAttachment, otherwise the cast throws ClassCastException.
        return message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }

    private void showThumbnail() {
        String path = ((ImageAttachment) message.getAttachment()).getThumbPath();
        if (!TextUtils.isEmpty(path)) {
            // The thumbnail is decoded at display size and rotated if needed. A null result leaves
            // the view unchanged.
            Bitmap bitmap = BitmapDecoder.decodeSampledForDisplay(path);
            bitmap = ImageUtil.rotateBitmapInNeeded(path, bitmap);
            if (bitmap != null) {
                gifImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * An empty path shows the default image. A readable GIF becomes an animated GifDrawable. If
     * GifDrawable throws IOException, the file is decoded as a still bitmap, and only when that is
     * also null are an error toast and the failure image shown.
     */
    private void showImage(IMMessage message) {
        String path = ((ImageAttachment) message.getAttachment()).getPath();
        if (TextUtils.isEmpty(path)) {
            LogUtils.d("附件路径空");
            //本地路径为空，设置默认的图片
            gifImageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getDefaultImageRes()));
        } else {
            // try to load gif
            try {
                LogUtils.d("查看gif路径>>>" + path);
                // 加载gif
                gifImageView.setImageDrawable(new GifDrawable(path));
                LogUtils.d("设置好了gif");
            } catch (IOException e) {
                LogUtils.d("io异常发生====" + e.toString());
                Bitmap bitmap = BitmapDecoder.decodeSampledForDisplay(path, false);
                bitmap = ImageUtil.rotateBitmapInNeeded(path, bitmap);
                if (bitmap == null) {
                    Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
                    // 显示加载失败的图片
                    gifImageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getDownloadFailedImageRes()));
                } else {
                    gifImageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 显示默认图片
     */
    private int getDefaultImageRes() {
        return R.drawable.nim_image_default;
    }

    /**
     * 图片下载失败，应该显示的图片
     */
    private int getDownloadFailedImageRes() {
        return R.drawable.nim_image_download_failed;
    }

    /**
     * 监听消息状态
     */
    private void observeMessageStatus(boolean toObserve) {
        // true registers and false unregisters the same observer instance, so the field must stay
        // the same object between the two calls.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, toObserve);
    }

    private void showDownloadingState(IMMessage message) {
        LogUtils.d("gif 图片下载开始。。。。");
        showThumbnail();
        // show loading layout
        String path = ((ImageAttachment) message.getAttachment()).getPath();
        // The loading layout shows only when no local file path exists yet. If a path is already
        // set, only the thumbnail is visible.
        if (TextUtils.isEmpty(path)) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void onDownloadSucceeded(final IMMessage message) {
        loadingLayout.setVisibility(View.GONE);
        // showImage runs in a later pass of the message loop through the handler created in
        // onCreate, not inside this call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("gif附近下载成功");
                showImage(message);
            }
        });
    }

    /**
     * Reached from the observer on a fail status. It hides the loading layout, shows the failure
     * image and toasts.
     */
    private void showDownloadFailed() {
        loadingLayout.setVisibility(View.GONE);
        gifImageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getDownloadFailedImageRes()));
        Toast.makeText(WatchMessageGifActivity.this, R.string.download_picture_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * A tap closes the screen. Returning true from the long press consumes the event, so no click
     * follows it.
     */
    protected void onImageViewFound(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showWatchPictureAction();
                return true;
            }
        });
    }

    /**
     * A long press while the dialog is showing dismisses it. clearData drops earlier items, so
     * reopening does not add a second save entry.
     */
    protected void showWatchPictureAction() {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog.clearData();
            // The dialog opens only when a thumbnail path exists, and the save item is added only
            // when the full file is local. With a thumbnail but no file, the dialog opens with no
            // save item.
            if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getThumbPath())) {
                if (!TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
                    String saveToDevice = getString(R.string.save_to_device);
                    alertDialog.addItem(saveToDevice, new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            savePicture();
                        }
                    });
                }

                alertDialog.show();
            }
        }
    }


    /**
     * 保存图片
     */
    public void savePicture() {
        // Does nothing when the attachment has no local path.
        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
        String path = imageAttachment.getPath();
        if (!TextUtils.isEmpty(path)) {
            String fileName = imageAttachment.getFileName();
            String extension = imageAttachment.getExtension();
            // A missing extension defaults to gif. For example, fileName "abc" with an empty
            // extension gives "abc.gif", which is appended directly to the system image path.
            if (TextUtils.isEmpty(extension)) {
                extension = "gif";
            }
            fileName += "." + extension;
            String targetPath = StorageUtil.getSystemImagePath() + fileName;
            // A copy result of -1 counts as failure. Any other value goes on to media-store
            // registration.
            if (AttachmentStore.copy(path, targetPath) != -1) {
                // register the copied picture with the media store
                try {
                    // The copied file is registered by its absolute path with MIME type image/gif,
                    // whatever its extension. Any exception from insert is reported as a save
                    // failure.
                    ContentValues values = new ContentValues(2);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                    values.put(MediaStore.Images.Media.DATA, targetPath);
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Toast.makeText(this, getString(R.string.picture_save_to), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
            }
        }
    }
}
