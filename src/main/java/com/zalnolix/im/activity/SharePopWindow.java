/*
 * Shows a full-width bottom panel whose grid lists seven share targets, and passes the tapped
 * target, with the ShareItem given to the constructor, to a caller-supplied ShareOperate. The
 * constructor sets up the window, fills platforms in a fixed order, binds the grid through
 * PlatformAdapter, and wires the cancel button and the dismiss listener. The adapter and the click
 * listener index the same list, so a grid position is a list index. Tapping a target does not
 * close the window: cancel, an outside touch or the caller closes it, and every close reports
 * windowDismiss.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalnolix.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部分享面板：U聊好友、微信、朋友圈、QQ、QQ空间、浏览器打开、复制链接
 */
public class SharePopWindow extends PopupWindow {

    /**
     * 分享内容，图片为网络地址(imgUrlId)或本地资源(imgId)
     */
    public static class ShareItem {
        public String title;
        public String content;
        public String url;
        /**
         * Each constructor fills only one image field, so the other keeps its default: null for
         * imgUrlId, 0 for imgId. Check both to know which one was supplied.
         */
        public String imgUrlId;
        public int imgId;

        public ShareItem(String title, String content, String url, String imgUrlId) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.imgUrlId = imgUrlId;
        }

        public ShareItem(String title, String content, String url, int imgId) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.imgId = imgId;
        }

        @Override
        public String toString() {
            return "ShareItem{title=" + title + ", content=" + content + ", url=" + url + ", imgUrlId=" + imgUrlId + ", imgId=" + imgId + "}";
        }
    }

    /**
     * 分享平台，非第三方平台时mSHARE_media为null
     */
    public static class SharePlatform {
        public String namePlatform;
        public int iconId;
        /**
         * Null for the in-app entries (U聊, 浏览器打开, 复制链接), so a receiver of sharePlatform can tell
         * them from SDK targets with a null check.
         */
        public SHARE_MEDIA mSHARE_media;

        SharePlatform(String namePlatform, int iconId, SHARE_MEDIA media) {
            this.namePlatform = namePlatform;
            this.iconId = iconId;
            this.mSHARE_media = media;
        }
    }

    public interface ShareOperate {
        void sharePlatform(SharePlatform sharePlatform, ShareItem shareItem);

        void windowDismiss();
    }

    /**
     * The order here is the grid order and also the index that the click listener reads.
     */
    private final List<SharePlatform> platforms = new ArrayList<>();

    public SharePopWindow(Activity activity, final ShareItem shareItem, final ShareOperate shareOperate) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.share_pop_window, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background drawable to close on an outside touch or the back key on
        // older Android versions; ColorDrawable(0) keeps that background fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));

        platforms.add(new SharePlatform("U聊", R.drawable.share_platform_uchat, null));
        platforms.add(new SharePlatform("微信", R.drawable.share_platform_weixin, SHARE_MEDIA.WEIXIN));
        platforms.add(new SharePlatform("朋友圈", R.drawable.share_platform_circle, SHARE_MEDIA.WEIXIN_CIRCLE));
        platforms.add(new SharePlatform("QQ", R.drawable.share_platform_qq, SHARE_MEDIA.QQ));
        platforms.add(new SharePlatform("QQ空间", R.drawable.share_platform_qzone, SHARE_MEDIA.QZONE));
        platforms.add(new SharePlatform("浏览器打开", R.drawable.share_platform_browser, null));
        platforms.add(new SharePlatform("复制链接", R.drawable.share_platform_copy, null));

        GridView gridView = (GridView) view.findViewById(R.id.share_grid);
        gridView.setAdapter(new PlatformAdapter(activity));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position comes from the grid backed by PlatformAdapter, which reads this same
                // list, so it is a valid index.
                shareOperate.sharePlatform(platforms.get(position), shareItem);
            }
        });
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss triggers the listener below, so cancel also reaches windowDismiss.
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                shareOperate.windowDismiss();
            }
        });
    }

    private class PlatformAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        PlatformAdapter(Activity activity) {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return platforms.size();
        }

        @Override
        public Object getItem(int position) {
            return platforms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused; the icon and name are set on every call so a recycled row never
            // keeps another platform's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_platform_item, parent, false);
            }
            SharePlatform platform = platforms.get(position);
            ((ImageView) convertView.findViewById(R.id.share_platform_icon)).setImageResource(platform.iconId);
            ((TextView) convertView.findViewById(R.id.share_platform_name)).setText(platform.namePlatform);
            return convertView;
        }
    }
}
