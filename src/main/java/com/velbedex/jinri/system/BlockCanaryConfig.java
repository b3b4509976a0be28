/*
 * Supplies BlockCanary settings whose block threshold depends on the device. A static initializer
 * classifies the device once, when the class is first loaded, using the core count, the SDK level
 * and the total RAM read from /proc/meminfo. It then sets blockThresholdMs to 200, 500 or 1000 ms.
 * AppInitializer.createPipeline passes a new instance to BlockCanary.install.
 */
package com.velbedex.jinri.system;

import com.velbedex.jinri.utils.DisplayUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 卡顿监控配置——扩展自 {@link com.github.moduth.blockcanary.BlockCanaryContext}，
 * 根据设备硬件配置自动调整卡顿判定阈值。
 *
 * <h3>设备分级</h3>
 * <p>通过解析 {@code /proc/meminfo} 获取总内存大小，结合 CPU 核心数将设备分为三级：</p>
 * <table>
 *   <tr><td>高端（LEVEL=0）</td><td>API≥21 且（RAM ≥ 3GB 或 核心 ≥ 8）</td><td>200ms</td></tr>
 *   <tr><td>中端（LEVEL=1）</td><td>API≥19 且 RAM > 1GB 且 核心 > 2</td><td>500ms</td></tr>
 *   <tr><td>低端（LEVEL=2）</td><td>其他设备</td><td>1000ms</td></tr>
 * </table>
 */
public class BlockCanaryConfig extends com.github.moduth.blockcanary.BlockCanaryContext {
    public static String logDirectory = "/blockcanary";
    /** 卡顿判定阈值（毫秒），默认 1000ms，设备越好取值越低 */
    public static int blockThresholdMs = 1000;
    public static boolean enabled = true;
    public static int dumpIntervalMs = 9999;

    static {
        // No default branch is needed because classifyDevice returns only 0, 1 or 2.
        switch (classifyDevice()) {
            case 0:
                blockThresholdMs = 200;
                break;
            case 1:
                blockThresholdMs = 500;
                break;
            case 2:
                blockThresholdMs = 1000;
                break;
        }
    }

    /**
     * 根据 RAM 大小和 CPU 核心数对设备分级。
     *
     * @return 0=高端, 1=中端, 2=低端
     */
    private static int classifyDevice() {
        int cores = DisplayUtils.getCoreCount();
        long memoryBytes = readTotalMemory();
        // Total memory is rounded up to whole gigabytes, so 2.8 GB counts as 3 and, on API 21 or
        // later, makes the device high-end.
        double memoryGb = Math.ceil(memoryBytes / 1024.0 / 1024.0 / 1024.0);
        int sdk = DisplayUtils.getSdkInt();
        // A failed read gives 0 GB, which makes the device low-end unless API 21 or later and 8 or
        // more cores make it high-end.
        if (sdk >= 21 && (memoryGb >= 3 || cores >= 8)) {
            return 0;
        } else if (sdk < 19 || memoryGb <= 1 || cores <= 2) {
            return 2;
        }
        return 1;
    }

    /**
     * 读取 /proc/meminfo 第一行中的总内存大小（字节），读取失败时返回 0。
     */
    private static long readTotalMemory() {
        long totalKb = 0;
        String line;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            line = reader.readLine();
            if (line != null) {
                String[] parts = line.split("\\s+");
                if (parts.length > 1) {
                    // The second whitespace-separated field of the first meminfo line is a
                    // kilobyte count, hence the multiplication by 1024. A non-numeric field
                    // throws, the exception is swallowed, and 0 is returned.
                    totalKb = Long.valueOf(parts[1]) * 1024;
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Closed in finally so the reader is released whether parsing succeeded or threw.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return totalKb;
    }

}
