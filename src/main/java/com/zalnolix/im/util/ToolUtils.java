/*
 * Static UI and session helpers for the chat client; apart from the shared emoji input filter they
 * keep no state of their own and read everything from shared caches. Red-packet hint messages go
 * through getHintMessage and isMyMessage, which compare the logged-in account from DemoCache with
 * the sender and claimer stored in a RedPacketHintAttachment and resolve display names through
 * TeamDataCache and UserInfoHelper. Team and account flags are read from JSON extension strings,
 * and number and phone strings are formatted for display. The logout path clears stored
 * credentials, then in-memory caches, then signs out of the NIM SDK, and toasts stay silent until
 * NimUIKit has a context.
 */
package com.zalnolix.im.util;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.android.commons.constants.DataConstant;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.util.sys.ScreenUtil;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.contact.FriendDataCache;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ToolUtils {
    /**
     * Caps the badge text, so 150 and 100 both become "99+" while 42 stays "42"; the value is only
     * capped from above, so negatives pass through unchanged.
     */
    public static String unreadCountShowRule(int unread) {
        unread = Math.min(unread, 100);
        return unread == 100 ? "99+" : String.valueOf(unread);
    }

    /**
     * Shared filter that rejects an entire insertion, such as a typed character or a pasted block,
     * when it holds a character in U+1F000 to U+1F7FF or U+2600 to U+27FF, and shows a warning
     * toast.
     */
    public static InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);

            if (emojiMatcher.find()) {
                toast("请勿输入表情符号");
                // Returning an empty string replaces the whole inserted range, so the non-emoji
                // text in a paste is dropped as well; returning null keeps the input as typed.
                return "";
            }
            return null;
        }
    };

    // 须在 emojiFilter 之后初始化，否则数组中为 null
    public static InputFilter[] mInputFilter = new InputFilter[]{ToolUtils.emojiFilter};

    public static void updateNickLabel(TextView tvNickname, String nick) {
        // Leaves 120dp beside the label; with a 1080px screen where dip2px(120) gives 360, the
        // label's max width is 720px, and if the result is zero or less (for example before the
        // screen width is known) the old max width is kept.
        int controlWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
        if (controlWidth > 0) {
            tvNickname.setMaxWidth(controlWidth);
        }
        tvNickname.setText(nick);
    }

    /***获取消息提示***/
    public static String getHintMessageWithAcccount(String teamId, String from, String grabAcccount) {
        // Returns an empty string when no one is logged in, or when the current account is neither
        // the claimer nor the sender.
        String account = DemoCache.getAccount();
        if (account == null)
            return "";
        StringBuffer sb = new StringBuffer();
        // Claimer case: a non-empty team nickname is preferred over the user name, and when
        // neither is found only the "you claimed" prefix is returned.
        if (account.equals(grabAcccount)) {
            sb.append("你领取了");
            TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(teamId, from);
            if (teamMember != null && teamMember.getTeamNick() != null && !teamMember.getTeamNick().equals("")) {
                sb.append(teamMember.getTeamNick()).append("发的糖");
            } else {
                String username = UserInfoHelper.getUserName(from);
                if (username != null)
                    sb.append(username).append("发的糖");
            }
        } else if (account.equals(from)) {
            TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(teamId, grabAcccount);
            if (teamMember != null && teamMember.getTeamNick() != null && !teamMember.getTeamNick().equals("")) {
                sb.append(teamMember.getTeamNick()).append("领取了你发的糖");
            } else {
                String username = UserInfoHelper.getUserName(grabAcccount);
                if (username != null) {
                    sb.append(username).append("领取了你发的糖");
                } else {
                    sb.append("陌生人").append("领取了你发的糖");
                }
            }
        }
        return sb.toString();
    }

    public static String getHintMessage(IMMessage message) {
        String account = DemoCache.getAccount();
        if (account == null)
            return "";
        // The attachment must be a RedPacketHintAttachment or the cast throws ClassCastException;
        // the session id doubles as the team id in the member lookups below.
        RedPacketHintAttachment redPacketHintAttachment = (RedPacketHintAttachment) message.getAttachment();
        StringBuffer sb = new StringBuffer();
        // Attachments with neither sender nor claimer carry only preformatted text, and the
        // current user's name in it is replaced with "you"; if the name is unknown or absent, the
        // empty builder is returned.
        if (redPacketHintAttachment.getFrom() == null && redPacketHintAttachment.getGrabAccount() == null) {
            String userName = UserInfoHelper.getUserName(account);
            String hintMessage = redPacketHintAttachment.getMessageContent();
            if (userName != null && hintMessage.contains(userName)) {
                return hintMessage.replace(userName, "你");
            }
        } else if (account.equals(redPacketHintAttachment.getGrabAccount())) {
            sb.append("你领取了");
            String sessionId = message.getSessionId();

            TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(sessionId, redPacketHintAttachment.getFrom());
            if (teamMember != null && teamMember.getTeamNick() != null && !teamMember.getTeamNick().equals("")) {
                sb.append(teamMember.getTeamNick()).append("发的糖");
            } else {
                String username = UserInfoHelper.getUserName(redPacketHintAttachment.getFrom());
                if (username != null)
                    sb.append(username).append("发的糖");
            }
        } else if (account.equals(redPacketHintAttachment.getFrom())) {
            String sessionId = message.getSessionId();
            TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(sessionId, redPacketHintAttachment.getGrabAccount());
            if (teamMember != null && teamMember.getTeamNick() != null && !teamMember.getTeamNick().equals("")) {
                sb.append(teamMember.getTeamNick()).append("领取了你发的糖");
            } else {
                String username = UserInfoHelper.getUserName(redPacketHintAttachment.getGrabAccount());
                if (username != null) {
                    sb.append(username).append("领取了你发的糖");
                } else {
                    sb.append("陌生人").append("领取了你发的糖");
                }
            }
        }
        return sb.toString();
    }

    /*****判断当前用户是否需要删除**/
    public static boolean isMyMessage(IMMessage message) {
        boolean result = true;
        if (message.getAttachment() != null && message.getAttachment() instanceof RedPacketHintAttachment) {
            String account = DemoCache.getAccount();
            // With no logged-in account a hint message is reported as not ours, but it is neither
            // marked read nor deleted.
            if (account != null) {
                RedPacketHintAttachment redPacketHintAttachment = (RedPacketHintAttachment) message.getAttachment();
                if (account.equals(redPacketHintAttachment.getGrabAccount()) || account.equals(redPacketHintAttachment.getFrom())) {
                    result = true;
                } else {
                    result = false;
                    // Marked read before any deletion, so the status change applies even when the
                    // text check below keeps the message.
                    message.setStatus(MsgStatusEnum.read);
                    LogUtils.d("删除一条消息" + message.getContent());
                    // For text-only hints the message is kept when the text names the current user
                    // and is deleted when it does not; if either the text or the name is null, the
                    // message is dropped from display (false) without being deleted from history.
                    if (redPacketHintAttachment.getFrom() == null && redPacketHintAttachment.getGrabAccount() == null) {
                        String hintMessage = redPacketHintAttachment.getMessageContent();
                        String userName = UserInfoHelper.getUserName(account);
                        if (hintMessage != null && userName != null) {
                            if (hintMessage.contains(userName)) {
                                result = true;
                            } else {
                                LogUtils.d("删除一条1.2版本的消息" + message.getContent());
                                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                            }
                        }
                    } else {
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }


    public static boolean isSystemTeam(Team team) {
        boolean isOfficial = false;
        // Only Advanced teams qualify; a missing, empty or malformed server extension, or a
        // non-boolean "sys" value, throws inside the try and leaves the result false.
        if (team != null && team.getType().getValue() == TeamTypeEnum.Advanced.getValue()) {
            try {
                String extension = team.getExtServer();
                JSONObject object = new JSONObject(extension);
                // A team flagged "sys" counts as a system team only while it has no "official" key
                // at all, whatever that key's value is, so the two checks never both return true
                // for one team.
                if (object.has("sys") && object.getBoolean("sys") && !object.has("official")) {
                    isOfficial = true;
                }
            } catch (Exception e) {
            }
        }
        return isOfficial;
    }


    public static boolean isOfficialTeam(Team team) {
        boolean isOfficial = false;
        if (team != null && team.getType().getValue() == TeamTypeEnum.Advanced.getValue()) {
            try {
                String extension = team.getExtServer();
                LogUtils.d("官方群的扩展字段信息----" + extension);
                if (extension != null && !extension.equals("")) {
                    JSONObject object = new JSONObject(extension);
                    if (object.has("official") && object.getBoolean("official")) {
                        isOfficial = true;
                        LogUtils.d("获取群是是官方群------------------------- ---");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isOfficial;
    }

    public static boolean isOfficialAccount(String account) {
        boolean isOfficial = false;
        // Reads only the local NimUserInfoCache and fetches nothing, so an account that has not
        // been cached yet returns false even if its extension marks it official.
        if (account != null && NimUserInfoCache.getInstance().hasUser(account)) {
            NimUserInfo nimUserInfo = NimUserInfoCache.getInstance().getUserInfo(account);
            if (nimUserInfo != null) {
                String extension = nimUserInfo.getExtension();
                if (extension != null) {
                    try {
                        JSONObject object = new JSONObject(extension);
                        if (object.has("official") && object.getBoolean("official")) {
                            isOfficial = true;
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                LogUtils.d("userinfo null====================");
            }
        }

        return isOfficial;
    }


    public static String getCountstd(double d) {
        if (d < 0) {
            return "0.00";
        }

        // Always two decimals with no grouping, so 1234.5 becomes "1234.50"; DecimalFormat rounds
        // half-even and uses the default locale's decimal separator.
        DecimalFormat df = new DecimalFormat("###############0.00");
        String st = df.format(d);
        return st;
    }

    public static String getCountstdSugar(double d) {
        if (d < 0) {
            return "0.00";
        }

        // Rounds to a whole number with half-even rounding, so 2.5 becomes "2" and 3.5 becomes
        // "4"; negatives still return "0.00".
        DecimalFormat df = new DecimalFormat("###############0");
        String st = df.format(d);
        return st;
    }

    public static String getCountstdWithString(String num) {
        // A null argument throws NullPointerException and non-numeric text throws
        // NumberFormatException; neither is caught here.
        Double d = Double.valueOf(num);
        if (d < 0) {
            return "0.00";
        }

        DecimalFormat df = new DecimalFormat("###############0.00");
        String st = df.format(d);
        return st;
    }


    // 当前应用是否处于前台
    public static boolean isRunningForeground(Context context) {
        String packageName = context.getPackageName();
        String topActivityClassName = getTopActivityName(context);
        System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
        // The app counts as foreground only when the top task's activity class name starts with
        // this package name.
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // Asks for at most one task, the most recent; if the list is null or empty the method
        // returns null.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    public static void startBrowser(Context context, String url) {
        // A null URL does nothing, and failures from startActivity, such as having no app that can
        // handle the URI, are caught and only printed.
        try {
            if (url != null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getTeleNumber(String tele) {
        try {
            // Only 11-character strings are regrouped 3-4-4, so "12345678901" becomes "123 4567
            // 8901"; any other length, or null, is returned unchanged, and the characters are not
            // checked to be digits.
            if (tele != null && tele.length() == 11) {
                String first = tele.substring(0, 3);
                String two = tele.substring(3, 7);
                String three = tele.substring(7, 11);
                tele = new StringBuffer(first).append(" ").append(two).append(" ").append(three).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tele;

    }


    /********************************************** toast相关*****************************************************/

    public static void toast(String content) {
        if (NimUIKit.getContext() != null) {
            if (content != null) {
                Toast.makeText(NimUIKit.getContext(), content, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(NimUIKit.getContext(), content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void toast(int content) {
        if (NimUIKit.getContext() != null) {
            // The resource id is resolved through the context, so an invalid id throws
            // Resources.NotFoundException.
            Toast.makeText(NimUIKit.getContext(), NimUIKit.getContext().getString(content), Toast.LENGTH_SHORT).show();
        }
    }

    /*********************************************清除登录信息********************************************************/

    public static void clearLoginInfo() {
        // Stored tickets and the saved phone are wiped before the caches are cleared and the SDK
        // session ends, so nothing on disk still holds the old login afterwards.
        DataConstant.saveLocalTGT(NimUIKit.getContext(), "");
        DataConstant.clearST();
        PreUtils.setString("tele", "");
        clearNimCache();
        NIMClient.getService(AuthService.class).logout();
    }


    /**
     * 退出当前帐号: 清除登录信息和本地数据库
     */
    public static void logout() {
        // Unlike clearLoginInfo alone, this also clears the local database.
        clearLoginInfo();
        DbManagerHelper.clearDbData();
    }

    public static void clearNimCache() {

        // Persisted token and account are blanked first, then the in-memory friend, user, team and
        // DemoCache data.
        Preferences.saveUserToken("");
        Preferences.saveUserAccount("");

        //清除数据
        FriendDataCache.getInstance().clear();
        NimUserInfoCache.getInstance().clear();
        TeamDataCache.getInstance().clearTeamCache();
        DemoCache.clear();


    }

    /************************************显示或隐藏密码*****************************************/

    public static void showOrHidePassword(EditText editText, ImageView dy) {
        if (editText != null && dy != null) {
            // The cursor position is saved because swapping the transformation method can move it,
            // and it is put back once the swap is done.
            int length = editText.getSelectionEnd();
            TransformationMethod m = editText.getTransformationMethod();
            // The icon shows the state the field is switching into; when the method is neither of
            // the two types, the icon and masking stay as they are and only the cursor is
            // restored.
            if (m instanceof PasswordTransformationMethod) {
                dy.setImageResource(R.drawable.register_show_icon);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else if (m instanceof HideReturnsTransformationMethod) {
                dy.setImageResource(R.drawable.register_hide_icon);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            editText.setSelection(length);
        }
    }

    /**
     * 复制文本到剪贴板
     *
     * @param context 上下文
     * @param data    需要复制的数据
     */
    public static void copyDataToClip(Context context, String data) {
        // Uses the android.content ClipboardManager, whose setText replaces the clipboard's
        // current content with plain text.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(data); //这行代码是 复制文字到剪贴板
    }



}
