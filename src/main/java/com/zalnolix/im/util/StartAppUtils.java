/*
 * Launches another installed app by package name and passes it the stored login ticket and phone
 * number as extras. When that app cannot be launched, it offers to download it. If the user
 * agrees, checkAndDownloadUpdate posts to the given URL, reads an UpdateEntity from the JSON
 * reply, and hands its url to DownloadNewVersion.
 */
package com.zalnolix.im.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.android.commons.constants.DataConstant;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.entity.UpdateEntity;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

public class StartAppUtils {

    /**
     * 启动指定应用,未安装时提示下载
     */

    public static void startZalnolixAPP(final Context context, final String appPackageName, final String url, final String appName){
        //先取 保存的tgt
        final String  tgt = DataConstant.getLocalTGT(NimUIKit.getContext());
        // 手机号
        final String tele = PreUtils.getString("tele","");
        LogUtils.d("获取看的用户的tele是"+tele);
        try {
            // For a package that is not installed this returns null, so putExtra throws and
            // control goes to the catch that shows the download dialog.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
            // The target app gets the ticket under "tgt" and the phone number under "account". The
            // phone number comes from preference key "tele" and is empty if never saved.
            intent.putExtra("tgt", tgt);
            intent.putExtra("account", tele);
            context.startActivity(intent);
        } catch (Exception e) {
            // Cancel closes the dialog with no action; OK starts the download lookup at url.
            EasyAlertDialogHelper.createOkCancelDiolag(context, "温馨提示",
                    new StringBuffer(appName).append("未安装,是否下载?").toString(), false,
                    new EasyAlertDialogHelper.OnDialogActionListener() {
                        @Override
                        public void doCancelAction() {
                        }
                        @Override
                        public void doOkAction() {
                            checkAndDownloadUpdate(context, appPackageName, url);
                        }
                    }).show();
        }
    }
    /**
     * 检查和更新
     */
    private static void checkAndDownloadUpdate(final Context context, String appPackageName, String url) {
        HashMap<String, String> params = new HashMap<>();
        // The only parameter sent is version "0".
        params.put("version", "0");
        AppNetUtils.post(context, url, params, new UchatCallBack() {
                    @Override
                    public void success(String responseString) {
                        UpdateEntity updateEntity = null;
                        try {
                            // Malformed JSON leaves updateEntity null, and a toast is shown.
                            updateEntity = GsonUtils.gson.fromJson(responseString, UpdateEntity.class);
                        }catch (JsonSyntaxException e){
                            ToolUtils.toast("未获取到下载地址...");
                        }
                        // Gson also returns null for an empty reply, and in that case no toast is
                        // shown.
                        if (updateEntity != null) {
                            if (TextUtils.isEmpty(updateEntity.url)) {
                                ToolUtils.toast("未获取到下载地址...");
                            } else {
                                new DownloadNewVersion(context).downloadNewTask(updateEntity.url);
                            }
                        }
                    }
                    @Override
                    public void failure(String statusCode, String failureMessage) {
                        // Network or server failures only show a retry toast, and no download
                        // starts.
                        ToolUtils.toast("连接失败,请稍候重试...");
                    }
                    // A reply reporting an invalid ticket is ignored.
                    @Override
                    public void tgtInvalid(String statusCode) {

                    }
                }
        );
    }


}
