/*
 * Holds one snapshot of link statistics as returned by getStatistic: total bytes sent and
 * received, voice send counters, and a map of voice receive counters. toString flattens all three
 * into one log line.
 */
package com.netease.nrtc.engine.rawapi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 通信状态
 */
public class RtcStatistic {

    public static class TrafficStat {
        /**
         * 网络发送字节数
         */
        public long TX;
        /**
         * 网络接收字节
         */
        public long RX;
    }

    public static class VoEStatTX {
        public int receive;
        /**
         * 单位时间内音频设备采样点数
         */
        public int record;
    }

    public static class VoEStatRX {
        /**
         * 包之间到达延时
         */
        public int gap;
        public int out;
        public int freeze;
    }

    /**
     * 所有实时流量
     */
    public TrafficStat trafficStat;
    /**
     * VoE接收数据情况map ，value=VoEStatRX
     */
    public Map voEStatRXMap;
    /**
     * VoE发送数据情况
     */
    public VoEStatTX voEStatTX;

    /**
     * All three parts are created here, and toString reads them without null checks, so they must
     * stay non-null.
     */
    public RtcStatistic() {
        this.voEStatTX = new VoEStatTX();
        this.voEStatRXMap = new HashMap();
        this.trafficStat = new TrafficStat();
    }

    @Override
    public String toString() {
        // Example: RX 10, TX 20, an empty map and zero send counters give Traffic=>{rx:10
        // tx:20}#VoERX=>{}#VoETX=>{receive:0 record:0}.
        StringBuilder sb = new StringBuilder();

        sb.append("Traffic=>{");
        sb.append("rx:").append(trafficStat.RX).append(" ");
        sb.append("tx:").append(trafficStat.TX).append("}");

        sb.append("#VoERX=>{");
        // The map is raw, so this cast is unchecked, and each value must be a VoEStatRX or the
        // casts below throw ClassCastException.
        for (Map.Entry e : (Set<Map.Entry>) voEStatRXMap.entrySet()) {
            sb.append("[").append("c:").append(e.getKey()).append(" ");
            sb.append("g:").append(((VoEStatRX) e.getValue()).gap).append(" ");
            sb.append("o:").append(((VoEStatRX) e.getValue()).out).append(" ");
            sb.append("f:").append(((VoEStatRX) e.getValue()).freeze).append("]");
        }
        sb.append("}");

        sb.append("#VoETX=>{");
        sb.append("receive:").append(voEStatTX.receive).append(" ");
        sb.append("record:").append(voEStatTX.record).append("}");

        return sb.toString();
    }
}
