/*
 * Abstract entry point of the real-time audio and video engine. Its static helpers check
 * permissions, build the one concrete engine this code knows (RtcEngineImpl) and report
 * compiled-in build details. Its abstract methods declare what an engine instance must offer:
 * joining and leaving a channel, muting local and remote audio and video, rendering, camera and
 * speaker control, recording, snapshots, and mode or role changes. Callers hold the abstract type,
 * so instance behaviour lives in whichever subclass create returns, which here is always
 * RtcEngineImpl.
 */
package com.netease.nrtc.engine.rawapi;

import android.content.Context;
import android.view.SurfaceView;

import com.netease.nrtc.engine.EngineUtils;
import com.netease.nrtc.engine.RtcEngineImpl;

import java.util.List;

/**
 *APP 引擎
 */

public abstract class IRtcEngine {

    /**
     * 检测音视频功能所需权限
     *
     * @param context 调用者的上下文
     * @return 缺失的权限名列表。如果列表为空，则权限正常。
     */
    public static List checkPermission(Context context) {
        // The result comes straight from EngineUtils.checkPermission with nothing added here, so
        // the missing-permission list is worked out afresh on every call.
        return EngineUtils.checkPermission(context);
    }

    /**
     * 创建 IRtcEngine 实例.
     *
     * @param context  调用者的上下文
     * @param handler  回调处理
     * @param jsonData Json字符串
     * @return IRtcEngine 实例
     */
    public static IRtcEngine create(Context context, IRtcEventHandler handler, String jsonData) {
        // Every call builds a new RtcEngineImpl with no reuse or singleton check, so two calls
        // give two independent engines; jsonData is handed on unread.
        return new RtcEngineImpl(context, handler, jsonData);
    }

    /**
     * 销毁引擎实例.
     */

    public abstract void dispose();

    /**
     * 设置扩展参数
     */
    public abstract void setExperimentalConfig(RtcExperimentalConfig config);

    /**
     * 开启新的会话，加入到房间
     */
    public abstract boolean joinChannel(RtcConfig config);

    /**
     * 离开当前通话.
     */

    public abstract void leaveChannel();

    /**
     * 获取当前角色.
     */
    public abstract int getRole();

    /**
     * 控制麦克风开关
     *
     * @param muted 为true，表示不发送本地声音给对方
     */

    public abstract void muteLocalAudioStream(boolean muted);

    /**
     * 获取本地音频的静音状态
     */
    public abstract boolean localAudioStreamMuted();

    /**
     * 控制本地视频的开启和关闭。
     *
     * @param muted 为true，表示不发送本地的视频数据
     * @return true表示成功
     */
    public abstract boolean muteLocalVideoStream(boolean muted);

    /**
     * 查询本地视频是否静音
     */
    public abstract boolean localVideoStreamMuted();

    /**
     * 获取当前通话模式
     */

    public abstract int getRtcMode();

    /**
     * 获取用户的渲染视图
     */
    public abstract SurfaceView getSurfaceRender(long numberId);

    /**
     * 设置本地视频预览窗口
     */
    public abstract void setCapturePreview(SurfaceView localCanvas);

    /**
     * 将numberUid 的视频预览UI视图更换为本地视图
     */
    public abstract void switchRender(long targetNumberId, long enumStreamType);


    /**
     * 设置远端音频播放状态
     */

    public abstract void muteRemoteAudioStream(long numberId, boolean muted);

    /**
     * 获取远端用户的音频播放状态
     */

    public abstract boolean remoteAudioStreamMuted(long numberId);

    /**
     * 设置远端视频暂停
     *
     * @param numberId 远端用户ID
     * @param muted    为true，暂停对该用户的视频播放
     * @return true表示成功
     */

    public abstract boolean muteRemoteVideoStream(long numberId, boolean muted);

    /**
     * 查询远端是否视频静音
     */
    public abstract boolean remoteVideoStreamMuted(long numberId);

    /**
     * 获取当前的通信数据消息状态，可用于显示通信链路状态
     */
    public abstract RtcStatistic getStatistic();

    /**
     * 切换当前相机。
     */
    public abstract void switchCamera();

    /**
     * 是否前置摄像头设置.
     */
    public abstract boolean frontCameraIsUsing();

    /**
     * 判定系统是否拥有多个摄像头
     *
     * @return true, 拥有多个摄像头; false, 拥有一个摄像头.
     */
    public abstract boolean hasMultipleCameras();

    /**
     * 设置扬声器切换
     */

    public abstract void setSpeaker(boolean enableSpeaker);

    /**
     * 判定扬声器设置
     *
     * @return true扬声器
     */
    public abstract boolean speakerEnabled();

    /**
     * 开始本地录制
     *
     * @return true表示成功
     */

    public abstract boolean startLocalRecording();

    /**
     * 停止本地录制
     */
    public abstract void stopLocalRecording();

    /**
     * 查询本地是否在录制音频，只能查询本地的，不能传入对应的uid
     */
    public abstract boolean isLocalRecording();

    /**
     * 抓取视频截图
     *
     * @param numberId 通道内用户ID
     * @return true表示成功
     */

    public abstract boolean takeSnapshot(long numberId);


    /**
     * 版本号
     */
    public static int versionCode() {
        // Build number compiled in as a constant; buildBranch repeats it after the release name,
        // so the values match only as long as they are edited together.
        return 1024;
    }

    public static String versionName() {
        return "2.1.1";
    }

    public static String buildBranch() {
        return "release/2.1.1.1024";
    }

    public static String buildRevision() {
        return "7d015c4";
    }

    public static String buildType() {
        return "release";
    }

    /**
     * Returned as fixed text, not as a date object, so a caller that needs a time value has to
     * parse it.
     */
    public static String buildDate() {
        return "Thu May 26 11:33:54 2016";
    }

    public static String buildHost() {
        return "builder@build-host.example";
    }

    /**
     * A short environment label kept as text; nothing in this class branches on it.
     */
    public static String serverEnv() {
        return "rel";
    }

    public abstract boolean switchToAudioMode();

    public abstract boolean switchToVideoMode();

    /**
     * The path is passed as a bare String; whether the file must exist is left to the implementing
     * class.
     */
    public abstract void setLocalExtraConfigPath(String path);

    /**
     * Takes a plain int, so nothing at compile time limits the value to the constants declared in
     * RtcRole.
     */
    public abstract boolean setRole(int role);
}
