/*
 * A feed list presenter that adds nothing to BaseFeedListPresenter beyond typing it to
 * BaseChannelView.
 */
package com.velbedex.jinri.module.feed.view;

public class DefaultChannelPresenter extends BaseFeedListPresenter<BaseChannelView>{

    public DefaultChannelPresenter(BaseChannelView view) {
        super(view);
    }

}
