/*
 * Tips controller for a pull-refresh list. The constructor stores the channel view and the
 * recycler view, then builds one TipsCallback. A tip click calls hideTips and a tip dismissal
 * calls restoreTips. The callback is given to the recycler view, and to tipsView if one is already
 * set. showTips follows the same steps as the base class.
 */
package com.velbedex.jinri.module.feed.view;

import android.text.TextUtils;
import android.view.View;

import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.view.NewContentTopTipsView;

/**
 * 控制TopTips的显示隐藏
 */
public class RefreshTopTipsController extends TopTipsController{

    public RefreshTopTipsController(BaseChannelView channelView, PullRefreshRecyclerView
            recyclerView) {
        this.channelView = channelView;
        this.recyclerView = recyclerView;
        // Must run after both fields are assigned, because initCallbacks uses recyclerView.
        initCallbacks();
    }

    private void initCallbacks() {
        callback = new NewContentTopTipsView.TipsCallback() {
            @Override
            public void onTipsClick() {

                hideTips();
            }

            @Override
            public void onTipsDismiss() {

                restoreTips();
            }
        };
        if (tipsView != null)
            tipsView.setmCallback(callback);

        // Unlike showTips, this has no null check, so a null recyclerView throws here.
        recyclerView.setmCallback(callback);
    }


    @Override
    public void showTips(String topTipsStr, String currentChannel, View.OnClickListener onClickListener, boolean bold, boolean showAlways, String from) {
        // Shows the tip if either string is non-empty. For example, an empty tip with the channel
        // name "news" is still shown.
        if (!TextUtils.isEmpty(topTipsStr) || !TextUtils.isEmpty(currentChannel)) {
            tipsView = getTipsView();
            tipsView.bringToFront();
            if (recyclerView != null)
                recyclerView.setGirlViewAndShow(tipsView, topTipsStr, currentChannel, onClickListener, bold, showAlways);
        }
    }

}
