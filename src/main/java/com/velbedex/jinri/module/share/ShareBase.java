/*
 * Launches the activities that carry out a share. It packs mShareData into an Intent and starts
 * the Sina Weibo, WeChat entry or QQ screen with it. The Context is held only through a weak
 * reference, so each launch method first reads it with getCtx() and does nothing, or calls
 * dismiss(), once it is gone. Subclasses fill in mShareData, mComment and type before calling
 * these methods. The share-target constants below also serve as menu item ids in the subclass.
 */
package com.velbedex.jinri.module.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.velbedex.jinri.module.exportedui.QQShareActivity;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.login.model.WXUserInfo;
import com.velbedex.jinri.module.pojo.Comment;
import com.velbedex.jinri.module.share.activity.SinaWeiboShareActivity;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.wxapi.WXEntryLauncher;

import java.lang.ref.WeakReference;

public class ShareBase {

  /**
   * Passed as type to ShareDialog.showShareList, where it only switches isRssBottom on.
   */
  public static final int SET_LAYOUT_RSS_BOTTOM_DETAIL = 115;
  protected static final int SHARE_TO_SINA = 0;
  protected static final int SHARE_TO_QZONE = 1;
  protected static final int SHARE_TO_QQWEIBO = 2;
  protected static final int SHARE_TO_WEIXIN = 3;
  protected static final int SHARE_TO_FRIENDS = 4;
  protected static final int SHARE_TO_MOBLEQQ = 5;

  /**
   * Single-image variants that replace ids 3, 4 and 5 in the menu when type is SHARE_SINGLE_IMAGE.
   */
  protected static final int SHARE_DOODLE_TO_WEIXIN = 13;
  protected static final int SHARE_DOODLE_TO_FRIENDS = 14;
  protected static final int SHARE_DOODLE_TO_MOBLEQQ = 15;
  protected static final int SHARE_DELETE_FEED = 16;
  public static final int SHARE_REPORT = 17;
  public static final int SHARE_BLACK_LIST = 18;

  public static final int ONLY_SHARE = 118;
  public static final int USER_CENTER = 119;
  public static final int SHARE_SINGLE_IMAGE = 123;

  /**
   * Menu mode set by the last ShareDialog.showAlert call; compared against USER_CENTER and
   * SHARE_SINGLE_IMAGE.
   */
  public int type;

  /**
   * Payload serialized into each share Intent under "share_data". It must be set before any share
   * method runs, as several of them dereference it without a null check.
   */
  public ShareData mShareData;

  /**
   * Attached to the share data only on the image-only Weibo path.
   */
  public Comment mComment;
  /**
   * Released by ShareDialog.unRegister.
   */
  public rx.subscriptions.CompositeSubscription mSubscriptions = new rx.subscriptions.CompositeSubscription();

  public ShareBase() {
  }

  public ShareBase(Context context) {
    setCtx(context);
  }

  /**
   * Weak, so a pending share object does not keep an Activity alive; null until setCtx runs.
   */
  public WeakReference<Context> ctx;
  public ShareCallback mVTLFCListener;

  public void setCtx(Context ctx) {
    this.ctx = new WeakReference<>(ctx);
  }

  public Context getCtx() {
    // Returns null both before setCtx has run and after the referenced Context has been collected.
    return ctx != null ? ctx.get() : null;
  }

  public interface ShareCallback {
  }

  public void shareNewsToSinaWeibo(boolean twoVersion) {
    Context mContext = getCtx();
    if (mContext != null) {
      startSinaWeiboShareActivity(mContext, mShareData, twoVersion);
    }
  }

  /**
   * Starts the WeChat entry activity with doWhatKey and the serialized share data. When onlyAuth
   * is set and the stored user info of type 3 is missing, is not a WXUserInfo or is not available,
   * an extra also asks for authorization. Without a live Context it calls dismiss() instead.
   */
  public void sendWeiXin(int doWhatKey, boolean onlyAuth) {
    Context context = getCtx();
    if (context != null) {
      Intent intent = new Intent();
      intent.setClass(context, WXEntryLauncher.getEntryActivity());
      intent.putExtra("velbedex_do_something_with_weixin", doWhatKey);
      if (onlyAuth) {
        UserInfo wxUserInfo =
            UserInfoHolder.getInstance().getUserInfoByType(3);
        if (!(wxUserInfo instanceof WXUserInfo) || !wxUserInfo.isAvailable()) {
          // 一次通过 只授权 没有分享
          intent.putExtra("velbedex_do_weixin_auth_and_other", "auth");
        }
      }
      Bundle bundle = new Bundle();
      bundle.putSerializable("share_data", mShareData);
      intent.putExtras(bundle);
      context.startActivity(intent);
    } else {
      dismiss();
    }
  }

  public void shareWXCircleByClient() {
    mShareData.doWhat = 8;
    sendWeiXin(mShareData.doWhat, false);
  }

  public void sendMobleQQ() {
    Context context = getCtx();
    if (context != null) {
      Intent intent = new Intent();
      intent.setClass(context, QQShareActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("share_data", mShareData);
      intent.putExtras(bundle);
      context.startActivity(intent);
    }
  }

  public void shareDoodleWXCircleByClient() {
    mShareData.doWhat = 1024;
    sendWeiXin(mShareData.doWhat, false);
  }

  public void sendMobileQQForDoodle(String uri) {
    Context mContext = getCtx();
    if (mContext != null) {
      Intent intent = new Intent();
      intent.setClass(mContext, QQShareActivity.class);
      intent.putExtra("mobile_qq_doodle_image", uri);
      mContext.startActivity(intent);
    }
  }

  /**
   * Stops only when context or shareData is null. The image-only path overwrites shareData.comment
   * and shareData.imageUrl with mComment and the doodle image path before launching, so the
   * caller's object is changed.
   */
  protected void startSinaWeiboShareActivity(Context context, ShareData shareData,
      boolean onlyImage) {
    if (context == null || shareData == null) {
      return;
    }
    Intent intent = new Intent();
    intent.setClass(context, SinaWeiboShareActivity.class);
    // If a Weibo share screen is already in the task, this flag brings it back and closes the
    // activities above it.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (!onlyImage) {
      intent.putExtra("share_type", 0);
    } else {
      intent.putExtra("share_type", 2);
      shareData.comment = mComment;
      shareData.imageUrl = StoragePaths.DOO_IMAGE_FILE;
    }
    intent.putExtra("news_item", (Parcelable) mShareData.newsItem);
    intent.putExtra("share_data", shareData);
    Bundle bundle = new Bundle();
    bundle.putSerializable("share_data", shareData);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }

  /**
   * Empty hook, called when a WeChat launch has no Context; ShareDialog overrides it.
   */
  public void dismiss() {

  }

}
