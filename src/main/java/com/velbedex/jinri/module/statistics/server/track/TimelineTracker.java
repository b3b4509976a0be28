/*
 * Reports news-timeline events through ReportManager: channel totals, taps and item exposures.
 * Exposure reporting is filtered by the selected channel in currentChannelId and de-duplicated per
 * channel and feed through the shared trackedExposures map. trackVisibleFeedItems turns the
 * RecyclerView's visible range into data indexes and passes each item to trackFeedItemExposure.
 * The counting and sending happen on ThreadHelper background tasks. All state is static, so every
 * caller shares one filter and one de-duplication set.
 */
package com.velbedex.jinri.module.statistics.server.track;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.view.FeedRecyclerAdapter;
import com.velbedex.jinri.module.statistics.server.EventKv;
import com.velbedex.jinri.module.statistics.server.ReportManager;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;

import java.util.HashMap;

public class TimelineTracker {
    public static String tlAllView = "tl_all_view";//新闻流所有事件
    public static String tlPraiseCount = "tl_praise_count";//点赞总量
    public static String tlCommentButtonCount = "tl_comment_button_count";//点击评论按钮总量
    public static String tlShareCount = "tl_share_count";//分享总量

    public static String tlItemPv = "tl_item_pv";//曝光总量
    public static String tlItemClick = "tl_item_click";//点击卡片总量
    public static String tlPicClick = "tl_pic_click";//点击大图总量
    public static String tlVideoClick = "tl_video_click";//点击视频播放总量

    public static String tlRefreshButtonCount = "tl_refresh_button_count";//新闻流点击刷新按钮次数
    public static String tlDropdownCount = "tl_dropdown_count";//新闻流下拉刷新总量

    /**
     * When non-null, only exposures for this channel are reported. When null, every channel
     * reports.
     */
    public static String currentChannelId;

    /**
     * Key is channelId followed directly by feedId. Only the key's presence matters, since the
     * value is always true.
     */
    public static HashMap<String, Boolean> trackedExposures = new HashMap<>();

    /**
     * Starts a duration timer keyed by the given name rather than sending a one-off event.
     * trackSimpleEvent(channelId) opens the timer that trackChannelTotalTime closes.
     */
    public static void trackSimpleEvent(String event) {
        ReportManager.getInstance().trackDurationBegin(event);
    }

    /**
     * Closes the timer whose key is the channel id itself, so it only measures something if a
     * begin was issued with that same channel id string.
     */
    public static void trackChannelTotalTime(String channelId) {
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("channelId", channelId);
        ReportManager.getInstance().trackDurationEnd(channelId, "tl_total_time", eventKv);
    }

    public static void trackChannelEvent(String event, String channelId) {
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("channelId", channelId);
        ReportManager.getInstance().trackEvent(event, eventKv);
    }

    /**
     * The action value is stored under the "channelId" key, so reports can't tell it apart from a
     * real channel id.
     */
    public static void trackChannelAction(String event, String action) {
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("channelId", action);
        ReportManager.getInstance().trackEvent(event, eventKv);
    }

    public static void trackFeedEvent(String event, RawFeedItem feedItem, String channelId) {
        if (feedItem == null) {
            return;
        }
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("feedId", feedItem.feedId);
        eventKv.put("channelId", channelId);
        ReportManager.getInstance().trackEvent(event, eventKv);
    }

    public static void trackChannelStat(String eventId, String channelId) {
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("channelId", channelId);
        ReportManager.getInstance().trackEvent(eventId, eventKv);
    }

    /**
     * Reads item.feedId with no null check, and adds "click_res" only when clickXY has text.
     */
    public static void trackFeedClickWithRes(String eventId, RawFeedItem item, String channelId, String clickXY) {
        EventKv eventKv = ReportManager.createEventKv();
        eventKv.put("channelId", channelId);
        eventKv.put("feedId", item.feedId);
        if (!TextUtils.isEmpty(clickXY)) {
            eventKv.put("click_res", clickXY);
        }
        ReportManager.getInstance().trackEvent(eventId, eventKv);
    }

