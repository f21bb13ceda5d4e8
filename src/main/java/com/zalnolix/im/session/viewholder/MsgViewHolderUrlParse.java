/*
 * Shows a link-preview card. The card's background depends on message direction, its title is set,
 * and its text is the description or, failing that, the URL. The icon is chosen by a fixed order
 * of URL and image rules. Binding stores the attachment's webUrl in a field, and onItemClick later
 * reads that field to open it in WebActivity only if it is non-empty and passes isWebUrl.
 */
package com.zalnolix.im.session.viewholder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.R;
import com.zalnolix.im.entity.WebIntent;
import com.zalnolix.im.loginim.activity.WebActivity;
import com.zalnolix.im.session.extension.UrlParseAttachment;
import com.zalnolix.im.util.CheckUtils;

/**
 *  url 解析页面
 */
public class MsgViewHolderUrlParse extends MsgViewHolderBase {
    private LinearLayout layout;
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    /**
     * Written at the end of each bind that has an attachment. A bind with a null attachment leaves
     * the previous value, which onItemClick would still use.
     */
    private String webUrl;  //跳转路径

    @Override
    protected int getContentResId() {
        return R.layout.url_parse_layout;
    }

    @Override
    protected void inflateContentView() {
        layout = (LinearLayout) findViewById(R.id.ll_url_parse_layout);
        titleView = (TextView) findViewById(R.id.tv_url_title);
        contentView = (TextView) findViewById(R.id.tv_url_content);
        imageView = (ImageView)findViewById(R.id.iv_url_image);
    }

    @Override
    protected void bindContentView() {
        // Outgoing cards get a transparent background; incoming ones get the white rounded
        // drawable.
        if(message.getDirect() == MsgDirectionEnum.Out){
            layout.setBackgroundResource(R.color.transparent);
        }else{
            layout.setBackgroundResource(R.drawable.msg_white_round_bg);
        }
        final UrlParseAttachment attachment = (UrlParseAttachment) message.getAttachment();  //自定义附件
        if(attachment != null){
            titleView.setText(attachment.title);  //标题
            // An empty or null description falls back to showing the raw webUrl.
            if(TextUtils.isEmpty(attachment.description)){
                contentView.setText(attachment.webUrl);
            }else{
                contentView.setText(attachment.description);
            }
            // The icon rules are tried in order, and the first match wins. A webUrl containing the
            // game host gets the game icon, and one containing the share path gets the share
            // image. A remote imgURL accepted by CheckUtils is loaded asynchronously. A non-empty
            // imgURL that is not a URL is parsed as a local resource id. Anything else gets the
            // white link placeholder.
            if(attachment.webUrl != null && attachment.webUrl.contains("game.vendor.example")){
                imageView.setImageResource(R.drawable.game_icon);
            }else if(attachment.webUrl != null && attachment.webUrl.contains("im.vendor.example/share")){
                imageView.setImageResource(R.drawable.share_img);
            }else if (CheckUtils.checkUrl(attachment.imgURL)) {
                // A failed load, or a load that completes with a null bitmap, falls back to the
                // white link placeholder.
                ImageLoaderKit.dispaly(attachment.imgURL,imageView,new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        imageView.setImageResource(R.drawable.link_img_white);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if(loadedImage == null){
                            imageView.setImageResource(R.drawable.link_img_white);
                        }
                    }
                });    //图片
            }else if(!TextUtils.isEmpty(attachment.imgURL)){//本地的
                try{
                    // A digit string becomes a drawable resource id. Text such as "abc" throws
                    // NumberFormatException and falls back to the placeholder.
                    int id = Integer.valueOf(attachment.imgURL);
                    imageView.setImageResource(id);
                }catch(NumberFormatException e){
                    e.printStackTrace();
                    imageView.setImageResource(R.drawable.link_img_white);
                }

            }else{
                imageView.setImageResource(R.drawable.link_img_white);
            }
            webUrl = attachment.webUrl;
        }

    }

    private void openWebPage(String url){
        Intent intent = new Intent(context, WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title","U聊");
        intent.putExtra("posturl",url);
        intent.putExtra("addheader",false);
        intent.putExtra("add_share",false);    //是否加上分享
        context.startActivity(intent);
    }

    @Override
    protected void onItemClick() {
        // The isEmpty check runs first, so isWebUrl never receives null from here.
        if(!TextUtils.isEmpty(webUrl) && isWebUrl(webUrl)){
            WebIntent webIntent = new WebIntent(message,webUrl);
            WebActivity.startActivity(context, webIntent);
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
