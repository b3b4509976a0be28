/*
 * Holds the tips view, its callback, the channel view that supplies the tips view and the recycler
 * view that displays it. The class has no constructor, so subclasses must assign channelView and
 * recyclerView before showTips is used. showTips fetches the tips view from the channel view,
 * brings it to front and hands it to the recycler view with the text. hideTips and restoreTips act
 * only while the tips view is animating.
 */
package com.velbedex.jinri.module.feed.view;

import android.text.TextUtils;
import android.view.View;

import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.view.NewContentTopTipsView;

/**
 * 管理tipsView & callback
 */

public class TopTipsController {

    protected BaseChannelView channelView;

    protected NewContentTopTipsView tipsView;
    protected NewContentTopTipsView.TipsCallback callback;

    protected PullRefreshRecyclerView recyclerView;


    public NewContentTopTipsView getTipsView() {
        // Throws if channelView was never assigned.
        return channelView.getGirlHang();
    }

    // 显示Tips
    public void showTips(String topTipsStr, String currentChannel, View.OnClickListener onClickListener, boolean bold, boolean showAlways, String from) {
        // Either string is enough. With both empty, nothing is fetched and tipsView keeps its
        // previous value.
        if (!TextUtils.isEmpty(topTipsStr) || !TextUtils.isEmpty(currentChannel)) {
            tipsView = getTipsView();
            tipsView.bringToFront();
            if (recyclerView != null)
                recyclerView.setGirlViewAndShow(tipsView, topTipsStr, currentChannel, onClickListener, bold, showAlways);
        }
    }

    // hide tips
    protected void hideTips() {
        // Returns early when no tips view has been fetched yet, or when it is not animating.
        // Otherwise it cancels the pending hide.
        if (tipsView == null || !tipsView.isInAnimating())
            return;
        tipsView.cancelHide();
    }

    // 恢复代码触发操作
    protected void restoreTips() {
        // Same guard as hideTips. When it passes, a hide is scheduled again.
        if (tipsView == null || !tipsView.isInAnimating())
            return;
        tipsView.scheduleHide();
    }

}
