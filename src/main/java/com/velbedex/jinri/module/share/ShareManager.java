/*
 * Collects the data for one share in a ShareData object and decides which share targets H5 pages
 * may show, on top of the dialog inherited from ShareDialog. Callers build it with a context, fill
 * mShareData through a setParams variant or the setters, then show it. initDataByJS and
 * setSharesByJS filter the targets for web pages. unRegister dismisses the dialog and drops views,
 * listeners and the context, so the instance holds no screen after use.
 */
package com.velbedex.jinri.module.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.SharedPrefUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享功能的总入口;需要先实例化,再设置分享的类型和数据.
 */
public class ShareManager extends ShareDialog implements Serializable {

    private static final long serialVersionUID = 3902131149627246507L;

    /**
     * Maps an H5 position from 0 to 5 onto a share type id: position 0 gives 4, position 3 gives
     * 0. initDataByJS uses it both to remove targets and as the full doodle list order.
     */
    private Integer[] shares = {4, 3, 5, 0, 1, 2};

    public ShareManager(Context context) {
        super(context);

        // Each instance starts with its own empty ShareData, count map and share list.
        mShareData = new ShareData();
        shareCount = new HashMap<>();
        shareList = new ArrayList<Integer>();
    }

    public String getImageUrl() {
        return mShareData.imageUrl;
    }

    /**
     * 设置微博、QZone的分享多图
     */
    public void setImageWeiBoQZoneUrls(String urls[]) {
        mShareData.imageWeiBoQZoneUrls = urls;
    }

    /**
     * 设置微信QQ分享多图
     */
    public void setImageWeiXinQQUrls(String urls[]) {
        mShareData.imageWeiXinQQUrls = new String[0];
        // The caller's array is stored as given and replaces any earlier one.
        mShareData.imageWeiXinQQUrls = urls;
    }

    /**
     * @param imageUrl
     * @deprecated 单图分享, 会将已有的 {@link ShareData #imageWeiXinQQUrls } 置为空
     */
    @Deprecated
    public void setImageUrl(String imageUrl) {
        mShareData.imageWeiXinQQUrls = new String[0];
        mShareData.imageUrl = "";
        mShareData.imageUrl = imageUrl;
    }

    /**
     * 这里是单条新闻的分享.
     */
    public void setParams(String vid, RawFeedItem mFeedItem, Item newsItem, String channelId) {
        mShareData.vid = vid;
        mShareData.mFeedItem = mFeedItem;
        mShareData.newsItem = newsItem;
        mShareData.channelId = channelId;
        setChannelId(mShareData.channelId);
    }

    /**
     * 涂鸦分享时传递参数
     */
    public void setParams(RawFeedItem mFeedItem, String channelId, String picUrl_Data) {
        mShareData.mFeedItem = mFeedItem;
        mShareData.channelId = channelId;
        mShareData.doodleImagUrl= picUrl_Data;
        setChannelId(mShareData.channelId);

    }

    public void setSpecialReportParams(String specialReportTitle, String specialReportIntro, Item newsItem, String channelId) {
        mShareData.musicUrl = "";
        mShareData.specialReportTitle = specialReportTitle;
        mShareData.specialReportIntro = specialReportIntro;
        mShareData.newsItem = newsItem;
        mShareData.channelId = channelId;
        // Uses the first QQ news thumbnail as the share image, or "" when there is none; newsItem
        // must not be null, since it is dereferenced here.
        if (newsItem.getThumbnails_qqnews() != null && newsItem.getThumbnails_qqnews().length > 0) {
            mShareData.imageUrl = newsItem.getThumbnails_qqnews()[0];
        } else {
            mShareData.imageUrl = "";
        }
        // Music URL and cell bitmap are cleared so that values from an earlier share on this
        // manager do not carry over.
        mShareData.roseListCellBitmap = null;
    }

    public void setRoseLifeParams(Item newsItem, String channelId) {
        mShareData.newsItem = newsItem;
        mShareData.channelId = channelId;
        mShareData.musicUrl = "";
        mShareData.roseListCellBitmap = null;
    }

    public int getType() {
        return type;
    }

    /**
     * 用逗号分隔的字符串设置JS页面的分享项
     */
    public void setSharesByJS(String shareEnableJSStr) {
        // A null or empty string leaves the current list as it is; otherwise the list is replaced
        // by the split tokens.
        if (!TextUtils.isEmpty(shareEnableJSStr)) {
            jsBrowserShareList.clear();
            // Java's split drops trailing empty tokens: "1,2," gives ["1","2"], while "1,,2" keeps
            // an empty middle entry.
            String[] jsBrowsers = shareEnableJSStr.split(",");
            if (jsBrowsers != null) {
                for (int i = 0; i < jsBrowsers.length; i++) {
                    jsBrowserShareList.add(jsBrowsers[i]);
                }
            }
        }
    }


