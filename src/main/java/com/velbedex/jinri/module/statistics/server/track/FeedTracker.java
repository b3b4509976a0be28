/*
 * Reports feed-detail events to ReportManager. Each method builds a fresh EventKv with the feed id
 * and channel id, adds optional fields, and sends it under the caller's event name. The public
 * strings are event names that callers pass as eventName.
 */
package com.velbedex.jinri.module.statistics.server.track;

import android.text.TextUtils;

import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.statistics.server.EventKv;
import com.velbedex.jinri.module.statistics.server.ReportManager;

public class FeedTracker {
    /**
     * Event names that callers pass in; the methods here never read these fields themselves.
     */
    public static String dpAllView = "dp_all_view";
    public static String dpPraiseCount = "dp_praise_count";
    public static String dpShareCount = "dp_share_count";
    public static String videoDownloadCount = "video_download_count";
    public static String picDownloadCount = "pic_download_count";

    /**
     * Reads feedItem.feedId with no null check, unlike the other methods, so the caller must
     * supply an item. It sends the same two keys as trackFeedEvent.
     */
    public static void trackFeedChannelEvent(String eventName, RawFeedItem feedItem, String channelId) {
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("channelId", channelId);
        eventKv.put("feedId", feedItem.feedId);
        ReportManager.getInstance().trackEvent(eventName, eventKv);
    }

    public static void trackFeedEvent(String eventName, RawFeedItem feedItem, String channelId) {
        // A null item sends nothing at all, rather than an event without a feed id.
        if (feedItem == null) {
            return;
        }
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("feedId", feedItem.feedId);
        eventKv.put("channelId", channelId);
        ReportManager.getInstance().trackEvent(eventName, eventKv);
    }

    /**
     * Same as trackFeedClick, plus a "type" key that is always put, even when type is null.
     */
    public static void trackFeedTypedClick(String eventName, RawFeedItem feedItem, String channelId,String type, String clickXY) {
        if (feedItem == null) {
            return;
        }
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("feedId", feedItem.feedId);
        eventKv.put("channelId", channelId);
        eventKv.put("type", type);
        // The click position goes out only when it has text, so a null or "" clickXY leaves the
        // "click_res" key out entirely.
        if (!TextUtils.isEmpty(clickXY)) {
            eventKv.put("click_res", clickXY);
        }
        ReportManager.getInstance().trackEvent(eventName, eventKv);
    }

    public static void trackFeedClick(String eventName, RawFeedItem feedItem, String channelId,String clickXY) {
        if (feedItem == null) {
            return;
        }
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("feedId", feedItem.feedId);
        eventKv.put("channelId", channelId);
        if (!TextUtils.isEmpty(clickXY)) {
            eventKv.put("click_res", clickXY);
        }
        ReportManager.getInstance().trackEvent(eventName, eventKv);
    }

}
