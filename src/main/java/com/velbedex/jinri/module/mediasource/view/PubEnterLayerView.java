/*
 * Shows a layer for choosing whether to publish images or a video. Choosing image or video first
 * looks for a failed draft of that kind saved for the signed-in user and reopens its publish
 * screen. Otherwise it opens the media picker for that kind. Every choice, including a tap on the
 * background or the exit icon, records enterType and notifies the dismiss listener. When the exit
 * animation ends, the layer hides its bottom layout, clears the static instance, fires and drops
 * the listener, and runs the publish path again for enterType.
 */
package com.velbedex.jinri.module.mediasource.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.pubarticle.intent.PublishArticleIntent;
import com.velbedex.jinri.module.pubarticle.intent.PublishVideoIntent;
import com.velbedex.jinri.module.pubarticle.db.FailPubarticleInfo;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.jinri.module.pubarticle.pojo.VideoArticle;
import com.velbedex.jinri.utils.DisplayUtils;

/**
 * 选择发布类型界面
 */
public class PubEnterLayerView  extends FrameLayout implements View.OnClickListener {
    private IconFont exitIcon;
    private FrameLayout rootLayout;
    private FrameLayout bottomLayout;
    private TextView imageText;
    private LinearLayout imageLayout;
    private TextView videoText;
    private LinearLayout videoLayout;
    private Context context;
    private View anchorView;
    /**
     * Choice codes passed to selectType: -1 background, 0 images, 1 video, 2 exit icon.
     */
    private int enterType;

    private boolean animating = false;
    private Animation pushDownInAnim;
    private Animation pushDownOutAnim;
    private Animation popupExitAnim;
    public static boolean isShowing = false;
    /**
     * Static and shared by all instances; set back to null when the exit animation ends.
     */
    public static PubEnterLayerView instance = null;
    /* 消失对话框回调 */
    private OnDismissListener dismissListener = null;

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public PubEnterLayerView(Context context, View anchorView) {
        this(context, null, 0, anchorView);
    }

    public PubEnterLayerView(Context context, AttributeSet attrs, int defStyleAttr, View anchorView) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.anchorView = anchorView;
        initViews();
    }

    private void initViews() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.layout_pub_article_enter, this, true);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        exitIcon = (IconFont) findViewById(R.id.imageView_exit);
        imageLayout = (LinearLayout) findViewById(R.id.pub_image);
        videoLayout = (LinearLayout) findViewById(R.id.pub_video);
        videoText = (TextView) findViewById(R.id.textView_video);
        imageText = (TextView) findViewById(R.id.textView_image);
        pushDownInAnim = AnimationUtils.loadAnimation(context, R.anim.push_down_in_overshoot);
        pushDownOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_down_out_in_accelerate);
        // Keeps the views in their end state once the push-down-out animation finishes instead of
        // snapping back.
        pushDownOutAnim.setFillAfter(true);
        popupExitAnim = AnimationUtils.loadAnimation(context, R.anim.popup_exit);
        setupListeners();
    }

    private void setupListeners() {
        rootLayout.setOnClickListener(this);
        exitIcon.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        // animating is true from the start to the end of the enter and exit animations.
        pushDownInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is cleared after it fires, so one registration is notified at most
                // once through this path.
                animating = false;
                bottomLayout.setVisibility(INVISIBLE);
                instance = null;
                if(dismissListener !=null){
                    dismissListener.onDismiss();
                    dismissListener = null;
                }
                if(enterType== 1){
                    resumeVideoPublish();
                }else if(enterType== 0){
                    resumeImagePublish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (!DisplayUtils.isFastClick()) {
            switch (view.getId()) {
                case R.id.root_layout:
                    selectType(-1);
                    break;
                case R.id.pub_image:
                    selectType(0);
                    break;
                case R.id.pub_video:
                    selectType(1);
                    break;
                case R.id.imageView_exit:
                    selectType(2);
                    break;
            }
        }
    }

    /**
     * Returns without doing anything when the user info is not available. A failed
     * text-and-picture draft is reopened only when one exists and a draft is found for the user's
     * uin. In every other case the picker opens in image mode (0).
     */
    private void resumeImagePublish() {
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        if (!userInfo.isAvailable()) {
            return;
        } else {
            FailPubarticleInfo failPubarticleInfo = PubArticleDbManager.getInstance().loadInfo();
            if (failPubarticleInfo != null && failPubarticleInfo.hasFailTextWeibo()) {
                TextPicArticle textPicArticle = failPubarticleInfo.getTextPicWeibo(userInfo.getUin());
                if (textPicArticle != null) {
                    PublishArticleIntent.create(getContext(), textPicArticle).launch();
                } else {
                    openMediaPicker(0);
                }
            } else {
                openMediaPicker(0);
            }
        }
    }

    /**
     * Same flow as resumeImagePublish for video drafts, falling back to the picker in video mode
     * (1).
     */
    private void resumeVideoPublish() {
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        if (!userInfo.isAvailable()) {
            return;
        } else {
            FailPubarticleInfo failPubarticleInfo = PubArticleDbManager.getInstance().loadInfo();
            if (failPubarticleInfo != null && failPubarticleInfo.hasFailVideoWeibo()) {
                VideoArticle videoArticle = failPubarticleInfo.getVideoWeibo(userInfo.getUin());
                if (videoArticle != null) {
                    PublishVideoIntent.createWithFrom(getContext(), videoArticle,1).launch();
                } else {
                    openMediaPicker(1);
                }
            } else {
                openMediaPicker(1);
            }
        }
    }
    /**
     * type uses the same codes as selectType (0 images, 1 video). The picker allows up to nine
     * items, offers the camera and is tagged as opened from the tab.
     */
    private void openMediaPicker(int type) {
        MediaPicker.with(context).setMediaType(type)
                .setMaxCount(9)
                .setShowCamera(true)
                .setFrom(MediaPicker.FROM_TAB)
                .start();
    }

    /**
     * Only codes 0 and 1 start a publish flow. The dismiss listener is notified for every code
     * but, unlike at the end of the exit animation, is not cleared here.
     */
    public void selectType(int type){
        this.enterType = type;
        if(type == 1){
            resumeVideoPublish();
        }else if(type== 0){
            resumeImagePublish();
        }
        if(dismissListener !=null){
            dismissListener.onDismiss();
        }
    }

}
