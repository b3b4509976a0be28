/*
 * Builds and shows the bottom share menu and routes a tap on an item to the matching share or feed
 * action. showShareList stores the Context, then showAlert fills shareList and shareCount with
 * either a user-center report/block menu or a share menu that depends on installed apps and server
 * config. It copies those entries in order into mDataList and binds them to a ShareListAdapter
 * inside a reused PopMenuDialog. A tap reaches clickShareGrid through the adapter's
 * ItemClickListener, which launches the share through the ShareBase methods, calls dismiss() and
 * records a tracking event.
 */
package com.velbedex.jinri.module.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.exportedui.QQShareActivity;
import com.velbedex.jinri.module.exportedui.view.PopMenuDialog;
import com.velbedex.jinri.module.feed.FeedDeleteManager;
import com.velbedex.jinri.module.share.model.ShareItemInfo;
import com.velbedex.jinri.module.statistics.server.track.FeedTracker;
import com.velbedex.jinri.module.user.UserReporter;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialog extends ShareBase {
    protected boolean isDarkTheme = false;
    /**
     * Menu ids in display order; filled by the init methods and read by addSomeBtn.
     */
    protected List<Integer> shareList = new ArrayList<>();
    /**
     * Item info for each menu id; an id with no entry here is left out of the menu.
     */
    protected HashMap<Integer, ShareItemInfo> shareCount = new HashMap<>();
    /**
     * Created by the first showAlert call and reused by later calls.
     */
    protected PopMenuDialog dlg;

    protected boolean mNeedRefresh;
    protected boolean showAnimation = false;
    protected boolean hideTwoPicBtn = false;

    private int mSubPage;
    protected boolean isRssBottom = false;

    protected RecyclerView shareGridView;
    protected DismissListener mListener;


    protected RecyclerView mRecycleView;
    protected ShareListAdapter mListRecycleAdapter;
    /**
     * Items handed to the adapter; its indices are the positions that clickShareGrid receives.
     */
    protected ArrayList<ShareItemInfo> mDataList = new ArrayList<>();

    /**
     * Set to true on every tap, even one whose position falls outside mDataList.
     */
    public boolean isSharing;
    /**
     * Bound to the main looper; unRegister clears everything posted to it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected boolean isFromImgDetail = false;
    protected ViewImgListener viewImgListener = null;
    protected Bitmap doodle;

    public interface ViewImgListener {
    }

    public ShareDialog() {
    }

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected WebView mWebview;

    public void setViewImgOriginListener(ViewImgListener listener) {
        this.viewImgListener = listener;
    }

    protected List<Integer> webBrowserShareList;
    protected List<Integer> webBrowserDoodleShareList;
    protected List<String> jsBrowserShareList = new ArrayList<>();
    protected boolean isFromCommentShare = false;

    /**
     * Builds the user-center menu of report, then add-to-blacklist. The click handler runs both of
     * them against mShareData.mFeedItem.
     */
    private void initUserCenterPopList() {
        shareCount.clear();
        shareList.clear();

        shareCount.put(SHARE_REPORT, new ShareItemInfo(SHARE_REPORT, R.drawable.btn_share_jubao_selector, "举报"));
        shareList.add(SHARE_REPORT);

        shareCount.put(SHARE_BLACK_LIST,
                new ShareItemInfo(SHARE_BLACK_LIST, R.drawable.btn_share_black_list_selector, "加入黑名单"));
        shareList.add(SHARE_BLACK_LIST);
    }

    /**
     * Rebuilds the share menu in a fixed order. WeChat friend and Moments come first when WeChat
     * is installed, then QQ when either the mobile QQ or the TIM status is 2. Sina Weibo follows
     * when the server config value "isShareWeibo" is "1", and delete when
     * mShareData.needShowDeleteIcon is set.
     */
    private void initShareList() {
        shareCount.clear();
        shareList.clear();

        // For a single image, the WeChat and QQ items use the doodle ids 13, 14 and 15 so a tap
        // takes the image paths. Weibo keeps its id, and clickShareGrid passes it the image mode
        // instead.
        boolean singleImage = type == SHARE_SINGLE_IMAGE;

        if (WXEntryActivity.isWeixinInstalled()) {
            int sub_share_weixin_id = singleImage ? SHARE_DOODLE_TO_WEIXIN : SHARE_TO_WEIXIN;
            shareCount.put(sub_share_weixin_id,
                    new ShareItemInfo(sub_share_weixin_id, R.drawable.btn_share_weixin_selector, "微信好友", R.color.share_icon_wechat));
            shareList.add(sub_share_weixin_id);

            int sub_share_weixin_friends_id = singleImage ? SHARE_DOODLE_TO_FRIENDS : SHARE_TO_FRIENDS;
            shareCount.put(
                    sub_share_weixin_friends_id,
                    new ShareItemInfo(sub_share_weixin_friends_id, R.drawable.btn_share_weixin_friends_selector, "朋友圈"));
            shareList.add(sub_share_weixin_friends_id);
        }

        if (QQShareActivity.getMobileQQStatus() == 2 ||
                QQShareActivity.getTimStatus() == 2) {
            int sub_share_qq_id = singleImage ? SHARE_DOODLE_TO_MOBLEQQ : SHARE_TO_MOBLEQQ;
            shareCount.put(sub_share_qq_id,
                    new ShareItemInfo(sub_share_qq_id, R.drawable.btn_share_qq_selector, "QQ好友", R.color.share_icon_qq));
            shareList.add(sub_share_qq_id);
        }

        if ("1".equals(ServerConfigManager.getInstance().getConfigValue("isShareWeibo"))) {
            shareCount.put(SHARE_TO_SINA, new ShareItemInfo(SHARE_TO_SINA, R.drawable.btn_share_sinaweibo_selector, "新浪微博", R.color.share_icon_weibo));
            shareList.add(SHARE_TO_SINA);
        }

        // Reads mShareData without a null check, so it must be set before showShareList.
        if (mShareData.needShowDeleteIcon) {
            shareCount.put(
                    SHARE_DELETE_FEED,
                    new ShareItemInfo(SHARE_DELETE_FEED, R.drawable.btn_share_delete_selector, "删除",
                            R.color.share_icon_delete));
            shareList.add(SHARE_DELETE_FEED);
            UploadLogger.logDebug("share", "needShowDeleteIcon add to share dialog");
        } else {
            UploadLogger.logDebug("share", "needShowDeleteIcon false");

        }


    }

    protected boolean checkIsCanFavor() {
        return false;
    }

    /**
     * Appends to mDataList without clearing it, which is why showAlert clears the list first. The
     * id order of shareList becomes the adapter order.
     */
    private void addSomeBtn(List<Integer> shareList) {
        for (int i = 0; i < shareList.size(); i++) {
            int id = shareList.get(i);
            ShareItemInfo info = shareCount.get(id);

            if (info != null) {
                mDataList.add(info);
            }
        }
    }

    /**
     * Returns at once when there is no Context or its Activity is finishing, so no dialog is built
     * for a closing screen.
     */
    protected void showAlert(Context context, int type, int subPage) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        this.type = type;
        this.mSubPage = subPage;

        if (type == USER_CENTER) {
            initUserCenterPopList();
        } else {
            initShareList();
        }

        mDataList.clear();
        addSomeBtn(shareList);

        if (dlg != null) {
            dismiss();
        }
        // An existing dialog is kept and refreshed rather than built again.
        if (dlg == null) {
            dlg = new PopMenuDialog(context, R.style.MMTheme_DataSheet, 1);
        }
        dlg.onDataRefresh();

        mRecycleView = dlg.getGridRecycler();
        // The list height is sized to the item count before the adapter receives the items.
        dlg.adjustRecycleViewHeight(mDataList.size());
        // A new adapter is made for each showing, and the previous adapter's click listener goes
        // with it.
        mListRecycleAdapter = new ShareListAdapter(context);
        mListRecycleAdapter.setData(mDataList);
        mRecycleView.setAdapter(mListRecycleAdapter);
        mRecycleView.setVisibility(View.VISIBLE);

        // Must run after the adapter is created, since it installs that adapter's click listener.
        initListener();
        // Only an Activity context can host the dialog. Any exception thrown by show() is printed,
        // and the menu then does not appear.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                dlg.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initListener() {
        // The dialog reports its dismissal through mListenerHolder, which forwards it only when
        // mListener is set.
        dlg.setShareListener(mListenerHolder);
        mListRecycleAdapter.setItemClickListener(new ShareListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the position matters; clickShareGrid ignores its other arguments.
                clickShareGrid(null, null, position, 0l, "");
            }
        });
    }

    protected DismissListener mListenerHolder = new DismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mListener != null) {
                mListener.onDismiss(dialog);
            }
        }
    };

    /**
     * Maps the tapped position to its menu id, runs that action and then calls dismiss(). An empty
     * list, an out-of-range position or a lost Context only dismisses, with no tracking. Example:
     * in a single-image menu with WeChat installed, position 1 is SHARE_DOODLE_TO_FRIENDS, so
     * doWhat becomes 1024 and the WeChat entry activity starts.
     */
    private void clickShareGrid(View v, final View v1, final int i, long l, String s) {
        Context context = getCtx();
        isSharing = true;
        String contentType = "";
        if (context != null && mDataList != null && mDataList.size() > 0 && i < mDataList.size()) {
            int itemIndex = mDataList.get(i).getShareId();
            switch (itemIndex) {
                case SHARE_TO_SINA:
                    contentType = "sina";
                    // Selects image-only mode for Weibo when the menu was built for a single
                    // image.
                    shareNewsToSinaWeibo(type == SHARE_SINGLE_IMAGE);
                    dismiss();
                    break;
                case SHARE_TO_WEIXIN:
                    contentType = "weixin";
                    // The WeChat entry activity receives this value as the action key extra.
                    mShareData.doWhat = SHARE_TO_FRIENDS;
                    sendWeiXin(mShareData.doWhat, false);
                    dismiss();
                    break;
                case SHARE_TO_FRIENDS:
                    contentType = "friends";
                    shareWXCircleByClient();
                    dismiss();
                    break;
                case SHARE_TO_MOBLEQQ:
                    contentType = "qq";
                    sendMobleQQ();
                    dismiss();
                    break;
                case SHARE_DOODLE_TO_WEIXIN:
                    contentType = "weixin_pic";
                    mShareData.doWhat = 2048;
                    sendWeiXin(mShareData.doWhat, false);
                    dismiss();
                    break;
                case SHARE_DOODLE_TO_FRIENDS:
                    contentType = "friends_pic";
                    shareDoodleWXCircleByClient();
                    dismiss();
                    break;
                case SHARE_DOODLE_TO_MOBLEQQ:
                    contentType = "qq_pic";
                    sendMobileQQForDoodle(StoragePaths.DOO_IMAGE_FILE);
                    dismiss();
                    break;
                case SHARE_DELETE_FEED:
                    contentType = "feed_delete";
                    FeedDeleteManager.getInstance().deleteFeed(mShareData.mFeedItem, mShareData.channelId);
                    dismiss();
                    break;
                case SHARE_REPORT:
                    // Report and blacklist both act on mShareData.mFeedItem; blacklist also
                    // dereferences its user_info.
                    UserReporter.reportFeed(ctx.get(), mShareData.mFeedItem);
                    dismiss();
                    contentType = "report";
                    break;
                case SHARE_BLACK_LIST:
                    UserReporter.blockUser(ctx.get(), mShareData.mFeedItem.user_info);
                    dismiss();
                    contentType = "black_list";
                    break;
            }

            // Runs for every in-range tap. An id with no matching case still records a click, with
            // an empty content type.
            FeedTracker.trackFeedTypedClick(FeedTracker.dpShareCount, mShareData.mFeedItem,
                    mShareData.channelId, contentType, mShareData.doodleImagUrl);

        } else {
            dismiss();
        }
    }

    public void showShareList(Context context, int type) {
        showShareList(context, type, -1);
    }

    /**
     * Stores the Context weakly before showing, so the click handler can read it later through
     * getCtx().
     */
    public void showShareList(Context context, int type, int subPage) {
        setCtx(context);
        // Only the RSS-bottom layout type sets isRssBottom; any other type clears a value left
        // over from an earlier showing.
        if (type == SET_LAYOUT_RSS_BOTTOM_DETAIL) {
            isRssBottom = true;
        } else {
            isRssBottom = false;
        }
        showAlert(getCtx(), type, subPage);
    }

    /**
     * Call this when the owner goes away. It drops every pending main-thread callback and
     * unsubscribes the composite once. Under RxJava 1, any subscription added to the composite
     * afterwards is unsubscribed immediately.
     */
    public void unRegister() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mSubscriptions != null && !mSubscriptions.isUnsubscribed()) {
            mSubscriptions.unsubscribe();
        }
    }
}
