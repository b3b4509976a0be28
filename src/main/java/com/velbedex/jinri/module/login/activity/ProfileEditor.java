/*
 * Lets an activity pick one image as a new avatar and submit it to the server together with an
 * optional nickname. The constructor subscribes to media-selection events on the RxBus, so a pick
 * made through openMediaPicker lands in imagePath and is reported to the listener. submitProfile
 * with type 1 uploads that image first when a path is set and then sends the returned image URL
 * and the nickname as user info; without a path it sends the user info alone. Results arrive on
 * the main thread and end in notifySuccess, which also rewrites the local user caches, or in
 * notifyFailed. unsubscribe should be called on exit to drop the bus subscription and any running
 * submit.
 */
package com.velbedex.jinri.module.login.activity;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.drawable.ScalingUtils;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;
import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.login.event.LoginActionEvent;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.pojo.UploadPicResult;
import com.velbedex.jinri.module.pubarticle.error.PubErrorCode;
import com.velbedex.jinri.module.pubarticle.error.PubException;
import com.velbedex.jinri.module.pubarticle.request.ResultConverter;
import com.velbedex.jinri.module.pubarticle.request.SubscriberCallback;
import com.velbedex.jinri.module.upload.PicUploader;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.FileUtils;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 用户资料编辑器
 * 可选择性的更新用户头像以及昵称
 * 调用方法为：
 * 1、构建, 如 ProfileEditor profileEditor = new ProfileEditor(activity);
 * 2、设置监听器(可选，如果需要监听资料更新进度以及结果) setListener
 * 3、提交 submitProfile
 * 4、退出时 unsubscribe
 */
public class ProfileEditor {

    /**
     * Used to start the media picker and to load the placeholder drawable for local avatars.
     */
    protected Activity activity;
    /**
     * Bus subscription made in the constructor; unsubscribe cancels it and sets it to null, after
     * which it is never recreated.
     */
    protected Subscription subscription;
    /**
     * The running submit request, cancelled by unsubscribe().
     */
    protected Subscription submitSubscription;
    // 修改类型，仅为 1 时提交更新
    protected int type;
    /**
     * Optional; every callback site checks for null, so leaving it unset only silences progress
     * and results.
     */
    protected ProfileListener listener;
    /**
     * Local path of the last picked image, written only by the bus subscriber and read by
     * submitProfile; null or empty means the avatar is not changed.
     */
    protected String imagePath;
    /**
     * Nickname from the latest submitProfile call.
     */
    protected String nickName;
    /**
     * onStateChanged is called synchronously at the start of each submit; onSubmitted and
     * onSubmitFailed run on the main thread with the type stored by the latest submitProfile;
     * onImagePathChanged fires once per new, different pick.
     */
    public interface ProfileListener {
        void onStateChanged(int type);
        void onSubmitted(int type, ProfileUpdate profile);
        void onSubmitFailed(int mType);
        void onImagePathChanged(String path);
    }

    /**
     * Subscribing here means picks are caught as soon as the editor exists; any MediaListEvent
     * posted on the bus while subscribed is handled, not only those from this editor's picker.
     */
    public ProfileEditor(Activity activity) {
        this.activity = activity;
        subscribeMediaSelected();
    }

    /**
     * Can be swapped at any time; each callback uses whatever listener is set when it fires.
     */
    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for a single image, camera allowed. The result does not return here: it arrives later
     * as a MediaListEvent, handled by subscribeMediaSelected.
     */
    protected void openMediaPicker() {
        MediaPicker.Builder mediaPicker = MediaPicker.with(activity);
        mediaPicker.setMaxCount(1)
                .setMediaType(MediaPicker.MODE_IMAGE)
                .setShowCamera(true)
                .start();
    }

    /**
     * 订阅图片选择结果事件
     */
    private void subscribeMediaSelected(){
        // The filter lets through only events whose first media item exists and has a non-empty
        // path, so the subscriber below can read get(0) without further checks.
        subscription = RxBus.getInstance().toObservable(MediaListEvent.class).filter(new Func1() {
                    @Override
                    public Object call(Object event) {
                        MediaListEvent e = (MediaListEvent) event;
                        return e != null && e.getMediaList() != null && e.getMediaList().size() > 0
                                && e.getMediaList().get(0) != null
                                && !TextUtils.isEmpty(e.getMediaList().get(0).getPath());
                    }
                }).subscribe(new Action1() {
                    @Override
                    public void call(Object event){
                        MediaListEvent mediaListEvent = (MediaListEvent) event;
                        String path = mediaListEvent.getMediaList().get(0).getPath();
                        // Picking the same image again does not notify the listener; picking one
                        // path twice fires onImagePathChanged only once.
                        if (!TextUtils.isEmpty(path) && !path.equals(imagePath)) {
                            imagePath = path;
                            if (listener != null) {
                                listener.onImagePathChanged(imagePath);
                            }
                        }
                    }
                });
    }

