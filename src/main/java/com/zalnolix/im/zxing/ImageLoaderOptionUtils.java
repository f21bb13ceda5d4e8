package com.zalnolix.im.zxing;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalnolix.im.R;

/**
 * 头像、登录页头像和群头像的图片显示参数
 */
public class ImageLoaderOptionUtils {

    /**
     * 联系人头像
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar)
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * 一般头像图片
     */
    public static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * 登录页历史账号头像
     */
    public static DisplayImageOptions loginImageOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_head_img).showImageOnFail(R.drawable.default_head_img)
            .showImageForEmptyUri(R.drawable.default_head_img).imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(10)).build();

    /**
     * 系统群头像
     */
    public static DisplayImageOptions sysTeamOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.system_team_default_img).showImageOnFail(R.drawable.system_team_default_img)
            .showImageForEmptyUri(R.drawable.system_team_default_img)
            .cacheInMemory(true).cacheOnDisk(true).build();
}
