/*
 * Runs the asynchronous half of joining a channel on the engine's worker thread. It builds a query
 * from the app key, a checksum, the current time in seconds and the caller's parameters, then
 * fetches the channel configuration over HTTP from the static server address. A good response
 * becomes an RtcConfig merged with the owner's local options. That config reaches the raw engine
 * only while the engine still exists and the channel state is still joining, and the state then
 * moves to joined. Each failure is recorded as an error type and code and posted to the main
 * handler as an ErrorReportTask.
 */
package com.netease.nrtc;

import android.text.TextUtils;

import com.netease.nrtc.engine.EngineUtils;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcExperimentalConfig;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.QueryEncoder;
import com.netease.nrtc.util.config.ChannelConfig;
import com.netease.nrtc.util.http.HttpClient;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

final class JoinChannelTask implements Runnable {

    private String appKey;
    private long userId;
    private String checksum;
    /**
     * Extra query parameters built by NRtcEngineImpl.joinChannel; entries are read as String keys
     * and values and each is appended as key=value.
     */
    private Map params;
    private int rtcType;
    private boolean multiUser;
    private int userRole;
    private NRtcEngineImpl owner;

    JoinChannelTask(NRtcEngineImpl owner, String key, long uid, String sum, Map params,
            int rtcType, boolean multiUser, int userRole) {
        this.owner = owner;
        this.appKey = key;
        this.userId = uid;
        this.checksum = sum;
        this.params = params;
        this.rtcType = rtcType;
        this.multiUser = multiUser;
        this.userRole = userRole;
    }

