/*
 * Contract for the comment screen. It combines the comment host, result callback, refreshable-tab
 * and lifecycle roles, and adds access to the page request, content id, handler, comment-count
 * display, data loading and the auto-refresh switch.
 */
package com.velbedex.jinri.module.detail.simple.comment.contract;

import android.os.Handler;

import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.CommentHost;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentResultCallback;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenter;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.LifecycleCallbacks;
import com.velbedex.jinri.module.main.RefreshableTab;

public interface CommentContract extends CommentHost, CommentResultCallback, RefreshableTab<CommentPresenter>, LifecycleCallbacks {

    @Override
    SimplePageRequest getRequest();

    String getCid();

    void setCommentCount(int count);

    Handler getHandler();

    void loadData(Refresh refresh);

    void setAutoRefresh(boolean autoRefresh);
}
