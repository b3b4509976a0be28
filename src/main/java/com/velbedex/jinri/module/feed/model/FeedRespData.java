/*
 * A serializable result object for one feed load. It carries the success flag, the valid item
 * count, whether more items exist, the timeline, the originating request, an error message and
 * whether the data came from the network or the cache.
 */
package com.velbedex.jinri.module.feed.model;

import com.velbedex.jinri.module.feed.data.FeedRequest;

import java.io.Serializable;
import java.util.List;

public class FeedRespData implements Serializable {

    private static final long serialVersionUID = 3418632247656487608L;
    /**
     * 是否成功
     */
    public boolean isSuccess;
    /**
     * 有效文章总个数
     */
    public int validItemCount;
    /**
     * 是否有更多内容
     */
    public boolean hasMore;
    /**
     * 时间轴
     */
    public List<RawFeedItem> feedTimeLine;
    /**
     * 请求信息
     */
    public FeedRequest request;
    /**
     * 错误信息
     */
    public String errorMsg;

    /**
     * 数据来源
     */
    public enum  DataFromWhere {
        /** 网络 **/
        NET,
        /** 缓存 **/
        CACHE
    }

    /**
     * This is left null until a caller assigns NET or CACHE, so a reader must handle an unset
     * source.
     */
    public DataFromWhere mDataFromWhere;
}
