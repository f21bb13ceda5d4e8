/*
 * Shows a QR code and a header for either a team or a user, chosen by the "type" extra that
 * startActivity writes. onCreate binds the views first, then reads the extras, then builds the QR
 * image and the header. That order matters because loadTeamInfo, showQrCode and refreshHeader all
 * write to bound views and branch on whether teamId is set. The right title image uses this
 * activity as its click listener, and a click on the iv_share view opens a one-item popup. That
 * item renders screenLayout to a bitmap, saves it to the gallery and shows a confirmation dialog
 * for about one second.
 */
package com.zalnolix.im.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.zxing.WriterException;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.media.picker.util.BitmapUtil;
import com.zalnolix.im.common.ui.imageview.CustomHeadImageView;
import com.zalnolix.im.common.ui.popupmenu.NIMPopupMenu;
import com.zalnolix.im.common.ui.popupmenu.PopupMenuItem;
import com.zalnolix.im.common.util.sys.ScreenUtil;
import com.zalnolix.im.contants.ImConstant;
import com.zalnolix.im.dialog.QrCodePhotoDialog;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.zxing.util.QRCodeStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码详情
 */
public class QrCodeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private CustomHeadImageView headImage;
    private ImageView genderImage;
    private TextView nameText;
    private ImageView qrCodeImage;
    private TextView hintText;
    private View screenLayout;
    
    /**
     * Created on the first share click and then reused; menuItems is the same list the popup was
     * built with, and it is refilled in place.
     */
    private NIMPopupMenu popupMenu;
    private List<PopupMenuItem> menuItems;
    /**
     * Kept as a field so that both the delayed dismiss and onDestroy can close the same dialog.
     */
    private QrCodePhotoDialog photoDialog;

    /**
     * Set only when the type extra is exactly "team"; whenever it is non-null, every screen method
     * takes its team branch.
     */
    private String teamId;
    /**
     * Set for any other non-null type; used only as the id in the user QR payload, not for the
     * header.
     */
    private String userId;


    /**
     * 跳转QrCodeDetailsActivity
     *
     * @param context
     * @param id
     * @param  type 群或用户
     */
    public static void startActivity(Context context, String id, String type) {
        // The "id" and "type" keys must match what readIntentExtras reads back.
        Intent intent = new Intent(context, QrCodeDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_details);
        super.setTitle("我的二维码");
        super.setHintText("返回");
        bindViews();
        readIntentExtras();
        super.setRightImage(R.drawable.menu_right_top_background, this);
        showQrCode();
        refreshHeader();

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/camera";
    }

    private void showQrCode() {
        try {
            String qrcodeString = null;
            if (teamId != null) {
                Team team = TeamDataCache.getInstance().getTeamById(teamId);
                if (team != null) {
                    // Team type 0 gets kind "3", with the stored identity preference (empty when
                    // unset) and the signed-in account; any other team type gets kind "2" with two
                    // empty trailing fields.
                    if (TeamUtils.getTeamType(team) == 0){
                        String identity = PreUtils.getString("identity", "");
                        qrcodeString = QRCodeStringUtils.getQRCodeString(ImConstant.CUSTOM_QRCODE_PREFIX, "3",
                                teamId, identity, NimUIKit.getAccount());
                    } else {
                        qrcodeString = QRCodeStringUtils.getQRCodeString(ImConstant.CUSTOM_QRCODE_PREFIX,
                                "2", teamId, "", "");
                    }
                }
            } else {
                // Users get kind "1", with userId followed by two fixed strings.
                qrcodeString = QRCodeStringUtils.getQRCodeString(ImConstant.CUSTOM_QRCODE_PREFIX, "1",
                        userId, "国王", "百夫长");
            }
            // The side is 260dp converted to pixels, so the bitmap keeps the same on-screen size
            // on any density.
            Bitmap bitmap = com.zalnolix.im.zxing.util.BitmapUtil.createQRCode(qrcodeString, ScreenUtil.dip2px(260.0F));
            qrCodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            LogUtils.d(e.toString());
            CrashUtils.crash(e, "处理二维码图片异常！");
        }
    }

    private void bindViews() {
        headImage = (CustomHeadImageView) findId(R.id.chiv_user_head_qrcode);
        genderImage = (ImageView) findId(R.id.iv_sex_qr_code);
        qrCodeImage = (ImageView) findId(R.id.iv_qr_code_show);
        nameText = (TextView) findId(R.id.tv_name_qr_code);
        hintText = (TextView) findId(R.id.tv_hint_text);
        screenLayout = findId(R.id.ll_screen_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                showPopupMenu(this, v, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新显示
     */
    private void refreshHeader() {
        // Records an unknown gender so that the final visibility line keeps the icon INVISIBLE
        // instead of making it VISIBLE.
        boolean hideGender = false;
        if (teamId != null) {
            Team team = TeamDataCache.getInstance().getTeamById(teamId);
            if (team == null) {
                // Returning here also skips the hint, gender and title lines below, so they keep
                // their layout values when the team is not cached.
                return;
            }
            // The value is either a URL String or a drawable resource id; anything that is not a
            // String is cast to Integer.
            Object imageUrl = TeamUtils.getTeamImageurl(team);
            if (imageUrl instanceof String) {
                ImageLoaderKit.dispaly((String) imageUrl, headImage);
            } else {
                headImage.setImageResource((Integer) imageUrl);
            }
            nameText.setText(team.getName());
        } else {
            // Reads the signed-in account, not userId, so the user header shows the current user
            // whatever id was passed in.
            final NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount());
            if (userInfo != null) {
                ImageLoaderKit.dispaly(userInfo.getAvatar(), headImage);
                nameText.setText(userInfo.getName());
                if (userInfo.getGenderEnum() == GenderEnum.MALE) {
                    genderImage.setImageResource(R.drawable.sex_man_icon);
                } else if (userInfo.getGenderEnum() == GenderEnum.FEMALE) {
                    genderImage.setImageResource(R.drawable.sex_woman_icon);
                } else {
                    hideGender = true;
                    genderImage.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        // Fills the string resource placeholder with the team or the friend phrase.
        hintText.setText(getString(R.string.uchat_qrcode_friend, teamId != null ? "申请入群" : "加我好友"));
        
        // Runs after both branches and overrides them: GONE for teams, INVISIBLE for an unknown
        // gender, and VISIBLE otherwise, including when userInfo was null.
        genderImage.setVisibility(teamId != null ? View.GONE : (hideGender ? View.INVISIBLE : View.VISIBLE));
        topCenterText.setText(teamId != null ? "群二维码" : "我的二维码");
    }

    private void showPopupMenu(final Context context, View v, final String account, final SessionTypeEnum sessionType) {
        // The popup is built once with an empty list; populateMenuItems fills that same list
        // before every show.
        if (popupMenu == null) {
            menuItems = new ArrayList<>();
            popupMenu = new NIMPopupMenu(context, menuItems, menuItemClickListener);
        }
        populateMenuItems(context, account, sessionType);
        // notifyData is needed because the list contents were replaced after the popup was
        // created.
        popupMenu.notifyData();
        popupMenu.show(v);
    }

    private NIMPopupMenu.MenuItemClickListener menuItemClickListener = new NIMPopupMenu.MenuItemClickListener() {
        @Override
        public void onItemClick(PopupMenuItem item) {
            // Matching is done on the title text, so this case must stay identical to the title
            // used in buildMenuItems.
            switch (item.getTitle()){
                case "保存到手机":
                    // Captures the whole screenLayout rather than just the QR image, so the saved
                    // picture also carries the header and hint.
                    Bitmap bitmap = BitmapUtil.convertViewToBitmap(screenLayout);
                    if (bitmap == null) {
                        ToolUtils.toast("保存二维码失败");
                        return;
                    }
                    // The file name comes from the name currently shown, for example "Alpha" gives
                    // "Alpha的二维码.png".
                    String displayName = nameText.getText().toString() + "的二维码.png";
                    boolean isSuccess = BitmapUtil.saveImageToGallery(QrCodeDetailsActivity.this, bitmap, displayName);
                    if (isSuccess) {
                        photoDialog = new QrCodePhotoDialog(QrCodeDetailsActivity.this);
                        photoDialog.setMessage("已保存");
                        photoDialog.show();
                        // Closes the confirmation after 1000 ms; the isShowing check skips dialogs
                        // already closed, for example by onDestroy.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (photoDialog != null && photoDialog.isShowing()){
                                    photoDialog.dismiss();
                                }
                            }
                        }, 1000L);
                    } else {
                        ToolUtils.toast("保存失败");
                    }
                    break;
            }
        }
    };

    private void populateMenuItems(Context context, String account, SessionTypeEnum sessionType) {
        // Clears before adding so that repeated share clicks never stack duplicate items.
        menuItems.clear();
        menuItems.addAll(buildMenuItems(context, account, sessionType));
    }

    private static List<PopupMenuItem> buildMenuItems(Context context, String account, SessionTypeEnum sessionType) {
        List<PopupMenuItem> items = new ArrayList<>();
        // The account and sessionType arguments pass through as given; the only caller passes null
        // for both.
        items.add(new PopupMenuItem(context, 0, account, sessionType, "保存到手机"));
        return items;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still open so it does not outlive the activity.
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("type");
            if (type != null) {
                // Only "team" selects the team branch; a null type leaves both ids null, and the
                // other methods then take the user branch.
                if (type.equals("team")){
                    teamId = getIntent().getStringExtra("id");
                    // Works because bindViews already ran; refreshHeader later sets the name and
                    // avatar again.
                    loadTeamInfo(teamId);
                } else {
                    //用户
                    userId = getIntent().getStringExtra("id");
                }
            }
        }
    }

    private void loadTeamInfo(String teamId) {
        if (teamId == null) {
            return;
        }
        final Team team = TeamDataCache.getInstance().getTeamById(teamId);
        if (team != null) {
            if (team.getName() != null) {
                nameText.setText(team.getName());
            }
            Object imageUrl = TeamUtils.getTeamImageurl(team);
            if (imageUrl instanceof String) {
                ImageLoaderKit.dispaly((String) imageUrl, headImage);
            } else if (imageUrl instanceof Integer) {
                headImage.setImageResource((Integer) imageUrl);
            }
        }

    }
}