    @Override
    public final void run() {
        // Seconds since the epoch; the same value is sent as curtime and, when no checksum was
        // supplied, folded into the generated one, so both agree.
        long currentTimeSecs = System.currentTimeMillis() / 1000;
        StringBuilder builder = null;
        int errorType = 0;
        int errorCode = 0;
        String info = "";
        String sum = checksum;
        // An empty caller checksum is replaced by one generated from app key, user id and time,
        // e.g. key "k", uid 7 and time 100 pass the string "k7100" to makeChecksum.
        if (TextUtils.isEmpty(sum)) {
            sum = EngineUtils.makeChecksum(appKey + userId + "" + currentTimeSecs);
        }
        builder = new StringBuilder();
        builder.append("appkey=").append(appKey);
        builder.append("&checksum=").append(sum);
        builder.append("&curtime=").append(currentTimeSecs);
        // Parameter order follows the map's iteration order, which for the HashMap built by
        // joinChannel is unspecified.
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) params.entrySet()) {
            builder.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Only the first two and last two characters of the checksum are logged, with the rest
        // masked as ***.
        OrcTrace.info("", "curtime->" + currentTimeSecs + ", sum->" + sum.substring(0, 2) + "***" +
                sum.substring(sum.length() - 2, sum.length()));
        String args = builder.toString();
        String content = null;
        try {
            // A thrown encoding exception leaves content null, which the empty check below turns
            // into error code -1.
            content = QueryEncoder.encode(args, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure in this task uses error type 1; the code tells them apart: -1 encoding, -2
        // no response, -3 unparseable body, otherwise the HTTP status or the config's own code.
        if (TextUtils.isEmpty(content)) {
            errorType = 1;
            errorCode = -1;
            info = "encode query fail";
        } else {
            // The encoded query is appended directly to serverAddress, so any separator before the
            // query has to be part of that address.
            String url = NRtcEngineImpl.serverAddress + "" + content;
            HttpClient.Response httpRet = HttpClient.get(url);
            if (httpRet == null) {
                errorType = 1;
                errorCode = -2;
                info = "http response is null";
            } else if (httpRet.code != HttpURLConnection.HTTP_OK) {
                errorType = 1;
                errorCode = httpRet.code;
                info = "http failed ->" + httpRet.code;
            } else {
                ChannelConfig configRet = null;
                try {
                    // Parse exceptions are only printed here and show up below as a null config.
                    configRet = new ChannelConfig(httpRet.body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (configRet == null) {
                    errorType = 1;
                    errorCode = -3;
                    info = "parse config failed";
                } else if (configRet.code != 200) {
                    errorType = 1;
                    errorCode = configRet.code;
                    info = "get config ->" + configRet.code + " # " + configRet.message;
                } else {
                    //init rtc config paramters
                    owner.channelId = configRet.channel;
                    // channelId was stored just above so onJoinedChannel can later report it. User
                    // type 3 and encrypt type 0 are fixed; the remaining fields come from the
                    // call, the server response and the owner's options.
                    RtcConfig config = new RtcConfig();
                    config.rtc_type = rtcType;
                    config.user_id = userId;
                    config.multi_user = multiUser;
                    config.user_role = userRole;
                    config.proxy = configRet.proxy;
                    config.turn = configRet.turn;
                    config.channel = configRet.channel;
                    config.user_type = 3;
                    config.peer_user_type = 3;
                    // The token is converted to bytes with the platform default charset.
                    config.encrypt_token = configRet.token.getBytes();
                    config.encrypt_type = 0;
                    config.audio_optional_param = configRet.audioParam;
                    config.net_optional_param = configRet.netParam;

                    config.device_optional_param = new RtcConfig.DeviceOptionalParam();
                    config.device_optional_param.takeOverProximity = owner.autoCallProximity;
                    config.device_optional_param.screenLocker = owner.screenLocker;

                    //init server optional param
                    RtcConfig.ServerOptionalParam optionalParam;
                    optionalParam = configRet.serverParam;
                    // Missing server params fall back to defaults; the owner's record flags are
                    // then ANDed in, so recording stays on only if both sides allow it, e.g. true
                    // from the server and false locally gives false.
                    if (optionalParam == null) {
                        optionalParam = new RtcConfig.ServerOptionalParam();
                    }
                    optionalParam.record_audio_server &= owner.recordAudioServer;
                    optionalParam.record_video_server &= owner.recordVideoServer;
                    config.server_optional_param = optionalParam;

                    //init video optional param
                    RtcConfig.VideoOptionalParam videoOptionalParam;
                    videoOptionalParam = configRet.videoParam;
                    // Unlike the server record flags, these video options from the owner overwrite
                    // whatever the server sent.
                    if (videoOptionalParam == null) {
                        videoOptionalParam = new RtcConfig.VideoOptionalParam();
                    }
                    videoOptionalParam.autoCrop = owner.videoAutoCrop;
                    videoOptionalParam.autoRotate = owner.videoAutoRotate;
                    videoOptionalParam.quality = owner.videoQuality;
                    videoOptionalParam.defaultFrontCamera = owner.defaultFrontCamera;
                    config.video_optional_param = videoOptionalParam;

                    // The join happens only if the engine was not disposed and the state is still
                    // joining (2); if leaveChannel has meanwhile reset it, the prepared config is
                    // dropped and no error is reported.
                    if (owner.engine != null && owner.channelState.get() == 2) {
                        // An experimental jitter setting of 1 is applied before every join.
                        RtcExperimentalConfig experimental = new RtcExperimentalConfig();
                        experimental.jitter = new RtcExperimentalConfig.VoEJitter();
                        experimental.jitter.jitter = 1;
                        owner.engine.setExperimentalConfig(experimental);

                        owner.engine.joinChannel(config);
                        // The state becomes joined (3) as soon as the request is issued, without
                        // waiting for onJoinedChannel.
                        owner.channelState.set(3);
                    }
                }
            }
        }

        if (errorType != 0) {
            OrcTrace.error("", "joint channel error {" + info + "}");
            final int tmpType = errorType;
            final int tmpError = errorCode;
            // Posting moves callback.onError onto the main thread; without a main handler the
            // error is only logged.
            if (owner.mainHandler != null) {
                owner.mainHandler.post(new ErrorReportTask(owner, tmpType, tmpError));
            }
        }

    }
}
