/*
 * Shows one of three overlays (loading, error or empty), each inflated lazily from its own
 * ViewStub the first time it is needed. setStatus() turns a status code into a message for a
 * Handler tied to the constructing thread's looper, and the handler hides the other two overlays
 * and shows the requested one. A loading status is delayed by 500 ms unless needLoadingDelay is
 * off, and any other status cancels a pending loading message, so a load that finishes quickly
 * never shows the animation. The handler keeps only a weak reference and ignores messages once the
 * view is gone or its Activity is finishing.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.NetErrorMessage;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.velbedex.fresco.drawee.controller.BaseControllerListener;
import com.velbedex.fresco.drawee.view.GenericDraweeView;
import com.velbedex.fresco.imagepipeline.image.ImageInfo;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.R;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class StatefulLoadingView extends FrameLayout {

    public interface LoadingAnimListener {
    }

    private ViewStub loadingStub;
    private ViewStub errorStub;
    private ViewStub emptyStub;
    private Context context;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private GenericDraweeView loadingImage;
    private Animatable loadingAnimation;
    private LoadingAnimListener animFinishedListener;

    private Handler handler;
    /**
     * The value is -1 until the first setStatus(), so any first status gets posted.
     */
    private int curStatus = -1;
    private static final int LOADING = 3;
    private static final int ERROR = 2;
    private static final int EMPTY = 1;
    /**
     * This is status code 0. Inside this class it shadows View.GONE, which is why visibilities
     * below are written as View.GONE explicitly.
     */
    private static final int GONE = 0;
    private static final int RESET = 7;

    private boolean needLoadingDelay = true;


    /**
     * 自定义错误和空页面的布局，未设置时使用ViewStub中的默认布局
     */
    private int errorLayoutRes = -1;
    /**
     * Both layout values take effect only if set before the matching stub is first inflated, and
     * -1 keeps the stub's own layout.
     */
    private int emptyLayoutRes = -1;

    private boolean isInDetailPage = false;
    /**
     * Applied only when the loading stub is first inflated, so a later setLoadingBgColor() does
     * not repaint a loading view that already exists.
     */
    private int loadingBgColor = Application.getInstance().getResources().getColor(R.color.loading_bg_color);

    public StatefulLoadingView(Context context) {
        super(context);
        init(context);
    }

    public StatefulLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatefulLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The two-argument inflate attaches the layout to this view, and that layout provides the
        // three stubs below.
        LayoutInflater.from(context).inflate(R.layout.stateful_loading_view, this);

        loadingStub = (ViewStub) findViewById(R.id.loadingLayoutStub);
        errorStub = (ViewStub) findViewById(R.id.errorLayoutStub);
        emptyStub = (ViewStub) findViewById(R.id.emptyLayoutStub);

        // Created on the constructing thread, so the handler runs its messages on that thread's
        // looper.
        handler = new StatusHandler(this);
    }


    private static class StatusHandler extends Handler {

        /**
         * The reference is weak so that pending delayed messages do not keep the view alive.
         */
        private WeakReference<StatefulLoadingView> activityRef;

        public StatusHandler(StatefulLoadingView view) {
            if (view != null) {
                activityRef = new WeakReference<StatefulLoadingView>(view);
            }
        }

        @Override
        public void handleMessage(Message message) {
            if (activityRef != null) {
                StatefulLoadingView loadingFrameView = activityRef.get();
                // The message is dropped if the view has been collected or its Activity is
                // finishing.
                if (loadingFrameView == null
                        || (loadingFrameView.context != null
                        && loadingFrameView.context instanceof Activity
                        && ((Activity) loadingFrameView.context).isFinishing())) {
                    return;
                }
                switch (message.what) {
                    case LOADING:
                        loadingFrameView.hideError();
                        loadingFrameView.hideEmpty();
                        loadingFrameView.showLoadingAnim();
                        break;
                    case GONE:
                        loadingFrameView.hideLoadingAnim();
                        loadingFrameView.hideError();
                        loadingFrameView.hideEmpty();
                        break;
                    case EMPTY:
                        loadingFrameView.hideLoadingAnim();
                        loadingFrameView.hideError();
                        loadingFrameView.showEmpty();
                        break;
                    case ERROR:
                        loadingFrameView.hideLoadingAnim();
                        loadingFrameView.hideEmpty();
                        loadingFrameView.showError();
                        break;
                    // RESET hides everything just as GONE does, but as a separate code it is not
                    // skipped by setStatus() when the status is already GONE.
                    case RESET:
                        loadingFrameView.hideLoadingAnim();
                        loadingFrameView.hideError();
                        loadingFrameView.hideEmpty();
                }
            }
        }
    }

    public void setStatus(int style) {
        // Repeated statuses are skipped by comparing the raw argument with curStatus. Unknown
        // codes map to ERROR, so setStatus(5) stores 2, and a second setStatus(5) is posted again.
        if (curStatus != style) {
            Message message = Message.obtain();
            if (style == GONE) {
                message.what = GONE;
            } else if (style == EMPTY) {
                message.what = EMPTY;
            } else if (style == LOADING) {
                message.what = LOADING;
            } else if (style == RESET) {
                message.what = RESET;
            } else {
                message.what = ERROR;
            }
            // The status is recorded before the message is handled, so getCurStatus() reports the
            // requested status even while a loading message is still waiting.
            curStatus = message.what;
            if (curStatus == LOADING && needLoadingDelay) {
                handler.sendMessageDelayed(message, 500);
            } else {
                // Any pending delayed loading message is cancelled so it cannot override this
                // status later.
                handler.removeMessages(LOADING);
                handler.sendMessage(message);
            }
        }
    }

    public void setNeedLoadingDelay(boolean needLoadingDelay) {
        this.needLoadingDelay = needLoadingDelay;
    }

    private void showLoadingAnim() {
        // Skips a stale show if the status moved on while the delayed message was waiting.
        if (curStatus == LOADING) {
            getOrInitLoadingLayout();
            loadingView.setVisibility(View.VISIBLE);
            // loadingAnimation stays null until the image finishes loading, at which point
            // auto-play starts it. This call starts it again when the view is shown after
            // hideLoadingAnim() stopped it.
            if (loadingAnimation != null && !loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
        }
    }

    private void hideLoadingAnim() {
        if (loadingView != null) {
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showError() {
        getOrInitErrorLayout();
        // The text is refreshed on every show, so it reflects the network state at that moment.
        updateErrorText();
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        getOrInitEmptyLayout();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setOnLoadingAnimFinishedListener(LoadingAnimListener listener) {
        animFinishedListener = listener;
    }

    public View getOrInitLoadingLayout() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
            loadingView.setVisibility(View.GONE);
            loadingView.setBackgroundColor(loadingBgColor);
            loadingImage = (GenericDraweeView) loadingView.findViewById(R.id.loading_img);
            // Loads the animated loading drawable with auto-play on, and the listener keeps its
            // Animatable so that show and hide can start and stop it.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setCallerContext(null);
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithResourceId(R.drawable.global_detail_loading)
                    .build();
            builder.setImageRequest(imageRequest);

            PipelineDraweeControllerBuilder controller = builder.setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                    loadingAnimation = animatable;
                }
            });
            // Passing the old controller lets Fresco reuse it for the new request.
            controller.setOldController(loadingImage.getController());
            loadingImage.setController(controller.build());

        }
        return loadingView;
    }

    public View getOrInitErrorLayout() {
        if (errorView == null) {
            if (errorLayoutRes != -1) {
                errorStub.setLayoutResource(errorLayoutRes);
            }
            errorView = errorStub.inflate();
            errorView.setVisibility(View.GONE);
        }
        return errorView;
    }

    /**
     * 根据网络情况设置错误提示信息
     */
    private void updateErrorText() {
        // The message depends on whether NetStatusReceiver reports the network as available.
        if (errorView != null) {
            TextView txtListClick = (TextView) errorView.findViewById(R.id.txt_list_click_p2);
            txtListClick.setText(NetStatusReceiver.isNetworkAvailable()
                    ? NetErrorMessage.SERVER_ERROR_AND_RETRY.getErrorMsg()
                    : getResources().getString(R.string.network_error));
        }
    }

    public View getErrorLayout() {
        return errorView;
    }

    public View getOrInitEmptyLayout() {
        if (emptyView == null) {
            if (emptyLayoutRes != -1) {
                emptyStub.setLayoutResource(emptyLayoutRes);
            }
            emptyView = emptyStub.inflate();
            final TextView textView = (TextView)emptyView.findViewById(R.id.comment_empty_wording);
            // The detail-page margins are applied only at first inflation, so setIsInDetailPage()
            // must be called before that. The cast requires the text view's parent to be a
            // RelativeLayout.
            if(isInDetailPage && textView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.topMargin = DisplayUtils.dpToPx(5);
                layoutParams.bottomMargin = DisplayUtils.dpToPx(10);
                textView.setLayoutParams(layoutParams);
            }
            emptyView.setVisibility(View.GONE);
        }
        return emptyView;
    }

    public void setIsInDetailPage(boolean isInDetail) {
        isInDetailPage = isInDetail;
    }

    public int getCurStatus() {
        return curStatus;
    }

    public void setLoadingBgColor(int color) {
        loadingBgColor = color;
    }

}