    public static void trackFeedItemExposure(final RawFeedItem item, final String channelId) {
        // Drops exposures from a channel that is not the selected one. For example, with "hot"
        // selected, a call for "video" returns at once.
        if (currentChannelId != null && !currentChannelId.equals(channelId)) {
            return;
        }

        if (isExposureTracked(item.feedId, channelId)) {
            return;
        }

        // Marked on the calling thread before the task is queued, so repeated scroll callbacks
        // skip the item at once. The mark stays even if the task later throws, so that item is
        // never reported again for this channel.
        markExposureTracked(item.feedId, channelId);

        ThreadHelper.executeTask(new TimedRunnable("trackFeedItemExp") {
            @Override
            public void run() {
                try {
                    int picCount = 0;
                    int videoCount = 0;
                    // Gifs and pictures both count toward pic_cnt. Media of any other type is not
                    // counted.
                    for (RawRichMedia rawRichMedia : item.feedContent.content) {
                        if ("gif".equals(rawRichMedia.type) || "picture".equals(rawRichMedia.type)) {
                            picCount++;
                        } else if ("video".equals(rawRichMedia.type)) {
                            videoCount++;
                        }
                    }

                    EventKv eventKv = ReportManager.createEventKv();
                    // A count of zero leaves its key out. An item with 2 pictures and no video
                    // sends pic_cnt "2" and no video_cnt.
                    if (picCount > 0) {
                        eventKv.put("pic_cnt", "" + picCount);
                    }

                    if (videoCount > 0) {
                        eventKv.put("video_cnt", "" + videoCount);
                    }

                    eventKv.put("feedId", item.feedId);
                    eventKv.put("channelId", channelId);
                    ReportManager.getInstance().trackEvent(tlItemPv, eventKv);
                } catch (Exception e) {
                    // Includes a null guard for the log message.
                    UploadLogger.logError("track", (item != null ? item.feedId : "feeditem null") + e.getMessage(), e);
                }
            }
        }, 3);
    }

    public static void trackVisibleFeedItems(final RecyclerView recyclerView, final FeedRecyclerAdapter adapter, final String channelId) {
        if (currentChannelId != null && !currentChannelId.equals(channelId)) {
            return;
        }
        // The visible-range lookup and the loop run on a ThreadHelper task. Each item then queues
        // its own exposure task through trackFeedItemExposure.
        ThreadHelper.executeTask(new TimedRunnable("onPageSelected#" + channelId) {
            @Override
            public void run() {
                try {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int start = linearLayoutManager.findFirstVisibleItemPosition();
                        int end = linearLayoutManager.findLastVisibleItemPosition();

                        // Layout positions include header rows, so the header count is subtracted
                        // to get adapter data indexes.
                        start -= adapter.headerCount();
                        end -= adapter.headerCount();

                        // Clamps the end to the last data index so footer rows are skipped.
                        // Example: with 1 header, visible 0..5 and 3 data items, the range goes to
                        // -1..4, then to 0..2.
                        int safeEnd = Math.min(adapter.dataCount() - 1, end);

                        start = Math.max(0, start);

                        // A negative end means no data row is visible, including when the layout
                        // reports no visible position (-1).
                        if (safeEnd < 0) {
                            return;
                        }

                        for (int i = start; i <= safeEnd; i++) {
                            int feedIndex = i;
                            RawFeedItem feedItem = adapter.getItem(feedIndex);
                            // Items already in trackedExposures are skipped inside this call, so
                            // revisiting a page sends nothing new for them.
                            trackFeedItemExposure(feedItem, channelId);
                        }
                    }
                } catch (Exception e) {
                    UploadLogger.logError("track", e.getMessage(), e);
                }

            }
        }, 3);

    }

    /**
     * subKey is usually a feed id. The same channelId + subKey concatenation must be used here and
     * in markExposureTracked.
     */
    public static boolean isExposureTracked(String subKey, String channelId) {
        return trackedExposures.containsKey(channelId + subKey);
    }

    public static void markExposureTracked(String subKey, String channelId) {
        trackedExposures.put(channelId + subKey, true);
    }

    /**
     * 只有选中才需要上报，普通曝光
     *
     * @param channelId
     */
    public static void setCurrentChannel(String channelId) {
        // Passing null lifts the filter in both exposure methods.
        currentChannelId = channelId;
    }

}