    /**
     * 提供给外部HTML5使用.
     * 当设定的值包含all的时候,不移除任何分享项;
     * 否则从分享列表中移除所给序号对应的分享项.
     */
    public void initDataByJS(List<String> shareTypes) {
        // A null list changes nothing; any other list first resets both web lists.
        if (shareTypes != null) {
            if (webBrowserShareList == null) {
                webBrowserShareList = new ArrayList<Integer>();
            } else {
                webBrowserShareList.clear();
            }

            if (webBrowserDoodleShareList == null) {
                webBrowserDoodleShareList = new ArrayList<Integer>();
            } else {
                webBrowserDoodleShareList.clear();
            }

            // When "all" is present, both lists stay empty after the reset above.
            if (!shareTypes.contains("all")) {

                // The page list starts from the full shareList, and the doodle list starts from
                // all six ids in shares order.
                webBrowserShareList.addAll(shareList);

                for(int i=0;i<=5;i++)
                {
                    webBrowserDoodleShareList.add(shares[i]);
                }

                for (int i = 0; i < shareTypes.size(); i++) {
                    // An entry that is not a number, or a position outside 0 to 5, throws either
                    // in parseInt or on shares[position]; the catch skips it silently.
                    try {
                        int position = Integer.parseInt(shareTypes.get(i));
                        // shares[position] is an Integer, so remove(Object) drops the first equal
                        // value, not the element at that index. Example: "3" maps to id 0, and the
                        // doodle list becomes 4, 3, 5, 1, 2.
                        webBrowserShareList.remove(shares[position]);
                        if(position>=0&&position<=5){
                            webBrowserDoodleShareList.remove(shares[position]);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 清理H5资源
     */
    public void clearWebBrowserData() {
        // initDataByJS creates both lists together, so checking one is taken to cover the other.
        if (webBrowserShareList != null) {
            webBrowserShareList.clear();
            webBrowserShareList = null;
            webBrowserDoodleShareList.clear();
            webBrowserDoodleShareList=null;


        }
    }

    /**
     * 获取收藏到微信按钮的显示状态
     */
    public static boolean getFavorToWXBtnShowStatus() {
        // Stored in shared preferences, so the flag is shared by all instances and survives
        // restarts; it defaults to false.
        return SharedPrefUtils.getBoolean(Application.getInstance(), "share_dialog_favor_to_wx_flag", false);
    }

    public static void setFavorToWXBtnShowStatus(boolean on) {
        SharedPrefUtils.putBoolean(Application.getInstance(), "share_dialog_favor_to_wx_flag", on);
    }

    public boolean isShowing() {
        if (dlg != null) {
            return dlg.isShowing();
        }
        return false;
    }

    @Override
    public void dismiss() {
        // The reference is dropped even if hide, cancel or dismiss throws, so a second call does
        // nothing; resetDialog runs only on the normal path.
        if (dlg != null) {
            try {
                dlg.hide();
                dlg.cancel();
                dlg.dismiss();
                resetDialog();
                dlg = null;
            } catch (Exception e) {
                dlg = null;
            }
        }
    }

    public void resetDialog() {
        isFromCommentShare = false;
    }

    @Override
    public void unRegister() {
        // Dismisses first, while the context and listeners are still set, then detaches the
        // adapters and clears the callbacks before the parent releases its own part.
        dismiss();
        if (mRecycleView != null) {
            mRecycleView.setAdapter(null);
            mRecycleView = null;
        }

        if (shareGridView != null) {
            shareGridView.setAdapter(null);
            shareGridView = null;
        }

        setCtx(null);
        setViewImgOriginListener(null);
        setShareDismissListener(null);
        setVideoTLFavorStateChangelistener(null);
        clearVideoParams();
        super.unRegister();
    }

    private void clearVideoParams() {
        // vid is set to "", not null, so getVid returns an empty string after unRegister.
        mShareData.vid = "";
    }

    public void setContext(Context context, Item newsItem) {
        setCtx(context);
        // A null newsItem keeps the one already stored.
        if (newsItem != null) {
            mShareData.newsItem = newsItem;
        }
    }

    public String getVid() {
        return mShareData.vid;
    }

    public void setVid(String vid) {
        mShareData.vid = vid;
    }

    public void setShareDismissListener(DismissListener listener) {
        this.mListener = listener;
    }

    public void setDoWhat(int doWhat) {
        mShareData.doWhat = doWhat;
    }

    public String getChannelId() {
        return mShareData.channelId;
    }

    public void setChannelId(String channelId) {
        this.mShareData.channelId = channelId;
    }

    public void setIsFromCommentShare(boolean isFromCommentShare) {
        this.isFromCommentShare = isFromCommentShare;
    }

    public Bitmap getDoodle() {
        return doodle;
    }

    public void setDoodle(Bitmap doodle) {
        this.doodle = doodle;
    }

    public void setVideoTLFavorStateChangelistener(ShareBase.ShareCallback listener) {
        this.mVTLFCListener = listener;
    }

    public void setCallerVia(String mCallerVia) {
        this.mShareData.mCallerVia = mCallerVia;
    }

    public void setSchemaFrom(String mSchemaFrom) {
        this.mShareData.mSchemaFrom = mSchemaFrom;
    }

}
