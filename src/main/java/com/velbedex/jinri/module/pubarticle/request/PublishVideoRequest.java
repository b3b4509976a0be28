/*
 * Builds the multipart POST that publishes a video article to the same publish endpoint as the
 * text request, with one media item made from the uploaded video and its uploaded thumbnail. The
 * constructor reads the video's duration from the local file and copies both upload results into
 * the item and its org_data. It packs the item as JSON under feed_content beside the user id, and
 * installs a parser that maps the reply to a PublishArticleResult. Both upload results must be set
 * on the article before construction.
 */
package com.velbedex.jinri.module.pubarticle.request;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.model.RawFeedContent;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.pojo.UploadPicUrl;
import com.velbedex.jinri.module.pubarticle.pojo.VideoArticle;
import com.velbedex.jinri.module.pubarticle.upload.PublishArticleResult;
import com.velbedex.jinri.module.user.UserCenterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishVideoRequest extends MultipartHttpRequest {

    /**
     * The article the request was built from, readable by any code that holds the request.
     */
    public VideoArticle article;

    public PublishVideoRequest(VideoArticle article) {
        this.article = article;

        // Unlike the text request, gzip is not turned on here.
        setNeedAuth(true);
        addUrlParam("from", "app");
        setSort("POST");
        setEnabled(false);
        setParser(new Parser() {

            @Override
            public Object parse(String resp) throws Exception {
                UploadLogger.logInfo("pub_video", " resp json:" + resp);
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
        String userId = "";
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
            userId = userInfo.userId;
        }
        // body 中的参数
        HashMap<String, String> bodyParams = new HashMap<>();

        RawFeedContent rawFeedContent = new RawFeedContent();

        rawFeedContent.title = article.mTitle;

        rawFeedContent.pub_time = PublishTextRequest.currentTime();
        rawFeedContent.prescription = "3";

        List<RawRichMedia> conetnts = new ArrayList<>();

        // The duration is read synchronously from the local file on the constructing thread. When
        // it cannot be read, extractDuration gives 0 and the item says 00:00:00. For example,
        // 95,000 ms gives 00:01:35.
        String durationStr = PublishTextRequest.formatDuration(extractDuration(article.mUploadVideoLocalPath));

        // Both must be non-null, because the fields below are read from them with no check.
        UploadPicUrl videoUrl = article.mVideoUrl;
        UploadPicUrl headUrl = article.mThumbnailUploadPicUrl;

        RawRichMedia content = new RawRichMedia();
        content.org_data = new RawRichMedia();
        content.file = videoUrl.file;
        content.time = videoUrl.time;
        content.type = videoUrl.type;
        content.from = videoUrl.from;
        // Width, height and head image come from the thumbnail upload, while file, time, type and
        // source come from the video upload.
        content.width = headUrl.width;
        content.height = headUrl.height;
        content.head_img = headUrl.file;

        content.org_data.type = videoUrl.type;
        content.org_data.file = videoUrl.file;
        content.org_data.time = videoUrl.time;
        content.org_data.from = videoUrl.from;

        // Only org_data gets the domain and the duration; the top-level item has neither.
        content.org_data.domain = videoUrl.domain;


        content.org_data.width = headUrl.width;
        content.org_data.height = headUrl.height;
        content.org_data.head_img = headUrl.file;
        content.org_data.duration = durationStr;

        conetnts.add(content);

        rawFeedContent.content = conetnts;

        bodyParams.put("feed_content", JSON.toJSONString(rawFeedContent));

        bodyParams.put("uid", userId);

        mergeGlobalHeaders(bodyParams);

        UploadLogger.logInfo("pub_video", " body:" + bodyParams);
    }

    /**
     * Returns the duration in milliseconds as MediaMetadataRetriever reports it. It gives 0 when
     * the path cannot be opened or the duration is missing or not a number, since Long.valueOf
     * throws on null or bad text and the catch swallows it.
     */
    public static long extractDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return Long.valueOf(duration);
        } catch (Exception e) {

        } finally {
            try {
                // The retriever is released whether or not the read worked, and a failure during
                // release is only printed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

}
