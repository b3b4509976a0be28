/*
 * Builds the multipart POST that publishes a text-and-picture article. The constructor sets up the
 * request, installs a parser that maps the reply to a PublishArticleResult, and packs the title
 * and the uploaded pictures as one JSON feed_content entry beside the user id in a map handed to
 * mergeGlobalHeaders. Only pictures that already have an upload result in the article are
 * included. The static time and duration helpers are also used by the video request.
 */
package com.velbedex.jinri.module.pubarticle.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.model.RawFeedContent;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.pojo.UploadPicUrl;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.jinri.module.pubarticle.upload.PublishArticleResult;
import com.velbedex.jinri.module.user.UserCenterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PublishTextRequest extends MultipartHttpRequest {

    public PublishTextRequest(TextPicArticle article) {
        setGzip(true);
        setNeedAuth(true);
        addUrlParam("from", "app");
        setSort("POST");
        setEnabled(false);
        setParser(new Parser() {


            @Override
            public Object parse(String resp) throws Exception {
                UploadLogger.logInfo("pub_pic", " resp json:" + resp);
                // fastjson parses the reply, then a new DataBean holding the result's feed id
                // replaces its data, so the id can also be read from the data.
                PublishArticleResult result = JSON.parseObject(resp, PublishArticleResult.class);
                PublishArticleResult.DataBean bean = new PublishArticleResult.DataBean();
                bean.id = result.getFeedId();
                result.setData(bean);
                return result;
            }
        });
        setUrl("http://www.content.example/biz_nyg/nyg/feed/publishFeed");
        addUrlParam("sc", "tbApp");
        RawUserInfo userInfo = UserCenterManager.getInstance().getRawUserInfo();
        // The uid falls back to an empty string when there is no user info or no user id, so the
        // uid entry is always put.
        String userId = "";
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
            userId = userInfo.userId;
        }
        // body 中的参数
        HashMap<String, String> bodyParams = new HashMap<>();

        RawFeedContent rawFeedContent = new RawFeedContent();

        rawFeedContent.title = article.mText;

        // pub_time is the device's local time when the request is built, not when it is sent.
        rawFeedContent.pub_time = currentTime();
        rawFeedContent.prescription = "3";

        List<RawRichMedia> conetnts = new ArrayList<>();
        // Pictures keep the order of mPicLocalPaths, and a path with no entry in mPicUrlMap is
        // dropped without notice. For example, three paths with two map entries give two items.
        for (String localPath : article.mPicLocalPaths) {
            if (article.mPicUrlMap.containsKey(localPath)) {
                UploadPicUrl picUrl = article.mPicUrlMap.get(localPath);
                RawRichMedia content = new RawRichMedia();
                // Each item carries its picture data twice. The top level holds file, size, time
                // and type, and org_data holds the same values plus the gif flag, gif head image,
                // source and domain.
                content.org_data = new RawRichMedia();
                content.file = picUrl.file;
                content.width = picUrl.width;
                content.height = picUrl.height;
                content.time = picUrl.time;
                content.type = picUrl.type;

                content.org_data.type = picUrl.type;
                content.org_data.file = picUrl.file;
                content.org_data.width = picUrl.width;
                content.org_data.height = picUrl.height;
                content.org_data.time = picUrl.time;
                content.org_data.isGif = picUrl.isGif;
                content.org_data.gifHeadImg = picUrl.gifHeadImg;
                content.org_data.from = picUrl.from;
                content.org_data.domain = picUrl.domain;
                conetnts.add(content);
            }

        }

        rawFeedContent.content = conetnts;

        // The whole feed, title and media list together, goes in as one JSON string under
        // feed_content rather than as separate entries.
        bodyParams.put("feed_content", JSON.toJSONString(rawFeedContent));

        bodyParams.put("uid", userId);

        mergeGlobalHeaders(bodyParams);

        UploadLogger.logInfo("pub_pic", " body:" + bodyParams);
    }


    /**
     * Formats the current moment as yyyy-MM-dd HH:mm:ss in the default time zone. A new formatter
     * is made on each call, so no SimpleDateFormat, which is not thread-safe, is shared.
     */
    public static String currentTime() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * Truncates to whole seconds and splits them into hours, minutes and seconds. For example,
     * 3,725,400 ms is 3725 s, which gives 01:02:05. Hours are not capped at 24, and 0 gives
     * 00:00:00.
     */
    public static String formatDuration(long durationMillis) {
        long totalSeconds = durationMillis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
