/*
 * Fetches the newest article for a feed id that a publish just produced, then either hands it to
 * the feed list or records it for a later retry. onPublishResult starts fetchLatestArticle, which
 * sends its request only when subscribed and runs it on the io scheduler. The outcome arrives on
 * the main thread. There, a successful result for the still-logged-in account is posted on RxBus
 * as FeedListParams. A failed result, a changed account or a stream error adds a failure item to
 * PubArticleDbManager instead. A single eagerly created instance is shared through getInstance.
 */
package com.velbedex.jinri.module.pubarticle;

import android.text.TextUtils;

import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.pubarticle.db.LatestArticleFailureSaveInfo;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.jinri.module.pubarticle.event.FeedListParams;
import com.velbedex.jinri.module.pubarticle.request.LatestArticleRequest;
import com.velbedex.jinri.module.pubarticle.request.ResultConverter;
import com.velbedex.jinri.module.pubarticle.request.SubscriberCallback;
import com.velbedex.jinri.module.pubarticle.upload.GetLatestArticleResult;
import com.velbedex.jinri.module.pubarticle.upload.PublishArticleResult;
import com.velbedex.jinri.thread.ThreadHelper;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 发文完成后的最新文章同步处理。
 *
 * <pre>1，封装了发文结果的最新文章获取与处理(成功时进行列表同步，失败时存储到数据库)</pre>
 */

public class LatestArticleSyncManager {

    /**
     * Created when the class loads, so every getInstance call returns this same object and the
     * private constructor cannot be reached from outside.
     */
    private static final LatestArticleSyncManager INSTANCE = new LatestArticleSyncManager();

    public static LatestArticleSyncManager getInstance() {
        return INSTANCE;
    }

    private LatestArticleSyncManager() {
    }

    /**
     * True only when a logged-in user is available and its uin equals accountUid exactly; if no
     * user is available, the result is false whatever accountUid holds.
     */
    private boolean isCurrentUser(String accountUid) {
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        return userInfo.isAvailable() && userInfo.getUin().equals(accountUid);
    }

    /**
     * 发文结果处理，用于列表同步。
     *
     * @param pubResult 待处理的发文结果。
     */
    public void onPublishResult(final String accountUid, final PublishArticleResult pubResult) {
        // Acts only on a successful result with a non-empty feed id. Any later failure is saved to the
        // PubArticleDbManager failure list under accountUid and the article id.
        if (pubResult != null && pubResult.isSuccess() && !TextUtils.isEmpty(pubResult.getFeedId())) {
            // Nothing in this chain runs until subscribe below. The request then goes out on the
            // io scheduler, and onNext and onError are delivered on the Android main thread.
            fetchLatestArticle(pubResult.getFeedId()).doOnNext(new Action1<GetLatestArticleResult>() {
                @Override
                public void call(GetLatestArticleResult result) {
                    if (result.isSuccess()) {
                    }
                }
            })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetLatestArticleResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // A stream error, for example from the request callback, is stored the same
                    // way as a failed result, so the article can still be synced later.
                    pubResultSaveFailure();
                }

                @Override
                public void onNext(GetLatestArticleResult result) {
                    if (result.isSuccess()) {
                        // The account is checked again here because the user may have switched
                        // accounts while the request was running. The list of another account is
                        // never pushed into the current feed; it is saved under its own
                        // accountUid.
                        if (isCurrentUser(accountUid)) {
                            // The event is tagged with this manager's class and carries the news
                            // list returned for the single feed id.
                            RxBus.getInstance().post(new FeedListParams(LatestArticleSyncManager.this.getClass(), result.getNewslist()));
                        } else {
                            pubResultSaveFailure();
                        }
                    } else {
                        pubResultSaveFailure();
                    }
                }

                private void pubResultSaveFailure() {
                    // The stored key pairs the publishing account with pubResult's data id, not
                    // the feed id used for the request.
                    PubArticleDbManager.getInstance()
                            .addFailure(new LatestArticleFailureSaveInfo.FailureItem(accountUid, pubResult.getData().id));
                }
            });
        }
    }



    /**
     * 获取最新文章。
     *
     * @param feedIds 发文生成的ids。
     * @return 获取最新文章的操作句柄。
     */
    private Observable<GetLatestArticleResult> fetchLatestArticle(final String... feedIds) {
        // Observable.create defers all work to subscription time, so each subscription sends its
        // own request.
        return Observable.create(new Observable.OnSubscribe<GetLatestArticleResult>() {
            @Override
            public void call(Subscriber<? super GetLatestArticleResult> subscribe) {
                // onPublishResult passes exactly one feed id, so the list here has a single
                // element.
                List<String> feedIdList = Arrays.asList(feedIds);
                LatestArticleRequest request = new LatestArticleRequest().
                        setFeedIds(feedIdList);

                // ThreadHelper sends the request and SubscriberCallback reports back to this
                // subscriber. The converter only casts the raw response to GetLatestArticleResult
                // and passes a null response through as null.
                ThreadHelper.sendRequest(request,
                        new SubscriberCallback<GetLatestArticleResult>(subscribe, new ResultConverter() {
                            @Override
                            public GetLatestArticleResult convert(ObjectHttpRequest request, Object o) {
                                return o != null ? (GetLatestArticleResult) o : null;
                            }
                        }));
            }
        });
    }
}
