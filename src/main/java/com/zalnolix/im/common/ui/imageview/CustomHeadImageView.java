/*
 * Shows avatars in a rounded image view. Contact avatars come from the UI kit's user-info provider
 * and are fetched as square cropped thumbnails through the shared Universal Image Loader
 * singleton. That singleton is initialised here with a local configuration the first time it is
 * needed. Team icons are chosen by team type: a bundled drawable, a remote icon named in the
 * team's server extension JSON, or the provider's team bitmap. When no usable contact avatar
 * exists, the provider's default icon resource is shown instead.
 */
package com.zalnolix.im.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.view.RoundImageView;
import com.zalnolix.im.zxing.ImageLoaderOptionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomHeadImageView extends RoundImageView {
    /**
     * Width and height passed for the cropped thumbnail request when the caller gives no size.
     */
    public final static int DEFAULT_THUMB_SIZE = 100;
    private static final Paint srcInPaint = createSrcInPaint();

    private static final Paint srcOverPaint = createSrcOverPaint();

    public CustomHeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

    public CustomHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomHeadImageView(Context context) {
        super(context);
    }

    private static Paint createSrcInPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return paint;
    }

    private static Paint createSrcOverPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        return paint;
    }

    public void loadBuddyAvatar(String account) {
        loadBuddyAvatar(account, DEFAULT_THUMB_SIZE);
    }
    /**
     * 加载联系人头像，要求UserInfoProvider提供的UserInfo中有头像的url
     *
     * @param account
     */
    public void loadBuddyAvatar(String account, int thumbSize) {
        UserInfoProvider.UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        // A null user or an avatar URI rejected by the kit's validity check sends control to the
        // default icon branch.
        if (userInfo != null && ImageLoaderKit.isImageUriValid(userInfo.getAvatar())) {
            // The avatar URL is rewritten into a Crop thumbnail URL with a square box, e.g.
            // thumbSize 100 asks for a 100x100 crop.
            String thumbUrl = NosThumbImageUtil.makeImageThumbUrl(userInfo.getAvatar(), NosThumbParam.ThumbType.Crop, thumbSize, thumbSize);
            // If building the configuration throws, the loader stays uninitialised and the next
            // check skips display, so the view keeps whatever image it already had.
            if (!ImageLoader.getInstance().isInited()) {
                try {
                    ImageLoader.getInstance().init(getDefaultConfig());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ImageLoader.getInstance().isInited()) {
                ImageLoaderKit.dispaly(thumbUrl, this, ImageLoaderOptionUtils.options);
            }
        } else {
            setImageResource(NimUIKit.getUserInfoProvider().getDefaultIconResId());
        }
    }

    private ImageLoaderConfiguration getDefaultConfig() throws IOException {
        // One eighth of the maximum heap, e.g. a 256 MB heap gives a 32 MB memory cache.
        int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);// 内存缓存大小:最大内存的八分之一
        File cacheDir = StorageUtils.getOwnCacheDirectory(getContext(), getContext().getPackageName() + "/cache/image/");//获取磁盘缓存路径
        // Three download threads, MD5-named disk cache files under the app's cache directory, and
        // 5 s connect and 30 s read timeouts for the downloader.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                /**网络线程池大小*/
                .threadPoolSize(3)
                /**内存中不缓存同一图片的多种尺寸*/
                .denyCacheImageMultipleSizesInMemory()
                /**内存缓存实现类*/
                .memoryCache(new LruMemoryCache(memCacheSize))
                /**将保存的时候的URI名称用MD5 加密*/
                .discCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 0L))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())//默认显示图片的参数
                /**设置图片下载器:超时时间*/
                .imageDownloader(new BaseImageDownloader(getContext(), 5000, 30000))
                /**打印debug log*/
                .writeDebugLogs()
                .build();//开始构建
        return config;
    }

    /**
     * Returns the avatar URL without loading it, or null when the user is unknown or the URI is
     * invalid, in which case it also shows the default icon.
     */
    public String loadBuddyAvatarUrl(String account) {
        UserInfoProvider.UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        String avatarUrl = null;
        if (userInfo != null && ImageLoaderKit.isImageUriValid(userInfo.getAvatar())) {
            avatarUrl = userInfo.getAvatar();
        } else {
            setImageResource(NimUIKit.getUserInfoProvider().getDefaultIconResId());
        }
        return avatarUrl;
    }

    /**
     * 加载群icon，这里展示方式为不同群类型展示不同默认效果。
     *
     * @param tid 群id
     */
    public void loadTeamIcon(String tid) {
        // The team service takes a list, so the single id is wrapped; each returned team sets the
        // image in turn, so if several came back the last one would win.
        List<String> tids = new ArrayList<>();
        tids.add(tid);
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListByIdBlock(tids);
        if (teams != null && teams.size() > 0) {
            for (int i=0; i< teams.size(); i++) {
                Team team = teams.get(i);
                // Normal teams get a fixed drawable.
                if (team.getType().getValue() == TeamTypeEnum.Normal.getValue()) {
                    setImageResource(R.drawable.ic_secretary_team);
                } else if (team.getType().getValue() == TeamTypeEnum.Advanced.getValue()) {
                    try {
                        String extServer = team.getExtServer();
                        // Advanced teams read their server extension as JSON; a null or malformed
                        // value, or a missing "icon" key when "sys" is true, throws and falls back
                        // to the advanced-team drawable.
                        JSONObject jsonObject = new JSONObject(extServer);
                        if (jsonObject.has("sys") && jsonObject.getBoolean("sys")) {
                            String icon = jsonObject.getString("icon");
                            // With "sys" true but an empty icon, nothing is set and the view keeps
                            // its previous image.
                            if (!TextUtils.isEmpty(icon)) {
                                ImageLoaderKit.dispaly(icon, this, ImageLoaderOptionUtils.sysTeamOptions, new SimpleImageLoadingListener(){
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // The downloaded bitmap is set explicitly once loading
                                        // completes.
                                        CustomHeadImageView.this.setImageBitmap(loadedImage);
                                    }
                                });
                            }
                        } else {
                            setImageResource(R.drawable.ic_advanced_team);
                        }
                    } catch (Exception e) {
                        setImageResource(R.drawable.ic_advanced_team);
                    }
                } else {
                    // 其他类型使用UserInfoProvider提供的群头像
                    setImageBitmap(NimUIKit.getUserInfoProvider().getTeamIcon(tid));
                }
            }
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }

    /**
     * 重置ImageView，清除图片。
     */
    public void resetImageView() {
        // A null bitmap clears the drawable, so the view shows nothing until another load sets an
        // image.
        setImageBitmap(null);
    }


}
