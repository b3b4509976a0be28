/*
 * Exposes methods that a web page calls through a DSBridge JavaScript bridge: login, proxied HTTP
 * requests, user and device info, and sharing. Each bridge method reads the page's JSON argument
 * and answers through its CompletionHandler, mostly with a JSResInfo envelope (ret, msg, data)
 * serialized by fastjson and turned into a JSONObject by toJsonObject. Work that touches the UI,
 * such as the login screen, share panels and the progress dialog, is posted to the Android main
 * thread through one-item Observables, while HTTP calls go through ThreadHelper. Image sharing
 * keeps one RxBus subscription in shareSubscription and replaces it on each image share, so only
 * the latest page callback receives share results.
 */
package com.velbedex.jinri.module.login.h5;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.job.jobqueue.JobPriority;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.feed.ShareHelper;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.ShareInfo;
import com.velbedex.jinri.module.feed.view.ChannelH5Presenter;
import com.velbedex.jinri.module.h5.AppInfo;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.share.ShareManager;
import com.velbedex.jinri.module.share.model.ShareTypeBinding;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.io.StoragePaths;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    protected Context context;
    protected ChannelH5Presenter host;
    protected PublishSubject<String> resultSubject = PublishSubject.create();
    /**
     * Holds the RxBus subscription for the current image share; share replaces it each time so a
     * share result completes only the newest callback.
     */
    private Subscription shareSubscription;


    /**
     * Takes both the context and the host from the presenter. The context is later cast to
     * BaseActivity for link sharing, so the presenter's context has to be one.
     */
    public JsApi(ChannelH5Presenter parent) {
        context = parent.getContext();
        host = parent;
    }

    /**
     * If the holder already has an available user, it answers at once. Otherwise it opens the
     * login screen, and checkLogin answers once a login result event arrives.
     */
    @JavascriptInterface
    public void doLogin(Object objecj, final CompletionHandler<JSONObject> callback) {
        com.velbedex.jinri.module.login.model.UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        if (userInfo.isAvailable()) {
            callback.complete(toJsonObject(buildLoginInfoJson()));
        } else {
            // A one-element array makes the action run once, and subscribeOn places it on the main
            // thread, where the login activity is started.
            Observable.from(new Integer[1]).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    checkLogin(callback);
                }
            });
        }
    }

    /**
     * The argument must be a JSONObject with url, an optional data object and an optional method.
     * The method is uppercased: an empty method or POST selects buildPostRequest, and any other
     * value selects buildGetRequest. For example, "get" becomes "GET" and goes to the GET branch.
     */
    @JavascriptInterface
    public void request(Object object, final CompletionHandler<JSONObject> callback) {
        JSONObject json = (JSONObject) object;
        String url = json.optString("url");
        JSONObject params = json.optJSONObject("data");
        // A missing or non-object data value becomes an empty object, so both builders can iterate
        // keys without a null check.
        if (params == null) {
            params = new JSONObject();
        }
        String method = json.optString("method").toUpperCase();
        ObjectHttpRequest httpRequest;
        if (TextUtils.isEmpty(method) || "POST".equals(method.toUpperCase())) {
            httpRequest = buildPostRequest(url, params);
        } else {
            httpRequest = buildGetRequest(url, params);
        }
        // The callback runs when ThreadHelper finishes the request; onStart2 sends nothing to the
        // page.
        ThreadHelper.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onStart2(ObjectHttpRequest req) {
            }

            @Override
            public void onError2(ObjectHttpRequest req, HttpCode err, String errMsg) {
                // A failure is reported as ret -1 with the error text in msg and no data.
                JSResInfo<String> info = new JSResInfo<>();
                info.ret = -1;
                info.msg = errMsg;
                callback.complete(toJsonObject(JSON.toJSONString(info)));
            }

            @Override
            public void onSuccess(ObjectHttpRequest req, Object object) {
                // Both builders install a parser that returns the body unchanged, so object is the
                // response text. A body that is not a JSON object reaches the page as null through
                // toJsonObject.
                callback.complete(toJsonObject(object.toString()));
            }
        });
    }



    /**
     * Builds a multipart POST for the url. Every data value is stringified and the resulting map
     * is given to mergeGlobalHeaders.
     */
    ObjectHttpRequest buildPostRequest(String url, JSONObject params) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setSort("POST");
        request.setUrl(url);
        request.setListener(new Parser<String>() {
            @Override
            public String parse(String arg0) throws Exception {
                return arg0;
            }
        });
        HashMap<String, String> helpParams = new HashMap<>();
        Iterator<String> iter = params.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Values are converted with toString, so {"page":2} gives "2" and a nested object
            // gives its JSON text.
            helpParams.put(key, params.opt(key).toString());
        }
        request.mergeGlobalHeaders(helpParams);

        return request;
    }

    /**
     * Builds a GET whose data values become URL parameters. A trailing question mark is removed
     * first, so a url ending in "list?" becomes "list" before setUrlParams adds the query.
     */
    ObjectHttpRequest buildGetRequest(String url, JSONObject params) {
        ObjectHttpRequest request = new ObjectHttpRequest();
        request.setSort("GET");
        HashMap<String, String> helpParams = new HashMap<>();
        Iterator<String> iter = params.keys();
        if (url.endsWith("?")) {
            url = url.substring(0, url.length() - 1);
        }
        request.setListener(new Parser<String>() {
            @Override
            public String parse(String arg0) throws Exception {
                return arg0;
            }
        });
        while (iter.hasNext()) {
            String key = iter.next();
            helpParams.put(key, params.opt(key).toString());
        }
        request.setUrl(url);
        request.setUrlParams(helpParams);

        return request;
    }


    /**
     * Returns the same login envelope as doLogin, without opening the login screen when no user is
     * available.
     */
    @JavascriptInterface
    public void getLoginUserInfo(Object object, CompletionHandler<JSONObject> callback) {
        callback.complete(toJsonObject(buildLoginInfoJson()));
    }

    /**
     * When the holder's user is available, it sets ret 0 and fills openid from the uin, along with
     * avatar, nickname and user id. Otherwise it sets ret -1 and sends a UserInfo with no fields
     * set.
     */
    String buildLoginInfoJson() {
        com.velbedex.jinri.module.login.model.UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        JSResInfo<UserInfo> info = new JSResInfo<>();
        UserInfo data = new UserInfo();
        if (userInfo.isAvailable()) {
            info.ret = 0;
            data.openid = userInfo.getUin();
            data.head_url = userInfo.getHeader();
            data.nick = userInfo.getNickName();
            data.userid = userInfo.getUserId();
        } else  {
            info.ret = -1;
        }
        info.data = data;
        return JSON.toJSONString(info);
    }

    /**
     * Reports network type, device identifiers, version name and build code, screen size, device
     * model (in the mac field) and store name. The jailbreak flag is always "0". Numbers become
     * strings by concatenation with an empty string.
     */
    @JavascriptInterface
    public void getAppInfo(Object object, CompletionHandler<JSONObject> callback) {
        JSResInfo<AppInfo> info = new JSResInfo<>();
        AppInfo appInfo = new AppInfo.AppInfoBuilder()
                .withAccess(NetStatusReceiver.getNetworkDetail())
                .withAppuin(DeviceInfo.getImei())
                .withAppver(DeviceInfo.getVersionName())
                .withAppversion(DeviceInfo.getBuildCode()+"")
                .withMac(DisplayUtils.getDeviceModel())
                .withDevid(DeviceInfo.getAndroidId())
                .withScreenHeight(DisplayUtils.getScreenHeight()+"")
                .withScreenWidth(DisplayUtils.getScreenWidth()+"")
                .withStore(DisplayUtils.getStoreName())
                .withIsJailbreak("0")
                .build();
        info.ret = 0;
        info.data = appInfo;
        JSONObject result = null;
        try {
            // If the serialized text cannot be parsed, the exception is printed and complete
            // receives null.
            result = new JSONObject(JSON.toJSONString(info));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.complete(result);
    }


    @JavascriptInterface
    public void share(final Object obj, final CompletionHandler<JSONObject> callback) {
        final JsShareData data = parseShareData(obj);
        // Type 2 shares the image at imgUrl. Every other type, including 0 from a failed parse,
        // opens the link share panel.
        if (data.type == 2) {
            if (shareSubscription != null) {
                shareSubscription.unsubscribe();
            }
            // The subscription is made before the image load starts, so the outcome event of this
            // share is not missed.
            shareSubscription = RxBus.getInstance().toObservable(ShareTypeBinding.class).subscribe(
                    new Action1<ShareTypeBinding>() {
                        @Override
                        public void call(ShareTypeBinding shareTypeBinding) {
                            JSResInfo<String> info = new JSResInfo<>();
                            // Event 1 gives ret 0 with a success message, while 2 (failure) and 3
                            // (cancel) give ret -1. Any other event type leaves ret 0 and msg
                            // null.
                            switch (shareTypeBinding.eventType) {
                                case 1:
                                    info.ret = 0;
                                    info.msg = "分享成功";
                                    break;
                                case 2:
                                    info.ret = -1;
                                    info.msg = "分享失败";
                                    break;
                                case 3:
                                    info.ret = -1;
                                    info.msg = "取消";
                                    break;
                            }

                            JSONObject result = null;
                            try {
                                result = new JSONObject(JSON.toJSONString(info));
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                            callback.complete(result);
                        }
                    }
            );
            // Loads the image and opens the image share panel, and the RxBus events above report
            // the result.
            shareImageToWx(data);
        } else {
            // Link sharing builds a ShareInfo from the page fields on the main thread and opens
            // the activity's share panel.
            Observable.from(new Integer[]{1}).subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            // The cast needs the context to be a BaseActivity, which supplies the
                            // ShareManager used for link sharing.
                            ShareManager manager = ((BaseActivity)context).getShareManager();
                            RawFeedItem item = new RawFeedItem();
                            ShareInfo info = new ShareInfo();
                            info.title = data.title;
                            info.imgurl = data.imgUrl;
                            info.desc = data.content;
                            info.link = data.articleUrl;
                            // wb_desc is a fixed label, a space, and the article url.
                            info.wb_desc = "描述"+" "+data.articleUrl;
                            info.type = "picture";
                            item.share_info = info;


                            ShareHelper.shareFeed(manager, null, ShareHelper.buildShareItem(item.share_info), "tl_h5");
                            manager.showShareList(context, 118);
                        }
                    }
            );
        }
    }
    /**
     * Missing keys give empty strings and type 0. If obj is not a JSONObject, the cast throws, the
     * exception is printed and a JsShareData with default fields is returned.
     */
    private JsShareData parseShareData(Object obj) {
        JsShareData data = new JsShareData();
        try {
            JSONObject json = (JSONObject) obj;
            data.content = json.optString("content");
            data.title = json.optString("title");
            data.imgUrl = json.optString("imgUrl");
            data.articleUrl = json.optString("articleUrl");
            data.type = json.optInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Resolves imgUrl to a local file path with loadShareImage, then handles that path on the main
     * thread. onError does nothing, so a failed load shows no panel.
     */
    void shareImageToWx(final JsShareData data) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                loadShareImage(data.imgUrl, subscriber);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String string) {
                        hideLoadingDialog();
                        // The file path is stored in StoragePaths.DOO_IMAGE_FILE and passed to a
                        // new ShareManager, which then shows its panel for that file.
                        StoragePaths.DOO_IMAGE_FILE = string;
                        ShareManager manager = new ShareManager(context);
                        manager.setParams(null, null, string);
                        manager.showShareList(context, 123, 0);
                    }

                });
    }

    /**
     * A file already in the Fresco cache is emitted at once, without a progress dialog. Otherwise
     * progress is shown and ImageLoader2 loads from disk, emitting the resulting file path. A
     * cancel only hides the progress and emits nothing.
     */
    private void loadShareImage(String url, final Subscriber<? super String> subscriber) {
        String localImageFile = ImageFiles.getFrescoPath(url);
        if (localImageFile != null && fileExists(localImageFile)) {
            subscriber.onNext(localImageFile);
            subscriber.onCompleted();
        } else {
            showLoadingDialog();
            ImageLoader2.getInstance().loadFromDisk(url, ImageRequest.ImageType.DEFAULT, null, new ImageLoader() {
                @Override
                public void loadSized(ImageLoader2.ImageResult imageResult, int width, int height) {

                }

                @Override
                public void load(ImageLoader2.ImageResult imageResult) {
                    // onNext followed by onCompleted ends the stream after exactly one path.
                    subscriber.onNext(imageResult.getFilePath());
                    subscriber.onCompleted();
                }

                @Override
                public void cancel(ImageLoader2.ImageResult imageResult) {
                    hideLoadingDialog();
                }
            }, false, null, JobPriority.DEFAULT, true, false, false,
                    "gif_original_cache_tag");
        }
    }

    /**
     * Posts host.showProgress to the main thread, so this may be called from loader callbacks.
     */
    void showLoadingDialog() {
        Observable.from(new Integer[1]).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                host.showProgress();
            }
        });
    }

    /**
     * Posts host.hideProgress to the main thread. Both the cached-file path and the cancel path
     * end up here.
     */
    void hideLoadingDialog() {
        Observable.from(new Integer[1]).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                host.hideProgress();
            }
        });
    }

    public boolean fileExists(String localImageFile) {
        File file = new File(localImageFile);
        return file.exists();
    }

    //share model
    class JsShareData implements Serializable{
        private static final long serialVersionUID = 2314889700024668458L;
        public String content;
        public String title;
        public String imgUrl;
        public String articleUrl;
        /**
         * The value 2 selects image sharing in share; any other value selects link sharing.
         */
        public int type;
    }

    /**
     * Envelope for the replies built in this class: ret 0 means success and -1 failure, with an
     * optional message and payload.
     */
    class JSResInfo<T> implements Serializable {
        private static final long serialVersionUID = 1209483261805929464L;
        public int ret;
        public String msg;
        public T data;
    }

    /**
     * fastjson serializes public fields by name, so these field names are the keys the page reads.
     */
    class UserInfo implements Serializable{
        private static final long serialVersionUID = -1044711638239416008L;

        public String nick;
        public String head_url;
        public String openid;
        public String userid;
    }


    /**
     * Opens the login screen and answers when a LoginResultEvent arrives. Types 1, 2, 3 and 5 all
     * answer with buildLoginInfoJson, which still gives ret -1 if no user became available. Other
     * types do not complete the callback.
     */
    void checkLogin(final CompletionHandler<JSONObject> callback) {
        LoginActivity.launch(context, false).subscribe(new Action1<LoginResultEvent>() {
            @Override
            public void call(LoginResultEvent loginResultEvent) {
                switch (loginResultEvent.eventType) {
                    case 1:
                        callback.complete(toJsonObject(buildLoginInfoJson()));
                        break;
                    case 2:
                        callback.complete(toJsonObject(buildLoginInfoJson()));
                        break;
                    case 3:
                        callback.complete(toJsonObject(buildLoginInfoJson()));
                        break;
                    case 5:
                        callback.complete(toJsonObject(buildLoginInfoJson()));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns null when str is not JSON object text, for example an array or plain text. The
     * exception is only printed, and callers pass that null on to complete.
     */
    JSONObject toJsonObject(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
