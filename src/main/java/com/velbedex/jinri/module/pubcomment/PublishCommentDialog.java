/*
 * A bottom-anchored dialog fragment collects a comment or a reply, optionally with one picked
 * image, and hands it to PubCommentManager for sending. Arguments are read once the host activity
 * exists. After that the views are bound, any draft saved for the same item and publish type is
 * restored, and the listeners are attached. Send-button state is recomputed after each text change
 * and after an image finishes decoding on a worker thread; the decoded result reaches the main
 * thread through a Handler that holds only a weak reference. Every dismissal saves or clears the
 * draft. Login and media results come back through onActivityResult and RxBus events.
 */
package com.velbedex.jinri.module.pubcomment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.R;
import com.velbedex.jinri.comment.view.PublishEditText;
import com.velbedex.jinri.comment.view.PublishRootLayout;
import com.velbedex.jinri.common.lifecycle.RxDialogFragment;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.pojo.Comment;
import com.velbedex.jinri.module.pojo.Draft;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.pojo.LocationItem;
import com.velbedex.jinri.module.pojo.PublishHelperObject;
import com.velbedex.jinri.module.pubarticle.event.LocalMediaParams;
import com.velbedex.jinri.module.pubarticle.emotion.EmotionPanelViewInDialog;
import com.velbedex.jinri.prefs.UploadImagePrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.lang.ref.WeakReference;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * It is shown through the static helpers or the overridden show methods, which notify the listener
 * before the add transaction is committed.
 */
public class PublishCommentDialog extends RxDialogFragment implements View.OnClickListener {
    /**
     * This is set from the parcelable argument. When present, it supplies itemId and the fallback
     * commentId.
     */
    Item item = null;
    String draftText;
    int urlOffset = 0;
    String channel = "";
    String requestId = "";

    String draftTitle = "";

    RelativeLayout writingCommentLayout;
    LinearLayout inputBox = null;
    PublishEditText inputEditText = null;
    PublishRootLayout rootLayout;

    private EmotionPanelViewInDialog emotionPanel;
    protected PublishHelperObject publishHelper;

    private String replyId;
    private boolean isFromVideoDetail = false;
    private String videoDetailAlgo = "";

    private ActivityStack activityStack;

    private boolean isSending;
    private boolean isSendDisabled = false;

    /**
     * When true, the writing area is hidden and the send button follows only hasPhoto.
     */
    private boolean isInputHidden = false;

    /**
     * This comes from the arguments and is passed unchanged to sendComment in doPublish.
     */
    protected boolean commentNumPlus = false;

    /**
     * This is set back to true by MSG_READY, which is posted 500 ms after most activity results.
     */
    private boolean isReady = true;

    private GestureDetector gestureDetector;

    public static boolean sCommentOpen = false;

