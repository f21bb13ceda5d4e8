/*
 * Rates the device's hardware as a level from 1 to 10. computeLevel derives CPU points from
 * CPUInfo's type, features, model, vendor, core count and maximum frequency, and memory points
 * from EngineUtils' total memory. It keeps the larger of the two in static fields, and
 * getHardwareLevel buckets that cached value into tens. Only the first computation reads the
 * hardware.
 */
package com.netease.nrtc.util;

import com.netease.nrtc.engine.EngineUtils;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.device.CPUInfo;

/**
 * 获取机器硬件等级：CPU 分数（由 CPU 型号、核心个数、频率得出）与内存分数中取较大者作为最终分数，
 * 每10分为一档，映射为 1 - 10 级，分数越高，档次越高，说明设备的硬件环境越好。
 */
public class HardwareLevel {
    private static boolean levelReady = false;
    private static int hardwareLevel;

    public static int getHardwareLevel() {
        // Bands of ten points, upper bound inclusive: 0–10 is level 1, 11–20 level 2, and anything
        // above 90 is 10; for example 47 points gives level 5.
        int point = computeLevel();
        if (point <= 10) {
            return 1;
        } else if (point <= 20) {
            return 2;
        } else if (point <= 30) {
            return 3;
        } else if (point <= 40) {
            return 4;
        } else if (point <= 50) {
            return 5;
        } else if (point <= 60) {
            return 6;
        } else if (point <= 70) {
            return 7;
        } else if (point <= 80) {
            return 8;
        } else if (point <= 90) {
            return 9;
        } else {
            return 10;
        }
    }

    private static int computeLevel() {
        // Checked again inside the class lock so concurrent first callers compute the points only
        // once.
        if (!levelReady) {
            synchronized (HardwareLevel.class) {
                if (!levelReady) {
                    int cpuPoint = 0;
                    // CPU types 0, 2 and 3 use the fixed base, types 5 and 6 add 25 instead of 17,
                    // types 1 and 4 may add model points, and any other type leaves 0 CPU points.
                    switch (CPUInfo.getCpuType()) {
                        case 0:
                            cpuPoint = cpuPointsBase();
                            break;
                        case 1:
                        case 4:
                            if (CPUInfo.getCpuType() == 4) {
                                cpuPoint = cpuPointsByModel() + coreCountPoints() + frequencyPoints();
                                break;
                            }
                            // Type 1 counts model points only when bit 0 of the feature mask is
                            // set; otherwise it gets core and frequency points alone.
                            if ((CPUInfo.getCpuFeatures() & 1) != 0) {
                                cpuPoint = cpuPointsByModel() + coreCountPoints() + frequencyPoints();
                                break;
                            }
                            cpuPoint = coreCountPoints() + 0 + frequencyPoints();
                            break;
                        case 2:
                        case 3:
                            cpuPoint = cpuPointsBase();
                            break;
                        case 5:
                        case 6:
                            cpuPoint = coreCountPoints() + 25 + frequencyPoints();
                            break;
                    }
                    OrcTrace.info("HardwareLevel", "cpu point ->" + cpuPoint);
                    int memPoint = 0;
                    long mem = EngineUtils.getTotalMemory();
                    // A non-positive reading gives 0 memory points; the thresholds are 2^29, 2^30,
                    // 1.5×2^30 and 2^31, scoring 30, 40, 45, 50 and above them 60.
                    if (mem <= 0L) {
                        memPoint = 0;
                    } else if (mem <= 536870912L) {
                        memPoint = 30;
                    } else if (mem <= 1073741824L) {
                        memPoint = 40;
                    } else if (mem <= 1610612736L) {
                        memPoint = 45;
                    } else if (mem <= 2147483648L) {
                        memPoint = 50;
                    } else {
                        memPoint = 60;
                    }
                    OrcTrace.info("HardwareLevel", "mem point ->" + memPoint);
                    // Worked example: type 0, four cores and a maximum frequency of 2000000 give
                    // 20 + 17 + 10 = 47 CPU points; with a total above 2^31 the memory scores 60,
                    // so 60 is stored and level 6 results.
                    hardwareLevel = Math.max(memPoint, cpuPoint);
                    levelReady = true;
                    OrcTrace.info("HardwareLevel", "point ->" + hardwareLevel);
                }

            }

        }
        return hardwareLevel;
    }

    private static int cpuPointsBase() {
        return coreCountPoints() + 17 + frequencyPoints();
    }

    /**
     * A first table maps the model to points, vendor 81 then overrides a few models from a second
     * table, and anything still scoring 0 falls back to 37 for CPU type 4 or 17 otherwise.
     */
    private static int cpuPointsByModel() {
        int points = 0;
        int model = CPUInfo.getCpuModel();
        int vendor = CPUInfo.getCpuVendor();
        int cpuType = CPUInfo.getCpuType();
        switch (model) {
            case 3331:
                points = 16;
                break;
            case 3335:
                points = 37;
                break;
            case 3336:
                points = 45;
                break;
            case 3081:
                points = 17;
                break;
            case 3086:
                points = 25;
                break;
            case 3087:
                points = 25;
                break;
            case 3080:
                points = 15;
                break;
            case 3079:
                points = 15;
                break;
            case 3077:
                points = 11;
                break;
            case 3084:
                points = 19;
                break;
            default:
                points = 0;
                break;
        }
        if (vendor == 81) {
            switch (model) {
                case 517:
                    points = 48;
                    break;
                case 77:
                    points = 19;
                    break;
                case 45:
                    points = 16;
                    break;
                case 15:
                    points = 10;
                    break;
                case 111:
                    points = 24;
                    break;
                default:
                    break;
            }
        }
        if (points == 0) {
            if (vendor == 81) {
                points = cpuType == 4 ? 37 : 17;
            } else {
                points = cpuType == 4 ? 37 : 17;
            }
        }
        return points;
    }

    private static int frequencyPoints() {
        long f = CPUInfo.getMaxFrequency();
        // Two points per 100000 above 1500000, floored at zero and truncated: 2000000 gives 2 ×
        // 500000 / 100000 = 10, and 1200000 gives 0.
        long frequencyDelta = f - 1500000L;
        if (frequencyDelta < 0L) {
            frequencyDelta = 0L;
        }
        int points = (int) ((2L * frequencyDelta) / 100000L);
        return points;
    }

    private static int coreCountPoints() {
        int coreCount = CPUInfo.getCoreCount();
        int coreCountPoint = 0;
        // Four or more cores score 20, two or three score 10, and one or fewer score 0.
        if (coreCount >= 4) {
            coreCountPoint = 20;
        } else if (coreCount >= 2) {
            coreCountPoint = 10;
        }
        return coreCountPoint;
    }
}
