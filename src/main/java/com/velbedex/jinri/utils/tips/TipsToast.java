/*
 * Shows short centered toasts built from one shared layout that holds a message and an optional
 * icon chosen by each show method. Callers must get the singleton on the main thread, and debug
 * builds enforce this by throwing. Each show call fills the reused view through createTipsView and
 * hands it to showToast, which reuses a single static Toast. Most show methods return without
 * showing anything when DisplayUtils.isToastAllowed() is false, but showSuccessUnchecked skips
 * that check.
 */
package com.velbedex.jinri.utils.tips;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.ResourceIds;
import com.velbedex.jinri.utils.a.AppHolder;

public class TipsToast {
    /**
     * The drawable ids are resolved once, in the static block below.
     */
    private static final int successIconRes;
    protected static final int failIconRes;

    private static final int happyIconRes;
    private static final int errorIconRes;
    private static final int likeIconRes;
    private static final int dislikeIconRes;
    private static final int interestIconRes;

    public static TipsToast getInstance() {
        if (DisplayUtils.isDebugMode()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new Error();
            }
        }

        return InstanceHolder.instance;
    }

    protected View tipsView;
    protected View tipsLayout;
    /**
     * All show calls share this one Toast, so a new message replaces the view of the same Toast
     * object.
     */
    static Toast currentToast;

    static {
        successIconRes = ResourceIds.DrawableIds.tips_icon_success;
        failIconRes = ResourceIds.DrawableIds.tips_icon_fail;
        happyIconRes = ResourceIds.DrawableIds.tips_icon_happy;
        likeIconRes = ResourceIds.DrawableIds.tips_icon_like;
        dislikeIconRes = ResourceIds.DrawableIds.tips_icon_dislike;
        interestIconRes = ResourceIds.DrawableIds.list_icn_interest_success;
        errorIconRes = ResourceIds.DrawableIds.tips_icon_fail;
    }

    protected TipsToast() {
    }

    /**
     * Inflates the layout only on first use and afterwards rewrites the same view, which makes
     * that view shared state; synchronized stops two threads from filling it at once. If a lookup
     * or binding step fails, the error is logged and the view is still returned.
     */
    protected synchronized View createTipsView(String msg, int resourceId) {
        Context context = AppHolder.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (tipsView == null) {
            tipsView = inflater.inflate(ResourceIds.ViewTipsIds.view_tips, null, true);
        }

        try {
            tipsLayout = tipsView.findViewById(ResourceIds.ViewIds.view_tips_layout);
            tipsLayout.setBackgroundResource(ResourceIds.DrawableIds.tips_toast_bg);

            TextView msgText = (TextView) tipsView.findViewById(ResourceIds.ViewIds.tips_msg);
            ImageView tipsIcon = (ImageView) tipsView
                    .findViewById(ResourceIds.ViewIds.tips_icon);
            // 100 stands for "text only, no icon"
            if (resourceId != 100) {
                tipsIcon.setImageResource(resourceId);
                tipsIcon.setVisibility(View.VISIBLE);
            } else {
                tipsIcon.setVisibility(View.GONE);
            }

            msgText.setText(msg);
        } catch (Exception ex) {
            UploadLogger.logError("TipsToast", "TipsError", ex);
        }

        return tipsView;
    }

    protected void showToast(View view, int duration) {

        // On SDK levels below 14, a visible toast is cancelled before its view is swapped. On
        // newer levels, the existing Toast is reused without cancelling.
        if (currentToast != null) {
            if (DisplayUtils.getSdkInt() < 14) {
                currentToast.cancel();
            }
        } else {
            // The Toast is built on the application's base context, so it does not depend on any
            // Activity.
            currentToast = new Toast(AppHolder.getApplication().getBaseContext());
        }
        currentToast.setView(view);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.setDuration(Toast.LENGTH_SHORT);
        currentToast.show();

    }

    public void showSuccess(String msg) {
        if (!DisplayUtils.isToastAllowed()) {
            return;
        }
        showToast(createTipsView(msg, successIconRes), Toast.LENGTH_SHORT);
    }

    public void showError(String msg) {
        if (!DisplayUtils.isToastAllowed()) {
            return;
        }
        showToast(createTipsView(msg, errorIconRes), Toast.LENGTH_SHORT);
    }

    public void showFailure(String msg) {
        if (!DisplayUtils.isToastAllowed()) {
            return;
        }
        showToast(createTipsView(msg, failIconRes), Toast.LENGTH_SHORT);
    }

    public void showText(String msg) {
        if (!DisplayUtils.isToastAllowed()) {
            return;
        }
        // Passes the text-only marker, so the icon is hidden.
        showToast(createTipsView(msg, 100), Toast.LENGTH_SHORT);
    }

    public void showHappy(String msg) {
        if (!DisplayUtils.isToastAllowed()) {
            return;
        }
        showToast(createTipsView(msg, happyIconRes), Toast.LENGTH_SHORT);
    }

    /**
     * Shows the toast even when toasts are otherwise disallowed.
     */
    public void showSuccessUnchecked(String msg) {
        showToast(createTipsView(msg, successIconRes), Toast.LENGTH_SHORT);
    }

    /**
     * The holder class delays creating the singleton until getInstance first touches it, and the
     * JVM's class initialization runs that creation only once.
     */
    private static class InstanceHolder {
        private final static TipsToast instance = new TipsToast();
    }
}
