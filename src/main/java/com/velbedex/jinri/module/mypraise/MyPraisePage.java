/*
 * Fills the TitledPage frame with a praise feed for the current user. createContent wires a
 * PraiseFeedDataSource on channel "my_praise" and a PraiseChannelView into a UserPraisePresenter,
 * with this page as its TabHostContext. Activity and handler lookups are forwarded to the host
 * passed to the constructor.
 */
package com.velbedex.jinri.module.mypraise;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.hometab.TabHostContext;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.module.user.model.PraiseChannelView;
import com.velbedex.jinri.module.user.model.PraiseFeedDataSource;
import com.velbedex.jinri.module.user.model.UserPraisePresenter;

public class MyPraisePage extends TitledPage<UserPraisePresenter> implements TabHostContext {

    private final Handler handler2 = new Handler(Looper.getMainLooper());
    /**
     * Set in createContent, which TitledPage calls from its constructor before this class's field
     * initializers run; having no initializer, it keeps that value, whereas handler2 is still null
     * during that call.
     */
    private UserPraisePresenter presenter;

    public MyPraisePage(SimpleDetailHost host) {
        super(host);
    }

    @Override
    protected UserPraisePresenter createContent(SimpleDetailHost host) {
        Channel channel = new Channel();
        channel.setChannelId("my_praise");
        PraiseFeedDataSource dataProvider = new PraiseFeedDataSource(UserCenterManager.getInstance().getRawUserInfo(), channel);
        PraiseChannelView view = new PraiseChannelView(new BaseChannelView(host.getActivity()));
        presenter = new UserPraisePresenter(this, dataProvider, view);
        return presenter;
    }

    @Override
    public int getTitleRes() {
        return R.string.my_praise;
    }

    @Override
    public Activity getActivity() {
        // getHost() already returns the host during createContent, because TitledPage assigns host
        // before calling it.
        return getHost().getActivity();
    }

    @Override
    public Handler getHandler() {
        return getHost().getHandler();
    }

    @Override
    public PageType getPageType() {
        return PageType.FEED_LIST_CELL;
    }
}