    /**
     * The listener is kept as a plain field, while the bundle becomes the fragment arguments that
     * readArguments reads later.
     */
    public static PublishCommentDialog newInstance(Bundle bundle, PublishListener listener){
        PublishCommentDialog dialog = new PublishCommentDialog();
        dialog.setListener(listener);
        dialog.setArguments(bundle);
        return dialog;
    }
    /**
     * Only an Activity context can show the dialog, because the fragment manager comes from the
     * activity. With any other context nothing is displayed: the failure is logged and, in debug
     * builds, also toasted.
     */
    public static void showDialog(Context context, Bundle bundle, PublishListener listener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            PublishCommentDialog fragment = newInstance(bundle, listener);
            fragment.show(activity.getFragmentManager(), "PublishDialogFragment");
        } else {
            if (DisplayUtils.isDebug()) {
                TipsToast.getInstance().showFailure("未能成功打开评论输入框 - context不是Activity的子类");
            }
            UploadLogger.logError("PublishDialogFragment","未能成功打开评论输入框 - context不是Activity的子类 :" + context.toString());
        }
    }
    /**
     * The content is the fragment_publish_new layout in a full-width, wrap-height window pinned to
     * the bottom. initViews later finds the views in it through getDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_FullWidth_NoTitleBar_Dialog);
        dialog.setContentView(R.layout.fragment_publish_new);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.PublishDialogAnim);
        return dialog;
    }

    /**
     * The order is required. readArguments must run first because updateHint needs replyNickName
     * and loadDraft needs itemId and replyId. initListeners runs last because it uses sendButton,
     * inputEditText and rootLayout, which initViews binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityStack = ActivityStack.getInstance();
        readArguments();
        initViews(getDialog());
        initListeners();
    }

    /**
     * The listener hears onPrepareShow before the fragment is added. commitAllowingStateLoss lets
     * showing go ahead even after the activity has saved its state, where a plain commit would
     * throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        notifyShow();
        FragmentTransaction tx = manager.beginTransaction();
        tx.add(this, tag);
        tx.commitAllowingStateLoss();
    }

    /**
     * This works like the other show method, but it adds to the caller's transaction and returns
     * its commit identifier.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        notifyShow();
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
    }

    public void notifyShow(){
        if (listener != null) listener.onPrepareShow();
    }
    public void notifyDismiss(){
        if (listener != null) listener.onDismissed();
    }

    /**
     * The listener is told first, then the draft is saved or cleared from the current text. The
     * watcher is removed last, so later text changes no longer reach refreshState.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        notifyDismiss();
        saveDraft();
        if (textWatcher != null) inputEditText.removeTextChangedListener(textWatcher);
        super.onDismiss(dialog);
    }

    /**
     * Views are looked up from the dialog's own content. The button and keyboard state depend on
     * values that readArguments has already filled.
     */
    private void initViews(Dialog dialog) {
        rootLayout = (PublishRootLayout) dialog.findViewById(R.id.root_view);
        writingCommentLayout = (RelativeLayout) dialog.findViewById(R.id.writing_comment);
        sendButton = (Button) dialog.findViewById(R.id.btn_send);
        inputBox = (LinearLayout) dialog.findViewById(R.id.input_box);
        inputEditText = (PublishEditText) dialog.findViewById(R.id.input);

        initPlaceholder();

        if (inputEditText != null) {
            updateHint();
            // loadDraft runs before initListeners attaches the text watcher, so restoring the text
            // does not call refreshState here.
            loadDraft();

            int padding = getResources().getDimensionPixelSize(R.dimen.publish_dialog_input_padding);
            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.publish_dialog_input_padding_left);

            inputEditText.setPadding(paddingLeft, padding, padding, padding);
        }

        // The button is disabled first. updateSource then ends in updateSendButton, which
        // re-enables it if the restored draft has text or a photo.
        disableSend();
        updateSource();
        if(isInputHidden){
            writingCommentLayout.setVisibility(View.GONE);
        } else {
            writingCommentLayout.setVisibility(View.VISIBLE);
            // Only when the input area is visible is the keyboard forced open and the window
            // resized, so the input stays above the keyboard.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * replyNickName is non-empty only when a reply comment was passed in. In that case the reply
     * format string is filled with that name; otherwise the generic writing hint is used.
     */
    protected void updateHint(){
        if (replyNickName.length() > 0) {
            inputEditText.setHint(String.format(getString(R.string.reply_comment_tip_format), replyNickName));
        } else {
            inputEditText.setHint(getActivity().getResources().getString(R.string.writing_hint));
        }
    }
    
    private void initPlaceholder() {
    }

    /**
     * This is called once per onActivityCreated. The text watcher added here is the same instance
     * that onDismiss removes.
     */
    private void initListeners(){
        sendButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(textWatcher);

        // 在输入框区域向下快速滑动时关闭对话框
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dy = e2.getY() - e1.getY();
                float dx = e2.getX() - e1.getX();
                double deltaDegree = 30;
                double deltaRag = deltaDegree / 180.0D * Math.PI;
                // This ratio test accepts flings within 30 degrees of vertical. Since 1/tan(30°) ≈
                // 1.732, dx=100 with dy=300 gives 0.333 and passes, while dx=300 with dy=100 gives
                // 3 and fails. When dy is 0 the ratio is infinite or NaN, and the comparison is
                // false.
                if (Math.abs(dx) / Math.abs(dy) <= (1.0 / Math.tan(deltaRag))) {
                    // The distance must exceed a third of the root height, and the vertical speed
                    // must exceed 200 pixels per second. With a 900-px root, a 300-px fling is not
                    // enough, but 301 px is. A positive dy means the finger moved down the screen.
                    if (Math.abs(dy) > getSwipeThreshold()
                            && Math.abs(velocityY) > 200) {
                        if (dy > 0) {
                            dismissAllowingStateLoss();
                            return true;
                        }
                    }
                }
                // Every other fling falls through to the default handler, which returns false, so
                // the gesture is not consumed.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        rootLayout.setOnPreTouchEventListener(new PublishRootLayout.OnPreTouchEventListener() {
            @Override
            public boolean onPreTouchEvent(MotionEvent event) {
                // Each touch reaching the root goes to the detector first. With
                // SimpleOnGestureListener's defaults, the result is true only for the dismissing
                // fling.
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
        });
        // A clickable view consumes the down event, so the move and up events that make up the
        // fling keep being delivered to this root.
        rootLayout.setClickable(true);
    }

    /**
     * This uses integer division: a 1000-px root gives a threshold of 333.
     */
    private int getSwipeThreshold() {
        return rootLayout.getHeight() / 3;
    }

    /**
     * These path and source strings default to empty and are only copied into the
     * PublishHelperObject. imgPath, vidPath and graphicLiveChlId can be overwritten from the
     * arguments.
     */
    String imgPath = "";

    String vidPath = "";

    String pubSource = "";

    String sourceTag = "";

    String graphicLiveChlId = "";

    String sourceType = "";
    String extraInfo = "";
    String extraKey = "";

    /**
     * itemId and draftKey, together with the publish type, pick the draft slot that
     * PubCommentManager reads, saves and clears.
     */
    String itemId;
    String draftKey;

    /**
     * photoPath is the image currently chosen or restored. savedPhotoPath keeps the path that came
     * from the draft.
     */
    String photoPath;
    String savedPhotoPath;

    /**
     * This is written on the worker thread in loadSelectedImage and read on the main thread when
     * MSG_IMAGE_LOADED arrives.
     */
    Bitmap selectedBitmap;

    String pathSuffix;
    String commentId = "";
    /**
     * This is captured, trimmed, only when Send is clicked. buildPublishHelper sends this captured
     * value, so a later trySend reuses it rather than re-reading the field.
     */
    String inputText = "";
    String parentUserId = "";
    String commentSource = "qqcomment";

    /**
     * This becomes true only after a decoded bitmap is shown, and false in resetPhoto. The
     * empty-content checks count a photo as content.
     */
    boolean hasPhoto = false;
    boolean increaseCommentNum = false;

    String replyTag = "";
    Comment parentComment = null;


    /**
     * Input that is only whitespace, with no photo, clears the slot. Otherwise the trimmed text is
     * saved; for example, "  hi " is stored as "hi", together with photoPath.
     */
    private void saveDraft() {
        if (inputEditText.getText().toString().trim().length() <= 0 && !hasPhoto) {
            removeDraft(itemId, draftKey, true);
        } else {
            submitComment(itemId, draftKey, inputEditText.getText().toString().trim(), photoPath);
        }
    }

    /**
     * Both subscriptions are bound until DETACH, so each attach registers them afresh and each
     * detach ends them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        subscribeMediaSelect();
        subscribeArticleMedia();
    }

    public PublishListener listener;

    private ImageView previewImage;

    private View previewContainer;
    String parentCommentId;
    /**
     * Every key is optional, and a missing key leaves the field's default. The parent id is looked
     * at only when a reply comment key is present.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("com.velbedex.jinri.write")) {
                item = bundle.getParcelable("com.velbedex.jinri.write");
                if (item != null) {
                    // item.getUrl() must be non-null here, because its length is taken.
                    urlOffset = item.getUrl().length() - 12;
                    itemId = item.getId();
                }
            }
            if (bundle.containsKey("com.velbedex.jinri.write.channel")) {
                channel = bundle.getString("com.velbedex.jinri.write.channel");
            }
            if (bundle.containsKey("com.velbedex.jinri.write.img")) {
                imgPath = bundle.getString("com.velbedex.jinri.write.img");
            }
            if (bundle.containsKey("com.velbedex.jinri.write.vid")) {
                vidPath = bundle.getString("com.velbedex.jinri.write.vid");
            }
            if (bundle.containsKey("com.velbedex.jinri.write.graphiclivechlid")) {
                graphicLiveChlId = bundle.getString("com.velbedex.jinri.write.graphiclivechlid");
            }
            if (bundle.containsKey("com.velbedex.jinri.write.isRoseDetail")) {
                isRoseDetail = bundle.getBoolean("com.velbedex.jinri.write.isRoseDetail", false);
            }
            if (bundle.containsKey("com.velbedex.jinri.write.tran")) {
                replyComment = (CommentItem) bundle.getParcelable("com.velbedex.jinri.write.tran");
                if (replyComment != null) {
                    replyId = replyComment.replyId;
                    replyNickName = replyComment.user_info.nick_name;
                }
                if (bundle.containsKey("com.velbedex.jinri.write.tran.parent.id")) {
                    parentCommentId = bundle.getString("com.velbedex.jinri.write.tran.parent.id");
                }
            }

            if (bundle.containsKey("com.velbedex.write.broadcast.commentnum.plus")) {
                commentNumPlus = bundle.getBoolean("com.velbedex.write.broadcast.commentnum.plus", false);
            }

            if(bundle.containsKey("is_from_video_detail_page")){
                isFromVideoDetail = bundle.getBoolean("is_from_video_detail_page", false);
            }
            if(bundle.containsKey("video_detail_page_algo")){
                videoDetailAlgo = bundle.getString("video_detail_page_algo");
            }
        }

        // The parent comment's id wins over the item's. For example, with no parent and an item
        // commentid of "abc", commentId becomes "abc"; if both are empty, it stays "".
        if (parentComment != null && parentComment.getCommentID() != null
                && parentComment.getCommentID().length() > 0) {
            commentId = parentComment.getCommentID();
        } else if (item != null && item.getCommentid() != null && item.getCommentid().length() > 0) {
            commentId = item.getCommentid();
        }

    }

    // 1: 普通评论；2: 回复评论
    private int getPublishType() {
        // Any non-empty replyId makes this a reply. The same value also picks which draft slot is
        // used.
        int type = 1;
        if (!TextUtils.isEmpty(replyId)) {
            type = 2;
        }
        return type;
    }


    /**
     * A new requestId is made from the current time on each call, replacing any id restored from
     * the draft. Arguments are positional, so their order must match the PublishHelperObject
     * constructor.
     */
    private PublishHelperObject buildPublishHelper() {
        requestId = "request_publish" + System.currentTimeMillis();
        // A parent comment whose cattr is "w_tx" is dropped before building, so its id is not
        // sent.
        if (parentComment != null && "w_tx".equals(parentComment.getCattr())) {
            parentComment = null;
        }
        PublishHelperObject helper = new PublishHelperObject(requestId, getPublishType(), 0, false, forbidLogin, hasPhoto, increaseCommentNum, false,
                parentUserId, channel, commentSource, inputText, sourceType, extraKey, commentId, imgPath, vidPath, sourceTag, graphicLiveChlId, pubSource,extraSource,
                photoPath, replyTag, extraInfo, draftTitle, itemId, draftKey, "", "", "", location, parentComment, item, "", replyComment, parentCommentId);
        return helper;
    }

    CommentItem replyComment;

    String replyNickName = "";

    /**
     * This restores the text, the photo path and the request id from the JSON draft. When parsing
     * throws, the raw stored string becomes the text instead.
     */
    private void loadDraft() {
        String draft = readDraft(itemId, draftKey);
        String text = "";
        try {
            Draft d = JSON.parseObject(draft, Draft.class);
            if (d != null) {
                text = d.getText();
                draftText = text;
                photoPath = d.getPhotoPath();
                savedPhotoPath = photoPath;
                requestId = d.getSendRequestID();
                // The image is decoded again only when the draft has a photo path and
                // UploadImagePrefs holds no upload path for it.
                if (!TextUtils.isEmpty(photoPath) && TextUtils.isEmpty(UploadImagePrefs.getUploadImagePath(photoPath))) {
                    loadSelectedImage(photoPath);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            text = draft;
        }

        inputEditText.setText(text);
        // This puts the cursor after the restored text.
        inputEditText.setSelection(text.length(), text.length());
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored before any validation.
        if (DisplayUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_send:
                inputText = inputEditText.getText().toString().trim();
                // getPublishType returns only 1 or 2. In both shown cases, text that is empty
                // after trimming is rejected unless a photo is attached.
                if (getPublishType() == 1) {
                    if (inputText.length() <= 0 && !hasPhoto) {
                        TipsToast.getInstance().showFailure("请输入内容");
                        return;
                    }
                } else if(getPublishType() == 2){
                    if(inputText.trim().length() <= 0 && !hasPhoto){
                        TipsToast.getInstance().showFailure("不能发送空白内容");
                        return;
                    }
                } else if (getPublishType() == 0) {
                    if (inputText.trim().length() <= 0) {
                        TipsToast.getInstance().showFailure("请输入内容");
                        return;
                    }
                }
                if (!UserInfoHolder.getInstance().getUserInfo().isAvailable()) {
                    // The one-shot login subscription is registered before the login screen
                    // launches, so it can still call trySend after this dialog has been dismissed.
                    subscribeLogin();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    intent.putExtra("com.velbedex.jinri.login_with_forbid_state", forbidLogin);
                    intent.putExtra("com.velbedex.jinri.login_from", 2);
                    intent.putExtra("com.velbedex.jinri.login_is_show_tips", false);
                    startActivityForResult(intent, REQUEST_LOGIN);
                    // Dismissing runs onDismiss, which saves the typed text as a draft while the
                    // user logs in.
                    dismissAllowingStateLoss();
                    return;
                }
                if (!NetStatusReceiver.isNetworkAvailable()) {
                    TipsToast.getInstance().showFailure(getResources().getString(R.string.string_http_data_nonet));
                    return;
                }
                sendReply(replyId);
                break;
        }
    }

    /**
     * This hides the preview and clears hasPhoto, but leaves photoPath as it was.
     */
    private void resetPhoto() {
        previewContainer.setVisibility(View.GONE);
        hasPhoto = false;
        updateSendButton();
    }

    //发送评论逻辑具体处理
    private void sendReply(String reply_id) {
        // The button is disabled, a helper with a fresh requestId is built and handed off, and
        // then the dialog is dismissed. That dismissal saves the draft through onDismiss.
        isSending = true;
        setSendEnabled(false);
        publishHelper = buildPublishHelper();
        publishHelper.reply_id = reply_id;
        doPublish();
        dismissAllowingStateLoss();
    }

    /**
     * This is protected so subclasses can replace it. The application object, not the activity, is
     * passed to the manager.
     */
    protected void doPublish(){
        PubCommentManager.getInstance().sendComment(publishHelper, Application.getInstance(), commentNumPlus);
    }

    private void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        // White means the button is enabled; grey #888888 means it is disabled.
        if (enabled) {
            sendButton.setTextColor(0xFFFFFFFF);
        } else {
            sendButton.setTextColor(Color.parseColor("#888888"));
        }
    }

    private void disableSend() {
        setSendEnabled(false);
    }

    Button sendButton = null;

    /**
     * With the input hidden, the button is enabled exactly when a photo is attached. Otherwise it
     * is disabled only when forbidLogin is false, the trimmed text is empty and there is no photo;
     * for example, "   " with no photo disables it.
     */
    private void updateSendButton() {
        if(isInputHidden){
            setSendEnabled(hasPhoto);
        } else {
            if (!forbidLogin && inputEditText.getText().toString().trim().length() <= 0 && !hasPhoto) {
                setSendEnabled(false);
            } else {
                setSendEnabled(true);
            }
        }
    }

    /**
     * This is passed to the login screen and the helper. When true, updateSendButton keeps the
     * button enabled even on empty input.
     */
    boolean forbidLogin = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are inspected. With RESULT_OK, data is assumed to be non-null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                if (data.hasExtra("login_success_back_user_key")) {
                    UserInfo user = (UserInfo) data.getSerializableExtra("login_success_back_user_key");
                    if (data.hasExtra("com.velbedex.jinri.login_back")) {
                        int loginState = data.getIntExtra("com.velbedex.jinri.login_back", 2);
                        // A login state of 1 with an empty input disables the button and returns
                        // early, which skips the ready message scheduled below.
                        if (1 == loginState) {
                            if(inputEditText != null && inputEditText.getText().length() <=0){
                                setSendEnabled(false);
                                return;
                            }
                        }
                    }
                } else if (data.hasExtra("login_success_back_weixin_key")) {

                }
            } else if (requestCode == REQUEST_LAUNCH_REPORT_LOCATION) {
                // All four extras must be present. Otherwise the location keeps its earlier
                // values.
                if (data.hasExtra("poiitem_name") && data.hasExtra("poiitem_address")
                        && data.hasExtra("poiitem_latitude") && data.hasExtra("poiitem_longitude")) {
                    location.setLatitude(data.getDoubleExtra("poiitem_latitude", 0.0));
                    location.setLongitude(data.getDoubleExtra("poiitem_longitude", 0.0));
                    location.setLocationname(data.getStringExtra("poiitem_name"));
                    location.setAddress(data.getStringExtra("poiitem_address"));
                    if (DisplayUtils.isDebug()) {
                        UploadLogger.logDebug("CommentLocationInfo", "PublishDialogFragment " + location.toString());
                    }
                }
            } else if (requestCode == REQUEST_CODE_MEDIA_PICKER || requestCode == REQUEST_CODE_IMAGE_CROP) {
                // A picker or crop result hides the picker, shows the writing area again and
                // decodes the returned path.
                pickerView.setVisibility(View.GONE);
                writingCommentLayout.setVisibility(View.VISIBLE);
                photoPath = data.getStringExtra(EXTRA_MEDIA_PATH);
                loadSelectedImage(photoPath);
            }
        }
        // This is reached for every result except the early login return above.
        handler.sendEmptyMessageDelayed(MessageHandler.MSG_READY, 500);
    }


    private static final int REQUEST_LOGIN = 101;
    private final int REQUEST_LAUNCH_REPORT_LOCATION = 121;
    private static final int REQUEST_CODE_IMAGE_CROP = 130;
    private static final int REQUEST_CODE_MEDIA_PICKER = 134;

    private static final String EXTRA_MEDIA_PATH = "path";

    /**
     * One mutable instance is updated in place by the location result and passed into every helper
     * built.
     */
    private LocationItem location = new LocationItem();

    private Handler handler = new MessageHandler(this);

    /**
     * It holds the fragment weakly, so a pending message, such as the 500 ms ready message, does
     * not keep a dismissed fragment alive. Unknown message codes are ignored.
     */
    private static class MessageHandler extends Handler {
        public static final int MSG_IMAGE_LOADED = 70599681;
        public static final int MSG_READY = 513;
        private WeakReference<PublishCommentDialog> activityRef;

        public MessageHandler(PublishCommentDialog activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment has already been collected, the message is dropped.
            if (activityRef == null || activityRef.get() == null || msg == null) return;
            PublishCommentDialog fragment = activityRef.get();

            switch (msg.what) {
                case MSG_IMAGE_LOADED:
                    // hasPhoto is set only here, after the bitmap is actually on screen, and the
                    // button state is then recomputed.
                    if (fragment.selectedBitmap != null) {
                        fragment.previewImage.setImageBitmap(fragment.selectedBitmap);
                        fragment.previewContainer.setVisibility(View.VISIBLE);
                        fragment.hasPhoto = true;

                        fragment.updateSendButton();
                    }
                    break;
                case MSG_READY:
                    fragment.isReady = true;
                    break;
            }
        }

    }

    // 在后台线程解码所选图片，完成后通知主线程显示
    private void loadSelectedImage(final String path) {
        // A decode that returns null sends nothing, so the preview and hasPhoto stay as they were.
        ThreadHelper.executeTask(new TimedRunnable("PublishView_getSelectedImage") {
            @Override
            public void run() {
                selectedBitmap = BitmapUtils.decodeSampled(path, 1024);
                if (selectedBitmap != null) {
                    handler.sendEmptyMessage(MessageHandler.MSG_IMAGE_LOADED);
                }
            }
        }, 1);
    }


    private String extraSource = "";

    /**
     * pathSuffix is empty, so the source stays "qqcomment" whether or not inputText has content.
     * The call then ends in refreshState.
     */
    private void updateSource() {
        commentSource = "qqcomment";
        pathSuffix = "";
        if (inputText.length() > 0){
            commentSource = commentSource + pathSuffix;
        }
        refreshState();
    }

    private boolean isRoseDetail = false;
    /**
     * This is the single route from a text change to the send-button state.
     */
    private void refreshState() {
        updateSendButton();
    }

    /**
     * Pausing collapses the emotion panel when one exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (emotionPanel != null) {
            emotionPanel.switchPanel(false);
        }
    }

    /**
     * This is created with the fragment, added in initListeners and removed in onDismiss.
     */
    private TextWatcher textWatcher = new TextChangeWatcher(this);

    /**
     *
     * @param itemId 新闻或其他item的ID
     * @param key 草稿的键
     * @param text 草稿文本
     * @param photoPath 草稿中的图片地址
     */
    public void submitComment(String itemId, String key, String text, String photoPath) {
        // The current requestId and publish type are stored with the text, so reply drafts and
        // normal drafts occupy separate slots.
        PubCommentManager.saveDraft(requestId, getPublishType(), itemId, key, text, hasPhoto, photoPath);
    }

    public void removeDraft(String itemId, String key, boolean draftPlus) {
        // This clears the slot for the current publish type only.
        PubCommentManager.clearDraft(getPublishType(), itemId, key);
    }

    public String readDraft(String itemId, String key) {
        return PubCommentManager.getDraft(getPublishType(), itemId, key);
    }


    /**
     * take(1) ends the subscription after the first login event of any type. Only event type 1
     * leads to trySend. The subscription is not tied to the fragment lifecycle.
     */
    public void subscribeLogin() {
        RxBus.getInstance().toObservable(LoginResultEvent.class)
                .take(1)
                .subscribe(new Action1<LoginResultEvent>() {
                    @Override
                    public void call(LoginResultEvent event) {
                        switch (event.eventType) {
                            // 登录成功后继续发送
                            case 1:
                                trySend();
                                break;
                        }
                    }
                });
    }

    /**
     * Only the first media item is used, and the filter lets through only events whose first item
     * has a non-empty path.
     */
    private void subscribeMediaSelect() {
        RxBus.getInstance().toObservable(MediaListEvent.class)
                .compose(this.<MediaListEvent>bindUntilEvent(FragmentEvent.DETACH))
                .filter(new Func1<MediaListEvent, Boolean>() {
                    @Override
                    public Boolean call(MediaListEvent event) {
                        return event != null && event.getMediaList() != null
                                && event.getMediaList().size() > 0
                                && event.getMediaList().get(0) != null
                                && !TextUtils.isEmpty(event.getMediaList().get(0).getPath());
                    }
                })
                .subscribe(new Action1<MediaListEvent>() {
                    @Override
                    public void call(MediaListEvent event) {
                        final String path = event.getMediaList().get(0).getPath();
                        // A different path while a photo is already shown asks before replacing
                        // it. With no photo, the new path is used straight away. The same path as
                        // the current photo matches neither branch and is ignored.
                        if (hasPhoto && !TextUtils.isEmpty(path) && !path.equals(photoPath)) {
                            new AlertDialog.Builder(getActivity(), R.style.Common_Dialog)
                                    .setTitle("提示")
                                    .setMessage(getString(R.string.chat_overwrite_draft))
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            pickerView.setVisibility(View.GONE);
                                            writingCommentLayout.setVisibility(View.VISIBLE);
                                            photoPath = path;
                                            loadSelectedImage(photoPath);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show();
                        } else if (!hasPhoto) {
                            pickerView.setVisibility(View.GONE);
                            writingCommentLayout.setVisibility(View.VISIBLE);
                            photoPath = path;
                            loadSelectedImage(photoPath);
                        }
                    }
                });
    }

    View pickerView;

    /**
     * An event whose media path equals the current photoPath removes the preview through
     * resetPhoto.
     */
    private void subscribeArticleMedia() {
        RxBus.getInstance().toObservable(LocalMediaParams.class)
                .compose(this.<LocalMediaParams>bindUntilEvent(FragmentEvent.DETACH))
                .subscribe(new Action1<LocalMediaParams>() {
                    @Override
                    public void call(LocalMediaParams localMediaParams) {
                        LocalMedia media = localMediaParams.media;
                        if (media != null && !TextUtils.isEmpty(media.getPath())
                                && media.getPath().equals(photoPath)
                                ) {
                            resetPhoto();
                        }
                    }
                });
    }

    /**
     * This rebuilds the helper with a fresh requestId and the inputText captured at click time.
     * Blank input with no photo shows a toast and disables Send. Otherwise it publishes without
     * dismissing, because the dialog was already dismissed for login.
     */
    public void trySend() {
        publishHelper = buildPublishHelper();
        if (inputEditText != null && inputEditText.getText().toString().trim().length() <= 0 && !hasPhoto) {
            TipsToast.getInstance().showFailure("请输入评论内容");
            setSendEnabled(false);
        } else {
            doPublish();
        }
    }

    /**
     * onPrepareShow fires before the fragment is added, and onDismissed fires first in onDismiss.
     */
    public static interface PublishListener{
        void onPrepareShow();

        void onDismissed();
    }

    public void setListener(PublishListener listener) {
        this.listener = listener;
    }

    /**
     * It holds the dialog weakly and acts only after a change, by refreshing the button state.
     */
    private static class TextChangeWatcher implements TextWatcher{

        private WeakReference<PublishCommentDialog> ownerRef;

        public TextChangeWatcher(PublishCommentDialog owner){
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            PublishCommentDialog owner = ownerRef.get();
            if (owner != null){
                owner.refreshState();
            }
        }
    }

}
