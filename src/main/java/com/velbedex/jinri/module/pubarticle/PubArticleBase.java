/*
 * Shared helpers for publishing articles, kept in a base class for subclasses. It wraps a picture
 * upload in a lazy Observable and sends progress and finish notices to PublishStateManager. It
 * also offers a filter that stops a stream when the network is down or the article belongs to
 * another account, and it handles the expired-login error with a toast. isOtherAccount underlies
 * the filter and every progress method, so notices and uploads for an article of a different or
 * logged-out account are suppressed or turned into errors.
 */
package com.velbedex.jinri.module.pubarticle;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.jinri.R;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.pojo.UploadPicResult;
import com.velbedex.jinri.module.pubarticle.error.PubErrorCode;
import com.velbedex.jinri.module.pubarticle.error.PubException;
import com.velbedex.jinri.module.pubarticle.pojo.PubArticleItem;
import com.velbedex.jinri.module.pubarticle.request.ResultConverter;
import com.velbedex.jinri.module.pubarticle.request.SubscriberCallback;
import com.velbedex.jinri.module.upload.PicUploader;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 发文基类：持有常用的通用方法（封装预处理，转换，异常处理等常用方法）
 * <pre>1，封装了上传图片到服务器的操作</pre>
 * <pre>2，封装了登录态过期的处理、封装了登录异常和网络异常的处理</pre>
 * <pre>3，封装了与账号相关的UI转换方法</pre>
 */
public class PubArticleBase {
    /**
     * 上传图片到服务器。
     * 上传前检查图片是否存在。
     *
     * @param localPath 待上传图片的本地路径。
     * @return 上传图片的操作句柄。
     */
    protected Observable<UploadPicResult> uploadPic(final String localPath) {
        // The file check and upload run only when the Observable is subscribed, and the result
        // comes through the subscriber rather than a return value.
        return Observable.create(new Observable.OnSubscribe<UploadPicResult>() {
            @Override
            public void call(Subscriber<? super UploadPicResult> subscriber) {
                // A missing file never reaches the network; the subscriber gets onError with
                // VALID_LOCAL_PIC.
                if (FileUtils.fileExists(localPath)) {
                    // The upload is sent as a form part named "file" under type "pic", with
                    // uploadtype=1 added to the URL.
                    ObjectHttpRequest request = PicUploader.uploadPic(localPath, "file", "pic");
                    request.setEnabled(false);
                    request.addUrlParam("uploadtype", "1");
                    ThreadHelper.sendRequest(request, new SubscriberCallback<UploadPicResult>(subscriber, new
                            ResultConverter() {
                        @Override
                        public UploadPicResult convert(ObjectHttpRequest request, Object result) {
                            // The converter casts the request to MultipartHttpRequest to read back
                            // the uploaded file's path, so it relies on PicUploader building a
                            // multipart request. That path is stored in mLocalPicPath, which lets
                            // callers match the result to the local picture.
                            UploadPicResult uploadPicResult = (UploadPicResult) result;
                            uploadPicResult.mLocalPicPath = ((MultipartHttpRequest) request).getFileUrl();
                            return uploadPicResult;

                        }
                    }));
                } else {
                    subscriber.onError(PubException.build(PubErrorCode.VALID_LOCAL_PIC));
                }
            }
        });
    }

    /**
     * 开始一篇文章的发布，触发页面进度通知
     *
     * @param pubArticle 待发布的文章item
     */
    protected void notifyPublishStart(PubArticleItem pubArticle) {
        // Start and a first progress of 10 are sent only for the current account. For another
        // account's article, no UI notice is sent at all.
        if (!isOtherAccount(pubArticle)) {
            PublishStateManager.getInstance().notifyStart();
            PublishStateManager.getInstance().notifyProgress(10);
        }
    }

    /**
     * 更新一篇文章的发布进度，触发页面进度通知
     *
     * @param pubArticle 待发布的文章item
     * @param progress   待更新的进度
     */
    protected void updatePublishProgress(PubArticleItem pubArticle, int progress) {
        if (!isOtherAccount(pubArticle)) {
            PublishStateManager.getInstance().notifyProgress(progress);
        }
    }

    /**
     * 更新一篇文章的发布进度，触发页面进度通知
     *
     * @param pubArticle      待发布的文章item
     * @param publishSuccessed 是否发布成功
     */
    protected void finishPublishProgress(PubArticleItem pubArticle, boolean publishSuccessed) {
        if (!isOtherAccount(pubArticle)) {
            if (publishSuccessed) {
                // On success the bar is pushed to 100 before the success notice, so the page sees
                // full progress first. On failure only the failure notice is sent.
                updatePublishProgress(pubArticle, 100);
                PublishStateManager.getInstance().notifySuccess();
            } else {
                PublishStateManager.getInstance().notifyFailure();
            }
        }
    }

    /**
     * 账号过滤器，用于过滤非当前账号的发文操作。
     *
     * @return 账号过滤器。
     */
    protected <T extends PubArticleItem> Func1<T, Boolean> accountAndNetworkFilter() {
        // This filter never actually returns false. Exceptions.propagate throws, so a failing
        // check ends the stream in onError with the PubException, and only a passing check returns
        // true.
        return new Func1<T, Boolean>() {
            @Override
            public Boolean call(T pubArticle) {
                boolean success = false;
                // The network is checked before the account, so when offline the error is
                // NETWORK_NOT_AVALIABLE even if the account also changed.
                if (NetStatusReceiver.isNetworkAvailable()) {
                    if (isOtherAccount(pubArticle)) {
                        rx.exceptions.Exceptions.propagate(PubException.build
                                (PubErrorCode.ACCOUNT_CHANGED));
                    } else {
                        success = true;
                    }
                } else {
                    rx.exceptions.Exceptions.propagate(PubException.build
                            (PubErrorCode.NETWORK_NOT_AVALIABLE));
                }
                return success;
            }
        };
    }

    /**
     * 处理登录态异常。
     *
     * @param pubException 异常信息。
     */
    protected boolean handleLoginError(PubException pubException) {
        // Only ACCOUNT_LOGIN_VALID is handled, by showing the relogin toast. True tells the caller
        // the error is consumed; null or any other code returns false and leaves it to the caller.
        if (pubException != null && pubException.getErrorCode() == PubErrorCode.ACCOUNT_LOGIN_VALID) {
            showReloginToast();
            return true;
        }
        return false;
    }

    /**
     * 提示用户需要登录。
     */
    protected void showReloginToast() {
        TipsToast.getInstance().showError(Application.getInstance().getString(R.string.need_relogin));
    }

    /**
     * 判断操作的账号是否为其他账号。
     *
     * @param pubArticle 待发布的文章item。
     * @return 操作是否属于其他账号。
     */
    protected boolean isOtherAccount(PubArticleItem pubArticle) {
        // A null item counts as another account. So does any item when no user is available, or
        // when the item's uin differs from the current user's uin.
        if (pubArticle != null) {
            UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
            return !(userInfo.isAvailable() && userInfo.getUin().equals(pubArticle.getUin()));
        }
        return true;
    }
}
