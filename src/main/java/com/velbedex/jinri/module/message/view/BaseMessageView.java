package com.velbedex.jinri.module.message.view;

import android.app.Activity;

import com.velbedex.jinri.module.feed.view.BaseChannelView;

/**
 * The view of one message page: a pull-to-refresh list, laid out like a feed channel page.
 */
public class BaseMessageView extends BaseChannelView {
    public BaseMessageView(Activity activity) {
        super(activity);
    }
}