    /**
     * After the first call, repeated calls only cancel a running submit. Nothing subscribes again,
     * so later picks no longer change imagePath.
     */
    public void unsubscribe() {
        // Clearing the field after the first call makes later calls skip this block.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Stops the running upload and update chain started by submitProfile.
        if (submitSubscription != null) {
            submitSubscription.unsubscribe();
            submitSubscription = null;
        }
    }

    /**
     * 根据是本地还是远程调用加载用户的头像
     * @param ai 头像图片控件
     * @param imagePath 头像url或者path
     */
    public void loadAvatar(AsyncImageView ai, String imagePath){
        // Any value starting with "http", which includes https, is loaded from the network;
        // everything else is treated as a local file path.
        if(imagePath != null && imagePath.startsWith("http")){
            ai.setUrl(ImageRequestBuilder2
                    .forSource(imagePath, null, null, -1)
                    .build2());
        }else{
            loadLocalAvatar(ai, imagePath);
        }
    }

    /**
     * 加载AsyncImageview本地头像
     */
    public void loadLocalAvatar(AsyncImageView ai, String imagePath) {
        // The hierarchy is built only when the view has none, so one set earlier is kept;
        // placeholder and image are both center-cropped.
        if (ai.getHierarchy() == null) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(Application.getInstance().getResources());
            builder.setPlaceholderImage(activity.getResources().getDrawable(R.drawable.comment_head_normal), ScalingUtils.ScaleType.CENTER_CROP);
            builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            ai.setHierarchy(builder.build());
        }

