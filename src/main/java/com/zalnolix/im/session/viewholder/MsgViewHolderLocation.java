/*
 * Shows a location message as its address text and a static map image, loaded from a URL built
 * around the coordinates.
 */
package com.zalnolix.im.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.R;
import com.zalnolix.im.location.activity.LocationExtras;

/**
 * 位置消息: 静态地图和地址
 */
public class MsgViewHolderLocation extends MsgViewHolderBase {

    private ImageView mapImage;
    private TextView addressText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_location;
    }

    @Override
    protected void inflateContentView() {
        mapImage = findViewById(R.id.message_item_location_image);
        addressText = findViewById(R.id.message_item_location_address);
    }

    @Override
    protected void bindContentView() {
        LocationAttachment attachment = (LocationAttachment) message.getAttachment();
        addressText.setText(attachment.getAddress());
        // The URL is STATIC_MAP_URL_1, then latitude and longitude joined by a comma, then
        // STATIC_MAP_URL_2; ImageLoaderKit loads the image into mapImage.
        ImageLoaderKit.dispaly(LocationExtras.STATIC_MAP_URL_1 + attachment.getLatitude() + "," + attachment.getLongitude()
                + LocationExtras.STATIC_MAP_URL_2, mapImage);
    }
}
