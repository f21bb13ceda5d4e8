/*
 * One page of an image viewer. newInstance stores the message as a Serializable argument.
 * onCreateView builds a plain ImageView from that message's image attachment: the original's local
 * path when set, else the thumbnail path, else a default image.
 */
package com.zalnolix.im.session.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.media.BitmapDecoder;

/**
 * 图片查看器的一页: 显示一条图片消息的原图，没有原图时显示缩略图
 */
public class WatchMessagePictureFragment extends Fragment {

    private static final String EXTRA_MESSAGE = "message";

    public static WatchMessagePictureFragment newInstance(IMMessage message) {
        WatchMessagePictureFragment fragment = new WatchMessagePictureFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_MESSAGE, message);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        // Assumes the fragment was created through newInstance and that the message carries an
        // ImageAttachment; otherwise the argument read or the cast fails.
        IMMessage message = (IMMessage) getArguments().getSerializable(EXTRA_MESSAGE);
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        // TextUtils.isEmpty treats null and "" alike, so either one moves on to the thumbnail
        // path.
        String path = !TextUtils.isEmpty(attachment.getPath()) ? attachment.getPath() : attachment.getThumbPath();
        if (!TextUtils.isEmpty(path)) {
            imageView.setImageBitmap(BitmapDecoder.decodeSampledForDisplay(path));
        } else {
            imageView.setImageResource(R.drawable.nim_image_default);
        }
        return imageView;
    }
}