        // The local path is wrapped in a file-scheme URI for the image pipeline.
        Uri uri = new Uri.Builder().scheme("file")
                .path(imagePath).build();
        // Circle rounding is set on the request itself.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setLocalThumbnailPreviewsEnabled(true)
                .setRoundingParams(roundingParams)
                .build();
        // Passing the view's current controller lets the builder reuse it for the new request.
        ai.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(ai.getController())
                .build());
    }

    /**
     * 上传图片
     */
    protected Observable<UploadPicResult> uploadPic(final String localPicPath){
        // The upload starts only on subscription; submitProfile subscribes on the io scheduler, so
        // the file check and request are made there.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                final Subscriber<? super UploadPicResult> subscriber = (Subscriber) o;
                // An invalid file fails at once with VALID_LOCAL_PIC, which submitProfile turns
                // into notifyFailed.
                if (FileUtils.isValidFile(localPicPath)) {
                    final ObjectHttpRequest request = PicUploader.uploadPic(localPicPath, "file", "pic");
                    request.setEnabled(false);
                    request.addUrlParam("uploadtype","1");
                    ThreadHelper.sendRequest(request, new SubscriberCallback(subscriber, new ResultConverter() {
                        @Override
                        public UploadPicResult convert(ObjectHttpRequest request, Object result) {
                            UploadPicResult picResult = (UploadPicResult) result;
                            // The result's mLocalPicPath is taken from the request's file URL; the
                            // cast assumes PicUploader returns a MultipartHttpRequest.
                            picResult.mLocalPicPath = ((MultipartHttpRequest)request).getFileUrl();
                            return picResult;
                        }
                    }));
                } else {
                    subscriber.onError(PubException.build(PubErrorCode.VALID_LOCAL_PIC));
                }
            }
        });
    }

    /**
     * 更新用户信息到后台
     **/
    private Observable<ModifyUserInfoRespInfo> updateUserInfo(final ProfileUpdate profile) {
        // Deferred like uploadPic: nothing is sent until subscription.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                final Subscriber<? super ModifyUserInfoRespInfo> subscriber = (Subscriber) o;

                String url = "https://www.api-host.example/biz_nyg/nyg/user/updateUserHeadImg";

                // Sent as a multipart POST, but the user data travels in headers: the user id
                // under uid and the whole user record as JSON under user_info.
                MultipartHttpRequest request = new MultipartHttpRequest();
                request.setSort("POST");
                request.setUrl(url);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("uid", UserCenterManager.getInstance().getUserId());
                // Only the clone is edited here; notifySuccess writes the local cache through
                // updateLocalUserInfo.
                RawUserInfo rawUserInfo = RawUserInfo.clone(UserCenterManager.getInstance().getRawUserInfo());
                // Empty fields keep the clone's current value, so a nickname-only update resends
                // the existing avatar URL and an avatar-only update resends the existing nickname.
                if (!TextUtils.isEmpty(profile.nickName)) {
                    rawUserInfo.nick_name = profile.nickName;
                }

                if (!TextUtils.isEmpty(profile.avatarUrl)) {
                    rawUserInfo.header = profile.avatarUrl;
                }
                headers.put("user_info", JSON.toJSONString(rawUserInfo));
                request.mergeGlobalHeaders(headers);
                // The parser turns the response body into ModifyUserInfoRespInfo, so the converter
                // below only needs a cast.
                request.setParser(new Parser() {
                    @Override
                    public Object parse(String result) throws Exception {
                        return JSON.parseObject(result, ModifyUserInfoRespInfo.class);
                    }
                });

                ThreadHelper.sendRequest(request, new SubscriberCallback(subscriber,
                        new ResultConverter() {
                            @Override
                            public ModifyUserInfoRespInfo convert(ObjectHttpRequest request, Object result) {
                                return (ModifyUserInfoRespInfo) result;
                            }
                        })
                );
            }
        });
    }

    /**
     * 提交资料，根据不同更新类型进行更新
     */
    protected void submitProfile(int mdfType, String nickname) {
        // Captured by the callbacks below; avatarUrl is filled only after an upload succeeds,
        // otherwise it stays null.
        final ProfileUpdate profileUpdate = new ProfileUpdate();
        // Fired before type is stored and for every mdfType, even ones that send nothing.
        if (listener != null) {
            listener.onStateChanged(mdfType);
        }
        // Stored because notifySuccess and notifyFailed report this field; a second submit before
        // the first ends overwrites it, so callbacks from the first then report the second's type.
        type = mdfType;
        nickName = nickname;
        profileUpdate.nickName = nickName;

        // Any other type stops here: only onStateChanged has been called, and neither success nor
        // failure follows.
        if (type == 1) {
            if (!TextUtils.isEmpty(imagePath)) {
                // flatMap chains the two requests: the user info update starts only after the
                // upload emits its result.
                submitSubscription = uploadPic(imagePath).flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        Observable observable = null;
                        UploadPicResult result = (UploadPicResult)o;
                        // A successful upload puts its image URL into the update; a failed or
                        // missing result becomes an error so the subscriber's onError reports
                        // failure.
                        if(result != null && result.isSuccess()) {
                            profileUpdate.avatarUrl = result.img;
                            observable = updateUserInfo(profileUpdate);
                        }else{
                            observable = Observable.error(new Exception());
                        }
                        return observable;
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    // Any error in either step, such as an invalid file, a failed upload or a
                    // network error, ends in notifyFailed.
                    @Override
                    public void onError(Throwable e) {
                        notifyFailed();
                    }

                    @Override
                    public void onNext(Object result) {
                        onResult((ModifyUserInfoRespInfo)result);
                    }

                    private void onResult(ModifyUserInfoRespInfo result) {
                        // A reply that parses but is not successful also counts as a failure.
                        if(result != null && result.isSuccess()){
                            notifySuccess(profileUpdate);
                        }else {
                            notifyFailed();
                        }
                    }
                });
            }
            else {
                // No picked image: only the user info is sent, with avatarUrl null, so the cloned
                // record keeps its old avatar.
                submitSubscription = updateUserInfo(profileUpdate).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyFailed();
                    }

                    @Override
                    public void onNext(Object result) {
                        onResult((ModifyUserInfoRespInfo)result);
                    }

                    private void onResult(ModifyUserInfoRespInfo result) {
                        if(result != null && result.isSuccess()){
                            notifySuccess(profileUpdate);
                        }
                        else {
                            notifyFailed();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports the stored type to the listener and posts a LoginActionEvent with event type 2;
     * success posts 1 instead.
     */
    protected void notifyFailed() {
        if (listener != null) {
            listener.onSubmitFailed(type);
        }
        RxBus.getInstance().post(new LoginActionEvent(getClass(), 2));
    }

    protected void notifySuccess(final ProfileUpdate profileUpdate) {
        // The caches are updated before the listener and bus are told, so both already read the
        // new avatar and nickname.
        updateLocalUserInfo(profileUpdate.avatarUrl, profileUpdate.nickName);
        if (listener != null) {
            listener.onSubmitted(type, profileUpdate);
        }
        RxBus.getInstance().post(new LoginActionEvent(getClass(), 1));
    }
    /**
     * 更新本地用户信息缓存
     */
    public static void updateLocalUserInfo(String avatarUrl, String nickName){
        //同步昵称和头像信息到本地缓存
        RawUserInfo rawUserInfo = UserCenterManager.getInstance().getRawUserInfo();
        // Each field is written only when non-empty, so a nickname-only update leaves the cached
        // avatar untouched; the raw record is then saved through UserCenterManager.
        if (!TextUtils.isEmpty(avatarUrl)) {
            rawUserInfo.header = avatarUrl;
        }
        if (!TextUtils.isEmpty(nickName)) {
            rawUserInfo.nick_name = nickName;
        }
        UserCenterManager.getInstance().setRawUserInfo(rawUserInfo);
        UserCenterManager.getInstance().saveUserInfo();

        //同步昵称和头像信息到本地缓存
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        // UserInfoHolder.getUserInfo never returns null, falling back to an empty QQUserInfo, and
        // setUserInfo persists the edited object to the cache matching its class.
        if (!TextUtils.isEmpty(avatarUrl)) {
            userInfo.setHeadurl(avatarUrl);
        }
        if (!TextUtils.isEmpty(nickName)) {
            userInfo.setName(nickName);
        }
        UserInfoHolder.getInstance().setUserInfo(userInfo);
    }

}
