/*
 * Builds a gzip, authenticated GET request for the content of a list of feed ids, with a parser
 * that turns the reply into a GetLatestArticleResult. A caller constructs it and then calls
 * setFeedIds to add the ids as one comma-joined URL parameter before the request is sent.
 */
package com.velbedex.jinri.module.pubarticle.request;

import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.jinri.module.detail.simple.model.RawDetailData;
import com.velbedex.jinri.module.feed.data.BaseFeedDataProvider;
import com.velbedex.jinri.module.pubarticle.upload.GetLatestArticleResult;
import com.velbedex.jinri.utils.StringUtils;

import java.util.List;

/**
 * 获取最新文章的数据
 *
 */
public class LatestArticleRequest extends ObjectHttpRequest {

    public LatestArticleRequest() {
        setGzip(true);
        setNeedAuth(true);
        setSort("GET");
        setEnabled(false);
        setUrl("http://www.content.example/biz_nyg/nyg/getFeedIdsContent");
        setParser(new Parser() {
            @Override
            public Object parse(String resp) throws Exception {
                // The shared detail-data parser reads the reply, and its ret, errmsg and data are
                // copied into the result the caller receives; ret arrives as a string and is
                // turned into an int.
                RawDetailData rawData = BaseFeedDataProvider.parseDetailData(resp);
                GetLatestArticleResult result = new GetLatestArticleResult();
                result.setRet(StringUtils.parseIntOrZero(rawData.ret));
                result.setErrmsg(rawData.errmsg);
                result.setNewslist(rawData.data);
                return result;
            }
        });
    }

    /**
     * Joins the ids with commas and no trailing separator, e.g. [a, b, c] gives "a,b,c". A null
     * list adds no parameter, and an empty list adds feed_id with an empty value. Returns this so
     * the call can be chained.
     */
    public LatestArticleRequest setFeedIds(List<String> feedIds) {
        if (feedIds != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < feedIds.size(); i++) {
                if (i == feedIds.size() - 1) {
                    buffer.append(feedIds.get(i));
                } else {
                    buffer.append(feedIds.get(i)).append(",");
                }
            }
            addUrlParam("feed_id", buffer.toString());
        }
        return this;
    }

}
