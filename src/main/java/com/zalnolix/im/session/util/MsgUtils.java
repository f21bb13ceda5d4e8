/*
 * Helpers for chat sessions built on the NIM SDK. They rebuild image, video and file messages from
 * a locally cached attachment so the message can be sent to another session. They also check
 * attachment download state and whether a message may be forwarded, run keyword searches over
 * message history, and handle share-link entries in a message's local extension. The searches are
 * asynchronous: each one issues a history search per friend or team, then fills shared lists on
 * NimUIKit or reports per-session items through SearchIteamResultInterface as callbacks return.
 * The list-filling searches use generation counters so late callbacks from an earlier search are
 * dropped.
 */
package com.zalnolix.im.session.util;

import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.entity.OverallSearchItem;
import com.zalnolix.im.session.extension.CustomAttachment;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.TeamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgUtils {
    /**
     * 创建一个图片消息
     *
     * @param message   消息
     * @param sessionId 会话ID
     * @param type      会话类型
     * @return 图片消息
     */
    public static IMMessage getImageMessage(IMMessage message, String sessionId, SessionTypeEnum type) {
        IMMessage msg;
        // The cast assumes the message carries an image attachment; any other attachment class
        // throws ClassCastException. A null result means the local copy of the image is not on
        // disk.
        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
        File file = getCacheFile(imageAttachment);
        if (file != null) {
            msg = MessageBuilder.createImageMessage(sessionId, type, file);
        } else {
            return null;
        }
        return msg;
    }

    /**
     * 创建一个视频消息
     *
     * @param message   消息
     * @param sessionId 会话ID
     * @param type      会话类型
     * @return 视频消息
     */
    public static IMMessage getVideoMessage(IMMessage message, String sessionId, SessionTypeEnum type) {
        IMMessage msg;
        // Only the file itself is read from disk, so duration, width, height and display name are
        // copied from the original attachment. As in getImageMessage, a missing cached file gives
        // null.
        VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
        File file = getCacheFile(videoAttachment);
        if (file != null) {
            msg = MessageBuilder.createVideoMessage(sessionId, type, file,
                    videoAttachment.getDuration(), videoAttachment.getWidth(), videoAttachment.getHeight(),
                    videoAttachment.getDisplayName());
        } else {
            return null;
        }
        return msg;
    }

    /**
     * 获取缓存文件
     *
     * @param fileAttachment 文件附件
     * @return 缓存文件
     */
    public static File getCacheFile(FileAttachment fileAttachment) {
        File cacheFile = null;
        // A null or empty path means nothing was stored locally, so the method returns null
        // without touching the file system.
        String filePath = fileAttachment.getPath(); // 文件路径
        if (!TextUtils.isEmpty(filePath)) {
            String fileName = fileAttachment.getFileName(); // 文件名
            // Removes every occurrence of the file name from the path to get the parent directory.
            // For example, path /cache/abc.mp4 with file name abc.mp4 gives /cache/, and new
            // File("/cache/", "abc.mp4") points back at the same file. If the name also appears
            // inside a directory name, that part is removed too.
            String subPath = filePath.replace(fileName, ""); // 需要处理成文件父路径
            try {
                File file = new File(subPath, fileName);
                // The file is returned only when it actually exists. An exception while building
                // it is swallowed and also leads to null.
                if (file.exists()) {
                    cacheFile = file;
                }
            } catch (Exception e) {
            }
        }
        return cacheFile;
    }

    /**
     * 创建一个文件消息
     *
     * @param message   消息
     * @param sessionId 会话ID
     * @param type      会话类型
     * @return 文件消息
     */
    public static IMMessage getFileMessage(IMMessage message, String sessionId, SessionTypeEnum type) {
        IMMessage msg = null;
        // Unlike the image and video variants, this checks the type first, so a non-file message
        // yields null instead of failing on the cast.
        if (message.getMsgType() == MsgTypeEnum.file) { // 判断消息类型
            FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
            File file = getCacheFile(fileAttachment);
            if (file != null) {
                msg = MessageBuilder.createFileMessage(sessionId, type, file, fileAttachment.getDisplayName());
            }
        }
        return msg;
    }

    /**
     * 创建新消息（转发）
     */
    public static IMMessage createNewMessage(IMMessage message, String sessionId, SessionTypeEnum type) {
        // Unlike the builders above, no cached file is read; the original message is passed
        // straight to the SDK forward builder.
        return MessageBuilder.createForwardMessage(message, sessionId, type);
    }

    public static boolean isVideoHasDownloaded(IMMessage message) {
        // True only when the attachment transfer has finished and a local path is set. The cast
        // requires a video attachment.
        return message.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((VideoAttachment) message.getAttachment()).getPath());
    }

    public static boolean isFileHasDownloaded(IMMessage message) {
        // Same test as isVideoHasDownloaded, but the cast requires a FileAttachment.
        return message.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((FileAttachment) message.getAttachment()).getPath());
    }

    public static boolean isMsgCanTransmit(IMMessage imMessage) {
        MsgTypeEnum msgType = imMessage.getMsgType();
        // Text, image, video, location and file messages can always be forwarded. Custom messages
        // qualify only when their CustomAttachment type is 3 or 10. Every other message type
        // returns false, as does a custom message whose attachment is not a CustomAttachment.
        switch (msgType) {
            case text:
            case image:
            case video:
            case location:
            case file:
                return true;
            case custom:
                if (!(imMessage.getAttachment() instanceof CustomAttachment)) {
                    return false;
                }
                CustomAttachment customAttachment = (CustomAttachment) imMessage.getAttachment();
                switch (customAttachment.getType()) {
                    case 3:
                    case 10:
                        return true;
                }
                return false;
        }
        return false;
    }

    public static boolean isOriginImageHasDownloaded(IMMessage message) {
        // True only when the transfer has finished and the image attachment has a non-empty local
        // path.
        return message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }

    /**
     * Counts friend-search runs. Each callback compares the value captured when its run started
     * with this field, and drops its results if a newer run has begun since.
     */
    private static int p2pSearchGeneration = 0;


    public static void searchChatRecords(final String keyWorld) {
        // 搜索与全部好友的聊天记录
        List<NimUserInfo> userFriends = NimUserInfoCache.getInstance().getUsersOfMyFriend();
        // The shared result list is created lazily and emptied at the start of each search.
        // Callers then read results that accumulate asynchronously as each friend's callback
        // returns.
        if (NimUIKit.p2pMessagesList == null) {
            NimUIKit.p2pMessagesList = new ArrayList<>();
        }
        //清除原始搜索结果
        NimUIKit.p2pMessagesList.clear();
        final int generation = ++p2pSearchGeneration;
        for (NimUserInfo user : userFriends) {
            // An empty message for the friend's account, dated now, serves as the search anchor,
            // so each friend gets a separate history search for the keyword.
            IMMessage anchor = MessageBuilder.createEmptyMessage(user.getAccount(), SessionTypeEnum.P2P, System.currentTimeMillis());
            NIMClient.getService(MsgService.class).searchMessageHistory(keyWorld, null, anchor, -1).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> result, Throwable throwable) {
                    handleP2pSearchResult(code, result, throwable);
                }

                /**
                 * 处理单聊搜索消息
                 */
                private void handleP2pSearchResult(int code, List<IMMessage> result, Throwable throwable) {
                    // Results are kept only on success and only if no newer search has started.
                    // For example, a search for "a" (generation 1) followed by one for "ab"
                    // (generation 2) makes the late callbacks of the first search add nothing.
                    if (code == 200 && generation == p2pSearchGeneration) {
                        for (IMMessage imMessage : result) {
                            // Only text messages whose content contains the keyword are added,
                            // which re-checks the SDK results on the client.
                            if (imMessage != null && imMessage.getMsgType() == MsgTypeEnum.text) {
                                if (imMessage.getContent().contains(keyWorld)) {
                                    NimUIKit.p2pMessagesList.add(imMessage);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Searches one friend's history and, when the search succeeds, reports an OverallSearchItem
     * with the match count through the listener. The method itself always returns null, and a null
     * user starts no search.
     */
    public static OverallSearchItem getSearchUserItem(final String key, final NimUserInfo nimUserInfo, final SearchIteamResultInterface searchIteamResultInterface) {
        if (nimUserInfo != null) {
            IMMessage anchor = MessageBuilder.createEmptyMessage(nimUserInfo.getAccount(), SessionTypeEnum.P2P, System.currentTimeMillis());
            NIMClient.getService(MsgService.class).searchMessageHistory(key, null, anchor, -1).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> result, Throwable throwable) {
                    handleUserSearchResult(code, result, throwable);
                }

                /**
                 * 处理单聊搜索消息
                 */
                private void handleUserSearchResult(int code, List<IMMessage> result, Throwable throwable) {
                    if (code == 200) {
                        int totalCount = 0;
                        for (IMMessage imMessage : result) {
                            // Any message type whose content contains the key is counted; for
                            // example, three matches give the summary text 共有3条相关聊天记录. A failed
                            // search never calls the listener.
                            if (imMessage != null && imMessage.getContent().contains(key)) {
                                totalCount++;
                            }
                        }
                        OverallSearchItem item = new OverallSearchItem(nimUserInfo.getAvatar(), nimUserInfo.getName(), "共有" + totalCount + "条相关聊天记录", nimUserInfo.getAccount(), SessionTypeEnum.P2P);
                        if (searchIteamResultInterface != null) {
                            LogUtils.d("回调执行"+totalCount);
                            searchIteamResultInterface.onDataResult(item);
                        }
                    }
                }
            });
        }
        return null;
    }

    /**
     * Team counterpart of getSearchUserItem, with the same anchor, counting and listener flow, but
     * the item carries the team's image URL, name and ID. It also always returns null.
     */
    public static OverallSearchItem getSearchTeamItem(final String key, final Team team, final SearchIteamResultInterface searchIteamResultInterface) {
        if (team != null) {
            IMMessage anchor = MessageBuilder.createEmptyMessage(team.getId(), SessionTypeEnum.Team, System.currentTimeMillis());
            NIMClient.getService(MsgService.class).searchMessageHistory(key, null, anchor, -1).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> result, Throwable throwable) {
                    handleTeamSearchResult(code, result, throwable);
                }

                /**
                 * 处理群聊搜索消息
                 */
                private void handleTeamSearchResult(int code, List<IMMessage> result, Throwable throwable) {
                    if (code == 200) {
                        int totalCount = 0;
                        for (IMMessage imMessage : result) {
                            if (imMessage != null && imMessage.getContent().contains(key)) {
                                totalCount++;
                            }
                        }
                        OverallSearchItem item = new OverallSearchItem(TeamUtils.getTeamImageurl(team), team.getName(), "共有" + totalCount + "条相关聊天记录", team.getId(), SessionTypeEnum.Team);
                        if (searchIteamResultInterface != null) {
                            LogUtils.d("回调执行"+totalCount);
                            searchIteamResultInterface.onDataResult(item);
                        }
                    }
                }
            });
        }
        return null;
    }

    /**
     * Receives one item per successful search from getSearchUserItem or getSearchTeamItem, called
     * from inside the SDK callback.
     */
    public interface SearchIteamResultInterface {
        void onDataResult(OverallSearchItem item);
    }

    /**
     * Generation counter for team searches. It works like p2pSearchGeneration but is kept
     * separate, so friend and team searches do not discard each other's results.
     */
    private static int teamSearchGeneration = 0;

    /**
     * Mirrors searchChatRecords for every cached team, collecting matching text messages into
     * NimUIKit.teamMessagesList.
     */
    private static void searchTeamChatRecords(final String keyWord) {
        if (NimUIKit.teamMessagesList == null)
            NimUIKit.teamMessagesList = new ArrayList<>();
        NimUIKit.teamMessagesList.clear();
        final int generation = ++teamSearchGeneration;
        List<Team> teamList = TeamDataCache.getInstance().getAllTeams();
        for (Team team : teamList) {
            IMMessage anchor = MessageBuilder.createEmptyMessage(team.getId(), SessionTypeEnum.Team, System.currentTimeMillis());
            NIMClient.getService(MsgService.class).searchMessageHistory(keyWord, null, anchor, -1).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> result, Throwable throwable) {
                    handleTeamChatSearchResult(code, result, throwable);
                }

                /**
                 * 处理群聊搜索消息
                 */
                private void handleTeamChatSearchResult(int code, List<IMMessage> result, Throwable throwable) {
                    if (code == 200 && generation == teamSearchGeneration) {
                        for (IMMessage imMessage : result) {
                            if (imMessage != null && imMessage.getMsgType() == MsgTypeEnum.text) {
                                if (imMessage.getContent().contains(keyWord)) {
                                    NimUIKit.teamMessagesList.add(imMessage);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public static int count = 0;

    /**
     * 分享链接
     */
    public static void sendShareMsg(IMMessage tempMsg) {
        // Looks for a share URL stored under the key share in the message's local extension. When
        // it is a non-empty string, it is sent as a separate text message to the same session;
        // otherwise nothing is sent.
        Map<String, Object> localExtension = tempMsg.getLocalExtension();
        if (localExtension != null && localExtension.get("share") != null) {
            String sharedUrlString = (String) localExtension.get("share");
            if (!TextUtils.isEmpty(sharedUrlString)) {
                IMMessage textMsg = MessageBuilder.createTextMessage(tempMsg.getSessionId(), tempMsg.getSessionType(), sharedUrlString);
                NIMClient.getService(MsgService.class).sendMessage(textMsg, true);
            }
        }
    }

    /**
     * 给msg添加分享的标记
     */
    public static void addMsgShareFlag(IMMessage message) {
        Map<String, Object> map = message.getLocalExtension();
        // A message with no local extension gets a new map, and setLocalExtension stores it back
        // so the share_url_msg flag is attached. Existing entries are kept.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("share_url_msg", true);
        message.setLocalExtension(map);
    }

}
