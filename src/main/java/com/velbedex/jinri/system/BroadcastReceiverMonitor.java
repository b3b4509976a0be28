/*
 * Keeps debug-only bookkeeping of the broadcast receiver registrations reported through
 * Application.addReceiver and removeReceiver. Each receiver maps to the set of filters it was
 * registered with, and receiverCount is raised on each register call and lowered by a receiver's
 * filter count on unregister. A repeated receiver-and-filter pair triggers a toast and an error
 * log, and so does having more than 100 distinct receivers in the map. In non-debug builds both
 * methods do nothing.
 */
package com.velbedex.jinri.system;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.widget.Toast;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 广播接收器泄漏监控器（仅 Debug 包生效）。
 *
 * <h3>使用方式</h3>
 * <p>通过
 * {@link com.velbedex.jinri.system.Application#addReceiver} / {@link com.velbedex.jinri.system.Application#removeReceiver}
 * 记录 {@link BroadcastReceiver} 的注册/取消。不接管系统广播机制。</p>
 *
 * <h3>告警条件</h3>
 * <ul>
 *   <li>同一 Receiver 以同一 Filter 重复注册 → Toast + 日志</li>
 *   <li>接收器数量超过 100 → Toast + 日志</li>
 * </ul>
 *
 * <h3>注意</h3>
 * <p>仅统计计数，不影响广播本身正常工作。</p>
 */
public class BroadcastReceiverMonitor {
    /** 当前记录的 Filter 注册总数 */
    private static int receiverCount = 0;
    /** 超过此数量触发告警 */
    private static int maxReceivers = 100;
    /** Receiver → 已注册的 Filter 集合映射，用于去重 */
    private static Map<BroadcastReceiver, Set<IntentFilter>> receiverFilters = new HashMap<BroadcastReceiver, Set<IntentFilter>>();

    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (DisplayUtils.isDebug()) {
            if (receiverFilters.containsKey(receiver)) {
                // IntentFilter does not override equals, so only the same filter object counts as
                // a repeat; an equivalent new filter is simply added.
                if (receiverFilters.get(receiver).contains(filter)) {
                    showWarning("repeated  receiver：" + getReceiverName(receiver));
                } else {
                    receiverFilters.get(receiver).add(filter);
                }
            } else {
                Set<IntentFilter> filters = new HashSet<IntentFilter>();
                filters.add(filter);
                receiverFilters.put(receiver, filters);
            }

            ++receiverCount;

            // Once more than 100 receivers are mapped, the warning repeats on every later
            // registration until unregisters bring the map back to 100.
            if (receiverFilters.size() > maxReceivers) {
                showWarning("too many receivers: " + receiverCount);
            }
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        if (DisplayUtils.isDebug() && receiverFilters.containsKey(receiver)) {
            // Subtracts every filter recorded for the receiver, then forgets it; a receiver that
            // was never recorded is ignored.
            receiverCount -= receiverFilters.get(receiver).size();
            receiverFilters.remove(receiver);
        }

    }

    private static String getReceiverName(BroadcastReceiver receiver) {
        // Anonymous classes have an empty simple name, so the fully qualified name is used for
        // them instead.
        String name = receiver.getClass().getSimpleName();
        if (StringUtils.isEmpty(name)) {
            name = receiver.getClass().getName();
        }
        return name;
    }

    private static void showWarning(String msg) {
        // Toast.makeText needs a Looper on the calling thread, so registrations that trigger a
        // warning must come from a thread with a Looper, such as the main thread.
        Toast.makeText(Application.getInstance(), msg, Toast.LENGTH_SHORT).show();
        UploadLogger.logError("BroadcastReceiverMonitor", msg);
    }
}
