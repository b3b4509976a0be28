/*
 * Keeps one channel's feed list in memory and mirrors it to a per-channel file, serialised with
 * Android Parcel. Server batches go through handleServerData. The file is read once on first use,
 * the old divider is dropped and media URLs and sizes are normalised. Items already cached are
 * then removed, a divider may be appended, and the batch is merged into feedItems by refresh mode
 * before an async write. File access is serialised on fileLock and list changes on the feedItems
 * monitor, with reads and writes run as ThreadHelper tasks. Loading reports to the listener, so
 * setCallback should come before loadCache or handleServerData.
 */
package com.velbedex.jinri.module.feed.data.cache;

import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.FeedPraiseManager;
import com.velbedex.jinri.module.feed.data.CacheState;
import com.velbedex.jinri.module.feed.data.FeedDataListener;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.model.RawFeedContent;
import com.velbedex.jinri.module.feed.model.RawFeedData;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.feed.view.cell.CellSizes;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.statistics.UmengManager;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.StorageUtils;
import com.velbedex.jinri.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FeedCacheManager implements FeedCache {
  protected final static String TAG             = "FeedCacheManager";
  /**
   * Reserved id of the divider row; isValidItem rejects it and handleServerData strips any row
   * with it before each merge.
   */
  private final static String DIVIDER_FEED_ID   = "divider_id";

  /**
   * Shared by all instances; each channel's cache file is dataDir followed by its channel id, so
   * there is one file per channel.
   */
  public static String           baseDir        = StorageUtils.getCachePath();
  public static String           dataDir        = baseDir + "data/";
  /**
   * Flipped by the first loadCacheIfNeeded so the file is read at most once per instance.
   */
  private        AtomicBoolean   cacheLoaded;
  /**
   * Guards the cache file so a read and an async write in this instance never overlap.
   */
  private        Object          fileLock;
  /**
   * In-memory list in display order; its own monitor guards merges, removals and marshalling.
   */
  protected      List<RawFeedItem> feedItems;
  protected      FeedDataListener callback;
  protected      String          channelId;
  protected      Channel         channel;
  protected      String          cachePath;
  /**
   * Single reused divider row, created lazily by createDivider.
   */
  private        RawFeedItem     dividerItem;

  public FeedCacheManager(Channel channel) {
    this.channel = channel;
    this.channelId = channel.getChannelId();
    // Without an id the cache path would have no channel part, so construction fails early.
    if (TextUtils.isEmpty(channelId)) {
      throw new RuntimeException("channel id is null");
    }
    this.feedItems = new ArrayList<>();
    this.fileLock = new Object();
    this.cacheLoaded = new AtomicBoolean(false);
    this.cachePath = dataDir + channelId;
  }

  @Override
  public void setCallback(FeedDataListener callback) {
    this.callback = callback;
  }

  @Override
  public void loadCache(FeedRequest feedReq) {
    // Returns at once; the file is read on a worker thread and the result reaches the callback
    // from there.
    readCacheAsync(feedReq);
  }

  /**
   * Merges a prepared batch by refresh mode: REFRESH prepends so new items sit above old ones,
   * LOADMORE appends, CACHE and REFRESH_ALL replace the whole list, and any other mode only logs
   * an error. A null batch changes nothing. For example a list [a,b] with REFRESH data [c,divider]
   * becomes [c,divider,a,b].
   */
  protected void mergeCacheList(List<RawFeedItem> data, Refresh refresh) {
    if (data != null) {
      UploadLogger.logDebug(TAG, "channel:" + channelId + " mergeCacheList start req:" + refresh + " show size:" + data.size());
      if (refresh != Refresh.CACHE) {
        // 非缓存数据时逐条打印日志
        for (RawFeedItem item : data) {
          UploadLogger.logDebug(TAG, "channel:" + channelId + " req:" + refresh + " show item:" + JSON.toJSONString(item));
        }
      }
      synchronized (feedItems) {
        if (refresh == Refresh.REFRESH) {
          // 刷新操作头部添加
          feedItems.addAll(0, data);
        } else if (refresh == Refresh.LOADMORE) {
          // 尾部添加
          feedItems.addAll(data);
        } else if (refresh == Refresh.CACHE) {
          // 全部替换
          feedItems.clear();
          feedItems.addAll(data);
        } else if (refresh == Refresh.REFRESH_ALL) {
          feedItems.clear();
          feedItems.addAll(data);
        } else {
          UploadLogger.logError(TAG, "channel:" + channelId + " mergeCacheList error req:" + refresh);
        }
      }
      UploadLogger.logDebug(TAG, "channel:" + channelId + " mergeCacheList end req:" + refresh + " show size:" + data.size());
    }
  }

  @Override
  public int countValidItems(List<RawFeedItem> feedItems) {
    int count = 0;
    if (feedItems != null && feedItems.size() > 0) {
      for (RawFeedItem rawFeedItem : feedItems) {
        if (isValidItem(rawFeedItem)){
          count++;
        }
      }
    }
    return count;
  }

  @Override
  public boolean isValidItem(RawFeedItem feed) {
    // True only for a non-null item whose feedId is non-null and not the divider id, and whose
    // feedContent is non-null.
    return feed != null
            && feed.feedId != null
            && !feed.feedId.equals(DIVIDER_FEED_ID)
            && (feed.feedId.equals(DIVIDER_FEED_ID) || feed.feedContent != null);
  }

  @Override
  public List<RawFeedItem> handleServerData(FeedRequest req, RawFeedData data) {
    UploadLogger.logDebug(TAG, " channel:" + channelId + " handleData from server begin  req:" + req);
    // 只从缓存加载一次
    loadCacheIfNeeded();
    // 每次都清理旧的divider
    removeDuplicateById(DIVIDER_FEED_ID, feedItems);
    if (data.feedTimeLine == null) {
      UploadLogger.logDebug(TAG, " channel:" + channelId + " handleData from server feedTimeLine null");
    } else {
      UploadLogger.logDebug(TAG, " channel:" + channelId + " data from server size:" + data.feedTimeLine.size());
      // 预加工服务端新闻
      prepareItems(req, data.feedTimeLine);
      // 过滤重复新闻
      if (req.refresh != Refresh.REFRESH_ALL) {
        filterDuplicates(req, data.feedTimeLine, feedItems);
      }
      addDividerIfNeeded(req, data.feedTimeLine);
      // 合并到缓存列表
      mergeCacheList(data.feedTimeLine, req.refresh);
    }
    // 写入缓存文件
    writeCacheAsync(cachePath);
    UploadLogger.logDebug(TAG, " channel:" + channelId + " req:" + req.refresh + " handleData from server end");
    return data.feedTimeLine;
  }

  @Override
  public RawFeedItem getLastItem() {
    // Reads without the list lock; returns null when the list is empty.
    if (this.feedItems != null && this.feedItems.size() > 0) {
      return this.feedItems.get(feedItems.size() - 1);
    }
    return null;
  }

  @Override
  public boolean removeItem(String feedId) {
    synchronized (this.feedItems) {
      int i = 0;
      for (Iterator<RawFeedItem> iterator = feedItems.iterator(); iterator.hasNext(); i++) {
        RawFeedItem item = iterator.next();
        if (item != null && item.feedId != null && item.feedId.equals(feedId)) {
          iterator.remove();
          // The write runs on another thread and waits for this lock, so it marshals the list
          // after the removal.
          saveCache();
          return true;
        }
      }
      return false;
    }
  }

  protected void prepareItems(FeedRequest req, List<RawFeedItem> data) {
    for (RawFeedItem item : data) {
      RawFeedContent bean = item.feedContent;
      RawUserInfo user = item.user_info;
      UploadLogger.logDebug(TAG, " channel:" + channelId + " req:" + req.refresh + " data from server item:"
              + item.feedId + " title:" + ((bean != null) ? bean.title : "") + " pubtime:"
              + ((bean != null) ? bean.pub_time : "")
              + " usernick:" + ((user != null) ? user.nick_name : "")
              + " userid:" + ((user != null) ? user.userId : ""));
      // Negative cell types are clamped to 0; the divider uses 1.
      if (item.mCellType <= 0) {
        item.mCellType = 0;
      }
      prepareItem(item);
    }
  }

  /**
   * Sets the praise flag from FeedPraiseManager and, for each media entry, resolves URLs before
   * fixing sizes, because resolveMediaUrls first copies width and height from org_data that
   * fixImageSize then reads. CellSizes.sContentWidth serves as the maximum width and sThumbWidth
   * as the minimum.
   */
  public static void prepareItem(RawFeedItem feedItem) {
    if (FeedPraiseManager.isPraised(feedItem)) {
      feedItem.hasPraised = true;
    } else {
      feedItem.hasPraised = false;
    }
    RawFeedContent content = feedItem.feedContent;
    if (content != null) {
      List<RawRichMedia> imgLinks = content.content;
      if (imgLinks != null && imgLinks.size() > 0) {
        for (RawRichMedia link : imgLinks) {
          // url补全为绝对路径
          resolveMediaUrls(link);
          // 调整显示尺寸
          fixImageSize(link, CellSizes.sContentWidth, CellSizes.sThumbWidth);
          // 复制播放时长
          copyDuration(link);
        }
      }
    }
  }

  /**
   * Removes from the incoming batch every item whose id already appears in the cache list,
   * iterating the cache under its lock, so cost grows with cache size times batch size. A null
   * list on either side skips filtering.
   */
  protected void filterDuplicates(FeedRequest req, List<RawFeedItem> data, List<RawFeedItem> cacheList) {
    if (data == null) return;
    if (cacheList == null) return;
    synchronized (cacheList) {
      for (RawFeedItem feed : cacheList) {
        if (feed != null) {
          removeDuplicateById(feed.feedId, data);
        }
      }
    }
    UploadLogger.logDebug(TAG, " channel:" + channelId + " after filterDuplicate  size:" + data.size());
  }

  /**
   * Only a REFRESH that brings items onto a non-empty list gets the divider, appended to the
   * batch's end so that after prepending it separates new items from old; a first load or LOADMORE
   * gets none.
   */
  protected void addDividerIfNeeded(FeedRequest req, List<RawFeedItem> data) {
    synchronized (feedItems) {
      if (req.refresh == Refresh.REFRESH) {
        if (data != null && data.size() > 0) {
          if (feedItems.size() > 0) {
            createDivider();
            data.add(dividerItem);
          }
        }
      }
    }
  }

  /**
   * Reused across refreshes, which works because the previous one is removed by id before each
   * merge.
   */
  protected void createDivider() {
    if (dividerItem == null) {  // 只创建一个divider
      dividerItem = new RawFeedItem();
      dividerItem.mCellType = 1;
      dividerItem.feedId = DIVIDER_FEED_ID;
    }
  }

  /**
   * Removes every entry with the given id, not just the first, while holding that list's monitor;
   * a null list or empty id does nothing.
   */
  private void removeDuplicateById(String deduplicateId, List<RawFeedItem> data) {
    if (data == null) return;
    if (TextUtils.isEmpty(deduplicateId)) return;
    synchronized (data) {
      for (Iterator<RawFeedItem> iterator = data.iterator(); iterator.hasNext(); ) {
        RawFeedItem feedItem = iterator.next();
        if (feedItem != null && feedItem.feedId != null) {
          if (feedItem.feedId.equals(deduplicateId)) {
            UploadLogger.logDebug(TAG, " channel:" + channelId + " filterDuplicate id:" + feedItem.feedId);
            iterator.remove();
          }
        }
      }
    }
  }

  /**
   * 确保域名以文件分隔符结尾
   *
   * @param link
   */
  public static void normalizeDomain(RawRichMedia link) {
    // A domain like "cdn/img" becomes "cdn/img/"; an empty or null domain is left as is, so
    // relative files fall back to the fixed base address.
    if (link == null) return;
    String _domain = "";
    if (link != null) {
      _domain = link.domain;
    }
    if (TextUtils.isEmpty(_domain))
      return;
    else if (!String.valueOf(_domain.charAt(_domain.length() - 1)).equals(File.separator))
      link.domain = _domain + File.separator;
  }

  /**
   * 用org_data中的字段覆盖当前媒体数据
   *
   * @param imgLink
   */
  private static void copyOrgData(RawRichMedia imgLink) {
    // Whenever org_data exists every listed field is overwritten, even with null; fields outside
    // this list, such as flag, are kept.
    RawRichMedia org = imgLink.org_data;

    if (org != null) {
      imgLink.file = org.file;
      imgLink.type = org.type;
      imgLink.time = org.time;
      imgLink.duration = org.duration;
      imgLink.width = org.width;
      imgLink.height = org.height;
      imgLink.head_img = org.head_img;
      imgLink.isGif = org.isGif;
      imgLink.gifHeadImg = org.gifHeadImg;
      imgLink.from = org.from;
      imgLink.domain = org.domain;
      imgLink.showWidth = org.showWidth;
      imgLink.showHeight = org.showHeight;
      imgLink.showTime = org.showTime;
    }
  }

  /**
   * 解析文件路径，服务端返回的可能是相对路径，这里拼接成绝对路径
   * 有域名时用域名拼接，否则用默认地址拼接
   *
   * @param richMedia
   */
  public static void resolveMediaUrls(RawRichMedia richMedia) {
    if (richMedia == null) return;
    // Runs first so the org_data values, domain included, are the ones that get resolved.
    copyOrgData(richMedia);
    // domain最后字符以'/'结尾
    normalizeDomain(richMedia);

    String domain = richMedia.domain;
    // Any value starting with "http" counts as absolute; others get the domain prefix, e.g. domain
    // "d/" and file "a.jpg" give "d/a.jpg", or the fixed base address when the domain is empty.
    if (richMedia.file != null
            && !richMedia.file.startsWith("http")
            && !richMedia.file.startsWith("https")) {
      if (!TextUtils.isEmpty(domain)) {
        richMedia.file = domain + richMedia.file;
      } else {
        richMedia.file = "http://www.media-server.example/files/" + richMedia.file;
      }
    }

    // 处理动图
    if (richMedia.isGif != null && richMedia.isGif.equals("1")) {
      // gif
      richMedia.type = "gif";
      // fixImageSize runs later in prepareItem and may set flag to 1 for a narrow portrait image.
      richMedia.flag = 2;

      if (richMedia.gifHeadImg != null
              && !richMedia.gifHeadImg.startsWith("http")
              && !richMedia.gifHeadImg.startsWith("https")) {
        if (!TextUtils.isEmpty(domain)) {
          richMedia.gifHeadImg = domain + richMedia.gifHeadImg;
        } else {
          richMedia.gifHeadImg = "http://www.media-server.example/files/" + richMedia.gifHeadImg;
        }
      }
    }

    // 处理视频的缩略图
    if (richMedia.head_img != null
            && !richMedia.head_img.startsWith("http")
            && !richMedia.head_img.startsWith("https")) {
      if (!TextUtils.isEmpty(domain)) {
        richMedia.head_img = domain + richMedia.head_img;
      } else {
        richMedia.head_img = "http://www.media-server.example/files/" + richMedia.head_img;
      }
    }
  }

  /**
   * 调整图片宽和高
   *
   * @param imgDetail
   * @param contentMaxWidth 内容最大宽
   * @param contentMinWidth 内容最小宽
   */
  public static void fixImageSize(RawRichMedia imgDetail, int contentMaxWidth, int contentMinWidth) {
    // Scales the longer side to contentMaxWidth and keeps the aspect ratio. E.g. with max 600,
    // 1200x800 gives 600x400, and 300x1200 gives 150x600; with min 200 that width is raised to 200
    // and flag set to 1.
    int maxWidth = contentMaxWidth;
    int minWidth = contentMinWidth;

    // Missing or unparsable sizes parse to 0 and take the fallback below.
    int origWidth = StringUtils.parseIntOrZero(imgDetail.width);
    int origHeight = StringUtils.parseIntOrZero(imgDetail.height);
    // The fallback writes min as width and max as height into both the raw and display sizes, so a
    // later pass sees non-zero values.
    if (origWidth == 0 || origHeight == 0) {
      UploadLogger.logError(TAG, "fixImageSize fail media " + imgDetail);;
      imgDetail.width = String.valueOf(minWidth);
      imgDetail.height = String.valueOf(maxWidth);

      imgDetail.showWidth = minWidth;
      imgDetail.showHeight = maxWidth;
      return;
    }
    int showWidth = maxWidth;
    // A square image takes the else branch and ends as max by max.
    int showHeight = maxWidth;
    if (origWidth > origHeight) {
      // 横图
      float ratio = (float) maxWidth / origWidth;
      showWidth = maxWidth;
      showHeight = (int) (ratio * origHeight);
    } else {// 竖图
      float ratio = (float) maxWidth / origHeight;
      showHeight = maxWidth;
      showWidth = (int) (origWidth * ratio);
      if (showWidth < minWidth) {
        showWidth = minWidth;
        showHeight = maxWidth;
        imgDetail.flag = 1; // 拉长
      }
    }

    imgDetail.showWidth = showWidth;
    imgDetail.showHeight = showHeight;
  }

  /**
   * copy gif和video的播放时长
   *
   * @param mediaLink
   */
  public static void copyDuration(RawRichMedia mediaLink) {
    // showTime is set to the duration, replacing the showTime that copyOrgData took from org_data;
    // nothing changes without org_data.
    RawRichMedia org = mediaLink.org_data;
    if (org != null) {
      mediaLink.duration = org.duration;
      mediaLink.showTime = mediaLink.duration;
    }
  }

  /**
   * 从缓存加载数据
   */
  protected synchronized void loadCacheIfNeeded() {
    // 只从缓存加载一次
    if (cacheLoaded.compareAndSet(false, true)) {
      // compareAndSet flips the flag before reading, so a failed read is not retried; the method
      // lock makes a concurrent caller wait until the first read has merged, so handleServerData
      // never dedups against an unloaded list.
      UploadLogger.logDebug(TAG, "channel:" + channelId + " loadCacheIfNeed start");
      FeedRequest feedReq = new FeedRequest();
      feedReq.refresh = Refresh.CACHE;
      // The file contents are merged into feedItems inside readCacheFile; only the has-cache
      // result comes back.
      boolean data = readCacheFile(cachePath);
      onCacheLoaded(feedReq, data);
      UploadLogger.logDebug(TAG, "channel:" + channelId + " loadCacheIfNeed end");
    }
  }

  /**
   * 异步读取缓存文件
   *
   * @param req
   */
  private void readCacheAsync(final FeedRequest req) {
    // If handleServerData has already loaded the cache, this task finds the flag set and does
    // nothing.
    TimedRunnable asyncRead = new TimedRunnable("read_feed_list") {
      @Override
      public void run() {
        UploadLogger.logDebug(TAG, "channel:" + channelId + " readCacheAsync start");
        loadCacheIfNeeded();
        UploadLogger.logDebug(TAG, "channel:" + channelId + " readCacheAsync end");
      }
    };
    ThreadHelper.executeTask(asyncRead, 1);
  }

  /**
   * With no cache it reports NO_CACHE; otherwise it sends a success response marked as from CACHE
   * holding a snapshot copy, so later merges do not change the list the listener holds.
   */
  private void onCacheLoaded(FeedRequest req, boolean haveCache) {
    if (!haveCache) {
      UploadLogger.logDebug(TAG, "channel:" + channelId + " onCacheComplete no cache, need start req");
      callback.onCacheState(CacheState.NO_CACHE);
    } else {
      UploadLogger.logDebug(TAG, "channel:" + channelId + " onCacheComplete has cache size:" + feedItems.size());
      FeedRespData respData = new FeedRespData();
      respData.request = req;
      respData.isSuccess = true;
      respData.mDataFromWhere = FeedRespData.DataFromWhere.CACHE;
      List<RawFeedItem> copy = new ArrayList<>();
      // 拷贝一份列表交给callback
      copy.addAll(feedItems);
      respData.feedTimeLine = copy;
      if (callback != null) {
        callback.onFeedData(respData);
      }
    }
  }

  /**
   * Applies the same praise check as prepareItem to items read from the file, replacing their
   * stored flag.
   */
  protected void updatePraisedState(List<RawFeedItem> feedItems) {
    for (RawFeedItem feedItem : feedItems) {
      if (FeedPraiseManager.isPraised(feedItem)) {
        feedItem.hasPraised = true;
      } else {
        feedItem.hasPraised = false;
      }
    }
  }

  /**
   * Reads the whole file into one buffer, unmarshals a typed list, keeps items with non-empty ids
   * and replaces feedItems with them. Returns true when the parcel held any items, even if all
   * were dropped for empty ids. Any exception, including a missing file, deletes the file and
   * returns false; an OutOfMemoryError returns false and keeps the file.
   */
  private boolean readCacheFile(final String path) {
    synchronized (fileLock) {
      FileInputStream fin = null;
      File file = new File(path);
      Parcel parcel = Parcel.obtain();
      try {
        fin = new FileInputStream(file);

        int length = (int) file.length();
        final byte[] buf = new byte[length];
        fin.read(buf);
        fin.close();

        parcel.unmarshall(buf, 0, buf.length);
        parcel.setDataPosition(0);

        List<RawFeedItem> parcelItems = parcel.createTypedArrayList(RawFeedItem.CREATOR);
        List<RawFeedItem> cacheFeeds = new ArrayList<RawFeedItem>();
        if (parcelItems != null && parcelItems.size() > 0) {
          for (RawFeedItem item : parcelItems) {
            if (item != null && !TextUtils.isEmpty(item.feedId)) {
              cacheFeeds.add(item);
            }
          }
        }
        mergeCacheList(cacheFeeds, Refresh.CACHE);
        boolean bHasCache = false;
        if (parcelItems != null && parcelItems.size() > 0) {
          // The kept items in feedItems are the same objects as in parcelItems, so they get the
          // updated flags too.
          updatePraisedState(parcelItems);
          bHasCache = true;
        } else {
          bHasCache = false;
          UploadLogger.logInfo(TAG, " channel:" + channelId + " read cache ,but no cache");
        }
        return bHasCache;
      } catch (Exception e) {
        if (fin != null) {
          try {
            fin.close();
          } catch (Exception e2) {
            e.printStackTrace();
          }
        }
        deleteCacheFile(path);
        UploadLogger.logError(TAG, " channel:" + channelId + " read cache error, clear cache", e);
        return false;
      } catch (OutOfMemoryError oom) {
        if (fin != null) {
          try {
            fin.close();
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }
        UploadLogger.logError(TAG, " channel:" + channelId + " read cache error, clear cache", oom);
        return false;
      } finally {
        try {
          // Parcel.obtain draws from a pool, so each parcel is recycled after use.
          parcel.recycle();
          FileUtils.closeQuietly(fin);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  protected void awaitCacheLock() {
    // This takes and immediately releases the list lock. The writer waits for any merge in
    // progress and takes the lock again while marshalling.
    synchronized (this.feedItems) {
      return;
    }
  }

  protected void deleteCacheFile(String path) {
    File cacheDir = new File(path);
    FileUtils.deleteFile(cacheDir, false);
  }

  /**
   * Snapshots feedItems into a Parcel under the list lock and writes the bytes outside it, all
   * under fileLock so a read in this instance never sees a half-written file. Failures are
   * reported and logged, not rethrown; a null list skips the write.
   */
  protected void writeCacheAsync(final String channelCachePath) {
    if (this.feedItems == null) return;
    TimedRunnable asyncWrite = new TimedRunnable("feed_list_write") {
      @Override
      public void run() {
        synchronized (fileLock) {
          try {
            awaitCacheLock(); // 等待feedItems的锁释放
            Parcel parcel = Parcel.obtain();
            try {
              final byte[] bytes;
              // feedItems is read when the task runs, so a list swapped in by a subclass is the
              // one written.
              synchronized (feedItems) {
                parcel.writeTypedList(feedItems);
                bytes = parcel.marshall();
              }
              FileUtils.writeBytes(channelCachePath, bytes, false);
            } finally {
              parcel.recycle();
            }
            UploadLogger.logInfo(TAG, "channel:" + channelId + " writeCacheAsync size:" + feedItems.size()
                    + " path:" + channelCachePath);
          } catch (Exception e) {
            UmengManager.getInstance().reportError(e);
            UploadLogger.logError(TAG, e.getMessage(), e);
          }
        }
      }
    };
    ThreadHelper.executeTask(asyncWrite, 1);
  }

  @Override
  public void saveCache() {
    // Same async write as after server data; the caller does not wait for it.
    writeCacheAsync(cachePath);
  }
}
