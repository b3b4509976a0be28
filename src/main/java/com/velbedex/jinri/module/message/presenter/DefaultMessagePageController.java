package com.velbedex.jinri.module.message.presenter;

import android.app.Activity;
import android.os.Handler;

import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.message.MessageHost;
import com.velbedex.jinri.module.message.fetch.MessageDataListener;
import com.velbedex.jinri.module.message.fetch.MessageDataProvider;
import com.velbedex.jinri.module.message.model.MessageRespData;
import com.velbedex.jinri.module.message.view.MessageListViewImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Joins one message page's data provider and list view. One request runs at a time; results are
 * handed to the view on the page's handler.
 */
public class DefaultMessagePageController implements MessagePresenter, MessageDataListener {
    protected MessageHost host;
    protected MessageDataProvider provider;
    protected MessageListViewImpl view;
    protected Handler handler;
    protected AtomicBoolean isBusy = new AtomicBoolean(false);

    public DefaultMessagePageController(MessageHost host, MessageDataProvider provider, MessageListViewImpl view) {
        this.host = host;
        this.provider = provider;
        this.view = view;
        this.handler = host.getHandler();
        provider.setListener(this);
        view.bind(this);
    }

    public Activity getActivity() {
        return host.getActivity();
    }

    public String getType() {
        return host.getRequest().type;
    }

    /**
     * Starts a refresh through the list header, which calls back into load(REFRESH).
     */
    @Override
    public void setRefreshing(boolean fromButton) {
        view.setLoading(fromButton);
    }

    public void load(Refresh refresh) {
        if (isBusy.compareAndSet(false, true)) {
            FeedRequest request = new FeedRequest();
            request.refresh = refresh;
            provider.load(request);
        }
    }

    @Override
    public void onDataLoaded(final MessageRespData data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.onMessageData(data);
                isBusy.set(false);
            }
        });
    }

    @Override
    public void destroy() {
        provider.setListener(null);
    }
}
