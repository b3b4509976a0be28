/*
 * Loads a ranking feed whose response groups entries into named sections. parseRankSections
 * flattens these into one list. Each section contributes a header item, with mCellType 2 and the
 * section name as its title, followed by that section's entries numbered from 1. Every load is
 * forced to REFRESH_ALL and hasMore is always false, so the list is replaced whole and never
 * paged. The cache and endpoint are specific to rankings, and the entries themselves reuse the
 * base parseFeedItem.
 */
package com.velbedex.jinri.module.feed.data;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.data.cache.FeedCache;
import com.velbedex.jinri.module.feed.data.cache.RankFeedCacheManager;
import com.velbedex.jinri.module.feed.model.RawFeedContent;
import com.velbedex.jinri.module.feed.model.RawFeedData;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawFeedRankData;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankFeedDataProvider extends BaseFeedDataProvider {

    public RankFeedDataProvider(Channel channel) {
        super(channel);
    }

    @Override
    protected FeedCache createDataSource(Channel channel) {
        // Runs from the base constructor, which then assigns the returned value to the same field
        // again.
        dataSource = new RankFeedCacheManager(channel);
        return dataSource;
    }

    @Override
    public void loadData(FeedRequest request) {
        // Overwrites the caller's mode. As a result, the base request always sends forward "1" and
        // never lastId.
        request.refresh = Refresh.REFRESH_ALL;
        super.loadData(request);
    }

    @Override
    protected boolean hasMore(FeedRequest request, List<RawFeedItem> items) {
        // With no further pages, a load-more never follows a ranking load.
        return false;
    }

    @Override
    public RawFeedData parseFeedData(String jsonStr) {
        RawFeedData respData = new RawFeedData();

        try {
            JSONObject obj = new JSONObject(jsonStr);
            {
                respData.ret = obj.optString("ret");
                respData.errmsg = obj.optString("errmsg");
                List<RawFeedItem> feedTimeLine = new ArrayList<>();
                JSONArray feedTimeLineArray = obj.optJSONArray("feedTimeLine");
                respData.feedTimeLine = parseRankSections(feedTimeLineArray);
            }
        } catch (Exception e) {
            UploadLogger.logInfo("FeedRankDataProvider", "channel:" + channel.getChannelId() + " error:" + e.getMessage(), e);
        }

        return respData;
    }


    /**
     * Sections whose value array is missing or empty are dropped, header included. For example,
     * section A with two entries and section B with none give three items: header A, then rank "1"
     * and rank "2". A parse failure is logged and stops the walk, and the items collected so far
     * are returned.
     */
    public List<RawFeedItem> parseRankSections(JSONArray feedTimeLineArray) {

        List<RawFeedItem> rawItems = new ArrayList<>();

        try {
            if (feedTimeLineArray != null && feedTimeLineArray.length() > 0) {
                for (int index = 0; index < feedTimeLineArray.length(); index++) {
                    JSONObject rankSectionJsonObject = feedTimeLineArray.getJSONObject(index);
                    String name = rankSectionJsonObject.optString("name");
                    JSONArray valueArray = rankSectionJsonObject.optJSONArray("value");
                    if (valueArray != null && valueArray.length() > 0) {
                        //插入一个分区的头部
                        {
                            RawFeedItem rankSectionHeaderItem = new RawFeedItem();
                            // Every header shares this fixed feedId, so headers cannot be told
                            // apart by id.
                            rankSectionHeaderItem.feedId = "rank_section_id";
                            rankSectionHeaderItem.mCellType = 2;
                            rankSectionHeaderItem.feedContent = new RawFeedContent();
                            rankSectionHeaderItem.feedContent.title = name;
                            rawItems.add(rankSectionHeaderItem);
                        }

                        // Numbering restarts at 1 for each section.
                        int rankIndex = 1;
                        for (int i = 0; i < valueArray.length(); i++) {
                            JSONObject valueItemObj = valueArray.getJSONObject(i);

                            RawFeedItem rawFeedItem = parseFeedItem(valueItemObj);
                            RawFeedRankData rankData = new RawFeedRankData();
                            rankData.rank = String.valueOf(rankIndex++);
                            rawFeedItem.mRankData = rankData;
                            rawItems.add(rawFeedItem);
                        }


                    }
                }
            }
        } catch (Exception e) {
            UploadLogger.logInfo("FeedRankDataProvider", "channel:" + channel.getChannelId() + " error:" + e.getMessage(), e);
        }

        return rawItems;
    }

    @Override
    protected String getUrl() {
        return "https://www.feeds.example/biz_nyg/nyg/getRankFeedTimeLine";
    }
}
