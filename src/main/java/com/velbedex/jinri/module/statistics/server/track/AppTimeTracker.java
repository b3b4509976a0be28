/*
 * Records total app usage time: trackAppStart opens a timer under a fixed key, and
 * trackAppTotalTime closes that same key and reports it with no extra fields.
 */
package com.velbedex.jinri.module.statistics.server.track;

import com.velbedex.jinri.module.statistics.server.ReportManager;

public class AppTimeTracker {
    public static void trackAppStart() {
        ReportManager.getInstance().trackDurationBegin("app_time_track_id");
    }

    public static void trackAppTotalTime() {
        ReportManager.getInstance().trackDurationEnd("app_time_track_id", "app_total_time", null);
    }

}
