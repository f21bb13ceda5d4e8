/*
 * Shows a GIF image message and tracks its upload or download. bindContentView picks an image
 * path, starting an attachment download in some states, then hands the path to showGifThumbnail.
 * showGifThumbnail first sizes gifView through applyThumbnailSize and then decodes the file into a
 * GifDrawable. updateProgressView then sets the overlay and alert state from the message and
 * adapter progress. Subclasses must supply thumbFromSourceFile, which derives a thumbnail path
 * from the full file when the attachment has no thumbnail.
 */
package com.zalnolix.im.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.file.AttachmentStore;
import com.zalnolix.im.common.util.media.BitmapDecoder;
import com.zalnolix.im.common.util.media.ImageUtil;
import com.zalnolix.im.common.util.string.StringUtil;
import com.zalnolix.im.common.util.sys.ScreenUtil;
import com.zalnolix.im.util.FileFormatUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.RandomAccessFile;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public abstract class MsgViewHolderGifBase extends MsgViewHolderBase {
    protected GifImageView gifView;
    /**
     * progressCover and progressLabel overlay the image while a send or transfer runs; progressBar
     * and alertButton are fields of the base class that this class also drives.
     */
    protected View progressCover;
    protected TextView progressLabel;

    @Override
    protected void inflateContentView() {
        gifView = findViewById(R.id.message_item_thumb_thumbnail_gif);
        progressBar = findViewById(R.id.message_item_thumb_progress_bar);
        progressCover = findViewById(R.id.message_item_thumb_progress_cover);
        progressLabel = findViewById(R.id.message_item_thumb_progress_text);
    }

    @Override
    protected void bindContentView() {
        // The cast assumes every message bound here carries a FileAttachment; either path may be
        // empty, for example before the attachment has been downloaded.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();//返回图片所在路径地址。
        String thumbPath = attachment.getThumbPath();//返回图片缩略图所在路径地址。
        LogUtils.d("gif缩略图路径-----" + thumbPath + "\n" + "---标准图路径-----" + path);

        // 状态判断
        int imageFormat = FileFormatUtils.getImageFormat(path);
        // A download starts here only when FileFormatUtils reports format 1 for the full path and
        // the attachment is in the transferred or def state, so a transfer already running or
        // failed is not restarted.
        if (imageFormat == 1) {
            if (message.getAttachStatus() == AttachStatusEnum.transferred
                    || message.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachment();
            }
        }

        // 显示缩略图
        if (!TextUtils.isEmpty(thumbPath)) {
            showGifThumbnail(thumbPath);
        } else if (!TextUtils.isEmpty(path)) {//没有缩略图的情况下判断是否有原图
            showGifThumbnail(thumbFromSourceFile(path));
        } else {
            showGifThumbnail(null);
            if (message.getAttachStatus() == AttachStatusEnum.transferred
                    || message.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachment();
            }
        }
        // 更新上传/下载进度
        updateProgressView();
    }

    private void applyThumbnailSize(String thumbnailPath) {
        // bounds holds {width, height}: decoded from the file on disk when there is one, otherwise
        // taken from the image attachment's recorded size.
        int[] bounds = null;
        if (thumbnailPath != null) {
            bounds = BitmapDecoder.decodeBound(new File(thumbnailPath)); //本地图片已经下载或者待发送的图片
        }

        // 对于下载中的缩略图，bounds为null
        if (bounds == null && message.getMsgType() == MsgTypeEnum.image) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
        }

        // The source size is fitted between the max and min edges, which are fixed fractions of
        // the screen width, and the result becomes gifView's layout size.
        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(
                bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
        // 显示区域大小
        setLayoutParams(imageSize.width, imageSize.height, gifView);
    }

    /**
     * 更新上传/下载进度
     */
    private void updateProgressView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();//对于图片信息可下载传输的资料对象
        // The alert button is toggled only when neither file exists locally, showing it if either
        // the attachment or the message failed.
        if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
            if (message.getAttachStatus() == AttachStatusEnum.fail || message.getStatus() == MsgStatusEnum.fail) {
                alertButton.setVisibility(View.VISIBLE);
            } else {
                alertButton.setVisibility(View.GONE);
            }
        }

        // The cover is shown while the message is sending or the attachment is transferring; the
        // percentage label is refreshed on every bind regardless.
        if (message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring) {
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressCover.setVisibility(View.GONE);
        }
        progressLabel.setText(StringUtil.getPercentString(getAdapter().getProgress(message)));
    }

    /**
     * Returns the path of a thumbnail built from the given full file; the result is passed
     * straight to showGifThumbnail, and null there means the placeholder is shown.
     */
    protected abstract String thumbFromSourceFile(String sourcePath);

    /**
     * 显示缩略图
     */

    private void showGifThumbnail(String thumbnailPath) {
        // Sizing runs before decoding, even for a null path, so the placeholder takes the same
        // computed bounds.
        applyThumbnailSize(thumbnailPath);
        if (thumbnailPath != null) {
            RandomAccessFile randomAccessFile = null;
            try {
                LogUtils.d("显动态图"+thumbnailPath);
                // The GIF is decoded from the descriptor of a read-only file. Any failure, such as
                // a missing file or invalid data, is logged and the default placeholder is shown.
                randomAccessFile = new RandomAccessFile(thumbnailPath,"r");
                FileDescriptor fileDescriptor = randomAccessFile.getFD();
                GifDrawable gifFromFile = new GifDrawable(fileDescriptor);
                gifView.setImageDrawable(gifFromFile);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d("显动态图捕获异常");
                gifView.setImageResource(R.drawable.nim_image_default);
            } finally {
                // The file is closed whether or not decoding succeeded.
                AttachmentStore.close(randomAccessFile);
            }
        } else {
            gifView.setImageResource(R.drawable.nim_image_default);
        }
    }

    private int getRoundBackgroundResId() {
        return R.drawable.nim_message_item_round_bg;
    }
    public static int getImageMaxEdge() {
        // For a 1080-pixel-wide screen: 0.515625 × 1080 = 556.875, truncated to 556.
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    //重新计算显示图片时宽高限制
    public static int getImageMinEdge() {
        // For a 1080-pixel-wide screen: 0.2375 × 1080 = 256.5, truncated to 256.
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }
}
