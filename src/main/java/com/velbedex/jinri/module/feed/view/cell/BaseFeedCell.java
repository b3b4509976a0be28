/*
 * Base for feed cells. setupView stores the click callback, inflates the layout from getLayoutId
 * when no recycled view is passed and otherwise reuses the given one, then calls initViews so
 * subclasses can look up children. bind later records the item and position that subclasses read,
 * so setupView has to run before anything touches view.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.view.FeedItemCallback;

public abstract class BaseFeedCell implements FeedCell {

    protected Context context;
    protected View view;
    protected RawFeedItem item; //item模型
    protected int position; //索引
    protected FeedItemCallback<RawFeedItem> listener;

    public BaseFeedCell(Context context) {
        this.context = context;
    }

    @Override
    public void bind(RawFeedItem item, int position) {
        this.item = item;
        this.position = position;
    }

    public RawFeedItem getItem() {
        return item;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setupView(View convertView, FeedItemCallback callback, ViewGroup parent) {
        this.listener = callback;
        if (convertView == null) {
            // attachToRoot false takes layout params from parent without adding the view to it.
            view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        } else {
            view = convertView;
        }
        initViews();
    }

    protected abstract void initViews();

}
