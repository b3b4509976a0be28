/*
 * Runs the whole publish of one text-and-picture article as one Rx chain. The article is first
 * saved to the local database. Each picture not yet uploaded is then uploaded, its URL is written
 * into the article, and the article is saved again. After that the text request is sent. The work
 * runs on the io scheduler and the results arrive on the Android main thread. On success the saved
 * copy is removed and LatestArticleSyncManager is told. Errors and unsuccessful results end in
 * finishPublishProgress with false. One shared instance is reached through getInstance.
 */
package com.velbedex.jinri.module.pubarticle;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.b.LogHelper;
import com.velbedex.jinri.R;
import com.velbedex.jinri.module.pojo.UploadPicResult;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.jinri.module.pubarticle.error.PubErrorCode;
import com.velbedex.jinri.module.pubarticle.error.PubException;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.jinri.module.pubarticle.request.PublishTextRequest;
import com.velbedex.jinri.module.pubarticle.request.ResultConverter;
import com.velbedex.jinri.module.pubarticle.request.SubscriberCallback;
import com.velbedex.jinri.module.pubarticle.upload.PublishArticleResult;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

/**
 * 文章发表管理者对象，用于统一管理和发表文章
 *
 */
public class PubArticlePublisher extends PubArticleBase {

    private static final PubArticlePublisher instance = new PubArticlePublisher();

    public static PubArticlePublisher getInstance() {
        return instance;
    }

    private PubArticlePublisher() {
    }

    public void publish(final TextPicArticle article) {
        if (null == article) {
            return;
        }
        // A null article or a missing network stops here, before anything is saved. Only the
        // network case shows a toast.
        if (!NetStatusReceiver.isNetworkAvailable()) {
            TipsToast.getInstance().showText(Application.getInstance().getString(R.string.network_error));
            return;
        }

        PubArticleDbManager.getInstance()
                .saveItemAsync(article)
                .map(new Func1<TextPicArticle, List<Observable<UploadPicResult>>>() {
                    @Override
                    public List<Observable<UploadPicResult>> call(TextPicArticle item) {
                        // Reads the captured article, not the item emitted by the save. Its
                        // pending picture list sets how many uploads run.
                        List<String> unCompletePics = article.getUnCompletePics();
                        ArrayList<Observable<UploadPicResult>> results = new ArrayList<>();
                        for (String pic : unCompletePics) {
                            results.add(uploadPic(pic));
                        }
                        return results;
                    }
                })
                .flatMap(new Func1<List<Observable<UploadPicResult>>, Observable<TextPicArticle>>() {
                    @Override
                    public Observable<TextPicArticle> call(List<Observable<UploadPicResult>> results) {
                        // With no pending pictures, for example a text-only article, the upload
                        // step is skipped and the article goes straight on.
                        return results.isEmpty() ? Observable.just(article) : mergeUploadResults(article, results);
                    }
                })
                .filter(accountAndNetworkFilter())
                .flatMap(new Func1<TextPicArticle, Observable<PublishArticleResult>>() {
                    @Override
                    public Observable<PublishArticleResult> call(TextPicArticle item) {
                        return publishArticle(article);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        notifyPublishStart(article);
                    }
                })
                .subscribe(new Subscriber<PublishArticleResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // A null error skips logging and toasts and only finishes the progress as
                        // failed.
                        if (null == ex) {
                            finishPublishProgress(article, false);
                        } else {
                            LogHelper.logDebug("Publish", "publish fail", ex);
                            if (ex instanceof PubException) {
                                PubException e = (PubException) ex;
                                // A PubException shows its text only when handleLoginError returns
                                // false and the display is available. Any other exception shows
                                // nothing but is still logged.
                                if (!handleLoginError(e) && DisplayUtils.isDisplayAvailable()) {
                                    TipsToast.getInstance().showError(e.getErroString());
                                }
                            }
                            finishPublishProgress(article, false);
                        }
                    }

                    @Override
                    public void onNext(PublishArticleResult result) {
                        // There are three outcomes: success shows a toast and cleans up,
                        // isAccountLoginValid shows the relogin toast, and any other result just
                        // finishes as failed.
                        if (result.isSuccess()) {
                            showPublishSuccess(result);
                            PubArticleDbManager.getInstance().removeItemAsync(article);
                            LatestArticleSyncManager.getInstance().onPublishResult(article.mUin, result);
                            finishPublishProgress(article, true);
                        } else if (result.isAccountLoginValid()) {
                            showReloginToast();
                            finishPublishProgress(article, false);
                        } else {
                            finishPublishProgress(article, false);
                        }
                    }
                });
    }

    private Observable<TextPicArticle> mergeUploadResults(final TextPicArticle article,
                                                           List<Observable<UploadPicResult>> results) {
        // zip waits for one result from every upload and emits them together in input order. An
        // error from any single upload errors the whole zip, and the chain goes to onError.
        return Observable.zip(results, new FuncN<List<UploadPicResult>>() {
            @Override
            public List<UploadPicResult> call(Object... args) {
                ArrayList<UploadPicResult> results = new ArrayList<>();
                for (Object arg : args) {
                    results.add((UploadPicResult) arg);
                }
                return results;
            }
        }).flatMap(new Func1<List<UploadPicResult>, Observable<TextPicArticle>>() {
            @Override
            public Observable<TextPicArticle> call(List<UploadPicResult> picResults) {
                // Progress is set to 50 once every upload has returned, before the results are
                // checked.
                updatePublishProgress(article, 50);
                for (UploadPicResult result : picResults) {
                    // The first failed result returns an error at once. URLs already put into
                    // mPicUrlMap by earlier results stay in memory, but updateItemAsync is not
                    // called.
                    if (!result.isSuccess()) {
                        return Observable.error(result.isAccountValid() ? PubException.build(
                                PubErrorCode.ACCOUNT_LOGIN_VALID)
                                : PubException.build(PubErrorCode.UPLOAD_PIC_FAILURE));
                    }
                    // Only the first URL of each result is kept, keyed by its local path. For
                    // example, a result for a.jpg with two URLs stores just urls[0] under a.jpg.
                    article.mPicUrlMap.put(result.mLocalPicPath, result.getUrls()[0]);
                }
                // The updated article is saved again, and that save's emission carries the chain
                // on to the text request.
                return PubArticleDbManager.getInstance().updateItemAsync(article);
            }
        });
    }

    private Observable<PublishArticleResult> publishArticle(final TextPicArticle article) {
        return Observable.create(new Observable.OnSubscribe<PublishArticleResult>() {
            @Override
            public void call(Subscriber<? super PublishArticleResult> subscriber) {
                // Any picture still pending at this point fails the publish with
                // UPLOAD_PIC_FAILURE, and no request is sent.
                if (!article.getUnCompletePics().isEmpty()) {
                    subscriber.onError(PubException.build(PubErrorCode.UPLOAD_PIC_FAILURE));
                    return;
                }
                // SubscriberCallback feeds the request's response to the subscriber through the
                // converter, which only casts the response object.
                ThreadHelper.sendRequest(new PublishTextRequest(article),
                        new SubscriberCallback<PublishArticleResult>(subscriber, new ResultConverter() {
                            @Override
                            public PublishArticleResult convert(ObjectHttpRequest request, Object result) {
                                return (PublishArticleResult) result;
                            }
                        }));
            }
        });
    }

    private void showPublishSuccess(PublishArticleResult result) {
        TipsToast.getInstance().showSuccess(Application.getInstance().getString(R.string.pub_article_success));
    }
}
